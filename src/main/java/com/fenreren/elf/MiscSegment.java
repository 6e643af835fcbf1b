package com.fenreren.elf;

/**
 * A segment that is not containing sections.
 * 
 * 
 */
public interface MiscSegment extends Segment {
	/**
	 * Raw segment bytes; their byte order is given by isLsbAndNotMsb().
	 */
	public byte[] getData();

	/**
	 * Indicate if this segment is a little endian.
	 * 
	 * @return true for little endian, otherwise false.
	 */
	public boolean isLsbAndNotMsb();
}
