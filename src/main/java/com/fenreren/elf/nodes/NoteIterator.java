/*
 * Walks the notes packed in a segment's bytes. Each note is decoded as a header of three 4-byte
 * words (name size, description size, type) in the segment's byte order, then the name and the
 * description, each padded to a 4-byte boundary. hasNext checks, without advancing, that a whole
 * record fits. next decodes the record and moves dataPtr past it. next checks only that dataPtr is
 * inside the data, so callers should test hasNext first.
 */
package com.fenreren.elf.nodes;

import com.fenreren.elf.MiscSegment;
import com.fenreren.elf.Note;
import com.fenreren.symbols.ByteReader;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class NoteIterator implements Iterator<Note> {
	// input data
	private final byte[] data;
	private final boolean lsbAndNotMsb;

	// mutable
	private int dataPtr;

	public NoteIterator(MiscSegment noteSegment) {
		this.data = noteSegment.getData();
		this.dataPtr = 0;
		this.lsbAndNotMsb = noteSegment.isLsbAndNotMsb();
	}

	@Override
	public boolean hasNext() {
		int currentPtr = this.dataPtr;

		final int nameSize;
		final int descriptionSize;
		try {
			nameSize = ByteReader.u4(this.data, currentPtr, this.lsbAndNotMsb);
			assert nameSize != 0;

			currentPtr += 4;
			descriptionSize = ByteReader.u4(this.data, currentPtr, this.lsbAndNotMsb);

			// Moves 8 bytes ahead, past the description size just read and the type word, which
			// this check does not need.
			currentPtr += 8; // skip description size + type
		} catch (@SuppressWarnings("unused") IndexOutOfBoundsException e) {
			return false;
		}
		currentPtr += nameSize;
		if (descriptionSize > 0) {
			// align on 4 bytes
			currentPtr = (currentPtr + 3) & ~3;
			currentPtr += descriptionSize;
		}

		// The record must end at or before the end of the data; ending exactly at data.length
		// still counts as present.
		return currentPtr <= this.data.length;
	}

	@Override
	public Note next() {
		int currentPtr = this.dataPtr;

		if (currentPtr >= this.data.length) {
			throw new NoSuchElementException();
		}

		final int nameSize = ByteReader.u4(this.data, currentPtr, this.lsbAndNotMsb);
		assert nameSize != 0;

		currentPtr += 4;
		final int descriptionSize = ByteReader.u4(this.data, currentPtr, this.lsbAndNotMsb);

		currentPtr += 4;
		final int type = ByteReader.u4(this.data, currentPtr, this.lsbAndNotMsb);

		currentPtr += 4;
		// -1: omit ending 0 (if > 0) in char*
		byte[] nameBytes = new byte[nameSize - 1];
		System.arraycopy(this.data, currentPtr, nameBytes, 0, nameBytes.length);
		currentPtr += nameSize;
		// align on 4 bytes
		currentPtr = (currentPtr + 3) & ~3;

		// Uses the platform default charset to turn the name bytes into text.
		final String name = new String(nameBytes);

		final byte[] description = new byte[descriptionSize];
		// An empty description adds no bytes and no padding, so the pointer stays where the name
		// padding left it.
		if (descriptionSize > 0) {
			System.arraycopy(this.data, currentPtr, description, 0, description.length);
			currentPtr += descriptionSize;
			// align on 4 bytes
			currentPtr = (currentPtr + 3) & ~3;
		}

		this.dataPtr = currentPtr;

		return new NoteImpl(name, type, description, this.lsbAndNotMsb);
	}

}
