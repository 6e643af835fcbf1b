/*
 * Exercises the ELF node model on the sample files under src/test/resources. Loading builds the
 * section and segment nodes and toString dumps them. ElfToBinaryCodeGenerator writes them back,
 * and reloading its output must give an equal model. Corrupted headers must raise ElfLoaderError
 * with exact messages. Most loads share one DefaultSymbolTable, so interned names can be compared
 * with assertSame. The round-trip test also runs the external readelf tool on written files, so
 * readelf must be on the PATH.
 */
package com.fenreren.elf.nodes;

import static org.junit.jupiter.api.Assertions.*;

import com.fenreren.elf.RelocationSection;
import com.fenreren.elf.input.ElfLoader;
import com.fenreren.elf.input.ElfLoaderError;
import com.fenreren.elf.output.ElfToBinaryCodeGenerator;
import com.fenreren.elf.output.error.ElfToBinaryError;
import com.fenreren.elf.support.FindRelocationSection;
import com.fenreren.elf.support.Symbols;
import com.fenreren.elf.support.ToStringGenerator;
import com.fenreren.product.error.ErrorHandler;
import com.fenreren.product.error.ErrorMessage;
import com.symbol.table.DefaultSymbolTable;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

/** The 002 node stack on real ELF32 files: load, dump, write, and the support lookups. */
class NodeStackTest {
	/**
	 * Tests that iterate over this list run on all six files, and together these files must yield
	 * the ten section classes listed in loadBuildsEveryNodeClass.
	 */
	static final String[] FILES = { "elf/sample.o", "elf/sample-be.o", "elf/sample.elf", "elf/libsample.so", "elf2/dyn",
			"elf2/rela.o" };

	/**
	 * Shared by the loaders and generators of a test, so names they intern are the same arrays,
	 * which the assertSame checks rely on.
	 */
	final DefaultSymbolTable table = new DefaultSymbolTable();

	static byte[] bytes(String file) throws Exception {
		// The path is relative to the working directory, so tests must run from the project root.
		return Files.readAllBytes(Path.of("src/test/resources", file));
	}

	ObjectFileImpl load(String file) throws Exception {
		return new ElfLoader(table).load(file, bytes(file));
	}

	static SectionImpl section(ObjectFileImpl o, String name) {
		// Names are compared as decoded strings; get() throws when no section has the name,
		// failing the test.
		return Arrays.stream(o.sections).filter(s -> new String(s.name).equals(name)).findFirst().get();
	}

	static SymbolTableEntryImpl symbol(ObjectFileImpl o, String name) {
		SymbolTableSectionImpl symtab = (SymbolTableSectionImpl) section(o, ".symtab");
		return Arrays.stream(symtab.entries).filter(e -> new String(e.name).equals(name)).findFirst().get();
	}

