/*
 * The abstraction the section sorter uses to group and order sections.
 */
package com.fenreren.elf.writer;

/**
 * Abstract segment
 */
public interface Segment {
    boolean isLoadSegment();
    SectionWithSegment[] getSections();
    boolean hasPaddingBeforeFirstSection();
}
