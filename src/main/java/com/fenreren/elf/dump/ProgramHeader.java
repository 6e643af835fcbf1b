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
	
	public ProgramHeader(int ph, int vaddress){
		physicalAddress = ph;
		virtualAddress = vaddress;
	}

}
