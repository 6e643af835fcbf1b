package com.fenreren.elf.tool.stripper.transform;

import com.fenreren.elf.model.ElfFile;
import com.fenreren.elf.tool.stripper.StripperContext;

/**
 * This is the root interface for all strip transformations
 */
public interface Transform {
	/**
	 * The returned ElfFile, not the argument, is the result of this transform.
	 */
	public ElfFile apply(StripperContext stripConfig, ElfFile file);
}
