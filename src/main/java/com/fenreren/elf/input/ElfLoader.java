package com.fenreren.elf.input;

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
import com.fenreren.elf.nodes.DynamicSectionImpl;
import com.fenreren.elf.nodes.GroupSectionImpl;
import com.fenreren.elf.nodes.HashSectionImpl;
import com.fenreren.elf.nodes.MiscSegmentImpl;
import com.fenreren.elf.nodes.NoBitsSectionImpl;
import com.fenreren.elf.nodes.ObjectFileImpl;
import com.fenreren.elf.nodes.ProgBitsSectionImpl;
import com.fenreren.elf.nodes.RelocationEntryAddendImpl;
import com.fenreren.elf.nodes.RelocationEntryImpl;
import com.fenreren.elf.nodes.RelocationSectionImpl;
import com.fenreren.elf.nodes.SectionImpl;
import com.fenreren.elf.nodes.SegmentImpl;
import com.fenreren.elf.nodes.SegmentWithSectionsImpl;
import com.fenreren.elf.nodes.StringSectionImpl;
import com.fenreren.elf.nodes.SymbolTableEntryImpl;
import com.fenreren.elf.nodes.SymbolTableSectionImpl;
import com.fenreren.elf.nodes.VerneedSectionImpl;
import com.fenreren.elf.nodes.VersymSectionImpl;
import com.fenreren.elf.support.Address32;
import com.fenreren.elf.support.ElfConstants;
import com.fenreren.elf.dump.ElfHeader;
import com.fenreren.elf.support.ProgramHeader;
import com.fenreren.elf.dump.SectionHeader;
import com.fenreren.elf.support.Symbols;
import com.fenreren.symbols.ByteReader;
import com.shared.symbols.SymbolMapper;

import ej.annotation.Nullable;

import java.util.ArrayList;

/**
 * This class loads an ELF object file and converts the data into a {@link ObjectFileImpl}.
 * 
 */
public class ElfLoader implements ElfConstants, InconsistentLibraryErrorConstants, ElfVisitor {

    /**
     * The symbol table used to minimize the RAM max usage.
     */
    private final SymbolMapper symbolTable;

    /** temporary use */
    @Nullable
    private ElfHeader currentHeader;

    /** temporary use */
    @Nullable
    private ObjectFileImpl currentUnit;

    /**
     * The file name.
     */
    @Nullable
    private String sourceFilename;

    /**
     * The content of the file to parse.
     */
    @Nullable
    private byte[] bytes;

    /**
     * The start of the data to be read in the file (the data to be read starts at offset + 0).
     */
    private int offset;

    /**
     * The current pointer in the file. This is an absolute pointer (regardless of the value of the offset).
     */
    private int currentPtr;

    /**
     * The byte length of the data to be read, starting at offset.
     */
    private int length;

    /**
     * Flag indicating whether to load u2 u4 and u8 as LSB first ? <code>true</code> to load u2 u4 u8 are LSB ordered,
     * <code>false</code> for MSB ordered.
     */
    private boolean lsbAndNotMsb;

    /**
     * All the section headers parsed from the file.
     */
    @Nullable
    private SectionHeader[] sectionHeaders;

    /**
     * The current section header index being parsed. This index is counted from 1 (not 0).
     * 
     * @see #currentSectionHeader()
     */
    private int currentSectionIndex;

    /**
     * Flag indicating whether the file has been encoded using XLF, where section counts and section indexes are
     * stored on 4 bytes.
     */
    private boolean isXLF;

    /**
     * The representation of all known symbols.
     */
    private final Symbols symbols;

    /**
     * Constructs a new object file reader using the provided symbol table as a back-end for storing bytes array in the
     * RAM (to minimize the RAM max usage).
     * 
     * @param symbolTable
     *            the symbol table.
     */
    public ElfLoader(SymbolMapper symbolTable) {
        // Symbols shares the same symbol table back-end as this loader.
        this.symbolTable = symbolTable;
        this.symbols = new Symbols(symbolTable);
    }

    /**
     * Returns the known symbols.
     * 
     * @return the symbols.
     */
    public Symbols getSymbols() {
        return this.symbols;
    }

    /**
     * Tells if this loader can load the given data (with the given offset and length).
     * 
     * @param bytes
     *            the data to test.
     * @param offset
     *            the data start offset.
     * @param length
     *            the length of the data.
     * @return <code>true</code> if this loader can load the data, <code>false</code> otherwise.
     */
    public boolean canLoad(byte[] bytes, int offset, int length) {
        // Requires at least the identification bytes, so the magic and class/data fields read
        // later fall inside the given length.
        if (length < EI_NIDENT) {
            // corrupted or too small header
            return false;
        }
        byte byte1 = bytes[offset + 1];
        boolean byte1Elf = byte1 == ELFMAG1;
        boolean byte1Xlf = byte1 == XLFMAG1;
        // Byte 1 may hold either the ELF or the XLF magic. initialize() later uses the same byte
        // to choose XLF field sizes.
        if ((bytes[offset + 0] == ELFMAG0) && (byte1Elf || byte1Xlf) && (bytes[offset + 2] == 'L') && (bytes[offset + 3] == 'F')) {
            return true;
        }
        return false;
    }

