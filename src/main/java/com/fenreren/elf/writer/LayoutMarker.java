package com.fenreren.elf.writer;

/**
 * A marker interface used internally by the ELF writer.
 */
interface LayoutMarker {
}
