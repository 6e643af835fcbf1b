/*
 * Serializes an in-memory ELF object model to a byte stream in two passes that share the same
 * visitor methods. With preGeneration set, visitObjectFile assigns ids to sections, segments and
 * symbols, optionally rebuilds string tables, and reserves file space for the ELF header, program
 * headers, section contents and section header table. During that pass it fills SectionHeader and
 * ProgramHeader records with the computed offsets. With preGeneration cleared, the visitors replay
 * that layout, writing bytes in the file's byte order and zero-filling gaps, so each write must
 * land at or after the current stream position. IOExceptions from the stream travel out as
 * unchecked wrappers until generate rethrows them.
 */
package com.fenreren.elf.output;

import com.fenreren.elf.ElfNumber;
import com.fenreren.elf.DynamicSection;
import com.fenreren.elf.ElfVisitor;
import com.fenreren.elf.GroupSection;
import com.fenreren.elf.HashSection;
import com.fenreren.elf.MiscSegment;
import com.fenreren.elf.NoBitsSection;
import com.fenreren.elf.ObjectFile;
import com.fenreren.elf.ProgBitsSection;
import com.fenreren.elf.RelocationEntry;
import com.fenreren.elf.RelocationEntryAddend;
import com.fenreren.elf.RelocationSection;
import com.fenreren.elf.Section;
import com.fenreren.elf.Segment;
import com.fenreren.elf.SegmentWithSections;
import com.fenreren.elf.StringSection;
import com.fenreren.elf.SymbolTableEntry;
import com.fenreren.elf.SymbolTableSection;
import com.fenreren.elf.VerneedSection;
import com.fenreren.elf.VersymSection;
import com.fenreren.elf.nodes.MiscSegmentImpl;
import com.fenreren.elf.nodes.ObjectFileImpl;
import com.fenreren.elf.nodes.SectionImpl;
import com.fenreren.elf.nodes.SegmentImpl;
import com.fenreren.elf.nodes.SegmentWithSectionsImpl;
import com.fenreren.elf.nodes.StringSectionImpl;
import com.fenreren.elf.nodes.SymbolTableEntryImpl;
import com.fenreren.elf.nodes.SymbolTableSectionImpl;
import com.fenreren.elf.output.SectionsGenerationOrderProcessor.IGenSection;
import com.fenreren.elf.output.SectionsGenerationOrderProcessor.IGenSegment;
import com.fenreren.elf.output.error.ElfToBinaryError;
import com.fenreren.elf.support.Address32;
import com.fenreren.elf.support.ElfConstants;
import com.fenreren.elf.support.ElfUtil;
import com.fenreren.elf.dump.ElfHeader;
import com.fenreren.elf.support.ProgramHeader;
import com.fenreren.elf.dump.SectionHeader;
import com.fenreren.elf.support.Symbols;
import com.fenreren.product.assertion.Assert;
import com.fenreren.product.error.ErrorHandler;
import com.fenreren.symbols.Utf8Decoder;
import com.shared.symbols.SymbolMapper;

import ej.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * All state for one run lives in instance fields that generate sets up and visitObjectFile fills,
 * so an instance serves one generate call at a time.
 */
public class ElfToBinaryCodeGenerator implements ElfVisitor, ElfConstants {
	/**
	 * These shift and mask pairs pack the symbol binding into the high nibble and the symbol type
	 * into the low nibble of the one-byte info field.
	 */
	private static final int INFO_BINDING_OFFSET = 4;
	
	private static final int INFO_BINDING_MASK = 15;
	
	private static final int INFO_TYPE_OFFSET = 0;
	
	private static final int INFO_TYPE_MASK = 15;
	/**
	 * These are bit flags combined in generationOptions; each public setter sets or clears exactly
	 * one of them.
	 */
	private static final int GENERATION_OPTION_STREAMING = 1;
	private static final int GENERATION_OPTION_GENERATE_STRING_SECTION = 1 << 1;
	private static final int GENERATION_OPTION_GENERATE_XLF = 1 << 2;
	

	private final SymbolMapper symbolTable;
	private final ErrorHandler errorHandler;

	
	/**
	 * True during the layout pass, when visitors only reserve space and fill headers; false while
	 * bytes are actually written.
	 */
	private boolean preGeneration;

	/**
	 * Size of the layout reserved so far, which is also the file offset the next reserved byte
	 * will get.
	 */
	private int preGenerationOffset;

	/**
	 * Number of bytes written to stream in the writing pass; it must equal preGenerationOffset
	 * when the pass ends.
	 */
	private int streamOffset;

	/**
	 * Chooses the byte order used by writeU2 and writeU4.
	 */
	private boolean lsbAndNotMsb;

	private @Nullable OutputStream stream;

	private @Nullable ObjectFileImpl currentUnit;


	/**
	 * Header most recently built by generateAbstractSection in the layout pass; the calling
	 * visitor completes its size, link, info and entsize right after.
	 */
	@Nullable
	private SectionHeader currentSectionHeader;

	/**
	 * Error bit checked by isQuiet before reporting a global absolute symbol whose value is zero.
	 */
	public static final int ERROR_NULL_ABS = 1;

	
	/**
	 * Bit set of error codes that must not be reported.
	 */
	private int quietErrors;

	private int generationOptions;

	
	/**
	 * Indexed by section generationId; each entry holds the section's name offset and its header.
	 */
	@Nullable
	private ElfToBinaryCodeGenerator.SectionInfos[] sectionsInfos;

	/**
	 * Indexed by segment generationId; each entry holds the program header built in the layout
	 * pass.
	 */
	@Nullable
	private ElfToBinaryCodeGenerator.SegmentInfos[] segmentInfos;

	/**
	 * Indexed by symbol generationId, shared by all symbol tables of the unit.
	 */
	@Nullable
	private ArrayList<SymbolTableEntryInfos> symbolTableEntryInfos;

	/**
	 * File offset reserved for the program header table, or 0 when the unit has no segments.
	 */
	private int programHeaderPtr;

	public ElfToBinaryCodeGenerator(SymbolMapper symbolTable, ErrorHandler errorHandler) {
		super();
		this.symbolTable = symbolTable;
		this.errorHandler = errorHandler;
	}

	
	public void setGenerateForStreaming(boolean value) {
		setGenerationOptions(GENERATION_OPTION_STREAMING, value);
	}

	
	public void setGenerateStringSection(boolean value) {
		setGenerationOptions(GENERATION_OPTION_GENERATE_STRING_SECTION, value);
	}

	
	public void setGenerateXLF(boolean value) {
		setGenerationOptions(GENERATION_OPTION_GENERATE_XLF, value);
	}

	private void setGenerationOptions(int opts, boolean value) {
		if (value) {
			generationOptions |= opts;
		} else {
			generationOptions &= ~opts;
		}
	}

	public void setQuietErrors() {
		// -1 has every bit set, so isQuiet then returns true for any error code.
		quietErrors = -1;
	}

