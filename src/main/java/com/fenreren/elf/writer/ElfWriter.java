package com.fenreren.elf.writer;

import com.fenreren.elf.DynamicSection;
import com.fenreren.elf.ElfNumber;
import com.fenreren.elf.ElfVisitor;
import com.fenreren.elf.GroupSection;
import com.fenreren.elf.HashSection;
import com.fenreren.elf.NoBitsSection;
import com.fenreren.elf.ObjectFile;
import com.fenreren.elf.ProgBitsSection;
import com.fenreren.elf.RelocationEntry;
import com.fenreren.elf.RelocationEntryAddend;
import com.fenreren.elf.RelocationSection;
import com.fenreren.elf.StringSection;
import com.fenreren.elf.SymbolTableEntry;
import com.fenreren.elf.VerneedSection;
import com.fenreren.elf.VersymSection;
import com.fenreren.elf.errors2.ElfError;
import com.fenreren.elf.dump.ElfConstants;
import com.fenreren.elf.dump.ElfHeader;
import com.fenreren.elf.dump.ElfUtils;
import com.fenreren.elf.dump.ProgramHeader;
import com.fenreren.elf.dump.SectionHeader;
import com.fenreren.elf.dump.SectionNames;
import com.fenreren.elf.dump.UnsignedInt32;
import com.fenreren.elf.model.ElfFile;
import com.fenreren.elf.model.Section;
import com.fenreren.elf.model.Segment;
import com.fenreren.elf.model.StringTableSection;
import com.fenreren.elf.model.SymbolEntry;
import com.fenreren.elf.model.SymbolTableSection;
import com.fenreren.product.error.ErrorReporter;
import com.fenreren.product.assertion.Assert;
import com.fenreren.symbols.Utf8Decoder;
import com.shared.symbols.SymbolMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Writes the content of an ELF file to a byte array in ELF format.
 */
public class ElfWriter implements ElfConstants, ElfVisitor
{
    //-------------------------------------------------------------------------
    // Constants
    //-------------------------------------------------------------------------

    /** Number of bytes in a 32bit word */
    private static final int WORD_SIZE = 4;

    // Mask to keep the bits of a nibble in a byte
    private static final int LOW_NIBBLE_MASK = 0xF;

    // Binding for local symbols
    private static final int LOCAL_BINDING = 0;

    // Mask to keep only the bits used in a symbol type (the rest is the binding)
    private static final int SYMBOL_TYPE_MASK = 0xF;

    // Flag for 'generateForStreaming' option
    private static final int FLAG_STREAMING = 1;

    // Flag for 'generateStringSection' option
    private static final int FLAG_STRING_SECTION = 2;

    // Flag for 'generateXLF' option
    private static final int FLAG_XLF = 4;

    //-------------------------------------------------------------------------
    // Fields
    //-------------------------------------------------------------------------

    /** Reference to the symbol table (used for some hard coded strings ) */
    private final SymbolMapper symbolTable;

    /** List of errors detected while generating ELF file */
    private final ErrorReporter errors;

    /**
     * Writing takes two passes in the same order. While this is true, offsets are only reserved
     * and headers are built; while false, bytes are emitted and padTo fills the gaps up to the
     * reserved offsets.
     */
    private boolean writingHeaders;

    /**
     * Layout cursor. reserveBytes moves it without writing anything.
     */
    private int offset;

    /**
     * Count of bytes actually written. padTo pads relative to this, and at the end it must equal
     * offset.
     */
    private int bytesWritten;

    /** Indicates if we must generate a little-endian or big-endian file */
    private boolean littleEndian;

    /** Output stream where we write the file */
    private OutputStream out;

    /** Reference to the {@link ElfFile} instance that we write to the stream */
    private ElfFile elfFile;

    /** The header for the currently written section */
    private SectionHeader currentHeader;

    /** Flag to set 'quiet' option for the 'null abs' error */
    public static final int ERROR_NULL_ABS = 1;

    /**
     * A bit set of ERROR_* values; -1 silences all of them.
     */
    private int quietFlags;

    private int generateFlags;

    /**
     * Indexed by Section.generationId, which writeSectionNameTable assigns.
     */
    private SectionHeaderInfo[] sectionHeaders;

    private SegmentHeaderInfo[] segmentHeaders;

    /**
     * Indexed by SymbolEntry.generationId, which is numbered across all symbol tables together.
     */
    private ArrayList symbolHeaders;

    /**
     * 0 when the file has no segments.
     */
    private int programHeaderOffset;

    //-------------------------------------------------------------------------
    // Construction
    //-------------------------------------------------------------------------

    /**
     * $START-INTERNAL$
     *
     * Create a writer.
     *
     * @param symbolTable The symbol table giving the name of the section names table.
     * @param errors A set of errors to collect errors encountered in.
     *
     * $END-INTERNAL$
     */
    public ElfWriter(SymbolMapper symbolTable, ErrorReporter errors)
    {
        this.symbolTable = symbolTable;
        this.errors = errors;
    }

    //-------------------------------------------------------------------------
    // Configuration helpers
    //-------------------------------------------------------------------------

    /**
     * If set to true, the section header table is written before the section contents
     * (otherwise, it is written at the end of the file)
     * @param value if the ELF will be used for streaming
     */
    public void setGenerateForStreaming(boolean value) {
        setFlag(FLAG_STREAMING, value);
    }

    /**
     * If set to true, the writer will generate a string section for section names
     * in section file. Default is false
     * @param value if the ELF will contain a string section
     */
    public void setGenerateStringSection(boolean value) {
        setFlag(FLAG_STRING_SECTION, value);
    }

    /**
     * If set to true, the writer will generate an XLF file (i.e. ELF file with more than 0xFF00
     * elements in some tables)
     * @param value if the ELF will be an XLF or not
     */
    public void setGenerateXLF(boolean value) {
        setFlag(FLAG_XLF, value);
    }

    private void setFlag(int flag, boolean value) {
        if (value) {
            generateFlags |= flag;
        } else {
            generateFlags &= ~flag;
        }
    }

