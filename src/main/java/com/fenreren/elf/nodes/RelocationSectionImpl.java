/*
 * Represents a relocation section: its entries, the symbol table they refer to and the
 * program-bits section they apply to, each set after construction. The section type tells REL from
 * RELA, and that fixes the per-entry byte size used by size. setEntries keeps the stored size in
 * step with the entry count. Equality compares entries element by element, but the symbol table
 * and target section only through the signature helpers.
 */
package com.fenreren.elf.nodes;

import com.fenreren.elf.ElfNumber;
import com.fenreren.elf.ElfVisitor;
import com.fenreren.elf.RelocationEntry;
import com.fenreren.elf.RelocationSection;
import com.fenreren.elf.Section;
import com.fenreren.elf.SymbolTableSection;
import com.fenreren.elf.support.ElfConstants;

import ej.annotation.Nullable;

import java.util.Arrays;

public class RelocationSectionImpl extends SectionImpl implements RelocationSection {

	// mutable
	@Nullable
	public SymbolTableSectionImpl symbolTable;

	// mutable
	@Nullable
	public RelocationEntryImpl[] entries;

	// mutable
	@Nullable
	public ProgBitsSectionImpl targetSection;

	public RelocationSectionImpl(byte[] name, int type, int flags, ElfNumber address, int size, int alignment) {
		super(name, type, flags, address, size, alignment);
	}

	public boolean isRELA() {
		return this.type == TYPE_RELA;
	}

	@Override
	public void generateUsing(ElfVisitor gen) {
		gen.visitRelocationSection(this);
	}

	/**
	 * Set the relocation table entry and update the size.
	 */
	public void setEntries(RelocationEntryImpl[] entries) {
		this.entries = entries;
		// The size has to be recomputed here; assigning the entries field directly leaves the
		// inherited size stale.
		this.size = size();
	}

	public int size() {
		RelocationEntryImpl[] entries = this.entries;
		// The entries must be set before this is called, or the assertion fails when assertions
		// are enabled.
		assert entries != null;
		int nbEntries = entries.length;
		if (isRELA()) {
			// For example, 3 RELA entries give 3 × Sizeof32bitsRelocationEntryAddend bytes; REL
			// entries use the smaller per-entry constant below.
			return ElfConstants.Sizeof32bitsRelocationEntryAddend * nbEntries; // sizeof(Elf32_Rela)
		}
		return ElfConstants.Sizeof32bitsRelocationEntry * nbEntries; // sizeof(Elf32_Rel)
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + Arrays.hashCode(this.entries);
		result = prime * result + hashCodeSignatureOrNull(this.symbolTable);
		result = prime * result + hashCodeSignatureOrNull(this.targetSection);
		return result;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof RelocationSectionImpl))
			return false;

		RelocationSectionImpl other = (RelocationSectionImpl) obj;
		return equalsOrNull(this.entries, other.entries) && equalsSignatureOrNull(this.symbolTable, other.symbolTable) && equalsSignatureOrNull(this.targetSection, other.targetSection);
	}

	@Override
	public RelocationEntry[] getEntries() {
		RelocationEntryImpl[] entries = this.entries;
		assert entries != null;
		return entries;
	}

	@Override
	@Nullable
	public Section getSection() {
		// Null until a target section is assigned.
		return this.targetSection;
	}

	@Override
	public SymbolTableSection getSymbolTableSection() {
		// Unlike the other getters, this one has no assertion, so it returns null if the symbol
		// table has not been set.
		return this.symbolTable;
	}
}
