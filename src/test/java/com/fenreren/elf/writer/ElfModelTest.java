/*
 * Tests the ELF model on sample files: loading, linking between sections and symbols, dumping,
 * writing and error reporting. Every load shares one symbol table, so section names come back as
 * the same interned byte arrays; the section helper relies on this when it looks them up with
 * findSection. The writer tests load a file, generate it with ElfWriter under each option
 * combination, reload the bytes and compare with equals against the original. The error tests
 * collect problems in an ErrorHandler and capture what it prints by swapping System.out.
 */
package com.fenreren.elf.writer;

import static org.junit.jupiter.api.Assertions.*;

import com.fenreren.elf.Section;
import com.fenreren.elf.dump.ElfTextDumper;
import com.fenreren.elf.dump.SectionCollector;
import com.fenreren.elf.dump.UnsignedInt32;
import com.fenreren.elf.errors.ElfLoader;
import com.fenreren.elf.errors.LoaderError;
import com.fenreren.elf.model.ElfFile;
import com.fenreren.elf.model.GroupSection;
import com.fenreren.elf.model.ProgBitsSection;
import com.fenreren.elf.model.RelocationSection;
import com.fenreren.elf.model.SymbolEntry;
import com.fenreren.elf.model.SymbolTableSection;
import com.fenreren.elf.tool.stripper.ElfStripper;
import com.fenreren.product.error.ErrorHandler;
import com.shared.symbols.SymbolMapper;
import com.symbol.table.DefaultSymbolTable;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ElfModelTest {
	/**
	 * One table for every load keeps names interned in a single place, so an interned name from a
	 * lookup matches what the loader stored.
	 */
	final SymbolMapper table = new DefaultSymbolTable();

	ElfFile load(String file) throws Exception {
		return new ElfLoader(table).load(file, Files.readAllBytes(Path.of("src/test/resources/elf", file)));
	}

	com.fenreren.elf.model.Section section(ElfFile file, String name) {
		// The name is first interned through the shared table, so the byte array handed to
		// findSection is the one the loader used.
		return file.findSection((byte[]) table.getSymbol(name.getBytes()));
	}

	SymbolEntry symbol(ElfFile file, String name) {
		// Returns the first symbol with that name, or null when none matches.
		for (SymbolEntry e : ElfStripper.getSymbolTableSection(file).entries) if (new String(e.name).equals(name)) return e;
		return null;
	}

	@Test
	void loadsSectionsSymbolsRelocationsGroupsAndSegments() throws Exception {
		for (String name : new String[] { "sample.o", "sample-be.o" }) {
			ElfFile file = load(name);
			// assertSame checks that the loader resolved references to the very section, symbol
			// and relocation objects, not equal copies.
			assertSame(section(file, ".text"), symbol(file, "compute").getSection());
			RelocationSection rel = (RelocationSection) section(file, ".rel.text");
			assertSame(section(file, ".text"), rel.getSection());
			assertSame(symbol(file, "compute"), rel.getEntries()[2].getSymbol());
			GroupSection group = (GroupSection) section(file, ".group");
			assertSame(symbol(file, "grouped_fn"), group.getSignatureSymbol());
			assertArrayEquals(new Section[] { section(file, ".text.grouped") }, group.getSections());
		}
		// The big-endian build of the object must load into the same number of sections as the
		// little-endian one.
		assertEquals(load("sample.o").sections.length, load("sample-be.o").sections.length);
		ElfFile executable = load("sample.elf");
		assertTrue(Arrays.asList(executable.segments[0].getSections()).contains(section(executable, ".text")));
		assertNotNull(section(load("libsample.so"), ".dynamic"));
	}

	@Test
	void findsAndComparesSectionsByTheBytesOfTheirNames() throws Exception {
		ElfFile other = new ElfLoader(new DefaultSymbolTable()).load("sample.o", Files.readAllBytes(Path.of("src/test/resources/elf/sample.o")));
		// The second load uses its own symbol table, so this passes only if lookup and equality
		// compare name bytes rather than array identity.
		assertEquals(section(load("sample.o"), ".text"), other.findSection(".text".getBytes()));
	}

	@Test
	void numbersStayWithin32Bits() {
		// 0x80000001 << 1 is 0x100000002; keeping the low 32 bits leaves 2.
		assertEquals(new UnsignedInt32(2), new UnsignedInt32(0x80000001L).leftShift(new UnsignedInt32(1)));
	}

	@Test
	void dumpsWhatWasLoaded() throws Exception {
		ElfTextDumper dumper = new ElfTextDumper();
		load("sample-be.o").generateUsing(dumper);
		String text = dumper.toString();
		for (String part : new String[] { "Machine = 40\n", "Endianness = bigEndian\n", "Section .rel.text\n", "RL:\t0x30\t[0xa ]\tcompute\n",
				"[compute] FUNC GLOBAL DEFAULT Value=0x5 Size=36 .text", "Section .strtab\n", "Symbol = grouped_fn\n" }) {
			assertTrue(text.contains(part), part);
		}
		assertTrue(load("sample.elf").toString().contains("Segment: 1\nSegment: 1\n"));
	}

	@Test
	void writesLoadableFilesWithEachOption() throws Exception {
		for (String name : new String[] { "sample.o", "sample-be.o", "sample.elf", "libsample.so" }) {
			// Bit 0 selects streaming, bit 1 string-section generation and bit 2 XLF, giving 8
			// combinations; the shared library skips the XLF bit and runs only 4.
			for (int flags = 0; flags < (name.endsWith(".so") ? 4 : 8); flags++) {
				ElfFile in = load(name);
				ErrorHandler errors = new ErrorHandler();
				ElfWriter writer = new ElfWriter(table, errors);
				writer.setGenerateForStreaming((flags & 1) != 0);
				writer.setGenerateStringSection((flags & 2) != 0);
				writer.setGenerateXLF((flags & 4) != 0);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				writer.generate(in, out);
				assertFalse(errors.hasError());
				// Byte 1 is the second byte of the file magic: 'E' for plain ELF, 'X' when XLF
				// output is selected.
				assertEquals((flags & 4) != 0 ? 'X' : 'E', out.toByteArray()[1]);
				// Each output must reload into a model equal to the loaded input, whatever the
				// options.
				assertEquals(in, new ElfLoader(table).load(name, out.toByteArray()), name + " " + flags);
			}
		}
	}

	@Test
	void oneWriterWritesTwoFilesInARow() throws Exception {
		// Reusing one writer checks that nothing left over from the first file changes the second.
		ElfWriter writer = new ElfWriter(table, new ErrorHandler());
		for (String name : new String[] { "sample.o", "sample.elf" }) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			writer.generate(load(name), out);
			assertEquals(load(name), new ElfLoader(table).load(name, out.toByteArray()), name);
		}
	}

	@Test
	void collectsTheRelocationSectionsOfASection() throws Exception {
		ElfFile file = load("sample.o");
		// The collector should find exactly the relocation sections that apply to .text, here only
		// .rel.text.
		com.fenreren.elf.RelocationSection[] found = new SectionCollector().getSections(file, (ProgBitsSection) section(file, ".text"));
		assertArrayEquals(new Section[] { section(file, ".rel.text") }, found);
	}

	@Test
	void loaderRejectsBadInput() throws Exception {
		byte[] object = Files.readAllBytes(Path.of("src/test/resources/elf/sample.o"));
		byte[] elf64 = object.clone();
		// Byte 4 of the ELF identification is the file class, and 2 marks a 64-bit file.
		elf64[4] = 2;
		// The three inputs, in the order of the messages below: text that is not ELF, a 64-bit
		// header, and an object cut to 200 bytes.
		byte[][] inputs = { "int x;".getBytes(), elf64, Arrays.copyOf(object, 200) };
		String[] messages = { "File 'f' is not an ELF file.", "Inconsistent library (code=3).", "Invalid header." };
		for (int i = 0; i < inputs.length; i++) {
			byte[] input = inputs[i];
			LoaderError error = assertThrows(LoaderError.class, () -> new ElfLoader(table).load("f", input));
			assertEquals(messages[i], error.getErrorMessage());
		}
	}

	/** What the handler prints. */
	static String output(ErrorHandler errors) {
		java.io.PrintStream stdout = System.out;
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		// The handler prints to System.out, so it is swapped for a buffer and restored in finally
		// even if printing throws.
		System.setOut(new java.io.PrintStream(text));
		try {
			errors.outputError();
		} finally {
			System.setOut(stdout);
		}
		return text.toString();
	}

	@Test
	void writerReportsItsProblems() throws Exception {
		ElfFile file = load("sample.o");
		// The new name is interned but absent from the file's string section, which the writer
		// reports unless it regenerates that section.
		symbol(file, "compute").name = (byte[]) table.getSymbol("not_in_strtab".getBytes());
		symbol(file, "counter").setAbsolute();
		symbol(file, "counter").value = 0;
		symbol(file, "buffer").sectionIndex = 0x12345;
		// With the target section cleared, the raw index 0x12345 (74565) is written and reported
		// as an overflow.
		symbol(file, "buffer").targetSection = null;
		ErrorHandler errors = new ErrorHandler();
		new ElfWriter(table, errors).generate(file, new ByteArrayOutputStream());
		String overflow = "ERROR [ELF BINARY-2]: Invalid value for 'U2' field. Overflow detected when writing '74565'.\n";
		assertEquals("ERROR [ELF BINARY-1]: Symbol name 'not_in_strtab' is not declared in the String section.\n" + overflow
				+ "WARNING [ELF BINARY-0]: Symbol 'counter' is declared absolute with a null value. This is discouraged when used with third party linkers.\n",
				output(errors));

		// the null absolute symbol quieted, the names rebuilt
		ElfWriter quiet = new ElfWriter(table, errors = new ErrorHandler());
		// Silences only the null absolute symbol warning; the two errors are left reported as
		// before.
		quiet.setQuietErrors(ElfWriter.ERROR_NULL_ABS);
		// Rebuilding the string section gives the renamed symbol a place in it, so the name error
		// also disappears and only the overflow remains.
		quiet.setGenerateStringSection(true);
		quiet.generate(file, new ByteArrayOutputStream());
		assertEquals(overflow, output(errors));
	}
}