    /**
     * Set the writer to be 'quiet' for all errors.
     */
    public void setQuietErrors()
    {
        this.quietFlags = -1;
    }

    /**
     * Set the specified flag to be quiet.
     *
     * @param flags A single or combined set of one or more of the ERROR_*
     *        values.
     *
     *        $START-INTERNAL$
     *
     *        Note: currently the only flag is ERROR_NULL_ABS. If 0 is passed here, nothing happens.
     *
     *        $END-INTERNAL$
     */
    public void setQuietErrors(int flags)
    {
        // Flags are ORed in, so this can add quiet flags but never clear them.
        this.quietFlags |= flags;
    }

    /**
     * Tell whether 'quiet' option is set for the specified error.
     *
     * @param errorFlag The specific error flag to check.
     */
    public boolean isQuiet(int errorFlag)
    {
        return ((quietFlags & errorFlag) != 0);
    }

    /**
     * Gets state of 'streaming' flag
     */
    public boolean getGenerateStreaming()
    {
        return ((generateFlags & FLAG_STREAMING) != 0);
    }

    /**
     * Gets state of 'generateStringSection' flag
     */
    public boolean getGenerateStringSection()
    {
        return ((generateFlags & FLAG_STRING_SECTION) != 0);
    }

    /**
     * Gets the state of 'generateXLF' flag
     */
    public boolean getGenerateXLF()
    {
        return ((generateFlags & FLAG_XLF) != 0);
    }

    /**
     * Generate the ELF byte data for a file.
     *
     * @param file The ELF data to be written.
     * @param stream The stream to which to write the ELF data.
     * @return True for generation success (errors might be set).
     *
     * @throws IOException An exception from writing to the stream.
     */
    public boolean generate(ObjectFile file, OutputStream stream) throws IOException
    {
        this.out = stream;
        this.offset = 0;
        this.bytesWritten = 0;
        // Any encoding other than ELFDATA2LSB is written big-endian.
        this.littleEndian = (file.getEncoding() == ELFDATA2LSB);
        ElfFile elfFile = (ElfFile)file;
        this.elfFile = elfFile;

        final int sectionsCount = elfFile.sections.length;
        final int segmentsCount = elfFile.segments.length;
        this.sectionHeaders = new SectionHeaderInfo[sectionsCount];
        this.segmentHeaders = new SegmentHeaderInfo[segmentsCount];
        this.symbolHeaders = new ArrayList();
        try
        {
            // Write everything into the stream (and collect errors)
            elfFile.generateUsing(this);
        }
        catch (IOExceptionWrapper ioe)
        {
            // Visitor methods cannot throw IOException, so write errors travel in an unchecked
            // wrapper and are unwrapped here.
            throw ioe.getCause();
        }

        // Release unused resources
        this.out = null;
        this.elfFile = null;
        this.sectionHeaders = null;
        this.segmentHeaders = null;
        this.symbolHeaders = null;
        this.currentHeader = null;
        // Always true when no exception escapes. Problems are reported through the ErrorReporter
        // instead.
        return true;
    }

    /**
     * Must run after writeSectionNameTable and before any symbol or relocation is written, because
     * those look up the entries created here.
     */
    private void assignStringIndices()
    {
        ElfFile elfFile = this.elfFile;
        assert elfFile != null;

        // Collect all symbol table sections
        final ArrayList symbolTables = new ArrayList(1);
        ElfUtils.getAllSectionsOfType(elfFile, SymbolTableSection.class, symbolTables);
        for (final Iterator itr = symbolTables.iterator();itr.hasNext();)
        {
            final SymbolTableSection symbolTableSection = (SymbolTableSection)itr.next();

            // Get the string table of the symbol table
            StringTableSection stringSection = symbolTableSection.getStringSection();

            // Prepare the assignments of symbol names
            final boolean streamed = isStringSectionStreamed(stringSection);
            final SymbolEntry[] symbolEntries = symbolTableSection.entries;

            // If we have to stream the string table, we write the string table on the fly by appending names
            final ByteArrayOutputStream sbuf;
            if (streamed)
            {
                sbuf = new ByteArrayOutputStream();
                initStringTable(stringSection, sbuf);
            }
            else
            {
                sbuf = null;
            }

            // Walks backwards, so the last symbol of a table gets the lowest generationId and,
            // when streamed, its name is appended first.
            for (int symIndex = symbolEntries.length; --symIndex >= 0; )
            {
                // Get symbol and create substitution data
                final SymbolEntry symbol = symbolEntries[symIndex];
                SymbolTableIndices symSubst = newSymbolEntry(symbol);

                // Get name of symbol
                int stringIndex;
                if (streamed)
                {
                    // Append name to string section and return index
                    assert sbuf != null;
                    // Names are appended without sharing, so a duplicate name is stored again at a
                    // new offset.
                    stringIndex = appendString(sbuf, symbol.getName());
                }
                else
                {
                    // Search for name in string section and return index or -1
                    stringIndex = indexOfName(stringSection, symbol.getName());
                    if (stringIndex == -1)
                    {
                        errors.add(new ElfError().missingSymbolName(symbol.getNameStr().toCharArray()));

                        // Replace by no name to be written in ELF
                        stringIndex = 0;
                    }
                }

                // Keep declaration of substitutions
                symSubst.stringSectionIndex = stringIndex;
                // This is the position within the symbol's own table, which is what relocations
                // and group headers refer to.
                symSubst.symbolTableSectionIndex = symIndex;
            }

            // Finalize string section
            if (streamed)
            {
                assert sbuf != null;
                finishStringTable(stringSection, sbuf);
            }
        }
    }

    private void assignSegmentIds()
    {
        ElfFile elfFile = this.elfFile;
        assert elfFile != null;

        Segment[] segments = elfFile.segments;
        int n = segments.length;
        for (int s = 0; s < n; s++)
        {
            final Segment segment = segments[s];
            // The id is the position in elfFile.segments and indexes segmentHeaders.
            segment.generationId = s;
            createSegmentEntry(segment);
        }
    }

