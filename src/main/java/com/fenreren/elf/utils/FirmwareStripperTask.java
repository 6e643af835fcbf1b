package com.fenreren.elf.utils;

import com.fenreren.product.ProductAntTask;

import java.io.File;

/**
 * Each attribute setter forwards to the product's options, so values are stored before the product
 * runs.
 */
public class FirmwareStripperTask extends ProductAntTask {
	@Override
	protected com.fenreren.product.ProductRunner createProduct() {
		return new FirmwareStripperProduct();
	}

	@Override
	public FirmwareStripperOptions getOptions() {
		// This cast holds because createProduct builds a FirmwareStripperProduct, whose
		// createOptions returns FirmwareStripperOptions.
		return (FirmwareStripperOptions) getProduct().getOptions();
	}

	/**
	 * Set the elf to read.
	 * 
	 * @param executableFile
	 *            an elf file
	 */
	public void setExecutableFile(final File executableFile) {
		getOptions().setExecutableFile(executableFile);
	}

	/**
	 * Set the back end outputDir
	 * 
	 * @param outputDir
	 *            the back end outputDir
	 */
	public void setOutputDir(final File outputDir) {
		getOptions().setOutputDir(outputDir);
	}

	/**
	 * Set the back end outputName
	 * 
	 * @param outputName
	 *            the back end outputName
	 */
	public void setOutputName(final String outputName) {
		getOptions().setOutputName(outputName);
	}

	/**
	 * Set the output file extension
	 * 
	 * @param outputFileExtension
	 *            the output file extension
	 */
	public void setOutputFileExtension(final String outputFileExtension) {
		getOptions().setOutputFileExtension(outputFileExtension);
	}

	/**
	 * @param generateExtensibleFirmware
	 *            the generateExtensibleFirmware to set
	 */
	public void setGenerateExtensibleFirmware(final boolean generateExtensibleFirmware) {
		getOptions().setGenerateExtensibleFirmware(generateExtensibleFirmware);
	}
}