	public void setQuietErrors(int errors) {
		quietErrors |= errors;
	}

	
	public boolean isQuiet(int error) {
		return (quietErrors & error) != 0;
	}

	
	public boolean getGenerateStreaming() {
		return (generationOptions & GENERATION_OPTION_STREAMING) != 0;
	}

	
	public boolean getGenerateStringSection() {
		return (generationOptions & GENERATION_OPTION_GENERATE_STRING_SECTION) != 0;
	}

	
	public boolean getGenerateXLF() {
		return (generationOptions & GENERATION_OPTION_GENERATE_XLF) != 0;
	}

	
	/**
	 * Sizes the per-run tables from the unit's section and segment counts, then lets the unit
	 * dispatch back into visitObjectFile, which runs both passes. An IOException raised by the
	 * write helpers arrives wrapped in IOExceptionWrapper and is rethrown as the original checked
	 * exception. When the method returns, the result is true.
	 */
	public boolean generate(ObjectFile unit, OutputStream os) throws IOException {
		this.stream = os;
		this.preGenerationOffset = 0;
		this.streamOffset = 0;
		// Any encoding other than ELFDATA2LSB is written most significant byte first.
		this.lsbAndNotMsb = unit.getEncoding() == ELFDATA2LSB;
		ObjectFileImpl unitImpl = (ObjectFileImpl) unit;
		this.currentUnit = unitImpl;

		int nbSections = unitImpl.sections.length;
		int nbSegments = unitImpl.segments.length;
		this.sectionsInfos = new SectionInfos[nbSections];
		this.segmentInfos = new SegmentInfos[nbSegments];

		this.symbolTableEntryInfos = new ArrayList<SymbolTableEntryInfos>();

		try {
			unitImpl.generateUsing(this);
		} catch (IOExceptionWrapper e) {
			throw e.getCause();
		}
		this.stream = null;
		this.currentUnit = null;
		this.sectionsInfos = null;
		this.segmentInfos = null;
		this.symbolTableEntryInfos = null;
		this.currentSectionHeader = null;

		return true;
	}

	
	/**
	 * For each symbol table, this either rebuilds its linked string section from the entry names,
	 * when generateStringSection allows it, or looks each name up in the existing data. Each entry
	 * gets an infos record holding its name offset and its position in the table, which
	 * visitSymbolTableEntry, relocation entries and group sections read later.
	 */
	private void pregenerateSymbolTableEntriesStringSection() {
		assert currentUnit != null;

		ArrayList<SymbolTableSectionImpl> symbolTableSectionsVect = new ArrayList<SymbolTableSectionImpl>(1);
		ElfUtil.getAllSectionsOfType(currentUnit, SymbolTableSectionImpl.class, symbolTableSectionsVect);
		for (SymbolTableSectionImpl symbolTableSection : symbolTableSectionsVect) {
			StringSection stringSection = symbolTableSection.getStringSection();
			boolean generateStringSection = generateStringSection(stringSection);

			SymbolTableEntryImpl[] symbolEntries = symbolTableSection.entries;

			ByteArrayOutputStream bos;
			if (generateStringSection) {
				bos = new ByteArrayOutputStream();
				initializeStringSection((StringSectionImpl) stringSection, bos);
			} else {
				bos = null;
			}

			// loop on all the entries
			int i = symbolEntries.length;
			// Entries are visited from last to first, so a rebuilt string section lists names in
			// reverse entry order, while the ids from newSymbolTableEntryInfos keep growing across
			// all tables.
			while (--i >= 0) {
				SymbolTableEntryImpl entry = symbolEntries[i];

				SymbolTableEntryInfos infos = 
						newSymbolTableEntryInfos(entry);
				
				byte[] symbolNameBytes = entry.getName();
				int index;
				if (generateStringSection) {
					assert bos != null;
					index = addSymbol(bos, symbolNameBytes);
				} else {
					index = getSymbolIndex(stringSection, symbolNameBytes);

					// A missing name is reported and offset 0 is used so that generation can
					// continue.
					if (index == -1) {
						errorHandler.add(new ElfToBinaryError().missingSymbolName(entry.getNameStr().toCharArray()));
						index = 0;
					}
				}
				infos.stringSectionIndex = index;
				// This position is the symbol index that relocation info and group headers refer
				// to.
				infos.symbolTableSectionIndex = i;
			}

			if (generateStringSection) {
				// replace the symbol section
				assert bos != null;
				finalizeStringSection((StringSectionImpl) stringSection, bos);
			}
		}
	}

	
	/**
	 * Each segment's id is its position in the unit's segment array and is used to index
	 * segmentInfos.
	 */
	private void pregenerateSegmentSection() {
		assert currentUnit != null;

		// giving ids on the segments to know which ELF program header they
		// correspond to
		SegmentImpl[] segments = currentUnit.segments;
		int nbSegments = segments.length;
		for (int i = 0; i < nbSegments; i++) {
			SegmentImpl s = segments[i];
			s.generationId = i;

			// initialize segment infos
			newSegmentInfos(s);
		}
	}

	private boolean generateStringSection(StringSection stringSection) {
		// the flag generateStringSection must be true
		// and the string section must not have the flag 0x2 (SHF_ALLOC) set
		return getGenerateStringSection() && (stringSection.getFlags() & SHF_ALLOC) == 0;
	}