    private boolean isStringSectionStreamed(StringSection stringSection)
    {
        // Only non-allocated string tables are rebuilt, and only when generateStringSection is
        // set. Allocated ones keep their existing bytes.
        return getGenerateStringSection() && (stringSection.getFlags() & SHF_ALLOC) == 0;
    }

    //-------------------------------------------------------------------------
    // Implementation of ElfVisitor
    //-------------------------------------------------------------------------

    @Override
    public void visitObjectFile(ObjectFile file)
    {
        // The order matters. Section ids and name indices come first, then symbol entries, then
        // segment ids; all of them are read during layout. The write pass must visit everything in
        // the same order as the layout pass.
        final ElfFile elfFile = (ElfFile)file;

        // Assign ids to sections and build the section names string table
        final StringTableSection sectionNamesStringSection = writeSectionNameTable();

        // Update 'stringSection' fields of all symbol entries
        assignStringIndices();
        // Assign an id to each segment
        assignSegmentIds();

        final Section[] sections = elfFile.sections;
        final Segment[] segments = elfFile.segments;

        // The XLF header is larger so that it can hold 4-byte shnum and shstrndx.
        final int elfHeaderSize = getGenerateXLF() ? SizeofXLFHeader : Sizeof32bitsHeader;

        final ElfHeader elfHeader = new ElfHeader();
        elfHeader.e_ident_class = file.getClassId();
        elfHeader.e_ident_data = file.getEncoding();
        elfHeader.e_ident_version = file.getVersion();
        elfHeader.e_ident_osabi = file.getOSABI();
        elfHeader.e_ident_abiversion = file.getABIVersion();
        elfHeader.e_type = file.getType();
        elfHeader.e_machine = file.getMachine();
        elfHeader.e_version = file.getVersion();
        elfHeader.e_entry = file.getEntryAddress().u4();
        elfHeader.e_flags = file.getFlags();
        elfHeader.e_ehsize = elfHeaderSize;
        elfHeader.e_phentsize = Sizeof32bitsProgramHeader;
        elfHeader.e_shentsize = Sizeof32bitsSectionHeader;
        // One more for the null section header at index 0.
        elfHeader.e_shnum = sections.length + 1;
        elfHeader.e_shstrndx = computeSectionIndex(sectionNamesStringSection);

        writingHeaders = true;

        // The ELF header is first
        reserveBytes(elfHeaderSize);

        // Then, the program header table
        if (segments.length != 0)
        {
            // Program headers go directly after the ELF header.
            programHeaderOffset = reserveBytes(segments.length * Sizeof32bitsProgramHeader);
            elfHeader.e_phnum = segments.length;
        }
        else
        {
            programHeaderOffset = 0;
        }
        elfHeader.e_phoff = programHeaderOffset;

        int sectionTableOffset = 0;
        // To be able to load ELF on the fly, we have to count the number of sections before writing sections
        if(getGenerateStreaming()) {
            // Reserve the section header table here
            sectionTableOffset = reserveSectionHeaders(sections);
        }

        // Decide the order in which sections are laid out
        final Section[] orderedSections = orderSections(sections, segments);

        // Lay out all sections
        for (int i = 0; i < orderedSections.length; i++)
        {
            final Section section = orderedSections[i];

            // Sections whose entry reports generated are not laid out, and they must belong to a
            // load segment.
            if (getSectionEntry(section).isGenerated()) {
                Assert.check(section.getLoadSegment()!=null);
                // Generated section
                continue;
            }

            // A section outside any load segment is only aligned, then laid out where the cursor
            // is.
            final Segment loadSegment = section.segment;
            if (loadSegment == null)
            {
                alignForSection(section);
                section.generateUsing(this);
                continue;
            }

            // The segment must start on an offset which is congruent to
            // virtual address modulo align.
            final com.fenreren.elf.Section[] segmentSections = loadSegment.getSections();
            final com.fenreren.elf.Section firstSection = segmentSections[0];
            // The first section's offset within its segment; the cursor is moved up to it if it is
            // behind.
            final int segmentOffset = firstSection.getOffsetFromLoadSegment();
            if (offset < segmentOffset)
            {
                advanceOffset(segmentOffset - offset);
            }

            // Align segment according to the alignment constraint. This
            // alignment is also based on previous sections aligned at the
            // good boundaries. Insert padding if header offset is inconsistent.
            int alignment = loadSegment.getAlignment();
            if (ElfUtils.isAlignmentConstraint(alignment))
            {
                // The offset modulo the alignment should be equal to the virtual address modulo alignment
                final ElfNumber virtualAddress = loadSegment.getVirtualAddress();
                // Example: alignment 0x1000, vaddr 0x8034 and first section at 0x8040 give delta
                // 0xC. At offset 0x120, (0x120-0xC)%0x1000 = 0x114, which is above 0x34, so the
                // cursor advances 0x1000-0x114+0x34 = 0xF20 to 0x1040.
                final int headerOffsetModulo = virtualAddress.modulo(alignment).u4();
                final int addressSectionDelta = firstSection.getAddress().u4() - virtualAddress.u4();

                final int currentOffsetModulo = (offset - addressSectionDelta) % alignment;

                if (headerOffsetModulo >= currentOffsetModulo)
                {
                    advanceOffset(headerOffsetModulo - currentOffsetModulo);
                }
                else
                {
                    advanceOffset(alignment - currentOffsetModulo + headerOffsetModulo);
                }
            }

            // Write all sections part of the segment
            final int segmentOffsetFromLoadSegment = offset;
            for (Section segmentSection: loadSegment.sections)
            {
                // Add padding before writing section if needed
                final int sectionSkipOffset = (offset - segmentOffsetFromLoadSegment);
                // Places each section at its recorded offset within the segment. The amount must
                // not be negative, because advanceOffset asserts on it.
                advanceOffset(segmentSection.getOffsetFromLoadSegment() - segmentOffset - sectionSkipOffset);
                segmentSection.generateUsing(this);
            }
        }

        // Build segment headers
        for (Segment segment: segments)
        {
            // Segment headers are built only after every section has an offset, because
            // visitSegment reads its first section's header.
            segment.generateUsing(this);
        }

        if(getGenerateStreaming()) {
            // Section table has already been reserved
        } else {
            // Reserve the section header table at the end
            sectionTableOffset = reserveSectionHeaders(sections);
        }
        // Without streaming, the header table goes after all contents.
        elfHeader.e_shoff = sectionTableOffset;

        // Switch from layout to writing
        writingHeaders = false;

        // Write the ELF header
        writeElfHeader(elfHeader);

        // Write all segment headers information
        if (segments.length > 0)
        {
            // The program header table sits right after the ELF header, so normally nothing is
            // padded here.
            padTo(programHeaderOffset);
            // Write program headers information
            for (Segment segment: segments)
            {
                segment.generateUsing(this);
            }
        }

        // Write the table of sections
        if(getGenerateStreaming()) {
            padTo(sectionTableOffset);
            writeSectionHeaders(sections);
        }

        // Write all section records
        for (Section section: orderedSections)
        {
            section.generateUsing(this);
        }

        // If section table is to be written at the end
        if(!getGenerateStreaming()) {
            padTo(sectionTableOffset);
            writeSectionHeaders(sections);
        }

        // Check that everything laid out has been written
        assert bytesWritten == offset;
    }

