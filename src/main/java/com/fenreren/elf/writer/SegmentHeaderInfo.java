/*
 * Holds a segment's program header; once it is non-null, the segment counts as generated.
 */
package com.fenreren.elf.writer;

import com.fenreren.elf.dump.ProgramHeader;

class SegmentHeaderInfo {

    public ProgramHeader header;

    public boolean isGenerated() {
        return header != null;
    }

}