	@Override
	public void visitObjectFile(ObjectFile unit) {
		// Order matters here: preGenerateSectionStringSection assigns the section generationIds
		// and creates the SectionInfos that every later step reads, including getSectionIndex for
		// e_shstrndx below.
		ObjectFileImpl unitImpl = (ObjectFileImpl) unit;
		
		// pre-generation of the section names index
		StringSectionImpl sectionNames = preGenerateSectionStringSection();
		// pre-generation of the symbols names index
		pregenerateSymbolTableEntriesStringSection();
		// pre-generation if the segment section index
		pregenerateSegmentSection();

		SectionImpl[] sections = unitImpl.sections;
		SegmentImpl[] segments = unitImpl.segments;
		// ELF header
		int headerSize = getGenerateXLF() ? SizeofXLFHeader : Sizeof32bitsHeader;
		ElfHeader header = new ElfHeader();
		header.e_ident_class = unit.getClassId();
		header.e_ident_data = unit.getEncoding();
		header.e_ident_version = unit.getVersion();
		header.e_ident_osabi = unit.getOSABI();
		header.e_ident_abiversion = unit.getABIVersion();

		header.e_type = unit.getType();
		header.e_machine = unit.getMachine();
		header.e_version = unit.getVersion();
		header.e_entry = unit.getEntryAddress().u4();
		header.e_flags = unit.getFlags();
		header.e_ehsize = headerSize;
		header.e_phentsize = Sizeof32bitsProgramHeader; // fixed.
		// e_shnum counts the leading null header, so 3 sections give 4; with no sections, the
		// section header fields of the ELF header stay unset.
		if (sections.length > 0) {
			header.e_shentsize = Sizeof32bitsSectionHeader; // fixed
			// the null section is added to the sections to generate
			header.e_shnum = sections.length + 1;
			// index of the section that holds the section names, i.e. ".shstrtab"
			if (sectionNames != null) {
				header.e_shstrndx = getSectionIndex(sectionNames);
			}
		}

		// From here, reserve only advances preGenerationOffset; nothing is written until
		// preGeneration is cleared.
		preGeneration = true; // compute offsets

		//
		// generate the headers and compute file offsets
		//
		reserve(headerSize);

		// program headers
		if (segments.length != 0) {
			int nbSegments = segments.length;
			// The program header table follows the ELF header directly; its entries are filled
			// once the segment visitors have run.
			programHeaderPtr = reserve(Sizeof32bitsProgramHeader * nbSegments);

			// gen later (in real generation mode) if preGeneration
			header.e_phnum = nbSegments;
		} else {
			programHeaderPtr = 0;
		}
		header.e_phoff = programHeaderPtr;

		int sectionHeaderOffset = 0;
		// In streaming mode the section header table is reserved now, right after the program
		// headers, so it comes before any section data; otherwise it is reserved after all
		// contents.
		if (getGenerateStreaming()) {
			sectionHeaderOffset = reserveSectionsHeadersBytes(sections);
		}

		//
		// generation of section with section content
		//

		SectionImpl[] sectionsToGenerate = getSectionsGenerationOrder(sections, segments);
		// Sections come in the order chosen by SectionsGenerationOrderProcessor; a section already
		// laid out in the row of an earlier section of the same segment is skipped.
		for (SectionImpl section : sectionsToGenerate) {
			SectionInfos si = getSectionInfos(section);
			if (si.isGenerated()) {
				// A section skipped this way is required to have a load segment.
				Assert.check(section.getLoadSegment() != null);
				// already generated
			} else {
				SegmentImpl segment = section.segment;
				if (segment == null) {
					// just generate the section header and its data
					potentialSectionPadding(section);
					section.generateUsing(this);
				} else {
					if (!(segment instanceof SegmentWithSections)) {
						throw new AssertionError();
					}
					/*
					 * we generate the sections of a segment in a row to let
					 * the binary matching the sections positions from the load
					 * segment, i.e.: offset_load_segment + offsetFromLoadSegment
					 */
					// the sections headers are generated either after the program headers
					// or at the end of the ELF file, not in this row
					SectionImpl[] segmentSections = ((SegmentWithSectionsImpl) segment).sections;
					// The first section's offset from the load segment anchors the row, and every
					// later section is placed relative to it.
					Section firstSection = ((SegmentWithSections) segment).getSections()[0];
					int segmentFirstSectionOffset = firstSection.getOffsetFromLoadSegment();
					int currentELFFileOffset = preGenerationOffset;
					
					//
					// insert padding space in the ELF to fill the unused space 
					//
					if (currentELFFileOffset < segmentFirstSectionOffset) {
						// For example, at file offset 0x34 with a first section offset of 0x40, 12
						// bytes of padding are reserved.
						appendPadding(segmentFirstSectionOffset - currentELFFileOffset);
					}

					// Example: with alignment 0x1000, virtual address 0x8040 and a first section
					// at that same address, moduloVirtualAddress is 0x40; at offset 0x74,
					// moduloOffset is 0x74, which is larger, so padding is 0x1000 - 0x74 + 0x40 =
					// 0xFCC, moving to 0x1040, which matches 0x40 modulo 0x1000.
					if (ElfUtil.isAlignmentConstraint(segment.getAlignment())) {
						// the file offset of the segment must be congruent to its
						// virtual address modulo the alignment: add padding otherwise
						ElfNumber segmentVirtualAddress = segment.getVirtualAddress();
						int moduloVirtualAddress = segmentVirtualAddress.modulo(segment.getAlignment()).u4();
						// the alignment is checked on the segment offset computed
						// from the address of its first section
						int offsetSectionFromSegment = firstSection.getAddress().u4() - segmentVirtualAddress.u4();
						// The segment would start offsetSectionFromSegment bytes before the
						// current position, since its first section lies that far past the
						// segment's virtual address.
						int segmentOffset = preGenerationOffset - offsetSectionFromSegment;
						int moduloOffset = segmentOffset % segment.getAlignment();
						int padding;
						if (moduloVirtualAddress >= moduloOffset) {
							padding = moduloVirtualAddress - moduloOffset;
						}
						else {
							// if the modulo of the offset is not in the alignment, then we need to cover till it enters and add the virtual address
							padding = segment.getAlignment() - moduloOffset + moduloVirtualAddress;
						}
						
						appendPadding(padding);
					}
					
					// generate all sections of this segment
					int segmentFileOffset = preGenerationOffset;
					// Example: offsets from the load segment of 0x10 and 0x30 and a first section
					// of 0x18 bytes; after the first section fileOffset is 0x18 and the target is
					// 0x20, so 8 bytes are reserved.
					for (SectionImpl segmentSection : segmentSections) {
						// pad so that each section lands at its offset from the first section
						int fileOffset = preGenerationOffset - segmentFileOffset;
						int sectionOffsetFromFirstSection = segmentSection.getOffsetFromLoadSegment() - segmentFirstSectionOffset;
						int padding = sectionOffsetFromFirstSection - fileOffset;
						// appendPadding asserts a non-negative count, so the sections of a row
						// must not overlap by their offsets.
						appendPadding(padding);
						
						segmentSection.generateUsing(this);
					}
				}
			}
		}

		// process program headers here in order to know the ELF file layout
		// before generating section headers
		for (Segment segment : segments) {
			segment.generateUsing(this);
		}
		
		// reserve space as the section header can be located
		// here (contiguous with the other headers) or at the end of the ELF file
		if (!getGenerateStreaming()) {
			sectionHeaderOffset = reserveSectionsHeadersBytes(sections);
		}
		
		// header: set the header offset value to the offset where the header will be generated
		// it is either at the end or right after the program headers
		if (sections.length > 0) {
			header.e_shoff = sectionHeaderOffset;
		}
		
		// In the writing pass the order is: header, program headers, section headers in streaming
		// mode, section contents, misc segment data, then section headers otherwise. Each step
		// zero-fills forward to an offset fixed above.
		preGeneration = false;

		generateHeader(header);

		if (segments.length > 0) {
			jumpStreamTo(programHeaderPtr);
			generateSegmentsHeaders(segments);
		}

		if (getGenerateStreaming()) {
			jumpStreamTo(sectionHeaderOffset);
			generateSectionHeaders(sections);
		}

		// generate the section contents
		for (SectionImpl section : sectionsToGenerate) {
			section.generateUsing(this);
		}

		// generate the segment contents
		if (segments.length > 0) {
			// Only MiscSegment writes data here; a segment with sections writes nothing in this
			// pass.
			for (Segment segment : segments) {
				segment.generateUsing(this);
			}
		}

		// section headers
		if (!getGenerateStreaming()) {
			jumpStreamTo(sectionHeaderOffset);
			generateSectionHeaders(sections);
		}

		// the whole reserved layout has been written
		assert streamOffset == preGenerationOffset;
	}

