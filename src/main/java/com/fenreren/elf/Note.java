package com.fenreren.elf;

public interface Note {
	public String getName();

	public int getType();

	/**
	 * Raw bytes; multi-byte values inside follow isLsbAndNotMsb() for byte order.
	 */
	public byte[] getDescription();

	/**
	 * Return true if the description should be read as little endian.
	 * 
	 * @return True if and only if the description should be read as little
	 *         endian.
	 */
	public boolean isLsbAndNotMsb();
}