    /**
     * The null entry comes first, then the sections in elfFile.sections order, which matches
     * computeSectionIndex = generationId + 1.
     */
    private void writeSectionHeaders(Section[] sections) {
        // The first section header is the null one
        writeSectionHeaderEntry(new SectionHeader());
        // Write all section headers
        for (Section section: sections)
        {
            final SectionHeader sectionHeader = getSectionEntry(section).header;
            assert sectionHeader != null;
            writeSectionHeaderEntry(sectionHeader);
        }
    }

    private Section[] orderSections(Section[] sections, Segment[] segments)
    {
        final int nbSections = sections.length;

        // Create a layout entry for each section
        LayoutSection[] layoutSections = new LayoutSection[nbSections];
        final ArrayList layoutSectionList = new ArrayList();
        for (int s = 0; s < nbSections; s++)
        {
            Section section = sections[s];
            LayoutSection layoutSection = new LayoutSection(section);
            // Requires generationIds to be 0..n-1 with no duplicates, as writeSectionNameTable
            // assigns them.
            layoutSections[section.generationId] = layoutSection;
            layoutSectionList.add(layoutSection);
        }
        final LayoutSection[] layoutSectionArray = (LayoutSection[])layoutSectionList.toArray(new LayoutSection[layoutSectionList.size()]);

        // List all segments to order
        ArrayList segmentsToPreserve = new ArrayList();
        for (Segment segment: segments)
        {
            ArrayList segmentSections = new ArrayList();
            final SegmentLayout segmentLayout = new SegmentLayout(segment);
            segmentsToPreserve.add(segmentLayout);
            for (Section segmentSection: segment.sections)
            {
                final LayoutSection layoutSection = layoutSections[segmentSection.generationId];
                assert layoutSection != null;
                segmentSections.add(layoutSection);

                // Preserve the order for corresponding load segment
                if (segmentLayout.isLoadSegment())
                {
                    // Only load segments are attached. If a section appears in several load
                    // segments, the last one wins.
                    layoutSection.loadSegment = segmentLayout;
                }

            }

            // Assign necessary sections for each segment
            segmentLayout.sections = (LayoutSection[])segmentSections.toArray(new LayoutSection[segmentSections.size()]);
        }

        // Consider generation dependencies between sections
        SectionWithSegment[] orderedSections = SectionOrder.getSectionsGenerationOrder(layoutSectionArray, (SegmentLayout[])segmentsToPreserve.toArray(new SegmentLayout[segmentsToPreserve.size()]));

        // Transform array of layout entries to array of sections
        Section[] orderedGenerationSections = new Section[nbSections];
        for (int i = nbSections; --i >= 0; )
        {
            // SectionOrder must return these same LayoutSection instances, nbSections of them.
            orderedGenerationSections[i] = ((LayoutSection)orderedSections[i]).section;
        }

        return orderedGenerationSections;
    }

    private int reserveSectionHeaders(com.fenreren.elf.Section[] sections) {
        // The header table starts on a 2-byte boundary.
        alignTo(2);
        // One more header for the unused null section
        return reserveBytes(Sizeof32bitsSectionHeader * (sections.length + 1));
    }

    private int getSectionIndex(com.fenreren.elf.Section section) {
        if (section == null)
        {
            // A missing linked section gives SHN_UNDEF.
            return SHN_UNDEF;
        }
        else
        {
            // 0 is for null section header
            return computeSectionIndex(section);
        }
    }

    private int computeSectionIndex(com.fenreren.elf.Section section)
    {
        // Section indices are generationId + 1. From SHN_LORESERVE upwards, XLF shifts the index
        // past the reserved range; otherwise an overflow is reported and the index is returned
        // unchanged.
        int sectionIndex = ((Section)section).generationId + 1;
        if (sectionIndex >= SHN_LORESERVE)
        {
            if (getGenerateXLF())
            {
                // Support more than SHN_LORESERVE sections in XLF sections
                sectionIndex += SymbolTableEntry.SECTION_NB_RESERVED_INDICES;
            }
            else
            {
                errors.add(new ElfError().overflow("Section index range [0,0xFF00[", sectionIndex));
            }
        }
        return sectionIndex;
    }

    private void writeSectionHeader(Section section)
    {
        // The layout pass records the current offset and the fields common to all sections;
        // callers fill size, link, info and entsize through currentHeader. The write pass pads up
        // to that offset.
        if (writingHeaders)
        {
            final SectionHeader header;
            currentHeader = header = new SectionHeader();
            header.name = stringIndexOf(section);
            header.type = section.getType();
            header.flags = section.getFlags();
            header.addr = section.getAddress().u4();
            header.offset = offset;
            header.addralign = section.getAlignment();

            // Insert header information
            assert getSectionEntry(section).header == null;
            getSectionEntry(section).header = header;
        }
        else
        {
            // Got section header assigned
            final SectionHeader header = getSectionEntry(section).header;
            assert header != null;

            // Pad up to the offset assigned to the section
            padTo(header.offset);
        }
    }

