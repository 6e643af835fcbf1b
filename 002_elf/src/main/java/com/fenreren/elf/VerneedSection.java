package com.fenreren.elf;

/**
 * Version Needed
 */
public interface VerneedSection extends Section{
	public int getNbVersionDependencies();
	public StringSection getStringSection();
	public byte[] getData();

}
