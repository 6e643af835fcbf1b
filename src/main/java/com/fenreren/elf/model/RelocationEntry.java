/*
 * Represents one relocation: the address to patch, the symbol it uses and a packed info word. The
 * static helpers split a 32-bit info word into its symbol index and relocation type. The copy
 * constructor copies the three fields and shares the same symbol object. Equality and hashing use
 * the raw info word, so symbol index and type are covered together.
 */
package com.fenreren.elf.model;

import com.fenreren.elf.ElfVisitor;

public class RelocationEntry extends ElfObject implements com.fenreren.elf.RelocationEntry {
	/** Relocation address. */
	public int offset;
	/** Symbol used by the relocation. */
	public SymbolEntry symbolEntry;
	/** Processor specific encoded value. See
	 * {@link #ELF32_R_TYPE(int)} and {@link #ELF32_R_SYM(int)}. */
	public int info;
	
	public RelocationEntry(int offset, SymbolEntry symbolEntry, int info) {
		this.offset = offset;
		this.symbolEntry = symbolEntry;
		// info keeps the symbol index above the low 8 bits and the type in them; for info 0x305,
		// ELF32_R_SYM gives 3 and ELF32_R_TYPE gives 5.
		this.info = info;
	}
	
	public RelocationEntry(RelocationEntry copy) {
		this.offset = copy.offset;
		this.symbolEntry = copy.symbolEntry;
		this.info = copy.info;
	}
	
	@Override
	public void generateUsing(ElfVisitor visitor) { visitor.visitRelocationEntry(this); }
	
	/** 32bits extraction of the symbol index. */
	public static int ELF32_R_SYM(int info) { return info >>> 8; }
	/** 32bits extraction of the relocation type. */
	public static int ELF32_R_TYPE(int info) { return info & 0xff; }
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + info; // including ELF32_R_SYM and ELF32_R_TYPE
		result = prime * result + offset;
		result = prime * result
				+ ((symbolEntry == null) ? 0 : symbolEntry.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof RelocationEntry))
			return false;
		RelocationEntry other = (RelocationEntry) obj;
		if (this.info != other.info)
			return false;
		if (this.offset != other.offset)
			return false;
		if (!equalsOrNull(symbolEntry,other.symbolEntry))
			return false;
		return true;
	}

	@Override
	public SymbolEntry getSymbol() {
		return symbolEntry;
	}

	@Override
	public int getType() {
		return info;
	}

	@Override
	public int getOffset() {
		return offset;
	}
}
