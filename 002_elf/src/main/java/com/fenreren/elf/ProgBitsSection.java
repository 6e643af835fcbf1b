package com.fenreren.elf;

/**
 * A Program bits section.
 * 
 * 
 */
public interface ProgBitsSection extends Section {

	/**
	 * Returns the raw program section data.
	 * 
	 * @return the data
	 */
	public byte[] getData();

	public int getEntrySize();

}
