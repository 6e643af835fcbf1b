/*
 * Models an ELF section that has no data bytes; the constructor passes every header field to
 * Section unchanged.
 */
package com.fenreren.elf.model;

import com.fenreren.elf.ElfNumber;
import com.fenreren.elf.ElfVisitor;

public class NoBitsSection extends Section implements com.fenreren.elf.NoBitsSection {

	public NoBitsSection(byte[] name, int type, int flags, ElfNumber address, int size, int alignment) {
		super(name, type, flags, address, size, alignment);
	}

	/**
	 * Visitor double dispatch that hands this object to the no-bits hook.
	 */
	@Override
	public void generateUsing(ElfVisitor visitor) { visitor.visitNoBitsSection(this); }
}
