/*
 * Parses a 32-bit ELF image held in a byte array into an ElfFile model of sections and segments.
 * load checks the magic and header, reads every section header, builds the section-name string
 * table first so the other sections can be named, then creates one Section per header and walks
 * them in reverse, acting as their ElfVisitor to resolve links, symbols, relocations and groups.
 * Each visitor finds its own header through currentIndex, which generateSectionAt saves and
 * restores when one section must be filled before another. Program headers are read last and
 * turned into segments, because matching sections to segments needs the finished section list. All
 * multi-byte reads use the byte order that loadHeader sets, so no number may be read before it
 * runs.
 */
package com.fenreren.elf.errors;

import com.shared.symbols.SymbolMapper;
import com.fenreren.elf.ElfVisitor;
import com.fenreren.elf.dump.ElfConstants;
import com.fenreren.elf.dump.ElfHeader;
import com.fenreren.elf.dump.ProgramHeader;
import com.fenreren.elf.dump.SectionHeader;
import com.fenreren.elf.dump.SectionNames;
import com.fenreren.elf.dump.UnsignedInt32;
import com.fenreren.elf.model.DynamicSection;
import com.fenreren.elf.model.ElfFile;
import com.fenreren.elf.model.GroupSection;
import com.fenreren.elf.model.HashSection;
import com.fenreren.elf.model.NoBitsSection;
import com.fenreren.elf.model.ProgBitsSection;
import com.fenreren.elf.model.RelocationEntryAddend;
import com.fenreren.elf.model.RelocationEntry;
import com.fenreren.elf.model.RelocationSection;
import com.fenreren.elf.model.Section;
import com.fenreren.elf.model.Segment;
import com.fenreren.elf.model.StringTableSection;
import com.fenreren.elf.model.SymbolEntry;
import com.fenreren.elf.model.SymbolTableSection;
import com.fenreren.elf.model.VerneedSection;
import com.fenreren.elf.model.VersymSection;
import com.fenreren.symbols.ByteReader;

import java.util.ArrayList;

/**
 * Parsing state lives in fields that each load call overwrites; the visitor callbacks depend on
 * load having set header, elfFile and sectionHeaders first.
 */
public class ElfLoader implements ElfErrorCodes, ElfConstants, ElfVisitor {

	private final SymbolMapper context;
	private final SectionNames sectionNames;
	private ElfHeader header;
	private ElfFile elfFile;
	private String fileName;
	/**
	 * The whole caller array; the ELF image starts at baseOffset inside it, and every file offset
	 * taken from a header is relative to that start.
	 */
	private byte[] data;
	private int baseOffset;
	/**
	 * Absolute read position shared by loadHeader, readNullTerminatedBytes and the LEB128
	 * decoders; initialize sets it to baseOffset.
	 */
	private int cursor;
	/**
	 * Length of the image from baseOffset, the bound checkRange tests every offset and size
	 * against.
	 */
	private int dataLength;
	/**
	 * Byte order for u2/u4/u8/uN and the direct ByteReader calls; it is only meaningful once
	 * loadHeader has checked the data-encoding byte.
	 */
	private boolean littleEndian;
	/**
	 * Raw headers indexed by ELF section number with slot 0 included, unlike elfFile.sections,
	 * which starts at section 1.
	 */
	private SectionHeader[] sectionHeaders;
	/**
	 * ELF section number of the section being visited; currentSectionHeader reads it, so it must
	 * be set before every generateUsing call.
	 */
	private int currentIndex;
	/**
	 * True when the second magic byte is 'X'; it widens the section count, string-table index and
	 * symbol section indexes to 4 bytes and changes index normalisation.
	 */
	private boolean extendedFormat;

	public ElfLoader(SymbolMapper context) {

		this.context = context;
		this.sectionNames = new SectionNames(this.context);
	}

	public SectionNames getSymbols() {
		return sectionNames;
	}

	/**
	 * Checks only the four magic bytes and that at least EI_NIDENT bytes exist; class, byte order
	 * and version are checked later by loadHeader. A second byte of 'X' is accepted as well as
	 * 'E', and initialize then switches on the extended format.
	 */
	public boolean canLoad(byte[] data, int offset, int length) {

		if (length < EI_NIDENT)
			return false;

		boolean is_e = data[offset + 1] == 'E';
		boolean is_x = data[offset + 1] == 'X';

		if (data[offset + 0] == ELFMAG0 && (is_e || is_x) && data[offset + 2] == 'L' && data[offset + 3] == 'F')
			return true;

		return false;
	}