    /**
     * Load a section header from the file.
     * 
     * @param sectionHeader
     *            the destination header.
     * @param ptr
     *            the file pointer.
     * @return the end pointer of the header.
     */
    private int loadHeader(SectionHeader sectionHeader, int ptr) {
        sectionHeader.name = u4(ptr);
        ptr += 4;
        sectionHeader.type = u4(ptr);
        ptr += 4;
        sectionHeader.flags = u4(ptr);
        ptr += 4;
        sectionHeader.addr = u4(ptr);
        ptr += 4;
        sectionHeader.offset = u4(ptr);
        ptr += 4;
        sectionHeader.size = u4(ptr);
        ptr += 4;
        sectionHeader.link = u4(ptr);
        ptr += 4;
        sectionHeader.info = u4(ptr);
        ptr += 4;
        sectionHeader.addralign = u4(ptr);
        ptr += 4;
        sectionHeader.entsize = u4(ptr);
        ptr += 4;
        return ptr;
    }

    /**
     * Load a program header from the file.
     * 
     * @param programHeader
     *            the destination header.
     * @param ptr
     *            the file pointer.
     * @return the end pointer of the header.
     */
    public int loadHeader(ProgramHeader programHeader, int ptr) {
        programHeader.type = u4(ptr);
        ptr += 4;
        programHeader.offset = u4(ptr);
        ptr += 4;
        programHeader.virtualAddress = u4(ptr);
        ptr += 4;
        programHeader.physicalAddress = u4(ptr);
        ptr += 4;
        programHeader.fileSize = u4(ptr);
        ptr += 4;
        programHeader.memSize = u4(ptr);
        ptr += 4;
        programHeader.flags = u4(ptr);
        ptr += 4;
        programHeader.align = u4(ptr);
        ptr += 4;
        return ptr;
    }

    /**
     * Loads a file denoted by a file name from the entire bytes.
     * 
     * @param sourceFilename
     *            the file name.
     * 
     * @param library
     *            the content of the file.
     * @return the unit.
     */
    public ObjectFileImpl load(String sourceFilename, byte[] library) {
        return load(sourceFilename, library, 0, library.length);
    }

    /**
     * Loads a file denoted by a file name from a sub array of bytes.
     * 
     * @param sourceFilename
     *            the file name,
     * @param library
     *            the content of the file.
     * @param offset
     *            the data start offset.
     * @param length
     *            the length of the data.
     * @return the corresponding unit.
     */
    public ObjectFileImpl load(String sourceFilename, byte[] library, int offset, int length) {
        if (!canLoad(library, offset, length)) {
            // missing ELF header magic id
            throw new ElfLoaderError().notAnELFFile(sourceFilename);
        }
        // Load the section headers
        initialize(library, offset, length);
        this.sourceFilename = sourceFilename;
        // The fixed header range is checked before loadHeader reads any of its fields.
        checkRange(0, Sizeof32bitsHeader);
        ElfHeader header = this.currentHeader = loadHeader();

        // loadHeader accepts 64-bit class so the header parses, but only 32-bit files are loaded.
        if (header.e_ident_class != ELFCLASS32) {
            // ELF file is not 32 bits
            throw new ElfLoaderError().inconsistentLibrary(ELF64CLASS);
        }
        // e_shoff is relative to the data start; ptr is absolute into bytes.
        int ptr = offset + header.e_shoff;

        // Load first section header.
        SectionHeader firstSection = null;
        int nbSections = header.e_shnum;
        // When e_shnum is 0 but e_shoff is set, the real section count is stored in the size field
        // of section header 0, so header 0 must be read before the count is known.
        if (nbSections > 0 || header.e_shoff != 0) {
            checkRange(header.e_shoff, Sizeof32bitsSectionHeader);
            firstSection = new SectionHeader();
            ptr = loadHeader(firstSection, ptr);
            if (nbSections == 0) {
                nbSections = firstSection.size;
            }
            // The count is multiplied as a long so that a huge count read from header 0 cannot
            // wrap around int and pass the range check.
            checkRange(header.e_shoff, nbSections * (long) Sizeof32bitsSectionHeader);
        }

        // Identify the string section where all sections names are stored.
        // If 0xFFFF the index is stored in the link of the first section header.

        int strTableHeaderIndex = getSectionHeaderIndex(header.e_shstrndx);
        // With SHN_XINDEX the real names-table index is in the link field of header 0. This relies
        // on header 0 having been read above.
        if (header.e_shstrndx == SHN_XINDEX) {
            strTableHeaderIndex = firstSection.link;
        }

        // Load section headers
        StringSectionImpl stringSectionSectionNames = null;
        SectionHeader strTableHeader = null;

        SectionHeader[] sectionHeaders = new SectionHeader[nbSections];

        // store section header 0 if exists
        if (nbSections > 0) {
            sectionHeaders[0] = firstSection;
        }

        // Other section headers
        if (nbSections > 1) {
            // Header 0 is already read; the loop continues from ptr just after it, for indices 1
            // to nbSections - 1.
            int i = 0;
            while (++i < nbSections) {
                SectionHeader sh = sectionHeaders[i] = new SectionHeader();

                if (i == strTableHeaderIndex) {
                    strTableHeader = sh;
                }
                ptr = loadHeader(sh, ptr);
            }
            // Whenever there is more than header 0, the section-names table is required.
            if (strTableHeader == null) {
                // missing section names string table
                throw new ElfLoaderError().inconsistentLibrary(NoStringTableForHeader);
            }

            // read section names
            stringSectionSectionNames = (StringSectionImpl) createSection(strTableHeader, symbols.getDotshstrtab());
        }
        ObjectFileImpl objectFile = new ObjectFileImpl(header.e_type, header.e_machine, header.e_version, // ObjectFile
                new Address32(header.e_entry), header.e_flags, header.e_ident_class, header.e_ident_data,
                header.e_ident_osabi, header.e_ident_abiversion, // Header
                stringSectionSectionNames// names
        );
        this.currentUnit = objectFile;

        // Section i - 1 corresponds to header i; header 0 never yields a section.
        SectionImpl[] sections = new SectionImpl[nbSections > 0 ? nbSections - 1 : 0]; // the number of sections to consider is the number of sections header minus 1.
        int i = 0;
        while (++i < nbSections) {
            SectionHeader sh = sectionHeaders[i];

            SectionImpl section;
            // Reuses the names-table object so the same section is not created twice.
            if (sh == strTableHeader) {
                section = stringSectionSectionNames;
            } else {
                // The names table is non-null here, because this loop runs only when nbSections >
                // 1.
                section = createSection(sh, stringSectionSectionNames.getName(this.symbolTable, sh.name));
            }

            sections[i - 1] = section;
        }
        objectFile.sections = sections;

        // The headers must be stored before any generateUsing call, because every visit method
        // reads currentSectionHeader(). Index i1 + 1 maps each section back to its header, since
        // header 0 has no section.
        this.sectionHeaders = sectionHeaders;
        int i1 = sections.length;
        // Sections are visited in reverse order. A section can already have been generated through
        // a link (see generateSaveAndRestoreContext), so visits must tolerate running twice.
        while (--i1 >= 0) {
            this.currentSectionIndex = i1 + 1;
            sections[i1].generateUsing(this);
        }

        // Load program headers and create the segments.
        ProgramHeader[] programHeaders = loadProgramHeaders(offset + header.e_phoff, header.e_phnum);
        objectFile.segments = createSegments(programHeaders);

        return objectFile;
    }