	@Test
	void loadBuildsEveryNodeClass() throws Exception {
		// A TreeSet sorts the simple names, so the expected string below is in alphabetical order.
		Set<String> classes = new TreeSet<>();
		for (String f : FILES) {
			for (SectionImpl s : load(f).sections) {
				classes.add(s.getClass().getSimpleName());
			}
		}
		assertEquals("[DynamicSectionImpl, GroupSectionImpl, HashSectionImpl, NoBitsSectionImpl, ProgBitsSectionImpl, "
				+ "RelocationSectionImpl, StringSectionImpl, SymbolTableSectionImpl, VerneedSectionImpl, VersymSectionImpl]",
				classes.toString());

		// big endian reads the same values as little endian
		SymbolTableEntryImpl be = symbol(load("elf/sample-be.o"), "compute");
		// The same symbol values as the little-endian dump shows (value 0x5, size 36), proving
		// byte order is handled on load.
		assertEquals(Arrays.asList(5, 36, ".text"), Arrays.asList(be.value, be.size, new String(be.getSection().getName())));

		ObjectFileImpl o = load("elf/sample.o");
		GroupSectionImpl group = (GroupSectionImpl) section(o, ".group");
		assertEquals("grouped_fn", group.getSignatureSymbol().getNameStr());
		assertSame(group, section(o, ".text.grouped").getGroupSection());
		RelocationEntryImpl rel = ((RelocationSectionImpl) section(o, ".rel.text")).entries[2];
		// The relocation's symbol is resolved to the entry itself, so its name is reachable from
		// the relocation.
		assertEquals(Arrays.asList(0x30, 0xa, "compute"), Arrays.asList(rel.offset, rel.info, rel.getSymbol().getNameStr()));

		RelocationSectionImpl rela = (RelocationSectionImpl) section(load("elf2/rela.o"), ".rela.data");
		RelocationEntryAddendImpl addend = (RelocationEntryAddendImpl) rela.entries[0];
		// The addend is read from the RELA entry, and the section the relocations apply to is
		// resolved to .data.
		assertEquals(Arrays.asList(4, "g", ".data"),
				Arrays.asList(addend.addend, addend.getSymbol().getNameStr(), new String(rela.getSection().getName())));

		ObjectFileImpl dyn = load("elf2/dyn");
		assertEquals(1, ((VerneedSectionImpl) section(dyn, ".gnu.version_r")).getNbVersionDependencies());
		assertSame(section(dyn, ".dynstr"), ((DynamicSectionImpl) section(dyn, ".dynamic")).getStringSection());
		assertSame(section(dyn, ".dynsym"), ((VersymSectionImpl) section(dyn, ".gnu.version")).getSymbolTableSection());
		assertSame(section(dyn, ".dynsym"), ((HashSectionImpl) section(dyn, ".hash")).getSymbolTableSection());
		// PHDR (no section in it) is written back over the program headers
		assertEquals(0, ((SegmentWithSectionsImpl) dyn.segments[0]).sections.length);

		ObjectFileImpl exe = load("elf/sample.elf");
		SectionImpl text = section(exe, ".text");
		assertSame(exe.segments[0], text.getLoadSegment());
		// .text begins 0xd8 bytes into the first segment, which is checked to be its load segment.
		assertEquals(0xd8, text.getOffsetFromLoadSegment());
		assertArrayEquals(new SectionImpl[] { section(exe, ".data"), section(exe, ".bss") },
				((SegmentWithSectionsImpl) exe.segments[1]).sections);
		// This segment is loaded as raw data, and its data here is empty.
		assertEquals(0, ((MiscSegmentImpl) exe.segments[3]).getData().length);

		// without section headers every segment keeps its raw data
		byte[] noSections = bytes("elf2/dyn");
		// Zeroing bytes 48 to 51 sets e_shnum and e_shstrndx to 0, so the loader sees no section
		// headers.
		Arrays.fill(noSections, 48, 52, (byte) 0);
		MiscSegmentImpl interp = (MiscSegmentImpl) new ElfLoader(table).load("nosections", noSections).segments[1];
		// The second segment keeps its bytes verbatim, including the trailing NUL of the path.
		assertEquals("/lib/ld-linux-armhf.so.3\0", new String(interp.getData()));
	}

	@Test
	void dumpPrintsWhatWasLoaded() throws Exception {
		ObjectFileImpl o = load("elf/sample.o");
		String dump = o.toString();
		// The dump starts with machine, endianness and flags, then lists sections in file order
		// with their contents.
		assertTrue(dump.startsWith("Machine = 40\nEndianness = littleEndian\nFlags = 83886080\nSection .group\n"
				+ "Symbol = grouped_fn\n.text.grouped\nSection .text\nSection .rel.text\nRL:\t0x20\t[0x3 ]\t\n"), dump);
		assertTrue(dump.contains("26:\t[compute] FUNC GLOBAL DEFAULT Value=0x5 Size=36 .text\n"), dump);
		// String sections are dumped as a grid with column indexes 0 to 9 and NUL bytes shown as
		// \0.
		assertTrue(dump.contains("Section .strtab\n\t0 1 2 3 4 5 6 7 8 9 \n0:\t\\0s a m p l e . c \\0"), dump);
		assertEquals("[counter] OBJECT GLOBAL DEFAULT Value=0x0 Size=4 .data", symbol(o, "counter").toString());
		assertTrue(load("elf2/rela.o").toString().contains("Section .rela.data\nRLA:\t0x0\t[0xa ]\tg\taddend=0x4\n"));
		ToStringGenerator gen = new ToStringGenerator();
		load("elf/sample.elf").generateUsing(gen);
		// ToStringGenerator gathers its output as a visitor and hands it back through toString.
		assertTrue(gen.toString().contains("Segment: 1\nSegment: 1\nSegment: 4\nSegment: 1685382481\nSection .note"));
	}

	@Test
	void writeGivesBackTheSameModel() throws Exception {
		for (String f : FILES) {
			// One generator per file; all three setters run on every pass, so no option carries
			// over from the previous combination.
			ElfToBinaryCodeGenerator gen = new ElfToBinaryCodeGenerator(table, new ErrorHandler());
			ObjectFileImpl o = load(f);
			for (int options = 0; options < 8; options++) {
				// Bit 0 selects streaming, bit 1 a rebuilt string section and bit 2 XLF, so the
				// eight values cover every combination.
				boolean streaming = (options & 1) != 0, xlf = (options & 4) != 0;
				// XLF symbols take 18 bytes: a symbol table loaded in a segment cannot grow in place
				if (xlf && (f.endsWith(".so") || f.endsWith("dyn"))) {
					continue;
				}
				gen.setGenerateForStreaming(streaming);
				gen.setGenerateStringSection((options & 2) != 0);
				gen.setGenerateXLF(xlf);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				assertTrue(gen.generate(o, out));
				byte[] written = out.toByteArray();
				// The second byte of the output is the magic letter: 'X' for XLF, 'E' otherwise.
				assertEquals(xlf ? 'X' : 'E', written[1]);
				// The model read back from the output must equal the loaded one, and the message
				// names the file and option value.
				assertEquals(o, new ElfLoader(table).load(f, written), f + " options " + options);
				// streaming puts the section headers before the first LOAD, away from its PHDR
				if (!xlf && !(streaming && f.endsWith("dyn"))) {
					String readelf = readelf(written);
					// Any "readelf:" line in the merged output is a diagnostic about the written
					// file.
					assertFalse(readelf.contains("readelf:"), f + " options " + options + "\n" + readelf);
				}
			}
		}
	}