	/**
	 * Reads ten 4-byte fields in 32-bit section header order from an absolute offset and returns
	 * the offset 40 bytes further on, so consecutive headers are read by chaining the return
	 * value.
	 */
	private int readSectionHeader(SectionHeader s, int offset) {

		s.name = u4(offset);
		offset += 4;
		s.type = u4(offset);
		offset += 4;
		s.flags = u4(offset);
		offset += 4;
		s.addr = u4(offset);
		offset += 4;
		s.offset = u4(offset);
		offset += 4;
		s.size = u4(offset);
		offset += 4;
		s.link = u4(offset);
		offset += 4;
		s.info = u4(offset);
		offset += 4;
		s.addralign = u4(offset);
		offset += 4;
		s.entsize = u4(offset);
		offset += 4;
		return offset;
	}

	/**
	 * Fills a program header from eight 4-byte fields at an absolute offset and returns where the
	 * next header starts.
	 */
	public int loadHeader(ProgramHeader p32, int offset) {

		p32.type = u4(offset);
		offset += 4; // 4

		p32.offset = u4(offset); // file offset
		offset += 4;

		p32.virtualAddress = u4(offset); // virtual address
		offset += 4;

		p32.physicalAddress = u4(offset); // physical address
		offset += 4; // 16

		p32.fileSize = u4(offset); // file size
		offset += 4;

		p32.memSize = u4(offset); // memory size
		offset += 4; // 24

		p32.flags = u4(offset);
		offset += 4; // 28

		p32.align = u4(offset);
		offset += 4; // 32

		return offset;
	}

	public ElfFile load(String fileName, byte[] data) {
		return load(fileName, data, 0, data.length);
	}

	/**
	 * offset and length select the image inside data; all header offsets are then taken relative
	 * to offset.
	 */
	public ElfFile load(String fileName, byte[] data, int offset, int length) {

		if (!canLoad(data, offset, length))
			throw new LoaderError().notAnELFFile(fileName);

		// Must run before any read, since loadHeader and the read helpers use data, cursor and
		// extendedFormat.
		initialize(data, offset, length);
		this.fileName = fileName;
		// The whole 32-bit header must fit before any field past the identification bytes is read.
		checkRange(0, Sizeof32bitsHeader);

		ElfHeader header = this.header = loadHeader();

		// 64-bit files pass loadHeader's class check but are rejected here, reported with the
		// ELF64CLASS code.
		if (header.e_ident_class != ELFCLASS32)
			throw new LoaderError().inconsistentLibrary(ELF64CLASS);

		// Section 0 is read first because it can carry the real section count and string-table
		// index when the header fields cannot.
		checkRange(header.e_shoff, Sizeof32bitsSectionHeader);
		int cursor = offset + header.e_shoff;
		SectionHeader sh = new SectionHeader();

		cursor = readSectionHeader(sh, cursor);
		int len = header.e_shnum;

		if (len == 0)
			len = sh.size;

		if (len == 0)
			throw new LoaderError().invalidHeader();

		// The size is computed in long from an unsigned count, so a large count cannot wrap before
		// the range check.
		checkRange(header.e_shoff, toUnsigned(len) * Sizeof32bitsSectionHeader);

		int shIndex = normalizeSectionIndex(header.e_shstrndx);

		// When the header field holds SHN_XINDEX, the real index comes from section 0's link
		// field, replacing the normalised value.
		if (header.e_shstrndx == SHN_XINDEX)
			shIndex = sh.link;

		SectionHeader shstrtabHeader = null;
		SectionHeader[] headers = new SectionHeader[len];

		headers[0] = sh;
		int location = 0;

		// Reads headers 1 to len-1 in file order and remembers the string-table header by
		// identity; an index of 0, or one at or beyond len, leaves it null and the load fails
		// below.
		while (++location < len) {

			SectionHeader h = headers[location] = new SectionHeader();

			if (location == shIndex)
				shstrtabHeader = h;

			cursor = readSectionHeader(h, cursor);
		}

		if (shstrtabHeader == null)
			throw new LoaderError().inconsistentLibrary(NoStringTableForHeader);

		// Built before ElfFile and every other section, because each section's name is looked up
		// in it through h.name.
		StringTableSection shstrndx_section = (StringTableSection) createSection(shstrtabHeader, sectionNames.getDotshstrtab());

		ElfFile elfFile = this.elfFile = new ElfFile(header.e_type, header.e_machine, header.e_version,
				new UnsignedInt32(header.e_entry), header.e_flags, header.e_ident_class, header.e_ident_data,
				header.e_ident_osabi, header.e_ident_abiversion, shstrndx_section);

		// Section 0 is left out, so ELF section n sits at position n-1; section() applies that
		// shift.
		Section[] sections = new Section[len - 1];

		location = 0;

		while (++location < len) {

			SectionHeader h = headers[location];

			Section s = null;

			// Reuses the string table already built instead of creating a second instance for the
			// same header.
			if (h == shstrtabHeader)
				s = shstrndx_section;
			else
				s = createSection(h, shstrndx_section.getName(context, h.name));

			sections[location - 1] = s;
		}

		elfFile.sections = sections;
		this.sectionHeaders = headers;

		// Visits from last to first, setting currentIndex to the ELF number (position + 1) so each
		// visitor reads its own header; a section a visitor needs filled first is generated on
		// demand through generateSectionAt.
		int index = sections.length;

		while (--index >= 0) {
			this.currentIndex = index + 1;
			sections[index].generateUsing(this);
		}

		// Segments come after sections because createSegment looks sections up and links each
		// load-segment member back to its segment.
		checkRange(header.e_phoff, toUnsigned(header.e_phnum) * Sizeof32bitsProgramHeader);
		elfFile.segments = createSegments(readProgramHeaders(offset + header.e_phoff, header.e_phnum));
		return elfFile;
	}

