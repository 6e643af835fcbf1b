/*
 * Base visitor whose default visits only the sections of an object file, sending each one back to
 * this visitor through generateUsing. Segments are never reached and every other visit does
 * nothing. Subclasses override only the visits they need.
 */
package com.fenreren.elf.tool.stripper;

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

/** Abstract Visitor adapter for elf model, visits the sections of an object file and does nothing else by default */
public abstract class ElfVisitorAdapter implements ElfVisitor {

	@Override
	public void visitObjectFile(ObjectFile elf) {
		Section[] sections = elf.getSections();
		// Sections are visited in array order, and the segments from getSegments are not visited
		// here, unlike in ElfTextDumper.
		for(int i = -1; ++i < sections.length; ) {
			sections[i].generateUsing(this);
		}
	}
	
	@Override
	public void visitSymbolTableSection(SymbolTableSection section) {
		// no-op
	}

	@Override
	public void visitStringSection(StringSection section) {
		// no-op
	}

	
	@Override
	public void visitRelocationSection(RelocationSection section) {
		// no-op
	}

	@Override
	public void visitRelocationEntry(RelocationEntry entry) {
		// no-op
	}
	

	@Override
	public void visitRelocationEntryAddend(RelocationEntryAddend entry) {
		// no-op
	}


	@Override
	public void visitNoBitsSection(NoBitsSection section) {
		// no-op
	}

	
	@Override
	public void visitSegment(Segment segment) {
		// no-op
	}

	@Override
	public void visitGroupSection(GroupSection groupSection) {
		// no-op
	}
	
	@Override
	public void visitProgBitsSection(ProgBitsSection progBitsSection) {
		// no-op
	}
	
	@Override
	public void visitSymbolTableEntry(SymbolTableEntry symbol) {
		// no-op
	}

	@Override
	public void visitHashSection(HashSection section) {
		// no-op
	}


	@Override
	public void visitVersymSection(VersymSection section) {
		// no-op
	}
	
	@Override
	public void visitDynamicSection(DynamicSection section) {
		// no-op
	}

	@Override
	public void visitVerneedSection(VerneedSection section) {
		// no-op
	}

}
