/*
 * Holds the ten fields of an ELF section header as plain public ints.
 */
package com.fenreren.elf.dump;

public class SectionHeader {
	public int name;
	public int type;
	public int flags;
	public int addr;
	public int offset;
	public int size;
	public int link;
	public int info;
	public int addralign;
	public int entsize;
}