	/**
	 * The offset is taken unsigned, so a value with the top bit set lands above 4 GiB and fails;
	 * e.g. offset 0x100 with size 0x40 passes only if dataLength is at least 0x140. A negative
	 * size fails outright.
	 */
	private void checkRange(int offset, long size) {

		if (size < 0 || toUnsigned(offset) + size > dataLength)
			throw new LoaderError().invalidHeader();
	}

	/**
	 * Counts entries as sh.size / sh.entsize, dropping any remainder, then checks that count times
	 * the loader's own stride fits, because entries are read with that stride rather than entsize.
	 * Example: size 100 and entsize 16 give 6 entries, so 6 * stride bytes must lie inside the
	 * image.
	 */
	private int tableEntryCount(SectionHeader sh, int stride) {

		checkRange(sh.offset, toUnsigned(sh.size));

		if (sh.entsize <= 0)
			throw new LoaderError().invalidHeader();

		int entryCount = sh.size / sh.entsize;
		checkRange(sh.offset, (long) entryCount * stride);
		return entryCount;
	}

	/**
	 * One segment per program header, kept in program-header order.
	 */
	private Segment[] createSegments(ProgramHeader[] headers) {

		ArrayList list = new ArrayList();

		for (ProgramHeader h : headers)
			list.add(createSegment(h));

		return (Segment[]) list.toArray(new Segment[list.size()]);
	}

	/**
	 * Load segments collect sections by file offset (by address for NOBITS) and claim them; other
	 * segment types collect, without claiming, each section from 1 up whose address range lies
	 * inside the segment's memory range.
	 */
	private Segment createSegment(ProgramHeader ph) {

		SectionHeader[] headers = sectionHeaders;
		assert headers != null;

		int len = headers.length;

		ArrayList list = new ArrayList();
		SectionHeader[] segmentHeaders = null;

		if (ph.type == PT_LOAD) {

			segmentHeaders = addSectionsFromOffsets(ph, len, list);
		} else {

			long begin = toUnsigned(ph.virtualAddress);
			long end = begin + toUnsigned(ph.memSize);
			int sectionNumber = 0;

			while (++sectionNumber < len) {

				SectionHeader header = headers[sectionNumber];

				// Sections at address 0 are skipped, and all of [addr, addr + size) must fit
				// inside [vaddr, vaddr + memSize), compared unsigned.
				if ((header.addr != 0) && (toUnsigned(header.addr) >= begin)
						&& ((toUnsigned(header.addr) + toUnsigned(header.size)) <= end)) {

					Section s = section(sectionNumber);
					assert s != null;
					list.add(s);
				}
			}
		}

		// For PT_LOAD, sections and segmentHeaders come from the same loop in the same order, so
		// index i in both names the same section.
		Section[] sections = (Section[]) list.toArray(new Section[list.size()]);

		Segment segment = new Segment(ph.type, new UnsignedInt32(ph.virtualAddress), new UnsignedInt32(ph.physicalAddress),
				ph.fileSize, ph.memSize, ph.flags, ph.align, sections);
		segment.offset = ph.offset;

		if (ph.type == PT_LOAD) {

			// C'est le moment de faire le lien entre section et segment
			assert segmentHeaders != null;
			int sectionNumber = sections.length;

			while (--sectionNumber >= 0) {

				Section s = sections[sectionNumber];

				// A section can belong to at most one load segment.
				if (s.segment != null)
					throw new LoaderError().inconsistentLibrary(LoaderErrorCodes.ElfLoaderInconsistentLibraryOverlapLoadSections);

				s.segment = segment;
				// on note le décalage des données par rapport au point de
				// chargement du segment (l'offset)

				s.offsetFromLoadSegment = segmentHeaders[sectionNumber].offset - ph.offset;
			}
		}

		return segment;
	}

