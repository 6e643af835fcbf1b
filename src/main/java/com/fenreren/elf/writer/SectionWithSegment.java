package com.fenreren.elf.writer;

/**
 * Use internally in the ELF writer
 */
public interface SectionWithSegment {
    /** @return The segment of this section, or null */
    Segment getLoadSegment();
}