	/**
	 * Eight 4-byte fields per entry in Elf32_Phdr order, one entry for each slot reserved after
	 * the ELF header.
	 */
	private void generateSegmentsHeaders(SegmentImpl[] segments) {
		for (SegmentImpl s : segments) {
			ProgramHeader ph = getSegmentInfos(s).header;
			assert ph != null;
			writeU4(ph.type);
			writeU4(ph.offset);
			writeU4(ph.virtualAddress);
			writeU4(ph.physicalAddress);
			writeU4(ph.fileSize);
			writeU4(ph.memSize);
			writeU4(ph.flags);
			writeU4(ph.align);
		}
	}

	/**
	 * Writing the null entry first makes header i+1 belong to the section with generationId i,
	 * which is what getSectionIndex returns.
	 */
	private void generateSectionHeaders(SectionImpl[] sections) {
		// generate the null section
		generateSectionHeader(new SectionHeader());
		// generate the section header table
		for (SectionImpl s : sections) {
			SectionHeader sh = getSectionInfos(s).header;
			assert sh != null;
			generateSectionHeader(sh);
		}
	}

	/**
	 * Wraps sections and segments in adapters for SectionsGenerationOrderProcessor, links each
	 * section to a PT_LOAD segment that lists it, then unwraps the returned order. mappedSections
	 * relies on generationId being the array position set by preGenerateSectionStringSection. If
	 * two load segments list the same section, the later one is kept.
	 */
	private SectionImpl[] getSectionsGenerationOrder(SectionImpl[] sections, SegmentImpl[] segments) {
		int nbSections = sections.length;

		// generate the identifiers for sections
		GenSection[] mappedSections = new GenSection[nbSections];

		ArrayList<IGenSection> genSectionsVect = new ArrayList<IGenSection>(); 
		for (SectionImpl section : sections) {
			GenSection genSection = new GenSection(section);
			mappedSections[section.generationId] = genSection;
			genSectionsVect.add(genSection);
		}
		GenSection[] genSections = genSectionsVect.toArray(new GenSection[genSectionsVect.size()]);

		ArrayList<IGenSegment> genSegmentsVect = new ArrayList<IGenSegment>();
		for (SegmentImpl segment : segments) {
			if (segment instanceof SegmentWithSections) {
				SegmentWithSectionsImpl segmentWithSectionsImpl = (SegmentWithSectionsImpl) segment;
				ArrayList<IGenSection> segmentSectionsVect = new ArrayList<IGenSection>();
				GenSegment genSegment = new GenSegment(segmentWithSectionsImpl);
				genSegmentsVect.add(genSegment);

				for (SectionImpl segmentSection : segmentWithSectionsImpl.sections) {
					GenSection genSection = mappedSections[segmentSection.generationId];
					assert genSection != null;
					segmentSectionsVect.add(genSection);
					if (genSegment.isLoadSegment()) {
						genSection.loadSegment = genSegment;
					}
				}
				genSegment.sections = segmentSectionsVect.toArray(new GenSection[segmentSectionsVect.size()]);
			}
		}
		GenSegment[] genSegments = genSegmentsVect.toArray(new GenSegment[genSegmentsVect.size()]);

		IGenSection[] orderedGenSections = SectionsGenerationOrderProcessor.getSectionsGenerationOrder(genSections, genSegments);


		SectionImpl[] orderedSections = new SectionImpl[nbSections];
		// The processor's result is read as nbSections GenSection entries.
		int i = nbSections;
		while (--i >= 0) {
			orderedSections[i] = ((GenSection) orderedGenSections[i]).section;
		}

		return orderedSections;
	}

	/**
	 * @return offset of the bytes reserved for sections headers
	 */
	private int reserveSectionsHeadersBytes(Section[] sections) {
		// padding to ensure alignment
		potentialSectionPadding(DefaultSectionPadding);
		// null section + sections in the section table
		return reserve(Sizeof32bitsSectionHeader * (sections.length + 1));
	}

	/**
	 * Null maps to 0, the index of the null section header.
	 */
	private int getSectionIndexOrNull(@Nullable Section s) {
		if (s == null) {
			return 0;
		}
		return getSectionIndex(s);
	}

	/**
	 * Example: generationId 4 gives index 5. With the ELF value 0xFF00 named in the error message,
	 * XLF shifts index 0xFF00 to 0x10000, past the reserved range; otherwise an overflow error is
	 * reported and the unshifted index is still returned.
	 */
	private int getSectionIndex(Section s) {
		// see preGenerateSectionStringSection()
		// generation id = header index bias: +1
		int index = ((SectionImpl) s).generationId + 1;

		// check index size
		if (index >= SHN_LORESERVE) {
			if (getGenerateXLF()) {
				// shift (0xFF00 is reserved for special meaning)
				index += (0xFFFF - SHN_LORESERVE + 1);
			} else {
				errorHandler.add(new ElfToBinaryError().overflow("Section index range [0,0xFF00[", index));
			}
		}

		return index;
	}

	/**
	 * The layout pass builds and records the header with the section's current start offset, after
	 * any padding the caller reserved; the assert forbids laying a section out twice. The writing
	 * pass zero-fills up to that same offset before the visitor writes content.
	 */
	private void generateAbstractSection(SectionImpl section) {
		if (preGeneration) {
			// build the section header
			SectionHeader currentSectionHeader = this.currentSectionHeader = new SectionHeader();
			currentSectionHeader.name = getSectionNameIndexInStringSection(section);
			currentSectionHeader.type = section.getType();
			currentSectionHeader.flags = section.getFlags();
			currentSectionHeader.addr = section.getAddress().u4();
			currentSectionHeader.offset = preGenerationOffset;
			// size, link, info and entsize are set by the section visitors
			currentSectionHeader.addralign = section.getAlignment();

			assert getSectionInfos(section).header == null;
			getSectionInfos(section).header = currentSectionHeader;
		} else {
			SectionHeader currentSectionHeader = getSectionInfos(section).header;
			assert currentSectionHeader != null;

			jumpStreamTo(currentSectionHeader.offset);
		}
	}

	/**
	 * Trace for 4 and 8: m=2 divides both, giving 2 and 4; m=3 exceeds 2, so it returns 2*4 = 8.
	 * If either argument is 1, the other argument is returned.
	 */
	private static int lcm(int i, int j) {
		// least common multiple
		int m = 1;
		int wi = i;
		int wj = j;
		while (wi != 1) {
			if (wj == 1) {
				return i;
			}
			if (++m > wi || m > wj) {
				return wi * wj;
			}
			if (wi % m == 0 && wj % m == 0) {
				wi = wi / m;
				wj = wj / m;
			}
		}
		return j;
	}

	/**
	 * Rounds preGenerationOffset up to a multiple of padding: at 0x45 with padding 8, rem is 5 and
	 * 3 bytes are reserved to reach 0x48. Padding must not be zero, or % throws
	 * ArithmeticException.
	 */
	private void potentialSectionPadding(int padding) {
		int offset = preGenerationOffset;
		int rem;
		if ((rem = offset % padding) != 0) {
			appendPadding(padding - rem);
		}
	}

	private void potentialSectionPadding(Section section) {
		int padding = DefaultSectionPadding; // ELF minimal padding
		int sectionAlign;
		if ((sectionAlign = section.getAlignment()) > 0) {
			padding = lcm(padding, sectionAlign);
		}
		potentialSectionPadding(padding);
	}