    /**
     * Least Common Multiply
     */
    private static int lcm(int a, int b)
    {
        // Simple algorithm that check each divisors
        for (int div = 1, a0 = a, b0 = b; a0 != 1; div++)
        {
            // With a = 2: lcm(2, 6) divides both by 2, leaving 1 and 3, so 6 is returned. lcm(2,
            // 3) finds no common divisor and returns 2*3 = 6. When b is 1, a is returned.
            if (b0 == 1)
            {
                return a;
            }
            if (div <= a0 && div <= b0)
            {
                if (a0 % div == 0 && b0 % div == 0)
                {
                    a0 /= div;
                    b0 /= div;
                }
            }
            else
            {
                return a0 * b0;
            }
        }
        return b;
    }

    private void alignTo(int alignment)
    {
        // Pad the offset up to the next multiple of the alignment
        int extraOffset;
        // Example: offset 13 with alignment 4 leaves 1, so the cursor advances 3 to 16.
        if ((extraOffset = offset % alignment) != 0)
        {
            advanceOffset(alignment - extraOffset);
        }
    }

    private void alignForSection(com.fenreren.elf.Section section)
    {
        // At least 2-byte aligned, combined with the section's own alignment
        int alignSection;
        int alignment = DefaultSectionPadding;
        if ((alignSection = section.getAlignment()) > 0)
        {
           alignment = lcm(alignment, alignSection);
        }
        alignTo(alignment);
    }

    private void advanceOffset(int skip)
    {
        // Unwritten section
        assert skip >= 0;
        // Only the layout cursor moves. The padding bytes themselves are written by padTo in the
        // write pass.
        reserveBytes(skip);
    }

    private void writeElfHeader(ElfHeader elfHeader)
    {
        final boolean xlf = getGenerateXLF();

        // HEADER
        // 0x7F to indicate ELF
        writeU1(ELFMAG0);

        // Write ELF magic number
        if (xlf)
        {
            // 'X'
            writeU1(XLFMAG1);
        }
        else
        {
            // 'E'
            writeU1(ELFMAG1);
        }
        // 'L', 'F'
        writeU1(ELFMAG2);
        writeU1(ELFMAG3);

        writeU1(elfHeader.e_ident_class);
        writeU1(elfHeader.e_ident_data);
        writeU1(elfHeader.e_ident_version);
        writeU1(elfHeader.e_ident_osabi);
        writeU1(elfHeader.e_ident_abiversion);

        // Pad up to EI_NIDENT bytes
        padTo(EI_NIDENT);

        writeU2(elfHeader.e_type);
        writeU2(elfHeader.e_machine);
        writeU4(elfHeader.e_version);
        writeU4(elfHeader.e_entry);
        writeU4(elfHeader.e_phoff);
        writeU4(elfHeader.e_shoff);
        writeU4(elfHeader.e_flags);
        writeU2(elfHeader.e_ehsize);

        writeU2(elfHeader.e_phentsize);
        writeU2(elfHeader.e_phnum);

        writeU2(elfHeader.e_shentsize);
        int e_shnum = elfHeader.e_shnum;
        int e_shstrndx = elfHeader.e_shstrndx;

        if (xlf)
        {
            writeU4(e_shnum);
            writeU4(e_shstrndx);
        }
        else
        {
            writeU2(e_shnum);
            writeU2(e_shstrndx);
        }
    }

    private void writeSectionHeaderEntry(SectionHeader header)
    {
        writeU4(header.name);
        writeU4(header.type);
        writeU4(header.flags);
        writeU4(header.addr);
        writeU4(header.offset);
        writeU4(header.size);
        writeU4(header.link);
        writeU4(header.info);
        writeU4(header.addralign);
        writeU4(header.entsize);
    }

    @Override
    public void visitStringSection(StringSection stringSection)
    {
        writeSectionHeader((Section)stringSection);
        if (writingHeaders)
        {
            // Reserve the string section content.
            int size = stringSection.getSize();
            currentHeader.size = size;
            reserveBytes(size);
        }
        else
        {
            // At this point Section header structure is filled
            writeBytes(stringSection.getData());
        }
    }

    @Override
    public void visitNoBitsSection(NoBitsSection noBitsSection)
    {
        writeSectionHeader((Section)noBitsSection);
        if (writingHeaders)
        {
            // No file bytes are reserved or written; only the size goes into the header.
            currentHeader.link = getSectionIndex(noBitsSection.getLinkedSection());
            currentHeader.size = noBitsSection.getSize();
        }
    }

    @Override
    public void visitProgBitsSection(ProgBitsSection progBitsSection)
    {
        writeSectionHeader((Section)progBitsSection);
        if (writingHeaders)
        {
            currentHeader.link = getSectionIndex(progBitsSection.getLinkedSection());
            currentHeader.entsize = progBitsSection.getEntrySize();
            int size = progBitsSection.getSize();
            currentHeader.size = size;
            reserveBytes(size);
        }
        else
        {
            writeBytes(progBitsSection.getData());
        }
    }

