/*
 * Finds the relocation sections that apply to one PROGBITS section by walking an `ObjectFile` as
 * an `ElfVisitor`. `getSections` stores the target and a fresh list in fields, then hands this
 * visitor to `objectFile.generateUsing`. `visitObjectFile` forwards the visitor to each section,
 * and `visitRelocationSection` records matches; every other visit method does nothing. Because
 * `target` and `collected` are instance fields reset on each call, one instance must not run two
 * `getSections` calls at once.
 */
package com.fenreren.elf.dump;

import com.fenreren.elf.DynamicSection;
import com.fenreren.elf.ElfVisitor;
import com.fenreren.elf.GroupSection;
import com.fenreren.elf.HashSection;
import com.fenreren.elf.NoBitsSection;
import com.fenreren.elf.ObjectFile;
import com.fenreren.elf.ProgBitsSection;
import com.fenreren.elf.RelocationEntry;
import com.fenreren.elf.RelocationEntryAddend;
import com.fenreren.elf.RelocationSection;
import com.fenreren.elf.Section;
import com.fenreren.elf.Segment;
import com.fenreren.elf.StringSection;
import com.fenreren.elf.SymbolTableEntry;
import com.fenreren.elf.SymbolTableSection;
import com.fenreren.elf.VerneedSection;
import com.fenreren.elf.VersymSection;

import java.util.ArrayList;

public class SectionCollector implements ElfVisitor {
	private ProgBitsSection target;
	private ArrayList collected;

	/**
	 * Returns an empty array when nothing matches. When the walk goes through `visitObjectFile`,
	 * matches are collected from the last section to the first.
	 */
	public RelocationSection[] getSections(ObjectFile objectFile, ProgBitsSection target) {
		this.target = target;
		this.collected = new ArrayList();

		objectFile.generateUsing(this);

		RelocationSection[] result = new RelocationSection[collected.size()];
		collected.toArray(result);
		return result;
	}
	
	/**
	 * Leaves `target` and `collected` null until `getSections` sets them.
	 */
	public SectionCollector() {
	}

	@Override
	public void visitNoBitsSection(NoBitsSection noBitsSection) {
	}

	@Override
	public void visitObjectFile(ObjectFile objectFile) {
		Section[] sections = objectFile.getSections();
		// Counts down from `length - 1` to 0, so sections are visited in reverse order.
		for (int i = sections.length; --i >= 0;)
			sections[i].generateUsing(this);
	}

	@Override
	public void visitGroupSection(GroupSection s) {
	}

	@Override
	public void visitProgBitsSection(ProgBitsSection progBits) {
	}

	@Override
	public void visitRelocationEntry(RelocationEntry relocationEntry) {
	}

	@Override
	public void visitRelocationEntryAddend(RelocationEntryAddend relocationEntryAddend) {
	}

	@Override
	public void visitRelocationSection(RelocationSection relocationSection) {
		// Compares by identity, so an equal but distinct `ProgBitsSection` object does not match.
		if (relocationSection.getSection() == target) {
			// Guards against a visit arriving before `getSections` created the list; it is checked
			// only when JVM assertions are enabled.
			assert collected != null;
			collected.add(relocationSection);
		}
	}

	@Override
	public void visitSegment(Segment segment) {
	}

	@Override
	public void visitStringSection(StringSection stringSection) {
	}

	@Override
	public void visitSymbolTableEntry(SymbolTableEntry symbolTableEntry) {
	}

	@Override
	public void visitSymbolTableSection(SymbolTableSection symbolTableSection) {
	}

	@Override
	public void visitDynamicSection(DynamicSection s) {
	}

	@Override
	public void visitHashSection(HashSection s) {
	}

	@Override
	public void visitVersymSection(VersymSection s) {
	}

	@Override
	public void visitVerneedSection(VerneedSection s) {
	}
}
