package com.fenreren.elf.tool.stripper;

import com.fenreren.product.ProductAntTask;
import com.fenreren.product.ProductRunner;

/** Ant integration */
public class ElfStripperTask extends ProductAntTask {

	@Override
	protected ProductRunner createProduct() {
		return new ElfStripper();
	}
	
	public void setInputFile(String inputFilename) {
		getOptions().setInputFile(inputFilename);
	}

	public void setOutputFile(String outputFilename) {
		getOptions().setOutputFile(outputFilename);
	}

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
