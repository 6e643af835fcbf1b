package com.fenreren.elf;

import ej.annotation.Nullable;

/**
 * This interface represents a section. It is based on the specification of an
 * ELF. For more information on section, please refer to the specification.
 */
public interface Section extends ElfVisitable
{
    /**
     * Type of section: The array element is inactive.
     */
    int TYPE_NULL = 0;
    /**
     * Type of section: The section holds the preset code and data
     */
    int TYPE_PROGBITS = 1;
    /**
     * Type of section: The section holds a symbol table
     */
    int TYPE_SYMTAB = 2;
    /**
     * Type of section: The section holds a string table
     */
    int TYPE_STRTAB = 3;
    /**
     * Type of section: The section holds relocation entries with explicit
     * addends
     */
    int TYPE_RELA = 4;
    /**
     * Type of section: The section holds a symbol hash table
     */
    int TYPE_HASH = 5;
    /**
     * Type of section: The section holds information for dynamic linking
     */
    int TYPE_DYNAMIC = 6;
    /**
     * Type of section: The section holds information that marks the file in
     * some way
     */
    int TYPE_NOTE = 7;
    /**
     * Type of section: Although this section does not contain any bytes, its
     * sh_offset contains the conceptual file offset
     */
    int TYPE_NOBITS = 8;
    /**
     * Type of section: The section holds relocation entries without explicit
     * addends
     */
    int TYPE_REL = 9;
    /**
     * Type of section: This is a reserved section type, but has unspecified
     * semantics
     */
    int TYPE_SHLIB = 10;
    /**
     * Type of section: The section holds a symbol table, which contains a
     * minimal set of symbols
     */
    int TYPE_DYNSYM = 11;
    /**
     * Type of section: Contains an array of constructors
     */
    int TYPE_INIT_ARRAY = 14;
    /**
     * Type of section: Contains an array of destructors
     */
    int TYPE_FINI_ARRAY = 15;
    /**
     * Type of section: Contains an array of pre-constructors
     */
    int TYPE_PREINIT_ARRAY = 16;
    /**
     * Type of section: Defines a section group
     */
    int TYPE_GROUP = 17;
    /**
     * Type of section: The section is associated with a related section of type
     * {@link #TYPE_SYMTAB}, and, one or more related sections of type
     * {@link #TYPE_GROUP}
     */
    int TYPE_SYMTAB_SHNDX = 18;

    // Below are types which are not specified in the specifications

    /**
     * Type of section: GNU-style hash table.
     */
    int TYPE_GNU_HASH = 0x6ffffff6;
    /**
     * Type of section: -- SUN information 0x6ffffffd - 0x6fffffff
     */
    int TYPE_VERDEF = 0x6ffffffd;
    /**
     * Type of section: -- SUN information 0x6ffffffd - 0x6fffffff
     */
    int TYPE_VERNEED = 0x6ffffffe;
    /**
     * Type of section: -- SUN information 0x6ffffffd - 0x6fffffff
     */
    int TYPE_VERSYM = 0x6fffffff;

    /**
     * Type of section: Upper bound of the range reserved for operating
     * system-specific semantics.
     */
    int TYPE_HIOS = 0x6fffffff;

    // Below are processor specific section types

    /**
     * Type of section: used to handle SPARC64, ELF64 bits relocations
     */
    int TYPE_SPARC_GOTDATA = 0x70000000;
    /**
     * Type of section: used to handle unwind function
     */
    int TYPE_AMD64_UNWIND = 0x70000001;

    /**
     * Type of section: Values in this inclusive range are reserved for
     * processor-specific semantics
     */
    int TYPE_LOPROC = 0x70000000;
    /**
     * Type of section: Values in this inclusive range are reserved for
     * processor-specific semantics
     */
    int TYPE_HIPROC = 0x7fffffff;
    /**
     * Type of section: Values in this inclusive range are reserved for
     * application programs
     */
    int TYPE_LOUSER = 0x80000000;
    /**
     * Type of section: Values in this inclusive range are reserved for
     * application programs
     */
    int TYPE_HIUSER = 0xffffffff;