	/**
	 * Padding is only reserved here; the writing pass fills it with zeros through jumpStreamTo.
	 */
	private void appendPadding(int nbBytes) {
		assert nbBytes >= 0;
		
		reserve(nbBytes);
	}

	/**
	 * XLF output uses a different second magic byte and writes e_shnum and e_shstrndx as 4 bytes
	 * instead of 2.
	 */
	private void generateHeader(ElfHeader node) {
		final boolean xlf = getGenerateXLF();

		// ELF magic number: 7f + E + L + F
		writeU1(ELFMAG0);
		if (xlf) {
			writeU1(XLFMAG1);
		} else {
			writeU1(ELFMAG1);
		}
		writeU1(ELFMAG2);
		writeU1(ELFMAG3);
		writeU1(node.e_ident_class);
		writeU1(node.e_ident_data);
		writeU1(node.e_ident_version);
		writeU1(node.e_ident_osabi);
		writeU1(node.e_ident_abiversion);
		// end of e_ident
		jumpStreamTo(EI_NIDENT);

		writeU2(node.e_type);
		writeU2(node.e_machine);
		writeU4(node.e_version);
		writeU4(node.e_entry);
		writeU4(node.e_phoff);
		writeU4(node.e_shoff);
		writeU4(node.e_flags);
		writeU2(node.e_ehsize);
		writeU2(node.e_phentsize);
		writeU2(node.e_phnum);
		writeU2(node.e_shentsize);
		int e_shnum = node.e_shnum;
		int e_shstrndx = node.e_shstrndx;
		if (xlf) {
			writeU4(e_shnum);
			writeU4(e_shstrndx);
		} else {
			writeU2(e_shnum);
			writeU2(e_shstrndx);
		}

		
	}

	private void generateSectionHeader(SectionHeader sh) {
		// ELF32_Shdr
		// sizeof(ELF32_Shdr) = 10 * 4 = 40 bytes.
		writeU4(sh.name);
		writeU4(sh.type);
		writeU4(sh.flags);
		writeU4(sh.addr);
		writeU4(sh.offset);
		writeU4(sh.size);
		writeU4(sh.link);
		writeU4(sh.info);
		writeU4(sh.addralign);
		writeU4(sh.entsize);
	}

	@Override
	public void visitStringSection(StringSection section) {
		generateAbstractSection((SectionImpl) section);
		if (preGeneration) {
			int size = section.getSize();
			// currentSectionHeader was set just before by generateAbstractSection.
			currentSectionHeader.size = size;

			// For a rebuilt string section, this size is the buffer length set by
			// finalizeStringSection.
			reserve(size);
		} else {
			this.write(section.getData());
		}

		
	}

	@Override
	public void visitNoBitsSection(NoBitsSection section) {
		generateAbstractSection((SectionImpl) section);
		// A NoBits section reserves no file bytes, so the next section shares its offset; the
		// writing pass only jumps to that offset.
		if (preGeneration) {
			// reserve 0 in the bin file: the size is maintained in the section header
			currentSectionHeader.link = getSectionIndexOrNull(section.getLinkedSection());
			currentSectionHeader.size = section.getSize();
		}	

	}

	@Override
	public void visitProgBitsSection(ProgBitsSection section) {
		generateAbstractSection((SectionImpl) section);
		if (preGeneration) {
			currentSectionHeader.link = getSectionIndexOrNull(section.getLinkedSection());
			currentSectionHeader.entsize = section.getEntrySize();
			int size = section.getSize();
			currentSectionHeader.size = size;
			reserve(size);
		} else {
			write(section.getData());
		}

		
	}

	@Override
	public void visitSegment(Segment segment) {
		// Segments are expected to dispatch to visitMiscSegment or visitSegmentWithSection;
		// reaching this method throws.
		throw new RuntimeException();
	}

	@Override
	public void visitMiscSegment(MiscSegment segment) {
		// no section to generate
		MiscSegmentImpl segmentImpl = (MiscSegmentImpl) segment;
		if (preGeneration) {
			ProgramHeader ph = new ProgramHeader();
			ph.type = segment.getType();
			ph.virtualAddress = segment.getVirtualAddress().u4();
			ph.physicalAddress = segment.getPhysicalAddress().u4();
			ph.fileSize = segment.getFileSize();

			// The data goes at the current end of the layout, which follows all sections because
			// segments are visited after them.
			ph.offset = reserve(ph.fileSize);

			ph.memSize = segment.getMemorySize();
			ph.flags = segment.getFlags();
			ph.align = segment.getAlignment();

			assert getSegmentInfos(segmentImpl).header == null;
			getSegmentInfos(segmentImpl).header = ph;
		} else {
			ProgramHeader ph = getSegmentInfos(segmentImpl).header;
			assert ph != null;
			// The writing pass returns to the reserved offset and writes the segment's raw data.
			jumpStreamTo(ph.offset);
			this.write(segmentImpl.getData());
		}

		
	}

	@Override
	public void visitSegmentWithSection(SegmentWithSections segment) {
		SegmentWithSectionsImpl segmentImpl = (SegmentWithSectionsImpl) segment;
		SectionImpl[] sections = segmentImpl.sections;

		if (preGeneration) {
			ProgramHeader ph = new ProgramHeader();
			ph.type = segment.getType();
			ElfNumber segmentVirtualAddress = segment.getVirtualAddress();


			int offset;
			// PT_PHDR points at the program header table; a segment without sections gets offset
			// 0.
			if (segment.getType() == PT_PHDR) {
				offset = programHeaderPtr;
			} else {
				if (sections.length == 0) {
					offset = 0;
				} else {
					SectionInfos firstSection = sectionsInfos[sections[0].generationId];
					SectionHeader firstSectionHeader = firstSection.header;
					assert firstSectionHeader != null;

					ElfNumber sectionAddress = new Address32(firstSectionHeader.addr);
					int sectionOffset = firstSectionHeader.offset;

					// Example: first section at address 0x8100 and file offset 0x200, segment at
					// 0x8000 with memory size 0x1000; the section lies inside, so the offset is
					// 0x200 - 0x100 = 0x100.
					if (   (sectionAddress.greaterThanOrEqual(segmentVirtualAddress))
							&& (sectionAddress.lowerThan(segmentVirtualAddress.plus(segment
									.getMemorySize())))) {
						// the initial section is contained in the segment
						// use
						// addressSectionFile - (addressSection -
						// addressSegment)
						// = addressSectionFile - addressSection +
						// addressSegment

						int sectionToSegmentOffset = sectionAddress.minus(segmentVirtualAddress).u4();

						offset = sectionOffset - sectionToSegmentOffset;
					} else {
						// the initial section is outside the segment:
						// use the file offset of the section
						offset = sectionOffset;
					}
				}
			}

			// The offset is negative when the first section sits nearer the file start than its
			// distance from the segment's virtual address.
			if (offset < 0) {
				throw new AssertionError();
			}

			ph.offset = offset;
			ph.virtualAddress = segmentVirtualAddress.u4();
			ph.physicalAddress = segment.getPhysicalAddress().u4();
			ph.fileSize = segment.getFileSize();
			ph.memSize = segment.getMemorySize();
			ph.flags = segment.getFlags();
			ph.align = segment.getAlignment();

			assert getSegmentInfos(segmentImpl).header == null;
			getSegmentInfos(segmentImpl).header = ph;
		} else {
			// nothing to do here: sections has been generated
		}

		
	}