    /**
     * Create all segments.
     * 
     * @param phs
     *            all headers for each segment.
     * @return the segments.
     */
    private SegmentImpl[] createSegments(ProgramHeader[] phs) {
        ArrayList<SegmentImpl> segmentsVect = new ArrayList<>();
        for (ProgramHeader ph : phs) {
            segmentsVect.add(createSegment(ph));
        }
        return segmentsVect.toArray(new SegmentImpl[segmentsVect.size()]);
    }

    private SegmentImpl createSegment(ProgramHeader ph) {
        SectionHeader[] sectionHeaders = this.sectionHeaders;
        assert sectionHeaders != null;
        int nbSections = sectionHeaders.length;
        ArrayList<SectionImpl> sectionsVect = new ArrayList<>();
        ArrayList<SectionHeader> sectionsHeaderVect = new ArrayList<>();
        SectionHeader[] sectionsHeadersOfSegment = null;
        // Addresses are widened to long, so start + memSize can exceed 0xffffffff without
        // wrapping.
        long start = unsignedInt(ph.virtualAddress);
        long end = start + unsignedInt(ph.memSize);
        int i = 0;
        while (++i < nbSections) {
            SectionHeader sh = sectionHeaders[i];
            SectionImpl s = section(i);
            assert s != null;

            // get the sections of a program header

            // Section not in a PT_LOAD program header: keep it if its address range is inside the segment
            if (ph.type != PT_LOAD) {
                if (sh.addr != 0) {
                    if ((unsignedInt(sh.addr) >= start) && (unsignedInt(sh.addr) + unsignedInt(sh.size) <= end)) {
                        // sub part
                        sectionsVect.add(s);
                    } else {
                        continue;
                    }
                } else {
                    continue;
                }

            }

            else {
                // PT_LOAD
                // limits
                if (!isIncluded(s, i, sh, ph)) {
                    continue;
                }
                // A section already bound to an earlier PT_LOAD is skipped only if it is empty, so
                // a zero-size section on a boundary does not raise the overlap error below. A
                // non-empty one is kept and rejected there.
                if (s.segment == null) {
                    // not yet loaded
                } else {
                    if (s.size == 0) {
                        continue;
                    }
                }
                sectionsVect.add(s);
                sectionsHeaderVect.add(sh);
            }
        }
        // This header list is filled only for PT_LOAD, where it runs parallel to sectionsVect; it
        // is indexed only in the PT_LOAD branch below.
        sectionsHeadersOfSegment = sectionsHeaderVect.toArray(new SectionHeader[sectionsHeaderVect.size()]);

        SegmentImpl segment = null;
        SectionImpl sectionsOfSegment[] = sectionsVect.toArray(new SectionImpl[sectionsVect.size()]);
        // PT_PHDR always becomes a segment with sections, even when it has none. Other segments
        // without sections keep a copy of their raw file bytes instead.
        if (sectionsOfSegment.length > 0 || ph.type == PT_PHDR) {
            segment = new SegmentWithSectionsImpl(ph, sectionsOfSegment);
            if (ph.type == PT_LOAD) {
                int i1 = sectionsOfSegment.length;
                while (--i1 >= 0) {
                    SectionImpl s = sectionsOfSegment[i1];
                    // A non-empty section may belong to only one PT_LOAD segment.
                    if (s.segment != null) {
                        // Sections belong to several PT_LOAD segments.
                        throw new ElfLoaderError().inconsistentLibrary(ErrorMessagesConstants.ElfLoaderInconsistentLibraryOverlapLoadSections);
                    }
                    s.segment = segment;
                    // Offset from the segment start in the file. For example, a section at 0x1100
                    // in a segment at 0x1000 gives 0x100.
                    s.offsetFromLoadSegment = sectionsHeadersOfSegment[i1].offset - ph.offset;
                }
            }
        } else {
            segment = new MiscSegmentImpl(ph, extractData(ph), this.lsbAndNotMsb);
        }
        return segment;
    }

