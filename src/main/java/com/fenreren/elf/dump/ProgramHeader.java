/*
 * Mutable holder for one program header's fields as 32-bit ints. The two-argument constructor sets
 * only the two addresses, leaving the rest zero.
 */
package com.fenreren.elf.dump;

public class ProgramHeader {
	public int type;
	public int offset;
	public int virtualAddress;
	public int physicalAddress;
	public int fileSize;
	public int memSize;
	public int flags;
	public int align;
	public ProgramHeader(){
	}
	
	public ProgramHeader(int paddress, int vaddress){
		physicalAddress = paddress;
		virtualAddress = vaddress;
	}

}
