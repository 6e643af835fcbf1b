/*
 * Holds the byte-array names of the less common ELF sections, each resolved once through the
 * `SymbolMapper` when constructed. `SectionNames` builds one of these from its own mapper and
 * reads the package-private final fields directly from its getters, so no accessors exist here.
 */
package com.fenreren.elf.dump;

import com.shared.symbols.SymbolMapper;

class ExtraSectionNames {

	/**
	 * Each field stores the object `getSymbol` returned for the literal name, cast to `byte[]`,
	 * not the literal array built in the constructor.
	 */
	final byte[] rodata1Name;
	
	final byte[] tdata1Name;
	
	final byte[] tdataName;
	
	final byte[] tbssName;
	
	final byte[] lrodata1Name;
	
	final byte[] lrodataName;
	
	final byte[] ldata1Name;
	
	final byte[] ldataName;
	
	final byte[] lbssName;
	
	final byte[] data1Name;
	
	final byte[] hashName;
	
	final byte[] commentName;
	
	final byte[] ehFrameName;
	
	final byte[] ehFrameHdrName;
	
	/**
	 * Name of the section that holds extended section indices when a symbol's index is SHN_XINDEX.
	 */
	final byte[] symtabShndxName;
	

	final byte[] noteName;
	
	final byte[] pltName;
	
	final byte[] interpName;
	
	/**
	 * Every lookup builds a fresh literal and casts the mapper's result to `byte[]`, so a mapper
	 * returning any other type makes construction throw `ClassCastException`.
	 */
	ExtraSectionNames(SymbolMapper symbolTable) {
		this.tdata1Name = (byte[])symbolTable.getSymbol(new byte[] { '.', 't', 'd', 'a', 't', 'a', '1' });
		this.tdataName = (byte[])symbolTable.getSymbol(new byte[] { '.', 't', 'd', 'a', 't', 'a' });
		this.tbssName = (byte[])symbolTable.getSymbol(new byte[] { '.', 't', 'b', 's', 's' });
		this.rodata1Name = (byte[])symbolTable.getSymbol(new byte[] { '.', 'r', 'o', 'd', 'a', 't', 'a', '1' });
		this.lrodata1Name = (byte[])symbolTable.getSymbol(new byte[] { '.', 'l', 'r', 'o', 'd', 'a', 't', 'a', '1' });
		this.lrodataName = (byte[])symbolTable.getSymbol(new byte[] { '.', 'l', 'r', 'o', 'd', 'a', 't', 'a' });
		this.ldata1Name = (byte[])symbolTable.getSymbol(new byte[] { '.', 'l', 'd', 'a', 't', 'a', '1' });
		this.ldataName = (byte[])symbolTable.getSymbol(new byte[] { '.', 'l', 'd', 'a', 't', 'a' });
		this.lbssName = (byte[])symbolTable.getSymbol(new byte[] { '.', 'l', 'b', 's', 's' });
		this.data1Name = (byte[])symbolTable.getSymbol(new byte[] { '.', 'd', 'a', 't', 'a', '1' });
		this.hashName = (byte[])symbolTable.getSymbol(new byte[] { '.', 'h', 'a', 's', 'h' });
		this.commentName = (byte[])symbolTable.getSymbol(new byte[] { '.', 'c', 'o', 'm', 'm', 'e', 'n', 't' });
		this.ehFrameName =(byte[])symbolTable.getSymbol(new byte[] { '.', 'e', 'h', '_', 'f', 'r', 'a', 'm', 'e' });
		this.ehFrameHdrName = (byte[])symbolTable.getSymbol(new byte[] { '.', 'e', 'h', '_', 'f', 'r', 'a', 'm', 'e', '_', 'h', 'd', 'r' });
		this.symtabShndxName = (byte[])symbolTable.getSymbol(new byte[] { '.', 's', 'y', 'm', 't', 'a', 'b', '_', 's', 'h', 'n', 'd', 'x' });
		this.noteName = (byte[])symbolTable.getSymbol(new byte[] { '.', 'n', 'o', 't', 'e' });
		
		// `.plt` and `.interp` are resolved last, after the note section name, through the same
		// mapper.
		this.pltName = (byte[])symbolTable.getSymbol(new byte[] { '.', 'p', 'l', 't' });
		this.interpName = (byte[])symbolTable.getSymbol(new byte[] { '.', 'i', 'n', 't', 'e', 'r', 'p' });
	}

}