	@Override
	public void visitSymbolTableSection(SymbolTableSection section) {
		generateAbstractSection((SectionImpl) section);

		// symbol table
		SymbolTableEntry[] entries = section.getEntries();

		if (preGeneration) {
			int nbEntries = entries.length;
			// The XLF entry carries a 4-byte section index, hence its own entry size.
			int entrySize = getGenerateXLF() ? SizeofXLFSymbolTableEntry : Sizeof32bitsSymbolTableEntry;
			currentSectionHeader.entsize = entrySize;
			int size = nbEntries * entrySize;
			currentSectionHeader.size = size;
			// set size in section
			((SymbolTableSectionImpl) section).size = size;

			reserve(size);

			currentSectionHeader.link = getSectionIndex(section.getStringSection());

			// one pass to compute nbLocalEntries
			int firstNonLocalIndex = -1;
			int i = -1;
			while (++i < nbEntries) {
				SymbolTableEntry entry = entries[i];
				if ((firstNonLocalIndex == -1) 
						&& (!ElfUtil.isLocal(entry))) {
					firstNonLocalIndex = i;
					// after the locals symbols entries => break
					break;
				}
			}
			if (firstNonLocalIndex == -1) {
				// only locals symbols
				firstNonLocalIndex = nbEntries;
			}

			currentSectionHeader.info = firstNonLocalIndex;
			return;
		}

		// The writing pass emits each entry through visitSymbolTableEntry.
		for (SymbolTableEntry entry : entries) {
			entry.generateUsing(this);
		}

	}

	@Override
	public void visitDynamicSection(DynamicSection section) {
		generateAbstractSection((SectionImpl) section);

		if (preGeneration) {
			currentSectionHeader.entsize = Sizeof32bitsDynamicEntry; // fixed entry size
			currentSectionHeader.link = getSectionIndex(section.getStringSection());

			int size = section.getSize();
			currentSectionHeader.size = size;

			reserve(size);
		} else {
			this.write(section.getData());
		}

		
	}

	@Override
	public void visitVerneedSection(VerneedSection section) {
		generateAbstractSection((SectionImpl) section);

		if (preGeneration) {
			// For version needs, info is the number of dependency entries and link names their
			// string section.
			currentSectionHeader.info = section.getNbVersionDependencies();
			currentSectionHeader.link = getSectionIndex(section.getStringSection());

			int size = section.getSize();
			currentSectionHeader.size = size;

			reserve(size);
		} else {
			this.write(section.getData());
		}
	}

	@Override
	public void visitHashSection(HashSection section) {
		generateAbstractSection((SectionImpl) section);

		if (preGeneration) {
			currentSectionHeader.entsize = Sizeof32bitsHashEntry; // fixed entry size
			// link names the symbol table the hash entries refer to.
			currentSectionHeader.link = getSectionIndex(section.getSymbolTableSection());

			int size = section.getSize();
			currentSectionHeader.size = size;

			reserve(size);
		} else {
			this.write(section.getData());
		}
	}

	@Override
	public void visitVersymSection(VersymSection section) {
		generateAbstractSection((SectionImpl) section);

		if (preGeneration) {
			currentSectionHeader.entsize = Sizeof32bitsVersymEntry; // fixed entry size
			currentSectionHeader.link = getSectionIndex(section.getSymbolTableSection());

			int size = section.getSize();
			currentSectionHeader.size = size;

			reserve(size);
		} else {
			this.write(section.getData());
		}
	}

	/**
	 * A global absolute symbol with value 0 and a non-empty name is reported unless quieted; the
	 * entry is written anyway.
	 */
	@Override
	public void visitSymbolTableEntry(SymbolTableEntry entry) {
		// catch a null abs symbol
		if (!isQuiet(ERROR_NULL_ABS)
				&& ElfUtil.isGlobal(entry)
				&& ElfUtil.isAbsolute(entry)
				&& entry.getValue().u4() == 0
				&& entry.getName().length > 0
				) {
			errorHandler.add(new ElfToBinaryError().nullAbsoluteSymbol(entry.getNameStr().toCharArray()));
		}

		int size = entry.getSize();

		int value = entry.getValue().u4();

		Section section = entry.getSection();

		// generation
		// Elf32_Sym
		// 3 * 4 + 2 * 1 + 2 = 16 bytes (18 bytes in XLF)
		writeU4(getSymbolNameIndexInStringSection(entry));
		writeU4(value);
		writeU4(size);
		// Example: binding 1 and type 2 give the info byte 0x12.
		writeU1(((entry.getBinding() & INFO_BINDING_MASK) << INFO_BINDING_OFFSET) 
				| ((entry.getType() & INFO_TYPE_MASK) << INFO_TYPE_OFFSET));
		writeU1(entry.getVisibility());
		
		int sectionIndex;
		if (section == null) {
			// Without a section object, the entry's raw index is written unchanged.
			sectionIndex = entry.getSectionIndex();
		} else {
			sectionIndex = getSectionIndex(section);
		}

		// The XLF format writes the section index as 4 bytes, the standard format as 2.
		if (getGenerateXLF()) {
			writeU4(sectionIndex);
		} else {
			writeU2(sectionIndex);
		}
	}

	private int getSymbolNameIndexInStringSection(SymbolTableEntry entry) {
		return getSymbolTableEntryInfos(entry).stringSectionIndex;
	}

	private int getSectionNameIndexInStringSection(SectionImpl section) {
		return getSectionInfos(section).stringSectionIndex;
	}

	@Override
	public void visitRelocationSection(RelocationSection section) {
		generateAbstractSection((SectionImpl) section);

		RelocationEntry[] entries = section.getEntries();

		if (preGeneration) {
			int nbEntries = entries.length;
			// SHT_RELA entries carry an addend and so use the larger entry size.
			int entSize = section.getType() == SHT_RELA ? Sizeof32bitsRelocationEntryAddend : Sizeof32bitsRelocationEntry;
			int size = section.getSize();

			// The declared size must equal entry count times entry size.
			assert (size == nbEntries * entSize);

			currentSectionHeader.entsize = entSize;

			SymbolTableSection symbolTableSection = section.getSymbolTableSection();
			// Without a symbol table, link keeps the SectionHeader default.
			if (symbolTableSection != null) {
				// getSectionIndex does not test if null
				currentSectionHeader.link = getSectionIndex(symbolTableSection); // table de symboles
			}

			Section relocatedSection = section.getSection();
			// info is the index of the relocated section, or 0 when there is none.
			currentSectionHeader.info = (relocatedSection == null) ? 0 : getSectionIndex(relocatedSection);
			// info = index de la section cible.
			currentSectionHeader.size = size;
			reserve(size);
		} else {
			// Each entry dispatches back to visitRelocationEntry or visitRelocationEntryAddend.
			for (RelocationEntry entry : entries) {
				entry.generateUsing(this);
			}
		}

		
	}