	/**
	 * Appends matching sections to list and returns their headers in the same order. A section
	 * already claimed by an earlier load segment is still added when its size is nonzero, which
	 * createSegment then reports as an overlap; claimed zero-size sections are skipped.
	 */
	private SectionHeader[] addSectionsFromOffsets(ProgramHeader ph, int len, ArrayList list) {

		ArrayList headerList = new ArrayList();

		int sectionNumber = 0;

		while (++sectionNumber < len) {

			SectionHeader header = sectionHeaders[sectionNumber];
			Section s = section(sectionNumber);
			assert s != null;

			if (isSectionInSegment(s, sectionNumber, header, ph)
					&& ((s.segment == null) || (s.size != 0))) {

				list.add(s);
				headerList.add(header);
			}
		}

		return (SectionHeader[]) headerList.toArray(new SectionHeader[headerList.size()]);
	}

	/**
	 * NOBITS sections have no bytes in the file, so they are matched by address against the memory
	 * size; every other type is matched by file offset against the file size.
	 */
	private boolean isSectionInSegment(com.fenreren.elf.Section s, int sectionIndex, SectionHeader h,
			ProgramHeader parent) {

		if (h.type == SHT_NOBITS) {
			return isRangeContained(h.addr, h.size, parent.virtualAddress, parent.memSize);
		} else {
			return isRangeContained(h.offset, h.size, parent.offset, parent.fileSize);
		}
	}

	/**
	 * All values are unsigned. A zero-length range counts as inside when it starts within the
	 * parent, or exactly at its start if the parent is empty; e.g. length 0 at 0x200 in a parent
	 * at 0x100 of size 0x100 is outside, since 0x200 is the parent's end.
	 */
	private boolean isRangeContained(int offset, int size, int parentOffset, int parentSize) {

		long start = toUnsigned(offset);
		long length = toUnsigned(size);
		long parentStart = toUnsigned(parentOffset);
		long parentLength = toUnsigned(parentSize);
		long end = start + length;
		long parentEnd = parentStart + parentLength;

		if (length == 0) {

			if (parentLength == 0) {
				return start == parentStart;
			} else {
				return (start >= parentStart) && (start < parentEnd);
			}

		} else {
			return (start >= parentStart) && (end <= parentEnd);
		}
	}

	/**
	 * Widens without sign extension, e.g. -1 becomes 4294967295.
	 */
	private long toUnsigned(int i) {
		return i & 0xFFFFFFFFL;
	}

	/**
	 * Reads number consecutive headers from an absolute offset; load has already range-checked the
	 * whole table.
	 */
	private ProgramHeader[] readProgramHeaders(int offset, int number) {

		ProgramHeader[] phs = new ProgramHeader[number];
		int i = -1;

		while (++i < number) {
			phs[i] = new ProgramHeader();
			offset = this.loadHeader(phs[i], offset);
		}

		return phs;
	}

	private SectionHeader currentSectionHeader() {

		SectionHeader[] h = sectionHeaders;
		assert h != null;
		return h[currentIndex];
	}

	/**
	 * Visits s as section index, then restores currentIndex so the caller's own header lookups
	 * stay correct after the nested visit.
	 */
	private void generateSectionAt(Section s, int index) {

		int oldIndex = currentIndex;
		currentIndex = index;
		s.generateUsing(this);
		currentIndex = oldIndex;
	}

	/**
	 * Copies h.size bytes at baseOffset + h.offset after a range check; NOBITS headers must not
	 * reach here, since their size has no bytes behind it in the file.
	 */
	public byte[] extractData(SectionHeader h) {

		assert h.type != SHT_NOBITS;

		byte[] bytes = null;

		checkRange(h.offset, toUnsigned(h.size));
		System.arraycopy(data, baseOffset + h.offset, bytes = new byte[h.size], 0, h.size);

		return bytes;
	}