    /**
     * Tells if the given section is included inside the program header.
     * 
     * @param section
     *            the section to check.
     * @param sectionIndex
     *            the index of the section to check.
     * @param sh
     *            the section header of the section to check.
     * @param ph
     *            the program header containing the section.
     * @return <code>true</code> is the section is included in the program header, <code>false</code> otherwise.
     */
    private boolean isIncluded(Section section, int sectionIndex, SectionHeader sh, ProgramHeader ph) {
        // NOBITS sections take no file bytes, so they are matched by address and memory size. All
        // others are matched by file offset and file size.
        if (sh.type != SHT_NOBITS) {
            return isIncluded(sh.offset, sh.size, ph.offset, ph.fileSize);
        }

        return isIncluded(sh.addr, sh.size, ph.virtualAddress, ph.memSize);
    }

    /**
     * Generic method to test if part is included into another. Offsets and sizes are considered unsigned int.
     * 
     * @param sectionStart
     *            the start address of the part to test.
     * @param sectionSize
     *            the size of the part to test.
     * @param segmentStart
     *            the start of the whole part.
     * @param segmentSize
     *            the size of the whole part.
     * @return <code>true</code> is the provided part fits into the whole part, <code>false</code> otherwise.
     */
    private boolean isIncluded(int sectionStart, int sectionSize, int segmentStart, int segmentSize) {

        long start1L = unsignedInt(sectionStart);
        long size1L = unsignedInt(sectionSize);

        long start2L = unsignedInt(segmentStart);
        long size2L = unsignedInt(segmentSize);

        long end1L = start1L + size1L;
        long end2L = start2L + size2L;

        // An empty section counts as inside when its start lies in [start, end). For example, a
        // segment at 0x100 of size 0x20 contains an empty section at 0x110 but not one at 0x120.
        // An empty segment contains only an empty section at the same start.
        if (size1L == 0) {
            if (size2L == 0) {
                return start1L == start2L;
            }
            return (start1L >= start2L) && (start1L < end2L);
        }
        return (start1L >= start2L) && (end1L <= end2L);
    }

    /**
     * Converts the provided value as unsigned int.
     * 
     * @param i
     *            the int to be converted as unsigned and long.
     * @return the long with the same bit values as an unsigned int.
     */
    private long unsignedInt(int i) {
        // Keeps the 32 bits without sign extension. For example, -1 becomes 0xffffffffL
        // (4294967295).
        return i & 0xffffffffL;
    }

    /**
     * Checks that the given range, relative to the start of the data, lies within the data to be read.
     * 
     * @param start
     *            the start of the range, considered as unsigned int.
     * @param size
     *            the size of the range.
     */
    private void checkRange(int start, long size) {
        long startL = unsignedInt(start);
        // The start is relative to the data offset and read as unsigned. Sums are done in long, so
        // a large start cannot wrap and pass.
        if ((size < 0) || (startL + size > this.length)) {
            throw new ElfLoaderError().invalidHeader();
        }
    }

    /**
     * Returns the number of entries of the given section, after checking that its content lies within the data.
     * 
     * @param sh
     *            the section header.
     * @return the number of entries.
     */
    private int entriesCount(SectionHeader sh) {
        checkRange(sh.offset, unsignedInt(sh.size));
        // A zero entry size is rejected before dividing. Leftover bytes are ignored; for example,
        // size 20 with entsize 8 gives 2 entries.
        if (sh.entsize <= 0) {
            throw new ElfLoaderError().invalidHeader();
        }
        return sh.size / sh.entsize;
    }

    /**
     * Loads all the program headers.
     * 
     * @param ptr
     *            the pointer of the first program header.
     * @param nbHeaders
     *            the number of program headers
     * @return all the program headers.
     */
    private ProgramHeader[] loadProgramHeaders(int ptr, int nbHeaders) {
        if (nbHeaders != 0) {
            // The pointer is absolute, so the data offset is removed before the range check. With
            // no headers, e_phoff is not checked at all.
            checkRange(ptr - this.offset, nbHeaders * (long) Sizeof32bitsProgramHeader);
        }
        ProgramHeader programHeaders[] = new ProgramHeader[nbHeaders];

        int i = -1;
        while (++i < nbHeaders) {
            ProgramHeader ph = programHeaders[i] = new ProgramHeader();
            ptr = loadHeader(ph, ptr);
        }
        return programHeaders;
    }

    /**
     * Returns the currently parsed section header.
     * 
     * @return the current section header.
     */
    private SectionHeader currentSectionHeader() {
        // currentSectionIndex is a header index, so real sections are found at 1 and above.
        SectionHeader[] sectionHeaders = this.sectionHeaders;
        assert sectionHeaders != null;
        return sectionHeaders[this.currentSectionIndex];
    }

    /**
     * Starts to load a section header (and its content) at the provided index. The ELF loader restores the loading
     * pointer to the previously loading section header when returning from this method.
     * 
     * @param section
     *            the section to initialize.
     * @param index
     *            the index of the section header to parse.
     */
    private void generateSaveAndRestoreContext(SectionImpl section, int index) {
        // save current context
        int previous = this.currentSectionIndex;

        // re-route the current section index to the given index
        this.currentSectionIndex = index;

        // generate the section
        section.generateUsing(this);

        // restore the previous section
        this.currentSectionIndex = previous;
    }