	@Override
	public void visitRelocationEntry(RelocationEntry node) {
		writeU4(node.getOffset());

		// ELF32_R_INFO(symbol_index, type)

		SymbolTableEntry symbol = node.getSymbol();

		// The symbol index is the entry's position in its own symbol table; a null symbol gives 0.
		writeU4(ELF32_R_INFO((symbol == null) ? 0 : getSymbolTableEntryInfos(symbol).symbolTableSectionIndex,
				node.getType()));
	}

	/*
	 * #define ELF32_R_INFO(sym, type) ( ((sym) << 8) | (type) )
	 */
	private static int ELF32_R_INFO(int sym, int type) {
		// Example: sym 5 and type 2 give 0x502; a type above 0xFF would overlap the symbol bits.
		return (sym << 8) | type;
	}

	@Override
	public void visitRelocationEntryAddend(RelocationEntryAddend node) {
		// A Rela entry is the Rel fields followed by the addend word.
		visitRelocationEntry(node);
		writeU4(node.getAddend());
	}

	@Override
	public void visitGroupSection(GroupSection section) {
		generateAbstractSection((SectionImpl) section);

		if (preGeneration) {
			currentSectionHeader.link = getSectionIndex(section.getSymbolTableSection());
			// info is the signature symbol's position in its table; each group word is 4 bytes,
			// hence entsize 4.
			currentSectionHeader.info = getSymbolTableEntryInfos(section.getSignatureSymbol()).symbolTableSectionIndex;
			currentSectionHeader.entsize = 4;
			int size = section.getSize();
			currentSectionHeader.size = size;
			reserve(size);
		} else {
			// The first word is the GRP_COMDAT flag, followed by one section index word per
			// member.
			writeU4(GRP_COMDAT);
			for (Section s : section.getSections()) {
				writeU4(getSectionIndex(s));
			}
		}

		
	}

	

	

	

	/**
	 * Names are compared with ==, so a section matches only if getName returns the very array
	 * instance passed in.
	 */
	@Nullable
	private static Section getSectionNamed(ObjectFile unit, byte[] name) {
		for (Section s : unit.getSections()) {
			// no test on string content here
			if (s.getName() == name) {
				return s;
			}
		}
		return null;
	}

	/**
	 * Assigns each section its array position as generationId, creates its SectionInfos and
	 * records its name offset in .shstrtab, rebuilding that section when allowed. Without a
	 * .shstrtab section, every name offset is 0 and null is returned, which leaves e_shstrndx
	 * unset.
	 */
	private StringSectionImpl preGenerateSectionStringSection() {
		ObjectFileImpl unit = currentUnit;
		assert unit != null;
		
		// compute section names
		SectionImpl[] sections = unit.sections;
		int nbSections = sections.length;

		byte[] dotShStrTabName = Symbols.getDotShStrTab(symbolTable);
		StringSectionImpl sectionNames = (StringSectionImpl) getSectionNamed(unit, dotShStrTabName);

		boolean generateStringSection = sectionNames != null && generateStringSection(sectionNames);

		ByteArrayOutputStream bos;
		if (generateStringSection) {
			bos = new ByteArrayOutputStream();
			initializeStringSection(sectionNames, bos);
		} else {
			bos = null;
		}

		// Sections are visited from last to first, so a rebuilt table lists names in reverse
		// order.
		int i = nbSections;
		while (--i >= 0) {
			// generation id = index of the section
			SectionImpl section = sections[i];
			section.generationId = i;
			
			SectionInfos infos = newSectionInfos(section);
			
			int index;

			if (generateStringSection) {
				assert bos != null;
				index = addSymbol(bos, section.getName());
			} else if (sectionNames == null) {
				index = 0;
			} else {
				index = getSymbolIndex(sectionNames, section.getName());
				if (index == -1) {
					errorHandler.add(new ElfToBinaryError().missingSymbolName(new String(section.getName()).toCharArray()));
					index = 0;
				}
			}
			infos.stringSectionIndex = index;
		}


		if (generateStringSection) {
			// replace the section names
			assert bos != null;
			finalizeStringSection(sectionNames, bos);
		}
		return sectionNames;
	}

	/**
	 * Drops the old content; the leading zero byte makes the first added name start at offset 1.
	 */
	private void initializeStringSection(StringSectionImpl stringSection, ByteArrayOutputStream bos) {
		stringSection.data = null;
		stringSection.size = -1;
		bos.write(0);
	}

	/**
	 * The section size then follows the rebuilt buffer.
	 */
	private void finalizeStringSection(StringSectionImpl stringSection, ByteArrayOutputStream bos) {
		byte[] data = bos.toByteArray();
		stringSection.data = data;
		stringSection.size = data.length;
	}

	/**
	 * Adapter that gives the ordering processor a section and the load segment linked to it.
	 */
	private static class GenSection implements IGenSection {
		public final SectionImpl section;

		@Nullable
		public IGenSegment loadSegment;

		public GenSection(SectionImpl section) {
			this.section = section;
		}

		@Override
		@Nullable
		public IGenSegment getLoadSegment() {
			return loadSegment;
		}

		@Override
		public String toString() {
			return new String(section.getName());
		}
	}

	/**
	 * Adapter that gives the ordering processor a segment with sections; sections is filled right
	 * after construction.
	 */
	private static class GenSegment implements IGenSegment {
		public SegmentWithSections segment;
		@Nullable
		public GenSection[] sections;

		public GenSegment(SegmentWithSections segment) {
			this.segment = segment;
		}

		@Override
		public IGenSection[] getSections() {
			GenSection[] sections = this.sections;
			assert sections != null;
			return sections;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			for (IGenSection s : getSections()) {
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(s);
			}
			return (isLoadSegment() ? "LOAD-" : "") + "[" + sb.toString() + "]";
		}

		@Override
		public boolean isLoadSegment() {
			return segment.getType() == PT_LOAD;
		}

		/**
		 * True only for a load segment whose first section has a positive offset from the load
		 * segment.
		 */
		@Override
		public boolean hasPaddingBeforeFirstSection() {
			if (!isLoadSegment()) {
				// not a load segment => no padding
				return false;
			}
			
			Section[] sections = segment.getSections();
			if (sections.length == 0) {
				// no section => not a problem
				return false;
			}

			// check there is no padding before the first section
			Section firstSection = sections[0];
			return firstSection.getOffsetFromLoadSegment() > 0;
		}
	
		
		
	
	}

	/**
	 * Ids are handed out in sequence across all symbol tables and overwrite any id from an earlier
	 * run.
	 */
	private SymbolTableEntryInfos newSymbolTableEntryInfos(SymbolTableEntryImpl s) {
		ArrayList<SymbolTableEntryInfos> symbolTableEntryInfos = this.symbolTableEntryInfos;
		assert symbolTableEntryInfos != null;
		
		int newId = symbolTableEntryInfos.size();
		s.generationId = newId;
		
		SymbolTableEntryInfos infos = new SymbolTableEntryInfos();
		symbolTableEntryInfos.add(infos);
		
		return infos;
	}