	static String readelf(byte[] elf) throws Exception {
		// readelf needs a file, so the bytes go to a temporary file that the finally block deletes
		// even when an assertion fails.
		Path p = Files.createTempFile("nodes", ".elf");
		try {
			Files.write(p, elf);
			// stderr is merged into stdout so warnings show up in the returned text.
			Process readelf = new ProcessBuilder("readelf", "-a", p.toString()).redirectErrorStream(true).start();
			String out = new String(readelf.getInputStream().readAllBytes());
			// A nonzero exit fails the test, with readelf's output as the message.
			assertEquals(0, readelf.waitFor(), out);
			return out;
		} finally {
			Files.delete(p);
		}
	}

	@Test
	void writerErrorsReachTheHandler() throws Exception {
		List<ErrorMessage> errors = new ArrayList<>();
		// Only add(ErrorMessage) is overridden; messages passed to the other add methods would
		// still go to the handler's own lists.
		ErrorHandler handler = new ErrorHandler() {
			@Override
			public void add(ErrorMessage message) {
				errors.add(message);
			}
		};
		ObjectFileImpl o = load("elf/sample.o");
		// An interned name that .strtab does not hold triggers the first error.
		symbol(o, "compute").name = (byte[]) table.getSymbol("nowhere".getBytes());
		// Absolute with value 0 triggers the warning expected second.
		symbol(o, "unused_function").setAbsolute();
		symbol(o, "unused_function").value = 0;
		// 0x100 is 256, one past the largest value a one-byte field can hold, which triggers the
		// overflow error.
		symbol(o, "counter").setVisibility(0x100);
		ElfToBinaryCodeGenerator gen = new ElfToBinaryCodeGenerator(table, handler);
		gen.generate(o, new ByteArrayOutputStream());
		assertEquals(Arrays.asList("Symbol name 'nowhere' is not declared in the String section.",
				"Symbol 'unused_function' is declared absolute with a null value. This is discouraged when used with third party linkers.",
				"Invalid value for 'U1' field. Overflow detected when writing '256'."),
				errors.stream().map(ErrorMessage::getErrorMessage).toList());
		assertTrue(errors.stream().allMatch(e -> e instanceof ElfToBinaryError));
		// Only the null-absolute report is a warning; the other two are errors.
		assertEquals(Arrays.asList(false, true, false), errors.stream().map(ErrorMessage::isWarning).toList());

		// a rebuilt string section holds the new name, and the null absolute warning can be silenced
		errors.clear();
		gen.setGenerateStringSection(true);
		// With a rebuilt string section the unknown name is now present, and the quiet flag drops
		// the warning, leaving only the overflow.
		gen.setQuietErrors(ElfToBinaryCodeGenerator.ERROR_NULL_ABS);
		gen.generate(o, new ByteArrayOutputStream());
		assertEquals(Arrays.asList("Invalid value for 'U1' field. Overflow detected when writing '256'."),
				errors.stream().map(ErrorMessage::getErrorMessage).toList());
	}

	@Test
	void writesAFileWithoutSectionNames() throws Exception {
		ObjectFileImpl o = load("elf/sample.o");
		// Removing .shstrtab leaves one section fewer and no names section.
		o.sections = Arrays.stream(o.sections).filter(s -> !new String(s.name).equals(".shstrtab")).toArray(SectionImpl[]::new);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(new ElfToBinaryCodeGenerator(table, new ErrorHandler()).generate(o, out));
		ByteBuffer header = ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
		// The 24 sections drop to 23, and e_shstrndx is written as 0 because no section holds
		// names.
		assertEquals(Arrays.asList((short) 23, (short) 0), Arrays.asList(header.getShort(48), header.getShort(50))); // e_shnum, e_shstrndx
	}

