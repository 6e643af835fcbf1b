/*
 * Computes the order in which sections are generated. Sections that belong to a load segment are
 * emitted a whole segment at a time, in the order their load segments appear in the segments
 * array. Sections without a load segment are held back while a load segment that has padding
 * before its first section is still to be generated. The static entry walks the input sections
 * once and hands each unvisited section, or its whole load segment, to a SectionsList.
 * SectionsList queues what cannot be placed yet, retries its queues before every new addition and
 * again when the result is read, and returns an array sized to the input section count.
 */
package com.fenreren.elf.output;

import ej.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class SectionsGenerationOrderProcessor {

	public static IGenSection[] getSectionsGenerationOrder(IGenSection[] sections, final IGenSegment[] segments) {
		final SectionsList sectionsList = new SectionsList(sections.length, segments);
		for (IGenSection section : sections) {
			// Adding a load segment marks all of its sections visited, so that segment is handled
			// once, when the first of its sections is met, and its other sections are skipped
			// here.
			if(!sectionsList.contains(section)) {
				IGenSegment loadSegment =  section.getLoadSegment();
				if(loadSegment == null) {
					sectionsList.add(section);
				} else {
					sectionsList.addLoadSegmentSections(loadSegment);
				}
			}
		}
		
		return sectionsList.getSections();
	}
	
	/**
	 * Builds the ordered list while keeping a cursor on the next load segment allowed to be
	 * generated; items that are not allowed yet wait in the pending queues.
	 */
	private static class SectionsList {

		private final int nbSections;
		private final ArrayList<IGenSection> orderedSectionsVect = new ArrayList<IGenSection>();
		private final HashSet<Object> visitedNodes = new HashSet<Object>();
		private final IGenSegment[] segments;

		private final boolean hasAtLeastOneLoadSegment;
		
		/**
		 * firstLoadSegmentIndex and lastLoadSegmentIndex bound the load segments in the segments
		 * array; lastLoadSegmentWithPaddingIndex is -1 when no load segment has padding before its
		 * first section.
		 */
		private int firstLoadSegmentIndex;
		private int lastLoadSegmentIndex;
		private int lastLoadSegmentWithPaddingIndex;
		private int nextLoadSegmentToBeGeneratedIndex;
		
		// Segments and sections that could not be generated yet, in their arrival order.
		private final ArrayList<IGenSegment> pendingSegments = new ArrayList<IGenSegment>();
		private final ArrayList <IGenSection> pendingSections = new ArrayList<IGenSection>();

		
		public SectionsList(int nbSections, IGenSegment[] segments) {
			this.nbSections = nbSections;
			this.segments = segments;
			
			// Sentinels that any real index replaces; if none is replaced, first stays greater
			// than last, which is how the code detects that there is no load segment.
			this.firstLoadSegmentIndex = Integer.MAX_VALUE;
			this.lastLoadSegmentIndex = Integer.MIN_VALUE;
			this.lastLoadSegmentWithPaddingIndex = - 1;
		
			for (int i = segments.length; --i >= 0 ;) {
				IGenSegment segment = segments[i];
				if (segment.isLoadSegment()) {
					if (i > lastLoadSegmentIndex) {
						lastLoadSegmentIndex = i;
					}
					if (i < firstLoadSegmentIndex) {
						firstLoadSegmentIndex = i;
					}
					if (segment.hasPaddingBeforeFirstSection()) {
						lastLoadSegmentWithPaddingIndex = Math.max(lastLoadSegmentWithPaddingIndex, i);
					}
				}
			}
			// Example: for segments [non-load, load, load], first is 1 and last is 2, so the flag
			// is true.
			hasAtLeastOneLoadSegment = firstLoadSegmentIndex <= lastLoadSegmentIndex;
			if(hasAtLeastOneLoadSegment) {
				// Start one before the first load segment so the jump lands on the first index
				// from firstLoadSegmentIndex whose segment has sections; e.g. first=1, segment 1
				// empty, segment 2 not empty gives 2.
				this.nextLoadSegmentToBeGeneratedIndex = firstLoadSegmentIndex - 1;
				jumpToNextNotEmptyLoadSegment();
			}
		}

	
		public IGenSection[] getSections() {
			// Pending items are placed here because no further add call may come to flush them.
			flushPendingSegmentsAndSections();
			checkConsistency();
			// When every section was placed, the list size equals nbSections and the array is
			// filled exactly.
			return orderedSectionsVect.toArray(new IGenSection[nbSections]);
		}
		
		private void checkConsistency() {
			assert(pendingSegments.size() == 0);
			if(hasAtLeastOneLoadSegment) {
				assert(nextLoadSegmentToBeGeneratedIndex == lastLoadSegmentIndex + 1);
			}
			assert(orderedSectionsVect.size() == nbSections);
		}

		public void add(IGenSection section) {
			// Flushing first lets earlier pending items take their place before this section is
			// considered.
			flushPendingSegmentsAndSections();
			assert (!contains(section));
			// The section is marked visited even when it only goes to the pending queue, so
			// contains reports it and the caller does not add it twice.
			visitedNodes.add(section);
			if(!addNotLoadSection(section)) {
				pendingSections.add(section);
			}
		}

		public void addLoadSegmentSections(IGenSegment loadSegment) {
			flushPendingSegmentsAndSections();
			IGenSection[] segmentSections = loadSegment.getSections();
			for (IGenSection segmentSection : segmentSections) {
				visitedNodes.add(segmentSection);
			}
			if(!addLoadSegmentSections0(loadSegment)) {
				pendingSegments.add(loadSegment);
			}
		}
		
		/**
		 * Returns false while the cursor has not yet passed the last padded load segment; e.g.
		 * padded index 3 and cursor 2 keep the section pending, and once segment 3 is generated
		 * the cursor moves to 4 and the section is placed.
		 */
		private boolean addNotLoadSection(IGenSection section) {
			if(hasAtLeastOneLoadSegment
					&& lastLoadSegmentWithPaddingIndex != -1
					&& nextLoadSegmentToBeGeneratedIndex <= lastLoadSegmentWithPaddingIndex) {
				return false;
			} else {
				orderedSectionsVect.add(section);
				return true;
			}
		}
		
		
		private boolean addLoadSegmentSections0(IGenSegment loadSegment) {
			// Only the segment at the cursor can be emitted; any other load segment waits until
			// the cursor reaches it, which keeps segment order.
			if(loadSegment == segments[nextLoadSegmentToBeGeneratedIndex]) {
				IGenSection[] segmentSections = loadSegment.getSections();
				for (IGenSection section : segmentSections) {
					orderedSectionsVect.add(section);
				}
				jumpToNextNotEmptyLoadSegment();
				return true;
			} else {
				return false;
			}
		}

		private void jumpToNextNotEmptyLoadSegment() {
			// The loop body is empty; it advances past segments with no sections and stops at the
			// first one that has some or just past lastLoadSegmentIndex, the end value
			// checkConsistency expects.
			while(++nextLoadSegmentToBeGeneratedIndex <= lastLoadSegmentIndex
					&& segments[nextLoadSegmentToBeGeneratedIndex].getSections().length == 0) {
			}
		}


		private void flushPendingSegmentsAndSections() {
			boolean changed;
			// One emitted segment can unblock later segments and also held-back sections, so
			// passes repeat until one changes nothing; segments go first so the sections pass sees
			// the advanced cursor.
			do {
				changed = false;
				for (Iterator<IGenSegment> itPendingSegment = pendingSegments.iterator(); itPendingSegment.hasNext();) {
					IGenSegment pendingSegment = itPendingSegment.next();
					if(addLoadSegmentSections0(pendingSegment)) {
						itPendingSegment.remove();
						changed = true;
					}
				}

				for (Iterator<IGenSection> itPendingSection = pendingSections.iterator(); itPendingSection.hasNext();) {
					IGenSection pendingSection = itPendingSection.next();
					if(addNotLoadSection(pendingSection)) {
						itPendingSection.remove();
						changed = true;
					}
				}
			} while(changed);
		}

		public boolean contains(IGenSection section) {
			return visitedNodes.contains(section);
		}

	}
	
	public static interface IGenSegment {
		public boolean isLoadSegment();
		public IGenSection[] getSections();
		public boolean hasPaddingBeforeFirstSection();
	}

	public static interface IGenSection {

		public @Nullable IGenSegment getLoadSegment();
		
	}
}
