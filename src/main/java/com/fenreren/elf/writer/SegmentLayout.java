/*
 * Adapts a model segment to the writer's Segment interface. Its layout sections are assigned
 * separately, after construction, and getSections asserts that they are set.
 */
package com.fenreren.elf.writer;

/**
 * A final layout segment
 */
class SegmentLayout implements Segment {

    public LayoutSection[] sections;
    public com.fenreren.elf.Segment segment;

    public SegmentLayout(com.fenreren.elf.Segment segment) {
        this.segment = segment;
    }

    @Override
    public SectionWithSegment[] getSections() {
        assert sections != null;
        return sections;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (SectionWithSegment s : getSections()) {
            if (sb.length() > 0) sb.append(',');
            sb.append(s);
        }
        // Example output: "LOAD-[.text,.data]" for a load segment, or just the bracketed list for
        // any other segment.
        return (isLoadSegment() ? "LOAD-" : "") + "[" + sb.toString() + "]";
    }

    @Override
    public boolean isLoadSegment() {
        return segment.getType() == com.fenreren.elf.Segment.TYPE_LOAD;
    }

    @Override
    public boolean hasPaddingBeforeFirstSection() {
        if (!isLoadSegment()) return false;
        com.fenreren.elf.Section[] sections = segment.getSections();
        if (sections.length == 0) return false;
        // Reads the model segment's sections, not the layout array. There is padding only when the
        // first one starts at a positive offset from the segment; a non-load segment or one with
        // no sections reports none.
        return sections[0].getOffsetFromLoadSegment() > 0;
    }
}
