/*
 * Tests the ELF stripper end to end on a sample object file and a sample executable. Each case
 * runs ElfStripper in one of three ways: through batchRun, through prepare, getOptions and run, or
 * through ElfStripperBatch in a child JVM. It then reloads the written file with ElfLoader and
 * compares section names, symbol names with their binding, and section bytes against the
 * unstripped input. The strip helper writes every result to the same "out" path in the per-test
 * temporary folder, so a later call in one test overwrites the earlier file after it has been
 * loaded. Symbols are rendered as name plus ":l" or ":g", so unnamed entries such as entry 0
 * appear as a bare ":l".
 */
package com.fenreren.elf.tool.stripper;

import static org.junit.jupiter.api.Assertions.*;

import com.fenreren.elf.SymbolTableEntry;
import com.fenreren.elf.errors.ElfLoader;
import com.fenreren.elf.model.ElfFile;
import com.fenreren.elf.model.ProgBitsSection;
import com.fenreren.elf.model.Section;
import com.symbol.table.DefaultSymbolTable;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ElfStripperTest {
	static final String OBJECT = "src/test/resources/elf/sample.o";
	static final String EXECUTABLE = "src/test/resources/elf/sample.elf";

	/**
	 * JUnit creates a fresh temporary folder for each test method, so output files never carry
	 * over between tests.
	 */
	@TempDir
	Path dir;

	/** Strips as ElfStripperBatch does and loads the result again. */
	ElfFile strip(String input, String actions, String keepSymbols) throws Exception {
		String out = dir.resolve("out").toString();
		// The arguments are the same option names the command line takes; actions are given as one
		// comma-separated string and applied in that order.
		new ElfStripper().batchRun(new String[] { "-inputFile", input, "-outputFile", out, "-actions", actions, "-keepSymbols", keepSymbols });
		return load(out);
	}

	static ElfFile load(String file) throws Exception {
		return new ElfLoader(new DefaultSymbolTable()).load(file, Files.readAllBytes(Path.of(file)));
	}

	static List<String> sectionNames(ElfFile file) {
		List<String> names = new ArrayList<>();
		// Section names are byte arrays; they are turned into Strings here so whole lists can be
		// compared with List.equals in file order.
		for (Section s : file.sections) names.add(new String(s.name));
		return names;
	}

	static List<String> symbols(ElfFile file) {
		List<String> names = new ArrayList<>();
		for (SymbolTableEntry e : ElfStripper.getSymbolTableSection(file).getEntries()) {
			// Only BINDING_LOCAL gives ":l"; every other binding, weak included, is shown as ":g".
			names.add(new String(e.getName()) + (e.getBinding() == SymbolTableEntry.BINDING_LOCAL ? ":l" : ":g"));
		}
		return names;
	}

	static byte[] data(ElfFile file, String name) {
		// Returns the first section with that name, or null when none exists; the cast assumes the
		// named section holds raw ProgBits data.
		for (Section s : file.sections) if (new String(s.name).equals(name)) return ((ProgBitsSection) s).data;
		return null;
	}

	@Test
	void removeDebugSectionsDropsNonAllocatedSectionsAndTheirSymbols() throws Exception {
		ElfFile in = load(OBJECT);
		ElfFile out = strip(OBJECT, "removeDebugSections", "");
		// The list is in file order, so this also checks that the stripper keeps the relative
		// order of the surviving sections.
		assertEquals(List.of(".group", ".text", ".rel.text", ".data", ".bss", ".text.grouped", ".symtab", ".strtab", ".shstrtab"), sectionNames(out));
		// The kept sections must come through byte for byte; only section headers and the symbol
		// table may change.
		for (String s : new String[] { ".text", ".data", ".text.grouped" }) assertArrayEquals(data(in, s), data(out, s));
		assertEquals(20, symbols(out).size()); // the 10 section symbols of dropped sections are gone

		// a kept section stays with its symbol, as the Ant task and the command line ask for it
		ElfStripper stripper = new ElfStripper();
		// The programmatic path follows this order: prepare first, so getOptions has an options
		// object to fill, then the setters, then run.
		stripper.prepare();
		StripperOptions options = stripper.getOptions();
		options.setInputFile(OBJECT);
		options.setOutputFile(dir.resolve("kept").toString());
		options.setActions("removeDebugSections");
		options.setKeepSections(".comment");
		stripper.run();
		ElfFile kept = load(options.outputFile);
		assertTrue(sectionNames(kept).contains(".comment"));
		// 21 is the 20 symbols above plus the section symbol of the kept .comment section.
		assertEquals(21, symbols(kept).size());
		// The same keep request given as the -keepSections command-line option must give the same
		// section list as the setter path.
		new ElfStripper().batchRun(new String[] { "-inputFile", OBJECT, "-outputFile", options.outputFile, "-actions", "removeDebugSections", "-keepSections", ".comment" });
		assertEquals(sectionNames(kept), sectionNames(load(options.outputFile)));
	}

	@Test
	void removeUnusedSymbolsKeepsRelocatedAndRequestedSymbols() throws Exception {
		List<String> symbols = symbols(strip(OBJECT, "removeUnusedSymbols", "counter"));
		// entry 0, the symbols of relocations (buffer from the debug info), the group signature and counter (kept)
		assertEquals(List.of(":l", ":l", ":l", ":l", ":l", ":l", ":l", ":l", ":l", ":l", "grouped_fn:g", "compute:g", "buffer:g", "counter:g"), symbols);
	}

	@Test
	void turnToLocalSymbolsHidesDefinedSymbolsExceptKeptOnes() throws Exception {
		List<String> symbols = symbols(strip(OBJECT, "turnToLocalSymbols", "compute"));
		// Localizing changes binding only, so all 30 entries survive (the 20 of the stripped case
		// plus its 10 dropped section symbols).
		assertEquals(30, symbols.size());
		// locals first, then the only global left
		assertEquals("compute:g", symbols.get(29));
		// Locals must precede globals in an ELF symbol table, so the only global has to be the
		// last entry.
		assertFalse(symbols.subList(0, 29).stream().anyMatch(s -> s.endsWith(":g") || s.startsWith("_start")));
	}

	@Test
	void actionsApplyInOrderOnAnExecutable() throws Exception {
		ElfFile in = load(EXECUTABLE);
		ElfFile out = strip(EXECUTABLE, "removeDebugSections,removeUnusedSymbols,turnToLocalSymbols", "_start");
		// After all three actions only entry 0 and the kept _start survive in the executable.
		assertEquals(List.of(":l", "_start:g"), symbols(out));
		assertArrayEquals(data(in, ".text"), data(out, ".text"));
		// The entry address and the number of program segments must not change, since stripping
		// touches only sections and symbols.
		assertEquals(in.entryAddress, out.entryAddress);
		assertEquals(in.segments.length, out.segments.length);

		// the other order: localized symbols are removed as unused, the locals of relocations are kept
		List<String> object = symbols(strip(OBJECT, "removeUnusedSymbols,turnToLocalSymbols", "compute"));
		// With the order reversed, compute is still the last entry and still global because it is
		// in keepSymbols.
		assertEquals("compute:g", object.get(object.size() - 1));
	}

	/** Runs the command line in its own JVM, as a user does. */
	String batch(int expectedExit, String... args) throws Exception {
		// The child JVM uses the running JVM's java binary and class path, so it sees exactly the
		// classes under test.
		List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), ElfStripperBatch.class.getName()));
		command.addAll(List.of(args));
		// Merging stderr into stdout lets one stream carry both the error messages and the normal
		// output being checked.
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		// The output is read fully before waitFor, so a child that fills the pipe buffer cannot
		// block waiting for a reader.
		String output = new String(p.getInputStream().readAllBytes());
		assertEquals(expectedExit, p.waitFor(), output);
		// Problems must come out as formatted messages, never as a stack trace.
		assertFalse(output.contains("Exception"), output);
		return output;
	}

	@Test
	void commandLineReportsErrorsAndWarnings() throws Exception {
		String out = dir.resolve("out").toString();
		assertTrue(batch(1, "-outputFile", out).contains("Missing inputFile option."));
		assertTrue(batch(1, "-inputFile", OBJECT).contains("Missing outputFile option."));
		assertTrue(batch(1, "-inputFile", "missing.o", "-outputFile", out).contains("The file [missing.o] could not be loaded."));
		assertTrue(batch(1, "-inputFile", "src/test/resources/elf/sample.c", "-outputFile", out).contains("is not an ELF file."));
		// An unknown action is only a warning, so the run still exits with 0.
		assertTrue(batch(0, "-inputFile", OBJECT, "-outputFile", out, "-actions", "strip").contains("Unknown action named strip (available actions are"));
		// Help text exits with 1 and begins with the product name and version.
		assertTrue(batch(1, "-h").startsWith("ELF Stripper - 1.0.0"));
		assertTrue(batch(0, "-inputFile", OBJECT, "-outputFile", out, "-verbose").contains("Successfully generated " + out));
		assertTrue(new File(out).length() > 0);
	}
}
