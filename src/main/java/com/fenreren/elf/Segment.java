package com.fenreren.elf;

/**
 * This interface represents a segment. It is based on the specification of an
 * ELF. For more information on segment, please refer to the specification.
 */
public interface Segment extends ElfVisitable
{
    /**
     * Segment type: The array element is unused; other members' values are
     * undefined.
     */
    int TYPE_NULL = 0;
    /**
     * Segment type: The array element specifies a loadable segment, described
     * by p_filesz and p_memsz.
     */
    int TYPE_LOAD = 1;
    /**
     * Segment type: The array element specifies dynamic linking information.
     */
    int TYPE_DYNAMIC = 2;
    /**
     * Segment type: The array element specifies the location and size of a
     * null-terminated path name to invoke as an interpreter.
     */
    int TYPE_INTERP = 3;
    /**
     * Segment type: The array element specifies the location and size of
     * auxiliary information.
     */
    int TYPE_NOTE = 4;
    /**
     * Segment type: This segment type is reserved but has unspecified semantics
     */
    int TYPE_SHLIB = 5;
    /**
     * Segment type: The array element, if present, specifies the location and
     * size of the program header table itself.
     */
    int TYPE_PHDR = 6;
    /**
     * Segment type: Thread Local Storage (TLS) segment.
     */
    int TYPE_TLS = 7;
    /**
     * Segment type: Values in this inclusive range are reserved for
     * processor-specific semantics.
     */
    int TYPE_LOPROC = 0x70000000;
    /**
     * Segment type: Values in this inclusive range are reserved for
     * processor-specific semantics.
     */
    int TYPE_HIPROC = 0x7fffffff;

    /**
     * Flag: Execute permission
     */
    int FLAG_X = 0x1;
    /**
     * Flag: Write permission
     */
    int FLAG_W = 0x2;
    /**
     * Flag: Read permission
     */
    int FLAG_R = 0x4;
    /**
     * Flag: These flag bit are reserved for processor-specific semantics
     */
    int FLAG_MASKPROC = 0xf0000000;

    /**
     * Get sections contained in segment.
     * 
     * @return an array of sections contained in segment
     */
    Section[] getSections();

    /**
     * Returns this segment offset from the ELF beginning.
     * 
     * @return the offset from the ELF file start
     */
    int getOffset();

    /**
     * Return the type of the segment. This method returns the following:
     * {@link #TYPE_NULL}, {@link #TYPE_LOAD}, {@link #TYPE_DYNAMIC},
     * {@link #TYPE_INTERP}, {@link #TYPE_NOTE}, {@link #TYPE_SHLIB},
     * {@link #TYPE_PHDR}, {@link #TYPE_TLS}, {@link #TYPE_HIPROC} or
     * {@link #TYPE_LOPROC}.
     * 
     * @return the type of the segment.
     */
    int getType();

    /**
     * Get virtual address of the beginning of the segment in the virtual
     * memory.
     * 
     * @return the virtual address of the segment
     */
    ElfNumber getVirtualAddress();

    /**
     * Get physical address of the segment in the virtual memory. It is called
     * physical address, but it actually is a virtual address, but this virtual
     * address uses the same addressing range as the physical one. This physical
     * address is used only if the system is not dedicated to one application of
     * if the system uses an additionnal addressing scheme.
     * 
     * @return the physical address of the segment
     */
    ElfNumber getPhysicalAddress();

    /**
     * Get size in file of the segment.
     * 
     * @return the file size of the segment
     */
    int getFileSize();

    /**
     * Get total size in memory of the segment.
     * 
     * @return the memory size of the segment
     */
    int getMemorySize();

    /**
     * Get the flags of the segment. This method returns a combination of the
     * following: {@link #FLAG_X}, {@link #FLAG_W}, {@link #FLAG_R},
     * {@link #FLAG_MASKPROC}.
     * 
     * @return the mask of the segment
     */
    int getFlags();

    /**
     * Get the value to which the segments are aligned in memory and in the
     * file.
     * 
     * @return the alignment of the segment
     */
    int getAlignment();
}