	/**
	 * Symbol, relocation and group sections get no bytes here; their visitor callbacks read them
	 * later, once linked sections exist. Any type not listed falls back to a ProgBitsSection
	 * holding a copy of its bytes.
	 */
	public Section createSection(SectionHeader s32, byte[] name) {

		byte[] data = null;

		switch (s32.type) {
			case SHT_PROGBITS :
				data = extractData(s32);
				return new ProgBitsSection(name, s32.type, s32.flags, new UnsignedInt32(s32.addr), s32.size,
						s32.addralign, s32.entsize, data);
			case SHT_SYMTAB :
			case SHT_DYNSYM :
				return new SymbolTableSection(name, s32.type, s32.flags, new UnsignedInt32(s32.addr),
						s32.size, s32.addralign);
			case SHT_STRTAB :
				return new StringTableSection(name, s32.type, s32.flags, new UnsignedInt32(s32.addr),
						s32.size, s32.addralign, extractData(s32));
			case SHT_NOBITS :
				return new NoBitsSection(name, s32.type, s32.flags, new UnsignedInt32(s32.addr), s32.size,
						s32.addralign);
			case SHT_REL :
			case SHT_RELA :
				return new RelocationSection(name, s32.type, s32.flags, new UnsignedInt32(s32.addr),
						s32.size, s32.addralign);
			case SHT_DYNAMIC :
				return new DynamicSection(name, s32.type, s32.flags, new UnsignedInt32(s32.addr),
						s32.size, s32.addralign, extractData(s32));
			// SysV and GNU hash tables
			case SHT_HASH :
			case Section.TYPE_GNU_HASH :
				return new HashSection(name, s32.type, s32.flags, new UnsignedInt32(s32.addr), s32.size,
						s32.addralign, extractData(s32));
			case SHT_GNU_versym :
				return new VersymSection(name, s32.type, s32.flags, new UnsignedInt32(s32.addr),
						s32.size, s32.addralign, extractData(s32));
			case SHT_GROUP :
				return new GroupSection(name, s32.type, s32.flags, new UnsignedInt32(s32.addr), s32.size,
						s32.addralign);
			case SHT_GNU_verneed :
				return new VerneedSection(name, s32.type, s32.flags, new UnsignedInt32(s32.addr),
						s32.size, s32.addralign, s32.info, extractData(s32));
		}

		data = extractData(s32);

		return new ProgBitsSection(name, s32.type, s32.flags, new UnsignedInt32(s32.addr), s32.size,
				s32.addralign, s32.entsize, data);
	}

	/**
	 * Maps an ELF section number to the model, shifting by one because section 0 is not stored; 0
	 * and reserved indexes give null. Only valid after load has set elfFile.sections.
	 */
	public Section section(int index) {

		ElfFile e = elfFile;
		assert e != null;

		int i = normalizeSectionIndex(index);

		if (i == 0)
			return null;

		return e.sections[i - 1];
	}

	/**
	 * An index is reserved when all of its 0xFF00 bits are set, e.g. 0xFF01 or 0x1FF00, since
	 * higher bits are not masked. In extended format an index above 0xFFFF drops by 0x100, so
	 * 0x10005 becomes 0xFF05.
	 */
	private int normalizeSectionIndex(int index) {

		// undefined and reserved indexes refer to no section
		if ((index == 0) || ((index & 0xFF00) == 0xFF00))
			return 0;

		if (extendedFormat) {
			if (index > 0xFFFF) {
				index = index - 0x100;
			}
		}

		return index;
	}

	// ////////////////////////////////////////////////////////////////////////////
	// ElfVisitor
	// ////////////////////////////////////////////////////////////////////////////

	@Override
	public void visitRelocationSection(com.fenreren.elf.RelocationSection section) {

		SectionHeader sh = currentSectionHeader();
		linkSection(section, sh);
		RelocationSection s = (RelocationSection) section;
		int offset = baseOffset + sh.offset;
		// sh.info names the section the relocations apply to and must be ProgBits; a missing
		// target is accepted only for executables and shared objects.
		ProgBitsSection container = null;

		try {
			container = (ProgBitsSection) section(sh.info);
		} catch (ClassCastException cce) {
			throw new LoaderError().inconsistentLibrary(NotAProgBitsSection);
		}

		if (container == null) {

			int type = elfType();

			if (type != ET_EXEC && type != ET_DYN) {
				throw new LoaderError().inconsistentLibrary(ExpectedATargetSection);
			}

		} else {
			s.targetSection = container;
		}

		// The linked symbol table is filled first under its own index, so getSymbol can resolve
		// each entry's symbol.
		SymbolTableSection symbols = s.symbolTable = (SymbolTableSection) section.getLinkedSection();
		assert symbols != null;
		generateSectionAt(symbols, sh.link);
		int entryCount = tableEntryCount(sh, sh.type == SHT_RELA ? Sizeof32bitsRelocationEntryAddend : Sizeof32bitsRelocationEntry);
		RelocationEntry[] entries = s.entries = new RelocationEntry[entryCount];
		RelocationEntry entry;
		int index = -1;

		// Entries are read back to back from the section start, 8 bytes each for REL and 12 for
		// RELA, whatever sh.entsize says; the symbol index and relocation type both come from
		// r_info.
		while (++index < entryCount) {

			// read the relocation entry
			int rOffset = u4(offset);
			offset += 4;
			int rInfo = u4(offset);
			offset += 4;
			SymbolEntry target = symbols.getSymbol(RelocationEntry.ELF32_R_SYM(rInfo));

			if (sh.type == SHT_REL) {
				entry = new RelocationEntry(rOffset, target, RelocationEntry.ELF32_R_TYPE(rInfo));
			} else if (sh.type == SHT_RELA) {

				// read the addend part
				int addend = u4(offset);
				offset += 4;
				entry = new RelocationEntryAddend(rOffset, target, RelocationEntry.ELF32_R_TYPE(rInfo), addend);
			} else
				throw new RuntimeException();

			entries[index] = entry;
		}
	}

