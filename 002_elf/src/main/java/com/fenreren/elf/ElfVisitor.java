package com.fenreren.elf;

public interface ElfVisitor {
	
	public void visitSymbolTableSection(SymbolTableSection section);
	public void visitStringSection(StringSection section);
	public void visitRelocationSection(RelocationSection section);
	public void visitRelocationEntry(RelocationEntry entry);
	public void visitRelocationEntryAddend(RelocationEntryAddend entry);
	public void visitNoBitsSection(NoBitsSection section);
	public void visitSegmentWithSection(SegmentWithSections segment);
	public void visitMiscSegment(MiscSegment segment);
	public void visitGroupSection(GroupSection groupSection);
	public void visitProgBitsSection(ProgBitsSection progBitsSection);
	public void visitSymbolTableEntry(SymbolTableEntry symbolTableEntry);
	public void visitObjectFile(ObjectFile objectFile);
	public void visitHashSection(HashSection hashSection);
	public void visitVersymSection(VersymSection versymSection);
	public void visitDynamicSection(DynamicSection dynamicSection);
	public void visitVerneedSection(VerneedSection verneedSection);
}
