/*
 * Models a program segment together with the sections it holds. Equality and hashing extend the
 * segment's own signature with each section's content signature, taken in array order. It also
 * dispatches itself to the visitor's segment-with-sections method.
 */
package com.fenreren.elf.nodes;

import com.fenreren.elf.ElfVisitor;
import com.fenreren.elf.Section;
import com.fenreren.elf.SegmentWithSections;
import com.fenreren.elf.support.ProgramHeader;

import ej.annotation.Nullable;

public class SegmentWithSectionsImpl extends SegmentImpl implements SegmentWithSections {

	/**
	 * Sections placed in this segment; their array order counts for both hashCode and equals.
	 */
	public SectionImpl[] sections;

	public SegmentWithSectionsImpl(ProgramHeader ph, SectionImpl[] sections) {
		super(ph);
		this.sections = sections;
	}

	/**
	 * Starts from the segment signature and folds in each section's hashCodeSignature with
	 * multiplier 31, so the same sections in another order usually give a different hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		// Add super class contents
		int result = hashCodeSignature();
		// Add this contents
		for (SectionImpl section : this.sections) {
			result = prime * result + section.hashCodeSignature();
		}
		return result;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj)
			return true;
		// Check super class contents
		if ( !super.equals(obj))
			return false;
		// Check this contents
		if ( !(obj instanceof SegmentWithSectionsImpl))
			return false;
		SegmentWithSectionsImpl other = (SegmentWithSectionsImpl) obj;
		SectionImpl[] segmentSections = this.sections;
		SectionImpl[] otherSegmentSections = other.sections;
		int nbSections = segmentSections.length;
		if (nbSections != otherSegmentSections.length)
			return false;

		// Compare section data
		for (int i = 0; i < nbSections; i++) {
			// A section's signature includes its segment's signature, which leaves out sections,
			// so this call never recurses back into this equals.
			if ( !segmentSections[i].equalsSignature(otherSegmentSections[i])) // only compares content
				return false;
		}
		return true;
	}

	@Override
	public void generateUsing(ElfVisitor gen) {
		gen.visitSegmentWithSection(this);
	}

	@Override
	public Section[] getSections() {
		return this.sections;
	}

}
