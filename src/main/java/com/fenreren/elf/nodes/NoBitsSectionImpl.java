package com.fenreren.elf.nodes;

import com.fenreren.elf.ElfNumber;
import com.fenreren.elf.ElfVisitor;
import com.fenreren.elf.NoBitsSection;

/**
 * A section that occupies no space in the file (for example <code>.bss</code>).
 */
public class NoBitsSectionImpl extends SectionImpl implements NoBitsSection {

	/**
	 * Only address and size describe it; no data is stored.
	 */
	public NoBitsSectionImpl(byte[] name, int type, int flags, ElfNumber address, int size, int alignment) {
		super(name, type, flags, address, size, alignment);
	}

	@Override
	public void generateUsing(ElfVisitor gen) {
		gen.visitNoBitsSection(this);
	}
}