    /**
     * Return the data contained within the given section. The data array is copied.
     * 
     * @param sh
     *            the header of the section to read.
     * @return the bytes that are contained within the ELF file section represented by the given header.
     */
    public byte[] extractData(SectionHeader sh) {
        // NOBITS sections have no bytes in the file to copy.
        assert sh.type != SHT_NOBITS;
        checkRange(sh.offset, unsignedInt(sh.size));
        byte data[];
        // The offset is relative, so the data offset is added; the range was checked just above.
        System.arraycopy(this.bytes, this.offset + sh.offset, data = new byte[sh.size], 0, sh.size);
        return data;
    }

    /**
     * Copy and return the data contained within the segment represented by the given header.
     * 
     * @param ph
     *            the header of the segment to read.
     * @return the bytes that are contained within the ELF file segment represented by the given header.
     */
    public byte[] extractData(ProgramHeader ph) {
        checkRange(ph.offset, unsignedInt(ph.fileSize));
        byte data[];
        System.arraycopy(this.bytes, this.offset + ph.offset, data = new byte[ph.fileSize], 0, ph.fileSize);
        return data;
    }

    /**
     * Creates a {@link SectionImpl} corresponding to a {@link SectionHeader}. The created section contains the loaded
     * data (if any).
     * <p>
     * <b>Postcondition</b>: the returned section is NOT functional: all sections must be initialized by calling
     * {@link SectionImpl#generateUsing(ElfVisitor)} with a visitor.
     * 
     * @param sh
     *            the section header to parse.
     * @param name
     *            the name of the parsed section.
     * 
     * @return the created section.
     */
    public SectionImpl createSection(SectionHeader sh, byte[] name) {
        // Symbol, relocation, group and NOBITS sections get their content at visit time. The other
        // types copy their raw bytes now, and unknown types are kept as ProgBits with their data.
        SectionImpl section;
        switch (sh.type) {
            case SHT_SYMTAB:
            case SHT_DYNSYM:
                section = new SymbolTableSectionImpl(name, sh.type, sh.flags, new Address32(sh.addr), sh.size,
                        sh.addralign);
                break;
            case SHT_RELA:
            case SHT_REL:
                section = new RelocationSectionImpl(name, sh.type, sh.flags, new Address32(sh.addr), sh.size,
                        sh.addralign);
                break;
            case SHT_STRTAB:
                byte data[] = extractData(sh);
                section = new StringSectionImpl(name, sh.type, sh.flags, new Address32(sh.addr), sh.size, sh.addralign,
                        data);
                break;
            case SHT_PROGBITS:
                data = extractData(sh);
                section = new ProgBitsSectionImpl(name, sh.type, sh.flags, new Address32(sh.addr), sh.size,
                        sh.addralign, sh.entsize, data);
                break;
            case SHT_NOBITS:
                section = new NoBitsSectionImpl(name, sh.type, sh.flags, new Address32(sh.addr), sh.size, sh.addralign);
                break;

            case Section.TYPE_GNU_HASH: // GNU hash
            case SHT_HASH:
                data = extractData(sh);
                section = new HashSectionImpl(name, sh.type, sh.flags, new Address32(sh.addr), sh.size, sh.addralign,
                        data);
                break;

            case SHT_DYNAMIC:
                data = extractData(sh);
                section = new DynamicSectionImpl(name, sh.type, sh.flags, new Address32(sh.addr), sh.size, sh.addralign,
                        data);
                break;
            case SHT_GNU_verneed: // GNU verneed
                data = extractData(sh);
                section = new VerneedSectionImpl(name, sh.type, sh.flags, new Address32(sh.addr), sh.size, sh.addralign,
                        sh.info, data);
                break;
            case SHT_GNU_versym: // GNU versym
                data = extractData(sh);
                section = new VersymSectionImpl(name, sh.type, sh.flags, new Address32(sh.addr), sh.size, sh.addralign,
                        data);
                break;
            case SHT_GROUP:
                section = new GroupSectionImpl(name, sh.type, sh.flags, new Address32(sh.addr), sh.size, sh.addralign);
                break;
            default:
                data = extractData(sh);
                section = new ProgBitsSectionImpl(name, sh.type, sh.flags, new Address32(sh.addr), sh.size,
                        sh.addralign, sh.entsize, data);
        }
        return section;
    }

    /**
     * Returns the {@link Section} located at the given elfSectionIndex.
     * 
     * @param elfSectionIndex
     *            the elf section index of the section to return.
     * @return the section, or <code>null</code> if the index does not designate a section.
     */
    @Nullable
    public SectionImpl section(int elfSectionIndex) {
        ObjectFileImpl currentUnit = this.currentUnit;
        assert currentUnit != null;
        int sectionHeaderIndex = getSectionHeaderIndex(elfSectionIndex);
        if (sectionHeaderIndex == 0) {
            return null;
        }
        // Header index i is stored at sections[i - 1].
        return currentUnit.sections[sectionHeaderIndex - 1];
    }

    /**
     * Returns the index of the section header from the given global section index.
     * 
     * @param elfSectionIndex
     *            the elf section index of the section to return.
     * @return the index of the corresponding section header or 0.
     */
    private int getSectionHeaderIndex(int elfSectionIndex) {
        // Index 0 and any value whose bits 8 to 15 are all set (0xff00 to 0xffff) designate no
        // section, so callers get 0 and section() returns null.
        if ((elfSectionIndex == 0) || ((elfSectionIndex & 0xff00) == 0xff00)) {
            // not specified
            return 0;
        }

        // In XLF, indices above 0xffff are shifted down by 256. For example, 0x10005 becomes
        // 0xff05, while 0xff05 itself was mapped to 0 above.
        if (this.isXLF && (elfSectionIndex > 0xffff)) {
            elfSectionIndex -= 256;
        }

        return elfSectionIndex;
    }