    @Override
    public void visitSegment(com.fenreren.elf.Segment segment)
    {
        final Segment elfSegment = (Segment)segment;
        final Section[] sections = elfSegment.sections;
        if (writingHeaders)
        {
            final ProgramHeader header = new ProgramHeader();
            header.type = elfSegment.getType();
            assert header != null;

            final ElfNumber virtualAddress = segment.getVirtualAddress();
            final int offset;
            // A PT_PHDR segment points at the program header table itself.
            if (segment.getType() == PT_PHDR)
            {
                // Program header offset
                offset = programHeaderOffset;
            }
            else if (sections.length == 0)
            {
                // No section, no file offset
                offset = 0;
            }
            else
            {
                // Get header information for the first section starting at the offset of the segment
                final SectionHeader firstSectionHeader = sectionHeaders[sections[0].generationId].header;
                assert firstSectionHeader != null;
                final ElfNumber firstSectionAddr = new UnsignedInt32(firstSectionHeader.addr);
                final int firstSectionOffset = firstSectionHeader.offset;
                // If the first section lies inside the segment's memory range, the segment starts
                // earlier by the address difference. Example: a section at 0x8040 and offset
                // 0x1040 in a segment at 0x8034 gives offset 0x1034.
                if (firstSectionAddr.greaterThanOrEqual(virtualAddress)
                            && firstSectionAddr.lowerThan(virtualAddress.plus(segment.getMemorySize())))
                {
                    offset = firstSectionOffset - firstSectionAddr.minus(virtualAddress).u4();
                }
                else
                {
                    offset = firstSectionOffset;
                }
            }
            // Thrown even when assertions are disabled.
            if (offset < 0) throw new AssertionError();
            header.offset = offset;
            header.virtualAddress = virtualAddress.u4();
            header.physicalAddress = segment.getPhysicalAddress().u4();
            header.fileSize = segment.getFileSize();
            header.memSize = segment.getMemorySize();
            header.flags = segment.getFlags();
            header.align = segment.getAlignment();

            // Insert segment entry section
            assert getSegmentEntry(elfSegment).header == null;
            getSegmentEntry(elfSegment).header = header;
        }
        else
        {
            final ProgramHeader header = getSegmentEntry(elfSegment).header;
            assert header != null;

            writeU4(header.type);
            writeU4(header.offset);
            writeU4(header.virtualAddress);
            writeU4(header.physicalAddress);
            writeU4(header.fileSize);
            writeU4(header.memSize);
            writeU4(header.flags);
            writeU4(header.align);
        }
    }

    @Override
    public void visitSymbolTableSection(com.fenreren.elf.SymbolTableSection symbolTableSection)
    {
        writeSectionHeader((Section)symbolTableSection);
        final SymbolTableEntry[] entries = symbolTableSection.getEntries();
        if (writingHeaders)
        {
            final int nbEntries = entries.length;
            final int entrySize = getGenerateXLF() ? SizeofXLFSymbolTableEntry : Sizeof32bitsSymbolTableEntry;
            currentHeader.entsize = entrySize;
            final int size = nbEntries * entrySize;
            currentHeader.size = size;
            ((SymbolTableSection)symbolTableSection).size = size;
            reserveBytes(size);
            currentHeader.link = computeSectionIndex(symbolTableSection.getStringSection());

            // Search forward the first non-local symbol, it also drives the info field
            int firstGlobalSymbolIndex = -1;
            for (int i = -1; ++i < nbEntries; )
            {
                final SymbolTableEntry entry = entries[i];
                if (firstGlobalSymbolIndex == -1 && !ElfUtils.isLocal(entry))
                {
                    firstGlobalSymbolIndex = i;
                    break;
                }
            }
            // If no global symbols, the number of local symbols is the length of the array
            if (firstGlobalSymbolIndex == -1)
            {
                firstGlobalSymbolIndex = nbEntries;
            }
            currentHeader.info = firstGlobalSymbolIndex;
        }
        else
        {
            // Write symbol entries
            for (SymbolTableEntry entry: entries)
            {
                entry.generateUsing(this);
            }
        }
    }

    @Override
    public void visitDynamicSection(DynamicSection dynamicSection)
    {
        writeSectionHeader((Section)dynamicSection);
        if (writingHeaders)
        {
            currentHeader.entsize = Sizeof32bitsDynamicEntry;
            currentHeader.link = computeSectionIndex(dynamicSection.getStringSection());
            int size = dynamicSection.getSize();
            currentHeader.size = size;
            reserveBytes(size);
        }
        else
        {
            writeBytes(dynamicSection.getData());
        }
    }

    @Override
    public void visitVerneedSection(VerneedSection verneedSection)
    {
        writeSectionHeader((Section)verneedSection);
        if (writingHeaders)
        {
            currentHeader.info = verneedSection.getNbVersionDependencies();
            currentHeader.link = computeSectionIndex(verneedSection.getStringSection());

            int size = verneedSection.getSize();
            currentHeader.size = size;
            reserveBytes(size);
        }
        else
        {
            writeBytes(verneedSection.getData());
        }
    }

    @Override
    public void visitHashSection(HashSection hashSection)
    {
        writeSectionHeader((Section)hashSection);
        if (writingHeaders)
        {
            currentHeader.entsize = Sizeof32bitsHashEntry;
            currentHeader.link = computeSectionIndex(hashSection.getSymbolTableSection());
            int size = hashSection.getSize();
            currentHeader.size = size;
            reserveBytes(size);
        }
        else
        {
            writeBytes(hashSection.getData());
        }
    }

    @Override
    public void visitVersymSection(VersymSection versymSection)
    {
        writeSectionHeader((Section)versymSection);
        if (writingHeaders)
        {
            currentHeader.entsize = Sizeof32bitsVersymEntry;
            currentHeader.link = computeSectionIndex(versymSection.getSymbolTableSection());
            int size = versymSection.getSize();
            currentHeader.size = size;
            reserveBytes(size);
        }
        else
        {
            writeBytes(versymSection.getData());
        }
    }

    @Override
    public void visitSymbolTableEntry(SymbolTableEntry entry)
    {
        // Check for symbols actually used in the link
        if (!isQuiet(ERROR_NULL_ABS)
                    && ElfUtils.isGlobal(entry)
                    && ElfUtils.isAbsolute(entry)
                    && entry.getValue().u4() == 0
                    && entry.getName().length > 0)
        {
            errors.add(new ElfError().nullAbsoluteSymbol(entry.getNameStr().toCharArray()));
        }

        final int size = entry.getSize();
        final int value = entry.getValue().u4();
        final com.fenreren.elf.Section section = entry.getSection();

        writeU4(symbolNameIndex(entry));
        writeU4(value);
        writeU4(size);
        // Binding goes in the high nibble and type in the low one. For example, binding 1 and type
        // 2 give 0x12.
        writeU1((entry.getBinding() & LOW_NIBBLE_MASK) << 4 | (entry.getType() & LOW_NIBBLE_MASK));
        writeU1((byte)entry.getVisibility());
        final int sectionRefIndex;
        if (section == null)
        {
            // Without a section, the entry's raw section index is written unchanged.
            sectionRefIndex = entry.getSectionIndex();
        }
        else
        {
            sectionRefIndex = computeSectionIndex(section);
        }

        // XLF writes a 4-byte section index; plain ELF writes 2 bytes.
        if (getGenerateXLF())
        {
            writeU4(sectionRefIndex);
        }
        else
        {
            writeU2(sectionRefIndex);
        }
    }

