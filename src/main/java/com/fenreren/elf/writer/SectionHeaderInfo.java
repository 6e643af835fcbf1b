package com.fenreren.elf.writer;

import com.fenreren.elf.dump.SectionHeader;

class SectionHeaderInfo {
    /**
     * Stays -1 until a string section index is assigned.
     */
    public int stringSectionIndex = -1;
    public SectionHeader header;
    /** @return True if this section header is already generated */
    public boolean isGenerated() {
        return header != null;
    }
}