    @Override
    public void visitRelocationSection(RelocationSection node) {
        SectionHeader sh = currentSectionHeader();
        visitSection(node, sh);
        RelocationSectionImpl section = (RelocationSectionImpl) node;
        int ptr = this.offset + sh.offset;
        ProgBitsSectionImpl targetSection;
        try {
            // Get the section with index sh.info
            targetSection = (ProgBitsSectionImpl) section(sh.info);
        } catch (ClassCastException e) {
            // the relocated section has an incompatible type
            throw new ElfLoaderError().inconsistentLibrary(NotAProgBitsSection);
        }
        if (targetSection == null) {
            int objectFileType = getObjectFileType();
            // A missing target is accepted only in executables and shared objects.
            if ((objectFileType != ET_EXEC) && (objectFileType != ET_DYN)) {
                // No target header found for the provided relocation section.
                throw new ElfLoaderError().inconsistentLibrary(ExpectedATargetSection);
            }
        } else {
            section.targetSection = targetSection;
        }
        SymbolTableSectionImpl sbs = section.symbolTable = (SymbolTableSectionImpl) node.getLinkedSection();
        if (sbs != null) {
            // The symbol table must be generated first, because entries look up symbols by index.
            generateSaveAndRestoreContext(sbs, sh.link);
        }
        int nbEntries = entriesCount(sh);
        RelocationEntryImpl[] entries = section.entries = new RelocationEntryImpl[nbEntries];
        int j = -1;
        RelocationEntryImpl entry;
        int symbolIndex;
        while (++j < nbEntries) {
            int r_offset = u4(ptr);
            ptr += 4;
            int r_info = u4(ptr);
            ptr += 4;

            symbolIndex = RelocationEntryImpl.ELF32_R_SYM(r_info);
            SymbolTableEntryImpl symbol;
            // Symbol index 0 means the relocation has no symbol.
            if (symbolIndex == 0) {
                symbol = null;
            } else {
                assert sbs != null;
                symbol = sbs.getSymbol(symbolIndex);
            }
            // REL entries take 8 bytes. RELA entries take 12, with a trailing addend.
            if (sh.type == SHT_REL) {
                entry = new RelocationEntryImpl(r_offset, symbol, RelocationEntryImpl.ELF32_R_TYPE(r_info));
            } else if (sh.type == SHT_RELA) {
                int addend = u4(ptr);
                ptr += 4;
                entry = new RelocationEntryAddendImpl(r_offset, symbol, RelocationEntryImpl.ELF32_R_TYPE(r_info),
                        addend);
            } else {
                // createSection builds relocation sections only for SHT_REL and SHT_RELA, so any
                // other type here is an error.
                throw new RuntimeException();
            }
            entries[j] = entry;
        }
    }

    /**
     * Returns the current object file type (ET_**).
     * 
     * @return the object file type.
     */
    private int getObjectFileType() {
        ElfHeader currentHeader = this.currentHeader;
        assert currentHeader != null;
        return currentHeader.e_type;
    }

    private void initialize(byte[] bytes, int offset, int length) {
        this.bytes = bytes;
        this.offset = offset;
        this.currentPtr = offset;
        this.length = length;
        // XLF files are recognised by magic byte 1, as in canLoad.
        this.isXLF = bytes[offset + 1] == XLFMAG1;
    }

    private ElfHeader loadIdentHeader() {
        ElfHeader header = new ElfHeader();
        byte[] bytes = this.bytes;
        assert bytes != null;
        // The identification bytes are read at currentPtr, which initialize() sets to the data
        // start.
        header.e_ident_class = bytes[this.currentPtr + EI_CLASS];
        header.e_ident_data = bytes[this.currentPtr + EI_DATA];
        header.e_ident_version = bytes[this.currentPtr + EI_VERSION];
        header.e_ident_osabi = bytes[this.currentPtr + EI_OSABI];
        header.e_ident_abiversion = bytes[this.currentPtr + EI_ABIVERSION];
        return header;
    }

    public ElfHeader loadHeader() {
        ElfHeader header = loadIdentHeader();
        if ((header.e_ident_class != ELFCLASS32) && (header.e_ident_class != ELFCLASS64)) {
            throw new ElfLoaderError().invalidHeader();
        }
        if ((header.e_ident_data != ELFDATA2LSB) && (header.e_ident_data != ELFDATA2MSB)) {
            throw new ElfLoaderError().invalidHeader();
        }
        if ((header.e_ident_version != EV_CURRENT)) {
            throw new ElfLoaderError().invalidHeader();
        }
        // The byte order must be set before the first u2/u4 read below; every multi-byte field
        // depends on it.
        this.lsbAndNotMsb = (header.e_ident_data == ELFDATA2LSB);
        int ptr = this.currentPtr + EI_NIDENT;
        header.e_type = u2(ptr);
        ptr += 2;
        // Only the listed object file types are accepted; any other value is an invalid header.
        if ((header.e_type != ET_NONE) && (header.e_type != ET_REL) && (header.e_type != ET_EXEC)
                && (header.e_type != ET_DYN) && (header.e_type != ET_CORE) && (header.e_type != ET_LOOS)
                && (header.e_type != ET_HIOS) && (header.e_type != ET_LOPROC) && (header.e_type != ET_HIPROC)) {
            throw new ElfLoaderError().invalidHeader();
        }
        header.e_machine = u2(ptr);
        ptr += 2;
        header.e_version = u4(ptr);
        ptr += 4;
        if (header.e_version == 0) {
            throw new ElfLoaderError().invalidHeader();
        }
        header.e_entry = u4(ptr);
        ptr += 4;
        header.e_phoff = u4(ptr);
        ptr += 4;
        header.e_shoff = u4(ptr);
        ptr += 4;
        header.e_flags = u4(ptr);
        ptr += 4;
        header.e_ehsize = u2(ptr);
        ptr += 2;
        header.e_phentsize = u2(ptr);
        ptr += 2;
        header.e_phnum = u2(ptr);
        ptr += 2;
        header.e_shentsize = u2(ptr);
        ptr += 2;
        int e_shnum;
        int e_shstrndx;
        // XLF stores the section count and the names-table index on 4 bytes each, so its header is
        // 4 bytes longer than plain ELF.
        if (this.isXLF) {
            e_shnum = u4(ptr);
            ptr += 4;
            e_shstrndx = u4(ptr);
            ptr += 4;
        } else {
            e_shnum = u2(ptr);
            ptr += 2;
            e_shstrndx = u2(ptr);
            ptr += 2;
        }

        header.e_shnum = e_shnum;
        header.e_shstrndx = e_shstrndx;

        // Leaves currentPtr just after the ELF header.
        this.currentPtr = ptr;
        return header;
    }

