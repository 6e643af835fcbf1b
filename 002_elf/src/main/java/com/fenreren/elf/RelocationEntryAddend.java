package com.fenreren.elf;

/**
 * A relocation entry with explicit addend
 * 
 * 
 */
public interface RelocationEntryAddend extends RelocationEntry {

	/**
	 * This field indicates the constant addend used to compute the value to be
	 * stored into the relocatable field.
	 * 
	 * @return addend.
	 */
	public int getAddend();
}
