package com.fenreren.elf;

/**
 * A section to store strings.
 * 
 * 
 */
public interface StringSection extends Section {
	public byte[] getData();
}
