package com.fenreren.elf.tool.stripper;

/** command line interface to project class */
public class ElfStripperBatch {
	/**
	 * Hands the raw arguments, unchanged, to a new ElfStripper's batchRun.
	 */
	public static void main(String[] args) {
		new ElfStripper().batchRun(args);
	}


}