    public int u1(int ptr) {
        byte[] bytes = this.bytes;
        assert bytes != null;
        return bytes[ptr] & 0xFF;
    }

    public int u2(int ptr) {
        byte[] bytes = this.bytes;
        assert bytes != null;
        return ByteReader.u2(bytes, ptr, this.lsbAndNotMsb);
    }

    public int u4(int ptr) {
        byte[] bytes = this.bytes;
        assert bytes != null;
        return ByteReader.u4(bytes, ptr, this.lsbAndNotMsb);
    }

    public long u8(int ptr) {
        byte[] bytes = this.bytes;
        assert bytes != null;
        return ByteReader.u8(bytes, ptr, this.lsbAndNotMsb);
    }

    public long uN(int ptr, int size) {
        byte[] bytes = this.bytes;
        assert bytes != null;
        return ByteReader.uN(bytes, ptr, size, this.lsbAndNotMsb);
    }

    public SymbolTableEntryImpl newSymbolEntry(byte[] name, int value, int size, int info, int other, int sectionIndex) {
        SectionImpl targetSection = section(sectionIndex);
        if (targetSection == null) {
            // A symbol whose index designates no section (0 or a 0xffxx value) keeps the raw index
            // instead of a section.
            return new SymbolTableEntryImpl(name, value, size, info, other, sectionIndex); // non located sections
        } else {
            return new SymbolTableEntryImpl(name, value, size, info, other, targetSection); // located sections
        }
    }

    @Override
    public void visitGroupSection(GroupSection node) {
        SectionHeader header = currentSectionHeader();
        visitSection(node, header);
        GroupSectionImpl section = (GroupSectionImpl) node;
        SymbolTableSectionImpl symbSection = section.symbolTable = (SymbolTableSectionImpl) node.getLinkedSection();
        assert symbSection != null;
        generateSaveAndRestoreContext(symbSection, header.link);

        section.signatureSymbol = symbSection.getSymbol(header.info);

        byte[] data = extractData(header);
        int ptr = 0;
        int flags = ByteReader.u4(data, ptr, this.lsbAndNotMsb);
        ptr += 4;
        // The first word holds the group flags, and only COMDAT is accepted. The remaining words
        // are member section indexes; for example, 16 bytes give 3 members.
        if (flags == GRP_COMDAT) {
            int nbSections = (data.length - ptr) / 4;
            SectionImpl[] sections = section.sections = new SectionImpl[nbSections];
            int i = -1;
            while (++i < nbSections) {
                SectionImpl sameGroupSection = sections[i] = section(ByteReader.u4(data, ptr, this.lsbAndNotMsb));
                ptr += 4;
                assert sameGroupSection != null;
                // A section may belong to only one group.
                if (sameGroupSection.group != null) {
                    // A section cannot belong to more than one group.
                    throw new ElfLoaderError().inconsistentLibrary(AlreadyInAGroup);
                }
                sameGroupSection.group = section;
            }
        } else {
            // Invalid group section flags.
            throw new ElfLoaderError().inconsistentLibrary(NotCOMDAT);
        }

    }

    @Override
    public void visitSymbolTableSection(SymbolTableSection node) {
        SectionHeader header = currentSectionHeader();
        visitSection(node, header);
        SymbolTableSectionImpl section = (SymbolTableSectionImpl) node;
        // A symbol table can be reached both through links and through the main loop; it is built
        // only once.
        if (section.entries != null) {
            return;
        }
        StringSectionImpl stringTable = (StringSectionImpl) node.getLinkedSection();
        assert stringTable != null;
        section.stringSection = stringTable;
        // The string table is generated before names are read from it.
        generateSaveAndRestoreContext(stringTable, header.link);

        int ptr = this.offset + header.offset;
        int nbEntries = entriesCount(header);
        SymbolTableEntryImpl[] entries = section.entries = new SymbolTableEntryImpl[nbEntries];
        int i = -1;
        while (++i < nbEntries) {
            int nameIndex = u4(ptr);
            ptr += 4;
            byte[] name = stringTable.getName(this.symbolTable, nameIndex); // get the name ...
            int value = u4(ptr);
            ptr += 4;
            int size = u4(ptr);
            ptr += 4;
            int info = u1(ptr);
            ptr += 1;
            int other = u1(ptr);
            ptr += 1;
            int sectionIndex;
            // Each entry takes 16 bytes, or 18 in XLF, where the section index is 4 bytes.
            if (this.isXLF) {
                sectionIndex = u4(ptr);
                ptr += 4;
            } else {
                sectionIndex = u2(ptr);
                ptr += 2;
            }
            entries[i] = newSymbolEntry(name, value, size, info, other, sectionIndex);
        }
    }