	private int elfType() {

		ElfHeader h = header;
		assert h != null;
		return h.e_type;
	}

	// ////////////////////////////////////////////////////////////////////////////
	// Shared methods
	// ////////////////////////////////////////////////////////////////////////////

	private void initialize(byte[] data, int offset, int length) {

		this.data = data;
		this.baseOffset = offset;
		this.cursor = offset;
		this.dataLength = length;
		this.extendedFormat = data[offset + 1] == 'X';
	}

	/**
	 * Reads single identification bytes only, so it works before the byte order is known.
	 */
	private ElfHeader readIdentification() {

		ElfHeader header = new ElfHeader();
		byte[] data = this.data;

		assert data != null;

		header.e_ident_class = data[cursor + EI_CLASS];
		header.e_ident_data = data[cursor + EI_DATA];
		header.e_ident_version = data[cursor + EI_VERSION];
		header.e_ident_osabi = data[cursor + EI_OSABI];
		header.e_ident_abiversion = data[cursor + EI_ABIVERSION];
		return header;
	}

	/**
	 * Checks class, byte order and identification version, and sets littleEndian before the first
	 * multi-byte field; leaves this.cursor just past the header.
	 */
	public ElfHeader loadHeader() {

		ElfHeader header = readIdentification();

		if (header.e_ident_class != ELFCLASS32 && header.e_ident_class != ELFCLASS64)
			throw new LoaderError().invalidHeader();

		if (header.e_ident_data != ELFDATA2LSB && header.e_ident_data != ELFDATA2MSB)
			throw new LoaderError().invalidHeader();

		if (header.e_ident_version != EV_CURRENT)
			throw new LoaderError().invalidHeader();

		littleEndian = header.e_ident_data == ELFDATA2LSB;

		int cursor = this.cursor + EI_NIDENT; // on skippe e ident

		header.e_type = u2(cursor);
		cursor += 2;

		int i = header.e_type;

		// e_type must equal one of these values; numbers strictly between the processor or OS
		// bounds are rejected because only the bounds themselves are listed.
		if (i != ET_NONE && i != ET_REL && i != ET_EXEC && i != ET_DYN && i != ET_CORE
				&& i != ET_LOPROC && i != ET_HIPROC && i != ET_LOOS && i != ET_HIOS) {
			throw new LoaderError().invalidHeader();
		}

		header.e_machine = u2(cursor);
		cursor += 2;

		header.e_version = u4(cursor);
		cursor += 4;

		if (header.e_version == 0)
			throw new LoaderError().invalidHeader();

		header.e_entry = u4(cursor);
		cursor += 4;

		header.e_phoff = u4(cursor);
		cursor += 4;

		header.e_shoff = u4(cursor);
		cursor += 4;

		header.e_flags = u4(cursor);
		cursor += 4;

		header.e_ehsize = u2(cursor);
		cursor += 2;

		header.e_phentsize = u2(cursor);
		cursor += 2;

		header.e_phnum = u2(cursor);
		cursor += 2;

		header.e_shentsize = u2(cursor);
		cursor += 2;

		int shnum = 0;
		int shstrndx = 0;

		// Extended format stores the section count and string-table index as 4-byte fields; they
		// are the last header fields, so nothing before them moves.
		if (extendedFormat) {

			shnum = u4(cursor);
			cursor += 4;
			shstrndx = u4(cursor);
			cursor += 4;
		} else {

			shnum = u2(cursor);
			cursor += 2;
			shstrndx = u2(cursor);
			cursor += 2;
		}

		header.e_shnum = shnum;
		header.e_shstrndx = shstrndx;
		this.cursor = cursor;

		return header;
	}

	/**
	 * All readers take absolute offsets into data, baseOffset included, and use the byte order set
	 * by loadHeader; u1 returns 0 to 255.
	 */
	public int u1(int offset) {
		byte[] data = this.data;
		assert data != null;
		return data[offset] & 0xff;
	}

	public int u2(int offset) {
		byte[] data = this.data;
		assert data != null;
		return ByteReader.u2(data, offset, littleEndian);
	}

	public int u4(int offset) {
		byte[] data = this.data;
		assert data != null;
		return ByteReader.u4(data, offset, littleEndian);
	}

	public long u8(int offset) {
		byte[] data = this.data;
		assert data != null;
		return ByteReader.u8(data, offset, littleEndian);
	}

