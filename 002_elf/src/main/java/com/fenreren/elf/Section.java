package com.fenreren.elf;

import ej.annotation.Nullable;

/**
 * ELF section interface.
 * 
 * @see SegmentWithSections
 * 
 * 
 */
public interface Section extends Node {
	public static final int TYPE_NULL = 0;
	/**
	 * A general section type whose exact purpose is left to the concrete
	 * section.
	 */
	public static final int TYPE_PROGBITS = 1;
	/**
	 * A symbol table section.
	 */
	public static final int TYPE_SYMTAB = 2;
	public static final int TYPE_STRTAB = 3;
	public static final int TYPE_RELA = 4;
	public static final int TYPE_HASH = 5;
	public static final int TYPE_DYNAMIC = 6;
	public static final int TYPE_NOTE = 7;
	public static final int TYPE_NOBITS = 8;
	public static final int TYPE_REL = 9;
	/**
	 * A reserved section type to allow extension of ELF without breaking
	 * compatibility with old ELF tools.
	 */
	public static final int TYPE_SHLIB = 10;
	public static final int TYPE_DYNSYM = 11;
	/**
	 * An array of pointers to initialization functions.
	 * <p>
	 * The call consumes no arguments.
	 * </p>
	 */
	public static final int TYPE_INIT_ARRAY = 14;
	/**
	 * An array of pointers to termination functions.
	 * <p>
	 * The call consumes no arguments.
	 * </p>
	 */
	public static final int TYPE_FINI_ARRAY = 15;
	/**
	 * An array of pointers to functions that are invoked before all other
	 * initialization functions.
	 * <p>
	 * The call consumes no arguments.
	 * </p>
	 */
	public static final int TYPE_PREINIT_ARRAY = 16;
	public static final int TYPE_GROUP = 17;
	public static final int TYPE_SYMTAB_SHNDX = 18;
	public static final int TYPE_GNU_HASH = 0x6ffffff6;
	public static final int TYPE_VERDEF = 0x6ffffffd;
	public static final int TYPE_VERNEED = 0x6ffffffe;
	public static final int TYPE_VERSYM = 0x6fffffff;
	/**
	 * Type upper bound reserved for operation system specific semantics.
	 */
	public static final int TYPE_HIOS = 0x6fffffff;
	/**
	 * Contains the Global Offset Table data for SPARC architecture.
	 */
	public static final int TYPE_SPARC_GOTDATA = 0x70000000;
	public static final int TYPE_AMD64_UNWIND = 0x70000001;
	/**
	 * Type lower bound reserved for processor specific semantics.
	 */
	public static final int TYPE_LOPROC = 0x70000000;
	/**
	 * Type upper bound reserved for processor specific semantics.
	 */
	public static final int TYPE_HIPROC = 0x7FFFFFFF;
	public static final int TYPE_LOUSER = 0x80000000;
	/**
	 * Type upper bound reserved for application programs.
	 */
	public static final int TYPE_HIUSER = 0xFFFFFFFF;

	public static final int FLAG_WRITE = 1;
	/**
	 * Indicate if this section is allocated when program is loaded in memory.
	 */
	public static final int FLAG_ALLOC = (1 << 1);
	/**
	 * Indicate if this section is marked as executable.
	 */
	public static final int FLAG_EXECINSTR = (1 << 2);
	/**
	 * Indicates that data contained in this section should be merged together.
	 */
	public static final int FLAG_MERGE = (1 << 4);
	public static final int FLAG_STRINGS = (1 << 5);
	public static final int FLAG_INFO_LINK = (1 << 6);
	/**
	 * Indicates an ordering requirement relative to the linked section
	 * {@link Section#getLinkedSection()}.
	 */
	public static final int FLAG_LINK_ORDER = (1 << 7);
	public static final int FLAG_OS_NONCONFORMING = (1 << 8);
	public static final int FLAG_GROUP = (1 << 9);
	public static final int FLAG_TLS = (1 << 10);
	public static final int FLAG_MASKOS = 0x0ff00000;
	public static final int FLAG_ORDERED = 1 << 30;
	public static final int FLAG_EXCLUDE = 1 << 31;
	/**
	 * Reserved section flags for processor specific semantics.
	 */
	public static final int FLAG_MASKPROC = 0xf0000000;

	/**
	 * Returns the section name.
	 * 
	 * @return the section name
	 */
	public byte[] getName();

	/**
	 * Returns the section type.
	 * 
	 * @return the section type
	 */
	public int getType();

	/**
	 * Returns flags that are section specific.
	 * 
	 * @return the flags
	 */
	public int getFlags();

	/**
	 * Returns the section address.
	 * 
	 * @return the address of this section.
	 */
	public Address getAddress();

	/**
	 * Returns the size of this section.
	 * 
	 * @return the section size
	 */
	public int getSize();

	/**
	 * Returns the section address alignment.
	 * 
	 * @return the alignment
	 */
	public int getAlignment();

	/**
	 * Returns load segment that references this section.
	 * 
	 * @return the load segment or null if no load segment is referencing this
	 *         section
	 */
	@Nullable
	public Segment getLoadSegment();

	/**
	 * Returns this section address offset regarding the load segment. This
	 * value is only valid if this section has a load segment defined. Instead,
	 * 0 is returned.
	 * 
	 * @return the offset
	 */
	public int getOffsetFromLoadSegment();

	/**
	 * Returns group section that references this section.
	 * 
	 * @return the group section or null if no group section is referencing this
	 *         section
	 */
	@Nullable
	public GroupSection getGroupSection();

	/**
	 * Returns the linked section.
	 * 
	 * @return the linked section or null no linked section was defined.
	 */
	@Nullable
	public Section getLinkedSection();

}
