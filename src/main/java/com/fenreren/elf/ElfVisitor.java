package com.fenreren.elf;

/**
 * This interface represents a visitor of an ELF. Classes implementing this
 * interface are usually used to generate ELF in a file or to change values of
 * the ELF. On the opposite side, {@link ElfVisitable} class represent objects
 * which can be visited with this interface.
 */
public interface ElfVisitor
{
    void visitSymbolTableSection(SymbolTableSection symbols);

    void visitStringSection(StringSection strings);

    void visitRelocationSection(RelocationSection relocationTable);

    void visitRelocationEntry(RelocationEntry relocationEntry);

    void visitRelocationEntryAddend(RelocationEntryAddend relocationEntryAddend);

    void visitNoBitsSection(NoBitsSection noBits);

    void visitSegment(Segment segment);

    /**
     * Segments holding sections fall back to the plain segment visit. A visitor only overrides
     * this to treat them differently.
     */
    default void visitSegmentWithSection(SegmentWithSections segment)
    {
        visitSegment(segment);
    }

    /**
     * This uses the same fallback, so overriding visitSegment alone covers every kind of segment.
     */
    default void visitMiscSegment(MiscSegment segment)
    {
        visitSegment(segment);
    }

    void visitGroupSection(GroupSection group);

    void visitProgBitsSection(ProgBitsSection progBits);

    void visitSymbolTableEntry(SymbolTableEntry entry);

    void visitObjectFile(ObjectFile elf);

    void visitHashSection(HashSection hash);

    void visitVersymSection(VersymSection versym);

    void visitDynamicSection(DynamicSection dynamic);

    void visitVerneedSection(VerneedSection verneed);
}
