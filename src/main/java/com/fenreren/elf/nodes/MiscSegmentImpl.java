package com.fenreren.elf.nodes;

import com.fenreren.elf.ElfVisitor;
import com.fenreren.elf.MiscSegment;
import com.fenreren.elf.Section;
import com.fenreren.elf.support.ProgramHeader;

import ej.annotation.Nullable;

import java.util.Arrays;

/**
 * A segment that does not contain sections (for example a note segment): it only holds its raw data.
 */
public class MiscSegmentImpl extends SegmentImpl implements MiscSegment {

	/**
	 * Raw content of the segment.
	 */
	public byte[] data;

	/**
	 * <code>true</code> if the data is little endian.
	 */
	public boolean lsbAndNotMsb;

	/**
	 * lsbAndNotMsb picks the byte order that NoteIterator uses to read this data.
	 */
	public MiscSegmentImpl(ProgramHeader ph, byte[] data, boolean lsbAndNotMsb) {
		super(ph);
		this.data = data;
		this.lsbAndNotMsb = lsbAndNotMsb;
	}

	@Override
	public void generateUsing(ElfVisitor gen) {
		gen.visitMiscSegment(this);
	}

	@Override
	public byte[] getData() {
		return this.data;
	}

	@Override
	public boolean isLsbAndNotMsb() {
		return this.lsbAndNotMsb;
	}

	@Override
	public Section[] getSections() {
		// A new empty array on every call; this segment never holds sections.
		return new Section[0];
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + Arrays.hashCode(this.data);
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false.
		result = prime * result + (this.lsbAndNotMsb ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj)
			return true;
		if ( !super.equals(obj))
			return false;
		if ( !(obj instanceof MiscSegmentImpl))
			return false;
		MiscSegmentImpl other = (MiscSegmentImpl) obj;
		return equalsOrNull(this.data, other.data) && this.lsbAndNotMsb == other.lsbAndNotMsb;
	}

}