    @Override
    public void visitHashSection(HashSection node) {
        SectionHeader header = currentSectionHeader();

        visitSection(node, header);

        HashSectionImpl hashSection = (HashSectionImpl) node;
        hashSection.symbolTableSection = (SymbolTableSectionImpl) node.getLinkedSection();
    }

    /**
     * sh_link 0 or a reserved value gives a null linked section.
     */
    private void visitSection(Section node, SectionHeader header) {
        ((SectionImpl) node).linkedSection = section(header.link);
    }

    @Override
    public void visitDynamicSection(DynamicSection node) {
        SectionHeader header = currentSectionHeader();
        visitSection(node, header);
        ((DynamicSectionImpl) node).stringSection = (StringSectionImpl) node.getLinkedSection();
    }

    @Override
    public void visitVersymSection(VersymSection node) {
        SectionHeader header = currentSectionHeader();
        visitSection(node, header);
        ((VersymSectionImpl) node).symbolTableSection = (SymbolTableSectionImpl) node.getLinkedSection();
    }

    @Override
    public void visitVerneedSection(VerneedSection node) {
        SectionHeader header = currentSectionHeader();
        visitSection(node, header);
        ((VerneedSectionImpl) node).stringSection = (StringSectionImpl) node.getLinkedSection();
    }

    /**
     * Loads and returns the Section corresponding to the provided name.
     * 
     * @param name
     *            the name of the section.
     * @return The section named 'name' or null if not found in the current object file.
     */
    @Nullable
    private SectionImpl loadSectionNamed(byte[] name) {
        ObjectFileImpl currentUnit = this.currentUnit;
        assert currentUnit != null;
        SectionImpl[] sections = currentUnit.sections;
        int i = sections.length;
        SectionImpl section;
        while (--i >= 0) {
            // Names are compared by identity, so only the same array instance matches.
            if ((section = sections[i]).name == name) {
                generateSaveAndRestoreContext(section, ObjectFileImpl.elfSectionIndex(i));
                return section;
            }
        }
        return null;
    }

    protected byte[] nullTerminatedString() {
        int start = this.currentPtr;

        byte[] bytes = this.bytes;
        assert bytes != null;
        // Leaves currentPtr after the terminator. The result includes the zero byte; for example,
        // "ab" plus the terminator gives 3 bytes.
        while (bytes[this.currentPtr++] != 0) {
            // finds the length.
        }
        byte[] data = new byte[this.currentPtr - start];
        System.arraycopy(bytes, start, data, 0, data.length);
        return data;
    }

    @Override
    public void visitObjectFile(ObjectFile node) {
        // nothing to do
    }

    @Override
    public void visitStringSection(StringSection node) {
        SectionHeader header = currentSectionHeader();
        visitSection(node, header);
    }

    @Override
    public void visitNoBitsSection(NoBitsSection node) {
        SectionHeader header = currentSectionHeader();
        visitSection(node, header);
    }

    @Override
    public void visitProgBitsSection(ProgBitsSection node) {
        SectionHeader header = currentSectionHeader();
        visitSection(node, header);
    }

    /**
     * This visitor only builds sections; being called for entries or segments is treated as an
     * error.
     */
    @Override
    public void visitRelocationEntry(RelocationEntry entry) {
        throw new RuntimeException();
    }

    @Override
    public void visitRelocationEntryAddend(RelocationEntryAddend addend) {
        throw new RuntimeException();
    }

    @Override
    public void visitSegmentWithSection(SegmentWithSections node) {
        throw new RuntimeException();
    }

    @Override
    public void visitMiscSegment(MiscSegment node) {
        throw new RuntimeException();
    }

    @Override
    public void visitSegment(Segment node) {
        throw new RuntimeException();
    }

    @Override
    public void visitSymbolTableEntry(SymbolTableEntry node) {
        throw new RuntimeException();
    }

    public int decodeUnsignedLEB128() {
        int result = 0;
        int shift = 0;
        // At most 4 bytes (28 bits) are decoded; a fifth continuation byte throws. For example,
        // 0xE5 0x8E 0x26 gives 624485.
        int i = 4;
        while (--i >= 0) {
            int byteValue = u1(this.currentPtr++);
            result |= (byteValue & 0x7f) << shift;
            if ((byteValue & 0x80) == 0) {
                return result;
            }
            shift += 7;
        }
        throw new RuntimeException();
    }

    public int decodeSignedLEB128() {
        int result = 0;
        int shift = 0;
        int i = 4;
        while (--i >= 0) {
            int byteValue = u1(this.currentPtr++);
            result |= (byteValue & 0x7f) << shift;
            shift += 7;
            if ((byteValue & 0x80) == 0) {
                // Bit 6 of the last byte sign-extends the result. For example, the single byte
                // 0x7F gives -1.
                if ((byteValue & 0x40) != 0) {
                    // negative value.
                    result |= -(1 << shift);
                }
                return result;
            }
        }
        throw new RuntimeException();
    }

    public String readNullTerminatedString(byte[] bytes, int offset) {
        // read name
        int nullIndex = offset;
        while (bytes[nullIndex] != 0) {
            nullIndex++;
        }
        // The terminator is excluded, and bytes are decoded with the platform default charset.
        return new String(bytes, offset, nullIndex - offset);
    }
}
