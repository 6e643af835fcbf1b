/*
 * Builds the output order of sections. A section without a load segment is added on its own, while
 * a section inside a load segment brings in every section of that segment at once. Sections
 * already added are skipped.
 */
package com.fenreren.elf.writer;

/**
 * Used to choose section order
 */
public class SectionOrder {

    public static SectionWithSegment[] getSectionsGenerationOrder(SectionWithSegment[] sections, Segment[] segments) {
        SectionSorter sorter = new SectionSorter(sections.length, segments);
        for (SectionWithSegment section : sections) {
            if (sorter.contains(section)) {
                continue;
            }
            Segment loadSegment = section.getLoadSegment();
            if (loadSegment == null) {
                sorter.add(section);
            } else {
                sorter.addLoadSegmentSections(loadSegment);
            }
        }
        return sorter.getSections();
    }
}
