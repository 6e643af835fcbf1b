/*
 * Models a section group: the symbol that names it, the symbol table holding that symbol, and its
 * member sections. The constructor sets only the inherited header values; the three links start
 * null and must be assigned before their getters run, which assert non-null only when assertions
 * are enabled. Equality and hashing add the members, the symbol and the symbol table to the
 * inherited signature.
 */
package com.fenreren.elf.model;

import java.util.Arrays;

import com.fenreren.elf.ElfNumber;
import com.fenreren.elf.ElfVisitor;
import com.fenreren.elf.SymbolTableEntry;

public class GroupSection extends Section implements com.fenreren.elf.GroupSection {

	/** See {@link com.fenreren.elf.model.GroupSection#getSignatureSymbol()} */
	public SymbolEntry signatureSymbol;
	/** See {@link com.fenreren.elf.model.GroupSection#getSymbolTableSection()} */
	public SymbolTableSection symbolTable;
	/** See {@link com.fenreren.elf.model.GroupSection#getSections()} */
	public Section[] sections;

	public GroupSection(byte[] name, int type, int flags, ElfNumber address,
			int size, int alignment) {
		super(name, type, flags, address, size, alignment);
	}

	@Override
	public void generateUsing(ElfVisitor visitor) {
		visitor.visitGroupSection(this);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Arrays.hashCode uses each member's own hashCode, so the members' content counts, not
		// only their signatures.
		result = prime * result + Arrays.hashCode(sections);
		result = prime * result
				+ (signatureSymbol == null ? 0 : signatureSymbol.hashCode()); 
		// The symbol table adds its full hash here, not only its signature, matching equalsOrNull
		// in equals.
		result = prime * result + (symbolTable == null ? 0 : symbolTable.hashCode()); 
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof GroupSection))
			return false;
		GroupSection other = (GroupSection) obj;
		if (!equalsOrNull(sections, other.sections))
			return false;
		if (!equalsOrNull(signatureSymbol, other.signatureSymbol))
			return false;
		if (!equalsOrNull(symbolTable, other.symbolTable))
			return false;
		return true;
	}

	@Override
	public SymbolTableEntry getSignatureSymbol() {
		assert signatureSymbol != null;
		return signatureSymbol;
	}

	@Override
	public com.fenreren.elf.SymbolTableSection getSymbolTableSection() {
		assert symbolTable != null;
		return symbolTable;
	}

	@Override
	public com.fenreren.elf.Section[] getSections() {
		assert sections != null;
		return sections;
	}

}
