package com.fenreren.elf.writer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Internal class used to sort sections
 */
class SectionSorter {

    // The number of sections known to this sorter
    private final int sectionCount;

    /**
     * Load segments must have their sections written contiguously and in index order, whatever
     * order the caller offers them in.
     */
    private final Segment[] segments;
    private final boolean hasLoadSegments;

    /**
     * Start at MAX_VALUE and MIN_VALUE so that the first load index found replaces both; they
     * cross only when there is no load segment.
     */
    private int firstLoadIndex;
    private int lastLoadIndex;
    /**
     * The last load segment index when a load segment has
     * padding before its first section, else -1.
     */
    private int paddedLoadIndex;
    private int nextIndex;

    /**
     * The generation order 
     */
    private final ArrayList orderedSections = new ArrayList();

    /**
     * Sections already added, alone or with their load segment.
     * It prevents a section to be added twice.
     */
    private final HashSet addedSections = new HashSet();

    /** Used to store segments to maybe add at a later point */
    private final ArrayList pendingSegments = new ArrayList();
    /** Same as {@link #pendingSegments} but for sections */
    private final ArrayList pendingSections = new ArrayList();

    public SectionSorter(int sectionCount, Segment[] segments) {
        this.sectionCount = sectionCount;
        this.segments = segments;

        // Init first, last and padded load segment indices
        this.firstLoadIndex = Integer.MAX_VALUE;
        this.lastLoadIndex = Integer.MIN_VALUE;
        this.paddedLoadIndex = -1;

        // Walks downwards, so the first load segment met is the highest one and lastLoadIndex is
        // final from then on. paddedLoadIndex therefore always equals lastLoadIndex once any load
        // segment is padded.
        for (int i = segments.length; --i >= 0;) {
            Segment segment = segments[i];
            if (!segment.isLoadSegment()) continue;
            if (i > lastLoadIndex) lastLoadIndex = i;
            if (i < firstLoadIndex) firstLoadIndex = i;

            if (segment.hasPaddingBeforeFirstSection()) {
                paddedLoadIndex = lastLoadIndex;
            }
        }
        // When this is false, nextIndex stays 0 and the load-segment checks never block a section.
        this.hasLoadSegments = firstLoadIndex <= lastLoadIndex;
        if (hasLoadSegments) {
            // Start one before the first load segment, so the advance lands on the first load
            // segment that has sections.
            this.nextIndex = firstLoadIndex - 1;
            advanceToNextLoadSegment();
        }
    }

    public SectionWithSegment[] getSections() {
        // Make sure the required segments are parsed
        flushPending();

        // Verify that the layout is in a valid state
        checkState();

        // The array has exactly sectionCount slots, which checkState asserts is the number of
        // ordered sections.
        return (SectionWithSegment[]) orderedSections.toArray(new SectionWithSegment[sectionCount]);
    }

    private void checkState() {
        assert pendingSegments.size() == 0;
        if (hasLoadSegments) {
            assert nextIndex == lastLoadIndex + 1;
        }
        assert orderedSections.size() == sectionCount;
    }

    public void add(SectionWithSegment section) {
        // Flushing first lets sections still pending from earlier calls go ahead of this one,
        // which keeps the call order.
        flushPending();
        assert !contains(section);
        addedSections.add(section);
        if (!tryAddSection(section)) {
            pendingSections.add(section);
        }
    }

    public void addLoadSegmentSections(Segment segment) {
        flushPending();
        // Sections are marked as added even while their segment stays pending, so contains answers
        // true at once.
        for (SectionWithSegment section : segment.getSections()) {
            addedSections.add(section);
        }
        if (!tryAddLoadSegment(segment)) {
            pendingSegments.add(segment);
        }
    }

    private boolean tryAddSection(SectionWithSegment section) {
        // Because paddedLoadIndex is the last load index, a single padded load segment holds every
        // lone section back until all load segments are written.
        if (hasLoadSegments && paddedLoadIndex != -1 && nextIndex <= paddedLoadIndex) {
            // Can't add the section yet: a padded load segment is still to be written
            return false;
        }
        orderedSections.add(section);
        return true;
    }

    private boolean tryAddLoadSegment(Segment segment) {
        // Only the segment at nextIndex can be written, and an out-of-turn segment waits in
        // pendingSegments.
        if (segment == segments[nextIndex]) {
            for (SectionWithSegment section : segment.getSections()) {
                orderedSections.add(section);
            }
            advanceToNextLoadSegment();
            return true;
        }
        return false;
    }
    
    /**
     * Stops at lastLoadIndex + 1 when no load segment with sections is left, which checkState
     * expects. Empty load segments are skipped because no one ever offers them.
     */
    private void advanceToNextLoadSegment() {
        // Advance nextIndex to the next load segment that has
        // sections
        while (++nextIndex <= lastLoadIndex) {
            if (segments[nextIndex].getSections().length > 0) {
                break;
            }
        }
    }

    /**
     * Try to flush all pending sections or segments
     */
    private void flushPending() {
        // Repeats until nothing moves, because writing one segment advances nextIndex and may
        // unblock another pending segment or the held sections.
        boolean changed;
        do {
            changed = false;
            for (Iterator it = pendingSegments.iterator(); it.hasNext();) {
                Segment segment = (Segment) it.next();
                if (tryAddLoadSegment(segment)) {
                    it.remove();
                    changed = true;
                }
            }
            for (Iterator it = pendingSections.iterator(); it.hasNext();) {
                SectionWithSegment section = (SectionWithSegment) it.next();
                if (tryAddSection(section)) {
                    it.remove();
                    changed = true;
                }
            }
        } while (changed);
    }

    /**
     * @return True if the specified section was already added.
     */
    public boolean contains(SectionWithSegment section) {
        return addedSections.contains(section);
    }
}