    /**
     * Section flag: This section contains data that should be writable during
     * process execution
     */
    int FLAG_WRITE = 0x1;
    /**
     * Section flag: This section uses additional memory for execution
     */
    int FLAG_ALLOC = 0x2;
    /**
     * Section flag: This section contains executable machine instructions
     */
    int FLAG_EXECINSTR = 0x4;
    /**
     * Section flag: This data in this section may be merged to eliminate
     * duplication
     */
    int FLAG_MERGE = 0x10;
    /**
     * Section flag: There are null-terminated character strings, the size is
     * determined by the entity size of the section
     */
    int FLAG_STRINGS = 0x20;
    /**
     * Section flag: The sh_info section header table index member holds extra
     * information
     */
    int FLAG_INFO_LINK = 0x40;
    /**
     * Section flag: Special ordering requirements exist for ELF linkers
     */
    int FLAG_LINK_ORDER = 0x80;
    /**
     * Section flag: In addition to the order requirements, this section
     * requires OS-specific processing
     */
    int FLAG_OS_NONCONFORMING = 0x100;
    /**
     * Section flag: This section is a member of a section group
     */
    int FLAG_GROUP = 0x200;
    /**
     * Section flag: This section holds Thread-Local storage
     */
    int FLAG_TLS = 0x400;
    /**
     * Section flags: All bits included in this mask are reserved for operating
     * system-specific semantics
     */
    int FLAG_MASKOS = 0x0ff00000;

    // Below are processor specific flags of section

    /**
     * Section flag: Ordered
     */
    int FLAG_ORDERED = 0x40000000;
    /**
     * Section flag: Excluded
     */
    int FLAG_EXCLUDE = 0x80000000;

    /**
     * Section flags: All bits included in this mask are reserved for
     * processor-specific semantics.
     */
    int FLAG_MASKPROC = 0xf0000000;

    /**
     * Return the name of the Section, in bytes.
     * 
     * @return the name of the Section
     */
    byte[] getName();

    /**
     * Return the type of the section. This method returns the following:
     * {@link #TYPE_NULL}, {@link #TYPE_PROGBITS}, {@link #TYPE_SYMTAB},
     * {@link #TYPE_STRTAB}, {@link #TYPE_RELA}, {@link #TYPE_HASH},
     * {@link #TYPE_DYNAMIC}, {@link #TYPE_NOTE}, {@link #TYPE_NOBITS},
     * {@link #TYPE_REL}, {@link #TYPE_SHLIB}, {@link #TYPE_DYNSYM},
     * {@link #TYPE_HIPROC}, {@link #TYPE_LOPROC}, {@link #TYPE_LOUSER} or
     * {@link #TYPE_HIUSER}.
     * 
     * @return the type of the section.
     */
    int getType();

    /**
     * Return the flags of the section. This method returns a combination of the
     * following: {@link #FLAG_WRITE}, {@link #FLAG_ALLOC},
     * {@link #FLAG_EXECINSTR}, {@link #FLAG_MASKPROC} or {@link #FLAG_MASKOS}.
     * 
     * @return the flags of the section.
     */
    int getFlags();

    /**
     * Return a the virtual address where the first byte of the section resides
     * in memory, or the starting address.
     * 
     * @return Return a the address of the Section
     */
    ElfNumber getAddress();

    /**
     * Return the size of the section.
     * 
     * @return the size of the section
     */
    int getSize();

    /**
     * Return the alignment of the Section.
     * 
     * @return the alignment of the Section.
     */
    int getAlignment();

    /**
     * Return the loadable segment that generate for the section.
     * 
     * @return the load segment.
     */
    @Nullable
    Segment getLoadSegment();

    /**
     * Return the relative address of the section from the beginning of the load
     * segment.
     * 
     * @return the offset
     */
    int getOffsetFromLoadSegment();

    /**
     * Return the group section to which this section is linked.
     * 
     * @return the group section
     */
    @Nullable
    GroupSection getGroupSection();

    /**
     * Return the another section to which the section has a dependency.
     * 
     * @return the linked section
     */
    @Nullable
    Section getLinkedSection();
}
