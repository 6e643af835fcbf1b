/*
 * Models one relocation record: a target offset, an optional symbol table entry and a packed info
 * word. Two static helpers split an ELF32 info word into the symbol index (the upper 24 bits) and
 * the relocation type (the low 8 bits). The copy constructor copies all three fields and shares
 * the same symbol entry object instead of cloning it.
 */
package com.fenreren.elf.nodes;

import com.fenreren.elf.ElfVisitor;
import com.fenreren.elf.RelocationEntry;

import ej.annotation.Nullable;

/**
 * Element of {@link RelocationSectionImpl#getEntries()}.
 *
 * The {@link #ELF32_R_SYM(int)} points to the SymbolTable entry in the
 * link() section.
 */
public class RelocationEntryImpl extends ElfLinkerNode implements RelocationEntry {

	// mutable
	public int offset;

	// mutable
	@Nullable
	public SymbolTableEntryImpl symbolEntry;

	// mutable
	public int info;

	public RelocationEntryImpl(int offset, @Nullable SymbolTableEntryImpl symbol, int info) {
		this.offset = offset;
		this.symbolEntry = symbol;
		this.info = info;
	}

	public RelocationEntryImpl(RelocationEntryImpl source) {
		this.offset = source.offset;
		this.symbolEntry = source.symbolEntry;
		this.info = source.info;
	}

	@Override
	public void generateUsing(ElfVisitor gen) {
		gen.visitRelocationEntry(this);
	}

	/**
	 * Symbol table index.
	 */
	public static int ELF32_R_SYM(int i) {
		// The unsigned shift drops the type byte; for example, info 0x00000502 gives symbol index
		// 5.
		return i >>> 8;
	}

	/**
	 * Relocation type.
	 */
	public static int ELF32_R_TYPE(int i) {
		// Keeps only the low byte; the same 0x00000502 gives type 2.
		return i & 0xff;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + this.info;
		result = prime * result + this.offset;
		// The symbol entry contributes its full hashCode, in line with its full equals below.
		result = prime * result + ((this.symbolEntry == null) ? 0 : this.symbolEntry.hashCode());
		return result;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof RelocationEntryImpl))
			return false;

		RelocationEntryImpl other = (RelocationEntryImpl) obj;
		return (this.info == other.info) && (this.offset == other.offset) && equalsOrNull(this.symbolEntry, other.symbolEntry);
	}

	@Override
	@Nullable
	public SymbolTableEntryImpl getSymbol() {
		return this.symbolEntry;
	}

	@Override
	public int getType() {
		// Returns the whole info word without masking, so 0x00000502 comes back as 0x502;
		// ELF32_R_TYPE extracts the type byte.
		return this.info;
	}

	@Override
	public int getOffset() {
		return this.offset;
	}
}