	public long uN(int offset, int size) {
		byte[] data = this.data;
		assert data != null;
		return ByteReader.uN(data, offset, size, littleEndian);
	}

	/**
	 * Symbols with index 0 or a reserved index keep the raw number; all others reference the
	 * resolved section.
	 */
	public SymbolEntry newSymbolEntry(byte[] name, int value, int size, int info, int other, int sectionIndex) {

		Section s = section(sectionIndex);

		if (s == null)
			return new SymbolEntry(name, value, size, info, other, sectionIndex);
		else
			return new SymbolEntry(name, value, size, info, other, s);
	}

	// ////////////////////////////////////////////////////////////////////////////
	// End: Shared methods
	// ////////////////////////////////////////////////////////////////////////////

	@Override
	public void visitGroupSection(com.fenreren.elf.GroupSection sect) {

		// The signature symbol is entry sh.info of the linked symbol table, so that table is
		// generated first. The data is a 4-byte flag word followed by 4-byte section numbers; only
		// a flag word exactly equal to GRP_COMDAT is accepted, e.g. 12 bytes give two members.
		SectionHeader sh = currentSectionHeader();
		linkSection(sect, sh);
		GroupSection section = (GroupSection) sect;
		SymbolTableSection symbols = section.symbolTable = (SymbolTableSection) section.getLinkedSection();
		assert symbols != null;
		generateSectionAt(symbols, sh.link);
		SymbolEntry signatureSymbol = symbols.getSymbol(sh.info);
		section.signatureSymbol = signatureSymbol;
		byte[] extractData = extractData(sh);
		int cursor = 0;
		int group_flags = ByteReader.u4(extractData, cursor, littleEndian);
		cursor += 4;

		if (group_flags == GRP_COMDAT) {
			// Trailing bytes short of a full word are dropped by the integer division.
			int size = (extractData.length - cursor) / 4;
			Section[] sections = section.sections = new Section[size];
			int i = -1;
			while (++i < size) {
				Section s = sections[i] = section(ByteReader.u4(
						extractData, cursor, littleEndian));
				cursor += 4;
				assert s != null;
				// A section can belong to only one group.
				if (s.group != null)
					throw new LoaderError().inconsistentLibrary(AlreadyInAGroup);
				s.group = section;
			}

			return;
		}

		throw new LoaderError().inconsistentLibrary(NotCOMDAT);
	}

	@Override
	public void visitSymbolTableSection(com.fenreren.elf.SymbolTableSection section) {

		SectionHeader sh = currentSectionHeader();
		linkSection(section, sh);
		SymbolTableSection s = (SymbolTableSection) section;

		// Relocation and group sections generate their linked symbol table themselves, so a table
		// already filled is left as it is.
		if (s.entries != null)
			return;

		StringTableSection strings = (StringTableSection) section.getLinkedSection();
		assert strings != null;
		s.stringSection = strings;
		generateSectionAt(strings, sh.link);
		int offset = baseOffset + sh.offset;
		int entryCount = tableEntryCount(sh, extendedFormat ? SizeofXLFSymbolTableEntry : Sizeof32bitsSymbolTableEntry);
		SymbolEntry[] entries = s.entries = new SymbolEntry[entryCount];
		int index = -1;

		// Each entry holds name, value, size, info, other and a 2-byte section index, 16 bytes in
		// all, or 18 in extended format where the index takes 4; entries follow each other with no
		// padding.
		while (++index < entryCount) {
			// read the symbol entry
			int cursor = offset;
			int name = u4(cursor);
			cursor += 4;
			byte[] nameText = strings.getName(context, name);
			int value = u4(cursor);
			cursor += 4;
			int size = u4(cursor);
			cursor += 4;
			int info = u1(cursor);
			cursor += 1;
			int other = u1(cursor);
			cursor += 1;
			int sectionIndex;

			if (extendedFormat) {

				sectionIndex = u4(cursor);
				cursor += 4;
			} else {

				sectionIndex = u2(cursor);
				cursor += 2;
			}

			offset = cursor;
			entries[index] = newSymbolEntry(nameText, value, size, info, other, sectionIndex);
		}
	}

	@Override
	public void visitHashSection(com.fenreren.elf.HashSection section) {

		linkSection(section, currentSectionHeader());
		((HashSection) section).symbolTableSection = (SymbolTableSection) section.getLinkedSection();
	}

	/**
	 * Resolves the header's link field, giving null for 0 or a reserved index; each visitor calls
	 * this first so getLinkedSection works.
	 */
	private void linkSection(com.fenreren.elf.Section section, SectionHeader h) {

		((Section) section).linkedSection = section(h.link);
	}