	@Test
	void sectionsCompareByTheirLinksAndNameBytes() throws Exception {
		SectionImpl rel = section(load("elf/sample.o"), ".rel.text");
		// The clone differs only by its linked section, which equality must take into account.
		SectionImpl unlinked = rel.clone();
		unlinked.linkedSection = null;
		assertNotEquals(rel, unlinked);
		// A separate symbol table gives distinct name arrays, yet the sections are equal, so names
		// compare by their bytes.
		ObjectFileImpl other = new ElfLoader(new DefaultSymbolTable()).load("sample.o", bytes("elf/sample.o"));
		assertEquals(section(load("elf/sample.o"), ".text"), other.findSection(".text".getBytes()));
	}

	static byte[] patch(byte[] b, int offset, int value) {
		ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).putInt(offset, value);
		return b;
	}

	@Test
	void loaderErrors() throws Exception {
		byte[] o = bytes("elf/sample.o");
		int relText = 0x900 + 3 * 40; // section header of .rel.text
		// Each case pairs corrupted bytes with the exact expected message. Cloning keeps every
		// patch independent. Patches at relText + 28 rewrite sh_info, the index of the section
		// that .rel.text applies to.
		Object[][] cases = { //
				{ "not an elf file at all".getBytes(), "File 'bad' is not an ELF file." },
				{ patch(o.clone(), 4, 0x00010102), "Inconsistent library (code=3)." }, // ELFCLASS64
				{ patch(o.clone(), 4, 0x00010301), "Invalid header." }, // unknown data encoding
				{ Arrays.copyOf(o, 3000), "Invalid header." }, // section headers past the end
				{ patch(o.clone(), 48, 0x00000018), "Inconsistent library (code=1)." }, // e_shstrndx 0
				{ patch(o.clone(), relText + 28, 21), "Inconsistent library (code=6)." }, // relocates the symtab
				{ patch(o.clone(), relText + 28, 0), "Inconsistent library (code=13)." }, // relocates nothing
				{ patch(o.clone(), 0x34, 0), "Inconsistent library (code=8)." }, // group not COMDAT
				// second LOAD of sample.elf made to cover the first one's sections
				{ patch(patch(bytes("elf/sample.elf"), 84 + 4, 0), 84 + 16, 0x11c), "Inconsistent library (code=0)." } };
		for (Object[] c : cases) {
			// Only ElfLoaderError is accepted here; any other exception fails the test.
			ElfLoaderError e = assertThrows(ElfLoaderError.class, () -> new ElfLoader(table).load("bad", (byte[]) c[0]));
			assertEquals(c[1], e.getErrorMessage());
		}
	}

	@Test
	void bothLoadersTakeTheSectionCountAndNamesIndexFromSectionHeaderZero() throws Exception {
		byte[] o = bytes("elf/sample.o");
		int sh0 = 0x900, shnum = 24, shstrndx = 23;
		// Each putInt at 0x30 sets e_shnum in its low half and e_shstrndx in its high half;
		// shstrndx << 16 gives e_shnum 0 and e_shstrndx 23.
		byte[][] patched = { patch(patch(o.clone(), sh0 + 20, shnum), 0x30, shstrndx << 16), // e_shnum 0, count in sh_size
				patch(patch(o.clone(), sh0 + 24, shstrndx), 0x30, 0xffff0000 | shnum) }; // e_shstrndx SHN_XINDEX, index in sh_link
		// A second loader class; for both loaders, the patched files must give the same model as
		// the unpatched file.
		com.fenreren.elf.errors.ElfLoader model = new com.fenreren.elf.errors.ElfLoader(table);
		for (byte[] p : patched) {
			assertEquals(load("elf/sample.o"), new ElfLoader(table).load("patched", p));
			assertEquals(model.load("sample.o", o), model.load("patched", p));
		}
	}

	@Test
	void relocationSectionsAndInternedNames() throws Exception {
		ElfLoader loader = new ElfLoader(table);
		ObjectFileImpl o = loader.load("sample.o", bytes("elf/sample.o"));
		// The lookup finds the relocation section that applies to .debug_info and none for .data.
		RelocationSection[] found = new FindRelocationSection().getSections(o,
				(ProgBitsSectionImpl) section(o, ".debug_info"));
		assertArrayEquals(new Object[] { section(o, ".rel.debug_info") }, found);
		assertEquals(0, new FindRelocationSection().getSections(o, (ProgBitsSectionImpl) section(o, ".data")).length);

		Symbols symbols = loader.getSymbols();
		// Section names are interned through the shared table, so they are the very arrays the
		// loader's Symbols hands out.
		assertSame(section(o, ".text").name, symbols.getDottext());
		assertSame(section(o, ".bss").name, symbols.getDotbss());
		assertSame(o.getSectionNamesSection().getName(), Symbols.getDotShStrTab(table));
		// Asking the table for ".rel" returns the array already interned, the same one Symbols
		// holds.
		assertSame(table.getSymbol(".rel".getBytes()), symbols.getDotrel());
	}
}
