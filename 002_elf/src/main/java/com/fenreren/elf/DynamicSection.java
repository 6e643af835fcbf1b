package com.fenreren.elf;

public interface DynamicSection extends Section {

	public byte[] getData();

	public StringSection getStringSection();

}