    private int symbolNameIndex(SymbolTableEntry entry)
    {
        return getSymbolEntry(entry).stringSectionIndex;
    }

    private int stringIndexOf(Section section)
    {
        return getSectionEntry(section).stringSectionIndex;
    }

    @Override
    public void visitRelocationSection(RelocationSection relocationSection)
    {
        writeSectionHeader((Section)relocationSection);
        final RelocationEntry[] relocationEntries = relocationSection.getEntries();
        if (writingHeaders)
        {
            int nbEntries = relocationEntries.length;
            int entrySize = relocationSection.getType() == SHT_RELA ? Sizeof32bitsRelocationEntryAddend : Sizeof32bitsRelocationEntry;
            final int size = relocationSection.getSize();
            // The section's size must equal the entry count times the entry size.
            assert size == nbEntries * entrySize;

            currentHeader.entsize = entrySize;

            currentHeader.link = computeSectionIndex(relocationSection.getSymbolTableSection());

            final com.fenreren.elf.Section section = relocationSection.getSection();
            // info is the target section's index, or 0 when there is none.
            currentHeader.info = section == null ? 0 : computeSectionIndex(section);

            currentHeader.size = size;
            reserveBytes(size);
        }
        else
        {
            // Write all relocation entries
            for (RelocationEntry entry: relocationEntries)
            {
                entry.generateUsing(this);
            }
        }
    }

    @Override
    public void visitRelocationEntry(RelocationEntry relocationEntry) {
        writeU4(relocationEntry.getOffset());

        SymbolTableEntry sym = relocationEntry.getSymbol();
        // The index is the position within the symbol's own table; no symbol gives 0.
        final int symIndex = sym == null ? 0 : getSymbolEntry(sym).symbolTableSectionIndex;

        writeU4(packRelocationInfo(symIndex, relocationEntry.getType()));
    }

    private static int packRelocationInfo(int symIndex, int reloc) {
        // Symbol index in the upper 24 bits and type in the low 8. For example, symbol 5 with type
        // 2 gives 0x502. The type is ORed in unmasked, so it must fit in 8 bits.
        return (symIndex << 8) | reloc;
    }

    @Override
    public void visitRelocationEntryAddend(RelocationEntryAddend relocationEntryAddend)
    {
        visitRelocationEntry(relocationEntryAddend);
        writeU4(relocationEntryAddend.getAddend());
    }

    @Override
    public void visitGroupSection(GroupSection groupSection)
    {
        writeSectionHeader((Section)groupSection);
        if (writingHeaders)
        {
            currentHeader.link = computeSectionIndex(groupSection.getSymbolTableSection());
            // info is the signature symbol's position in its symbol table.
            currentHeader.info = getSymbolEntry(groupSection.getSignatureSymbol()).symbolTableSectionIndex;
            currentHeader.entsize = WORD_SIZE;
            int size = groupSection.getSize();
            currentHeader.size = size;
            reserveBytes(size);
        }
        else
        {
            // Contents are one flag word and then one word per member, so getSize must equal 4 *
            // (1 + member count).
            writeU4(GRP_COMDAT);
            for (com.fenreren.elf.Section section: groupSection.getSections())
            {
                writeU4(computeSectionIndex(section));
            }
        }
    }

    private static com.fenreren.elf.Section findSectionByName(ObjectFile objectFile, byte[] sectionName)
    {
        for (com.fenreren.elf.Section section: objectFile.getSections())
        {
            // This compares array references, not contents, so the name must be the same instance
            // the symbol table mapper hands out.
            if (section.getName() == sectionName)
            {
                return section;
            }
        }
        return null;
    }

    /**
     * Assigns every section its generationId and header entry, which all later lookups depend on.
     * The section names table must be present in the file.
     */
    private StringTableSection writeSectionNameTable()
    {
        final ElfFile elfFile = this.elfFile;
        assert elfFile != null;
        final Section[] sections = elfFile.sections;
        final int nbSections = sections.length;

        // Get string reference table
        final StringTableSection sectionNamesStringSection = (StringTableSection)findSectionByName(elfFile, SectionNames.getDotShStrTab(symbolTable));
        assert sectionNamesStringSection != null;

        // Decide whether section names are streamed
        final boolean streamed = isStringSectionStreamed(sectionNamesStringSection);

        // If we have to stream the string table, we write the string table on the fly by appending names
        final ByteArrayOutputStream sbuf;
        if (streamed)
        {
            sbuf = new ByteArrayOutputStream();
            initStringTable(sectionNamesStringSection, sbuf);
        }
        else
        {
            sbuf = null;
        }

        // Write the list of section names in an ELF string table section
        for (int secno = nbSections; --secno >= 0; )
        {
            final Section section = sections[secno];

            // Assign generation id for each section
            section.generationId = secno;

            final SectionHeaderInfo header = createSectionEntry(section);

            int nameIndex;
            if (streamed)
            {
                assert sbuf != null;
                nameIndex = appendString(sbuf, section.getName());
            }
            else
            {
                nameIndex = indexOfName(sectionNamesStringSection, section.getName());
                if (nameIndex == -1)
                {
                    errors.add(new ElfError().missingSymbolName(new String(section.getName()).toCharArray()));
                    nameIndex = 0;
                }
            }

            // Generate name index as string for each section
            header.stringSectionIndex = nameIndex;
        }

        // Finish string table stream
        if (streamed)
        {
            assert sbuf != null;
            finishStringTable(sectionNamesStringSection, sbuf);
        }

        return sectionNamesStringSection;
    }

