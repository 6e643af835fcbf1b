/*
 * Holds one decoded note: its name, numeric type, description bytes and a flag for the byte order
 * the note was read in. NoteIterator.next builds these.
 */
package com.fenreren.elf.nodes;

import com.fenreren.elf.Note;

public class NoteImpl implements Note {
	private final byte[] description;
	private final int type;
	private final String name;
	private final boolean lsbAndNotMsb;

	public NoteImpl(String name, int type, byte[] description, boolean lsbAndNotMsb) {
		this.name = name;
		this.type = type;
		this.description = description;
		this.lsbAndNotMsb = lsbAndNotMsb;
	}

	@Override
	public byte[] getDescription() {
		// The array given to the constructor is returned as is, so its contents can still be
		// changed through it.
		return this.description;
	}

	@Override
	public int getType() {
		return this.type;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public boolean isLsbAndNotMsb() {
		return this.lsbAndNotMsb;
	}
}