	private SymbolTableEntryInfos getSymbolTableEntryInfos(SymbolTableEntry s) {
		ArrayList<SymbolTableEntryInfos> symbolTableEntryInfos = this.symbolTableEntryInfos;
		assert symbolTableEntryInfos != null;
		
		// Relies on the generationId assigned during this run by newSymbolTableEntryInfos.
		SymbolTableEntryInfos result = symbolTableEntryInfos.get(((SymbolTableEntryImpl)s).generationId);
		assert result != null;
		return result;
	}



	/**
	 * The section must have been registered by preGenerateSectionStringSection during this run.
	 */
	private SectionInfos getSectionInfos(SectionImpl s) {
		SectionInfos infos = this.sectionsInfos[s.generationId];
		assert infos != null;
		return infos;
	}

	private SegmentInfos getSegmentInfos(SegmentImpl s) {
		SegmentInfos infos = this.segmentInfos[s.generationId];
		assert infos != null;
		return infos;
	}

	/**
	 * The assert ensures each id is registered only once per run.
	 */
	private SectionInfos newSectionInfos(SectionImpl s) {
		int generationId = s.generationId;
		assert this.sectionsInfos[generationId] == null;
		SectionInfos infos = new SectionInfos();
		this.sectionsInfos[generationId] = infos;
		return infos;
	}

	private SegmentInfos newSegmentInfos(SegmentImpl s) {
		int generationId = s.generationId;
		assert this.segmentInfos[generationId] == null;
		SegmentInfos infos = new SegmentInfos();
		this.segmentInfos[generationId] = infos;
		return infos;
	}

	/**
	 * stringSectionIndex stays -1 until it is set; header stays null until the layout pass builds
	 * it.
	 */
	private static class SectionInfos {
		public int stringSectionIndex = -1;

		@Nullable
		public SectionHeader header;

		/**
		 * visitObjectFile uses this to skip sections already laid out in a segment row.
		 */
		public boolean isGenerated() {
			return header != null;
		}
	}

	/**
	 * Holds the name offset in the string section and the entry's position in its own symbol
	 * table.
	 */
	private static class SymbolTableEntryInfos {
		public int stringSectionIndex = -1;

		public int symbolTableSectionIndex = -1;
	}

	private static class SegmentInfos {
		@Nullable
		public ProgramHeader header;

		public boolean isGenerated() {
			return header != null;
		}
	}


	/**
	 * A match counts only when a zero byte follows it inside data, so a match that ends at the
	 * last byte is skipped and the search resumes one byte further. A match may be the tail of a
	 * longer name, such as bar inside foobar. Example: in the bytes 0,f,o,o,0,b,a,r,0, an
	 * occurrence of bar at 5 is followed by 0 at 8, so 5 is returned.
	 */
	private int getSymbolIndex(StringSection s, byte[] symbol) {
		int start = 0;
		byte[] data = s.getData();
		int length = data.length;

		while (true) {
			int result = Utf8Decoder.indexOf(data, symbol, start, length);
			if (result == -1) {
				return -1;
			}

			// check next char
			int lastCharIndex = result + symbol.length;
			if (lastCharIndex < length) {
				if (data[lastCharIndex] == 0) {
					return result;
				}
			}

			// continue research after current occurrence;
			start = result + 1;
		}
	}

	/**
	 * Returns the offset where the name starts, then appends its terminating zero byte.
	 */
	private int addSymbol(ByteArrayOutputStream bos, byte[] name) {
		int index = bos.size();
		try {
			bos.write(name);
		} catch (IOException e) {
			// cannot happen with a ByteArrayOutputStream
			throw new AssertionError(e);
		}
		bos.write(0);

		return index;
	}

	/**
	 * The IOException is wrapped because visitor methods cannot throw it; streamOffset advances
	 * only after a successful write.
	 */
	private void write(byte[] b) {
		try {
			stream.write(b);
			streamOffset += b.length;
		} catch (IOException e) {
			throw new IOExceptionWrapper(e);
		}
	}

	
	/**
	 * Overflow is reported but the byte is still written; OutputStream.write(int) keeps only the
	 * low 8 bits.
	 */
	private void writeU1(int b) {
		if ((b & 0x000000FF) != b) {
			errorHandler.add(new ElfToBinaryError().overflow("U1", b));
		}

		try {
			stream.write(b);
			streamOffset += 1;
		} catch (IOException e) {
			throw new IOExceptionWrapper(e);
		}
	}

	
	private void writeU2(int u2) {
		if ((u2 & 0x0000FFFF) != u2) {
			errorHandler.add(new ElfToBinaryError().overflow("U2", u2));
		}

		if (lsbAndNotMsb) {
			// LSB: lower address in low bytes
			writeU1((u2 & 0x000000FF) >> 0);

			writeU1((u2 & 0x0000FF00) >>> 8);
		} else {
			writeU1((u2 & 0x0000FF00) >>> 8);

			writeU1((u2 & 0x000000FF) >> 0);
		}
	}

	
	/**
	 * Example: 0x12345678 is written as 78 56 34 12 in LSB order and 12 34 56 78 otherwise; each
	 * byte is masked, so writeU1 never reports overflow here.
	 */
	private void writeU4(int u4) {
		if (lsbAndNotMsb) {
			// LSB: lower address in low bytes
			writeU1((u4 & 0x000000FF) >> 0);

			writeU1((u4 & 0x0000FF00) >>> 8);

			writeU1((u4 & 0x00FF0000) >>> 16);

			writeU1((u4 & 0xFF000000) >>> 24);
		} else {
			// MSB: lower address in high bytes
			writeU1((u4 & 0xFF000000) >>> 24);

			writeU1((u4 & 0x00FF0000) >>> 16);

			writeU1((u4 & 0x0000FF00) >>> 8);

			writeU1((u4 & 0x000000FF) >> 0);
		}
	}

	
	/**
	 * Advances by writing zeros; the target must not lie behind the current stream position.
	 */
	private void jumpStreamTo(int offset) {
		int nbBytes = offset - streamOffset;
		assert nbBytes >= 0;
		for (int i = 0; i < nbBytes; i++) {
			writeU1(0);
		}
	}

	
	/**
	 * Returns the old end and grows the layout: at 0x34, reserve(0x20) returns 0x34 and moves the
	 * end to 0x54.
	 */
	private int reserve(int nbBytes) {
		int offset = preGenerationOffset;
		preGenerationOffset += nbBytes;
		return offset;
	}

	
	private int move(int newOffset) {
		int offset = preGenerationOffset;
		preGenerationOffset = newOffset;
		return offset;
	}


	/**
	 * Unchecked carrier for IOExceptions raised inside visitor callbacks; generate unwraps it.
	 */
	private static class IOExceptionWrapper extends RuntimeException {
		public IOExceptionWrapper(IOException e) {
			super(e);
		}

		@Override
		public IOException getCause() {
			return (IOException) super.getCause();
		}
	}
	

}