	@Override
	public void visitDynamicSection(com.fenreren.elf.DynamicSection section) {

		// Dynamic and verneed sections take their strings, and hash and versym sections their
		// symbols, from the linked section; a link of 0 leaves these fields null.
		linkSection(section, currentSectionHeader());
		((DynamicSection) section).stringSection = (StringTableSection) section.getLinkedSection();
	}

	@Override
	public void visitVersymSection(com.fenreren.elf.VersymSection section) {

		linkSection(section, currentSectionHeader());
		((VersymSection) section).symbolTableSection = (SymbolTableSection) section.getLinkedSection();
	}

	@Override
	public void visitVerneedSection(com.fenreren.elf.VerneedSection section) {

		linkSection(section, currentSectionHeader());
		((VerneedSection) section).stringSection = (StringTableSection) section.getLinkedSection();
	}

	/**
	 * Matches names by array identity, not by content, so only the exact byte[] instance a section
	 * holds is found; a hit is generated under its ELF section number before being returned, and
	 * no match gives null.
	 */
	private Section findSectionByName(byte[] name) {

		ElfFile f = elfFile;
		assert f != null;
		Section[] sections = f.sections;
		int i = sections.length;
		Section s;

		while (--i >= 0) {

			if ((s = sections[i]).name == name) {
				generateSectionAt(s, ElfFile.elfSectionIndex(i));
				return s;
			}
		}

		return null;
	}

	/**
	 * Reads from the shared cursor up to and including the zero byte, returns them with the zero,
	 * and leaves cursor just past it.
	 */
	protected byte[] readNullTerminatedBytes() {

		int start = cursor;
		byte[] data = this.data;
		assert data != null;

		while (data[cursor++] != 0) {
		}

		int length = cursor - start;
		byte[] bytes = new byte[length];
		System.arraycopy(data, start, bytes, 0, length);
		return bytes;
	}

	@Override
	public void visitObjectFile(com.fenreren.elf.ObjectFile section) {
		// nothing to load at file level
	}

	@Override
	public void visitStringSection(com.fenreren.elf.StringSection section) {
		linkSection(section, currentSectionHeader());
	}

	@Override
	public void visitNoBitsSection(com.fenreren.elf.NoBitsSection section) {
		linkSection(section, currentSectionHeader());
	}

	@Override
	public void visitProgBitsSection(com.fenreren.elf.ProgBitsSection section) {
		linkSection(section, currentSectionHeader());
	}

	@Override
	public void visitRelocationEntry(com.fenreren.elf.RelocationEntry entry) {
		// Entries and segments are built directly by load, so these callbacks take no part in
		// loading and throw.
		throw new RuntimeException();
	}

	@Override
	public void visitRelocationEntryAddend(com.fenreren.elf.RelocationEntryAddend entry) {
		throw new RuntimeException();
	}

	@Override
	public void visitSegment(com.fenreren.elf.Segment segment) {
		throw new RuntimeException();
	}

	@Override
	public void visitSymbolTableEntry(com.fenreren.elf.SymbolTableEntry entry) {
		throw new RuntimeException();
	}

	/**
	 * Reads at most five bytes at cursor, low 7 bits first, and advances cursor past them; a fifth
	 * byte that still has its continuation bit set throws. Example: E5 8E 26 gives 0x65 + (0x0E <<
	 * 7) + (0x26 << 14) = 624485.
	 */
	public int decodeUnsignedLEB128() {

		int result = 0;
		int shift = 0;
		int i = 5;

		while (--i >= 0) {
			int b = u1(cursor++);
			result |= (b & 0x7f) << shift;
			if ((b & 0x80) == 0) {
				return result;
			}
			shift += 7;
		}

		throw new RuntimeException();
	}

	/**
	 * When the last byte has bit 0x40 set and fewer than 32 bits are filled, the upper bits are
	 * set to extend the sign; e.g. the single byte 0x7F gives 0x7F, then ORs in -(1 << 7),
	 * yielding -1.
	 */
	public int decodeSignedLEB128() {

		int result = 0;
		int shift = 0;
		int size = 5;

		while (--size >= 0) {

			int b = u1(cursor++);
			result |= (b & 0x7f) << shift;
			shift += 7;

			if ((b & 0x80) == 0) {

				if (shift < 32 && (b & 0x40) != 0) {
					result |= -(1 << shift);
				}

				return result;
			}
		}

		throw new RuntimeException();
	}

	/**
	 * Works on the caller's array, not the shared cursor; stops before the zero byte and decodes
	 * with the platform default charset.
	 */
	public String readNullTerminatedString(byte[] data, int offset) {

		int cursor = offset;

		while (data[cursor] != 0) {
			cursor++;
		}

		return new String(data, offset, cursor - offset);
	}
}
