package com.fenreren.elf.writer;

/** Indices of a symbol table section and of its string section, -1 when unset */
class SymbolTableIndices {
    public int symbolTableSectionIndex = -1;
    public int stringSectionIndex = -1;
}
