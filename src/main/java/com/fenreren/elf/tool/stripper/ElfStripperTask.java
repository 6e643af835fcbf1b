/*
 * Ant task that creates an ElfStripper and forwards each task attribute to its StripperOptions;
 * file attributes are stored as path strings.
 */
package com.fenreren.elf.tool.stripper;

import com.fenreren.product.ProductAntTask;
import com.fenreren.product.ProductRunner;

import java.io.File;

/** Ant integration */
public class ElfStripperTask extends ProductAntTask {

	@Override
	protected ProductRunner createProduct() {
		return new ElfStripper();
	}
	
	public void setInputFile(File inputFile) {
		getOptions().setInputFile(inputFile.getPath());
	}

	public void setOutputFile(File outputFile) {
		getOptions().setOutputFile(outputFile.getPath());
	}

	/**
	 * The comma list is split, trimmed and cleared of empty items by StripperOptions.
	 */
	public void setKeepSymbols(String string) {
		getOptions().setKeepSymbols(string);
	}
	
	public void setKeepSections(String string) {
		getOptions().setKeepSections(string);
	}
	
	public void setActions(String string) {
		getOptions().setActions(string);
	}
	
	@Override
	public StripperOptions getOptions() {
		return (StripperOptions) super.getOptions();
	}
	
}
