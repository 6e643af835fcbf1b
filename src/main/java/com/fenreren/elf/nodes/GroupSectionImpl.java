/*
 * Represents a section group: its member sections, the symbol entry serving as its signature, and
 * the symbol table holding that entry. All three are filled in after construction and are null
 * until then. The getters assert that they are set. Equality extends the section's own by
 * comparing members element by element and the two symbol fields with their full equals.
 */
package com.fenreren.elf.nodes;

import com.fenreren.elf.ElfNumber;
import com.fenreren.elf.ElfVisitor;
import com.fenreren.elf.GroupSection;
import com.fenreren.elf.Section;
import com.fenreren.elf.SymbolTableEntry;
import com.fenreren.elf.SymbolTableSection;

import ej.annotation.Nullable;

import java.util.Arrays;

public class GroupSectionImpl extends SectionImpl implements GroupSection {
	@Nullable
	public SectionImpl[] sections;

	@Nullable
	public SymbolTableEntryImpl signatureSymbol;

	@Nullable
	public SymbolTableSectionImpl symbolTable;

	public GroupSectionImpl(byte[] name, int type, int flags, ElfNumber address, int size, int alignment) {
		super(name, type, flags, address, size, alignment);
	}

	@Override
	public void generateUsing(ElfVisitor gen) {
		gen.visitGroupSection(this);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + Arrays.hashCode(this.sections);
		// Unlike the dynamic and relocation sections, the symbol fields here use their full
		// hashCode, not a signature hash, which matches the full equals below.
		result = prime * result + ((this.signatureSymbol == null) ? 0 : this.signatureSymbol.hashCode());
		result = prime * result + ((this.symbolTable == null) ? 0 : this.symbolTable.hashCode());
		return result;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof GroupSectionImpl))
			return false;

		GroupSectionImpl other = (GroupSectionImpl) obj;
		// The member array goes through the element-wise helper, so two groups are equal only if
		// they list equal sections in the same order.
		return equalsOrNull(this.sections, other.sections) && equalsOrNull(this.signatureSymbol, other.signatureSymbol) && equalsOrNull(this.symbolTable, other.symbolTable);
	}

	@Override
	public SymbolTableEntry getSignatureSymbol() {
		SymbolTableEntry signatureSymbol = this.signatureSymbol;
		assert signatureSymbol != null;
		return signatureSymbol;
	}

	@Override
	public SymbolTableSection getSymbolTableSection() {
		SymbolTableSection symbolTable = this.symbolTable;
		assert symbolTable != null;
		return symbolTable;
	}

	@Override
	public Section[] getSections() {
		Section[] sections = this.sections;
		assert sections != null;
		// The field's array itself is returned, so changing its elements changes this group's
		// members.
		return sections;
	}
}
