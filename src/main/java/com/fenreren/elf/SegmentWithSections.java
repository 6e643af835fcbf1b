package com.fenreren.elf;

/**
 * A segment which is containing sections. Could be a named segment or an
 * unamed segment (without representation).
 * 
 * 
 */
public interface SegmentWithSections extends Segment {
	/**
	 * Sections contained by this segment.
	 * 
	 * @return Array of sections.
	 */
	public Section[] getSections();
}
