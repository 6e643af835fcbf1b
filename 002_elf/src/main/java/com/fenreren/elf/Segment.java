package com.fenreren.elf;

/**
 * ELF segment interface.
 * 
 * @see ObjectFile
 * 
 * 
 */
public interface Segment extends Node {

	public static final int TYPE_NULL = 0;
	public static final int TYPE_LOAD = 1;
	public static final int TYPE_DYNAMIC = 2;
	public static final int TYPE_INTERP = 3;
	public static final int TYPE_NOTE = 4;
	public static final int TYPE_SHLIB = 5;
	public static final int TYPE_PHDR = 6;
	public static final int TYPE_TLS = 7;
	public static final int TYPE_LOPROC = 0x70000000;
	public static final int TYPE_HIPROC = 0x7FFFFFFF;

	/**
	 * eXecute flag.
	 */
	public static final int FLAG_X = (1);

	/**
	 * Write flag.
	 */
	public static final int FLAG_W = (1 << 1);

	/**
	 * Read flag.
	 */
	public static final int FLAG_R = (1 << 2);

	/**
	 * Processor specific flag mask.
	 */
	public static final int FLAG_MASKPROC = 0xF0000000;

	/**
	 * Returns the segment type.
	 * 
	 * @return the segment type
	 */
	public int getType();

	/**
	 * Returns the virtual address of this segment.
	 * 
	 * @return the virtual address of this segment
	 */
	public Address getVirtualAddress();

	/**
	 * Returns the physical address of this segment.
	 * 
	 * @return the physical address of this segment
	 */
	public Address getPhysicalAddress();

	/**
	 * Returns the size of this segment when read in file.
	 * 
	 * @return the segment size in file
	 */
	public int getFileSize();

	/**
	 * Returns the size of this segment when loaded in memory.
	 * 
	 * @return the segment size in memory
	 */
	public int getMemorySize();

	/**
	 * Returns the segment flags.
	 * 
	 * @return the flags
	 */
	public int getFlags();

	/**
	 * Returns the segment aligment.
	 * 
	 * @return the segment alignment
	 */
	public int getAlignment();

	/**
	 * Returns this segment offset from the ELF beginning.
	 * 
	 * @return the offset from the ELF file start
	 */
	public int getOffset();

}
