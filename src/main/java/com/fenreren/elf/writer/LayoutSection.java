/*
 * Pairs a model Section with the load segment it is placed in. loadSegment stays null until
 * assigned, and toString prints the section name.
 */
package com.fenreren.elf.writer;

import com.fenreren.elf.model.Section;

/**
 * A final layout section
 */
class LayoutSection implements SectionWithSegment {
    public Segment loadSegment;
    public final Section section;
    public LayoutSection(Section section) {
        this.section = section;
    }

    @Override
    public Segment getLoadSegment() {
        return loadSegment;
    }

    @Override
    public String toString() {
        return new String(section.getName());
    }
}
