/*
 * Collects the relocation sections that target one ProgBitsSection. getSections stores the target
 * and a fresh list in fields and then passes this visitor to the object file. visitObjectFile
 * passes the visitor on to each section, and visitRelocationSection keeps those whose target is
 * the stored section. Every other visit method does nothing. Because the state lives in fields
 * that each call overwrites, one instance serves one search at a time.
 */
package com.fenreren.elf.support;

import com.fenreren.elf.DynamicSection;
import com.fenreren.elf.ElfVisitor;
import com.fenreren.elf.GroupSection;
import com.fenreren.elf.HashSection;
import com.fenreren.elf.MiscSegment;
import com.fenreren.elf.NoBitsSection;
import com.fenreren.elf.ObjectFile;
import com.fenreren.elf.ProgBitsSection;
import com.fenreren.elf.RelocationEntry;
import com.fenreren.elf.RelocationEntryAddend;
import com.fenreren.elf.RelocationSection;
import com.fenreren.elf.Section;
import com.fenreren.elf.Segment;
import com.fenreren.elf.SegmentWithSections;
import com.fenreren.elf.StringSection;
import com.fenreren.elf.SymbolTableEntry;
import com.fenreren.elf.SymbolTableSection;
import com.fenreren.elf.VerneedSection;
import com.fenreren.elf.VersymSection;

import ej.annotation.Nullable;

import java.util.ArrayList;

/**
 * ElfVisitor that get all the relocation sections associated to a program bits
 * section.
 */
public class FindRelocationSection implements ElfVisitor {

	/**
	 * Both fields are set by getSections before any visit and are read only by
	 * visitRelocationSection.
	 */
	@Nullable
	private ArrayList<Section> sectionsVect;
	@Nullable
	private ProgBitsSection section;

	public FindRelocationSection() {
	}

	public RelocationSection[] getSections(ObjectFile unit, ProgBitsSection section) {
		this.section = section;
		// A new list on each call keeps results of earlier searches out of this one.
		ArrayList<Section> sectionsVect = this.sectionsVect = new ArrayList<Section>();
		unit.generateUsing(this);
		// The array is sized to the list, so toArray fills it in place and returns it.
		RelocationSection[] sections = new RelocationSection[sectionsVect.size()];
		sectionsVect.toArray(sections);
		return sections;
	}

	
	// ===== VISITOR =====

	@Override
	public void visitNoBitsSection(NoBitsSection section) {
		// Not interested
	}

	@Override
	public void visitObjectFile(ObjectFile unit) {
		Section[] sections = unit.getSections();
		// Walks the section array from its last entry to its first, passing this visitor to each
		// section.
		for (int i = sections.length; --i >= 0;) {
			sections[i].generateUsing(this);
		}
	}

	@Override
	public void visitGroupSection(GroupSection node) {
		// Not interested
	}

	@Override
	public void visitProgBitsSection(ProgBitsSection node) {
		// Not interested
	}

	@Override
	public void visitRelocationEntry(RelocationEntry entry) {
		// Not interested
	}

	@Override
	public void visitRelocationEntryAddend(RelocationEntryAddend addend) {
		// Not interested
	}

	@Override
	public void visitRelocationSection(RelocationSection node) {
		// The comparison is by reference, so only the same section instance matches, not an equal
		// copy.
		if (node.getSection() == section) {
			ArrayList<Section> sectionsVect = this.sectionsVect;
			// The list is set only by getSections, so a visit that did not start there fails this
			// assertion when assertions are enabled.
			assert sectionsVect != null;
			sectionsVect.add(node);
		}
	}

	@Override
	public void visitSegment(Segment node) {
		// Not interested
	}

	@Override
	public void visitSegmentWithSection(SegmentWithSections node) {
		// Not interested
	}

	@Override
	public void visitMiscSegment(MiscSegment node) {
		// Not interested
	}

	@Override
	public void visitStringSection(StringSection section) {
		// Not interested
	}

	@Override
	public void visitSymbolTableEntry(SymbolTableEntry node) {
		// Not interested
	}

	@Override
	public void visitSymbolTableSection(SymbolTableSection section) {
		// Not interested
	}

	@Override
	public void visitDynamicSection(DynamicSection node) {
		// Not interested
	}

	@Override
	public void visitHashSection(HashSection node) {
		// Not interested
	}

	@Override
	public void visitVersymSection(VersymSection node) {
		// Not interested
	}

	@Override
	public void visitVerneedSection(VerneedSection node) {
		// Not interested
	}
	
}
