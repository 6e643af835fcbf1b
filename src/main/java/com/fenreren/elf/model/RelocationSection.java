/*
 * Holds relocation entries together with the symbol table they use and the section they patch.
 * setEntries stores the entries and recomputes the size field from their count, where the
 * per-entry size depends on whether the section type is TYPE_RELA. Equality and hashing add the
 * entries by content, but the symbol table and target section only by signature.
 */
package com.fenreren.elf.model;

import java.util.Arrays;

import com.fenreren.elf.ElfNumber;
import com.fenreren.elf.ElfVisitor;
import com.fenreren.elf.dump.ElfConstants;

public class RelocationSection extends Section implements com.fenreren.elf.RelocationSection {
	/** Symbol table this relocation section relies on. */
	public SymbolTableSection symbolTable;
	/** Relocation entries. */
	public RelocationEntry[] entries;
	/** Section targetted by the relocations. */
	public ProgBitsSection targetSection;

	public RelocationSection(byte[] name, int type, int flags, ElfNumber vAddr, int size, int align) {
		super(name,type,flags,vAddr,size,align);
	}

	public boolean isRELA() { return this.type == TYPE_RELA; }
	
	@Override
	public void generateUsing(ElfVisitor visitor) { visitor.visitRelocationSection(this); }

	public void setEntries(RelocationEntry[] entries) {
		this.entries = entries;
		// Keeps the header size in step with the entries; assigning the entries field directly
		// leaves size unchanged.
		this.size = size();
	}
	/** Size in bytes of the entries. */
	public int size() {
		RelocationEntry[] entries = this.entries;
		assert entries != null;
		// An empty array gives size zero; each entry adds the fixed size of its kind, so the
		// result grows linearly with the count.
		int nbEntries = entries.length;
		// Elf32_Addr + Elf32_Info + Elf32_Word
		if (isRELA())
			return ElfConstants.Sizeof32bitsRelocationEntryAddend * nbEntries;
		else
			return ElfConstants.Sizeof32bitsRelocationEntry * nbEntries;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + Arrays.hashCode(entries);
		result = prime * result
				+ hashCodeSignatureOrNull(symbolTable);
		result = prime * result
				+ hashCodeSignatureOrNull(targetSection);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof RelocationSection))
			return false;
		RelocationSection other = (RelocationSection) obj;
		if (!equalsOrNull(this.entries,other.entries))
			return false;
		// Signature-only comparison keeps the linked tables' content out of this equality,
		// matching hashCodeSignatureOrNull above.
		if (!equalsSignatureOrNull(this.symbolTable,other.symbolTable))
			return false;
		if (!equalsSignatureOrNull(this.targetSection,other.targetSection))
			return false;
		return true;
	}

	@Override
	public com.fenreren.elf.RelocationEntry[] getEntries() {
		assert entries != null;
		return entries;
	}
	
	@Override
	public com.fenreren.elf.Section getSection() {
		return this.targetSection;
	}
	
	@Override
	public com.fenreren.elf.SymbolTableSection getSymbolTableSection() {
		assert null != symbolTable;
		return symbolTable;
	}

}