    private void initStringTable(StringTableSection stringTableSection, ByteArrayOutputStream sbuf)
    {
        stringTableSection.data = null;
        // Remove section size
        stringTableSection.size = -1;

        // Write nul byte for empty name
        sbuf.write(0);
    }

    private void finishStringTable(StringTableSection stringTableSection, ByteArrayOutputStream sbuf)
    {
        // Update data for string section
        final byte[] data = sbuf.toByteArray();
        stringTableSection.data = data;
        stringTableSection.size = data.length;
    }

    private SymbolTableIndices newSymbolEntry(SymbolEntry symbol)
    {
        // Get entry to create
        final ArrayList symbolHeaders = this.symbolHeaders;
        assert symbolHeaders != null;
        // The id is the global position across all symbol tables, not the position within one
        // table.
        symbol.generationId = symbolHeaders.size();
        SymbolTableIndices header = new SymbolTableIndices();
        symbolHeaders.add(header);
        return header;
    }

    private SymbolTableIndices getSymbolEntry(SymbolTableEntry symbol)
    {
        final ArrayList symbolHeaders = this.symbolHeaders;
        assert symbolHeaders != null;
        final SymbolTableIndices header = (SymbolTableIndices)symbolHeaders.get(((SymbolEntry)symbol).generationId);
        assert header != null;
        return header;
    }

    private SectionHeaderInfo getSectionEntry(Section section)
    {
        final SectionHeaderInfo header = sectionHeaders[section.generationId];
        assert header != null;
        return header;
    }

    private SegmentHeaderInfo getSegmentEntry(Segment segment)
    {
        final SegmentHeaderInfo header = segmentHeaders[segment.generationId];
        assert header != null;
        return header;
    }

    private SectionHeaderInfo createSectionEntry(Section section)
    {
        final int sectionId = section.generationId;
        assert sectionHeaders[sectionId] == null;
        final SectionHeaderInfo header = new SectionHeaderInfo();
        sectionHeaders[sectionId] = header;
        return header;
    }

    private SegmentHeaderInfo createSegmentEntry(Segment segment)
    {
        final int segmentId = segment.generationId;
        assert segmentHeaders[segmentId] == null;
        final SegmentHeaderInfo header = new SegmentHeaderInfo();
        segmentHeaders[segmentId] = header;
        return header;
    }

    /**
     * Returns the first match that is followed by a NUL byte, so a name may share the tail of a
     * longer string. For example, "text" is found at offset 1 of ".text". A match that reaches the
     * end of the data without a NUL is rejected.
     */
    private int indexOfName(StringSection stringSection, byte[] name)
    {
        int fromOffset = 0;
        final byte[] data = stringSection.getData();
        final int length = data.length;
        for (;;)
        {
            // Search if a given name is in the string section
            final int offset = Utf8Decoder.indexOf(data, name, fromOffset, length);
            if (offset == -1)
            {
                return -1;
            }
            final int end = offset + name.length;
            // Test is the name is terminated by a byte to be 0
            if (end >= length || data[end] != 0x0)
            {
                // Not zero terminated, then retry
                fromOffset = offset + 1;
                continue;
            }
            // Return zero terminated
            return offset;
        }
    }

    private int appendString(ByteArrayOutputStream sbuf, byte[] name)
    {
        // Add name to string section
        final int offset = sbuf.size();
        try {
            sbuf.write(name);
        } catch (IOException e) {
            // Should never happen
            throw new AssertionError(e);
        }
        // Terminate with zero
        sbuf.write(0);
        return offset;
    }

    /** Write this byte array to this buffer. */
    private void writeBytes(byte[] bytes) {
        try {
            out.write(bytes);
            bytesWritten += bytes.length;
        } catch (IOException ioe) {
            throw new IOExceptionWrapper(ioe);
        }
    }

    /** Write this U1 to this stream. */
    private void writeU1(int u1) {
        // Check for overflow when converting the integer into a U1 (unsigned byte)
        if ((u1 & 0xff) != u1) {
            // The error is recorded, but the low 8 bits are still written.
            errors.add(new ElfError().overflow("U1", u1));
        }
        try {
            out.write(u1);
            bytesWritten++;
        } catch (IOException ioe) {
            throw new IOExceptionWrapper(ioe);
        }
    }

    private void writeU2(int u2) {
        // Check for overflow when converting the integer into a U2 (unsigned short)
        if ((u2 & 0xffff) != u2) {
            // Example: 0x10000 is reported, and its low 16 bits, 0, are written.
            errors.add(new ElfError().overflow("U2", u2));
        }
        if (littleEndian) {
            writeU1( u2      & 0xFF);
            writeU1((u2>>>8) & 0xFF);
        } else {
            writeU1((u2>>>8) & 0xFF);
            writeU1( u2      & 0xFF);
        }
    }

    private void writeU4(int u4) {
        // There is no overflow check here. For example, 0x12345678 is written little-endian as 78
        // 56 34 12.
        if (littleEndian) {
            writeU1( u4      & 0xFF);
            writeU1((u4>>>8) & 0xFF);
            writeU1((u4>>>16)& 0xFF);
            writeU1((u4>>>24)& 0xFF);
        } else {
            writeU1((u4>>>24)& 0xFF);
            writeU1((u4>>>16)& 0xFF);
            writeU1((u4>>>8) & 0xFF);
            writeU1( u4      & 0xFF);
        }
    }

    // Write nul padding to add bytes from the current offset to the specified end offset.
    private void padTo(int endOffset) {
        int len = endOffset - bytesWritten;
        // endOffset must not be behind what has already been written.
        assert len >= 0;
        for (int i = 0; i < len; i++) {
            writeU1(0);
        }
    }

    private int reserveBytes(int skip) {
        int oldOffset = offset;
        offset += skip;
        // Returns the start of the reserved region.
        return oldOffset;
    }

    private int setOffset(int newOffset) {
        int oldOffset = offset;
        offset = newOffset;
        return oldOffset;
    }
}
