/*
 * Holds the settings of a firmware strip run. The executable is stored through the inherited
 * input-file option, while the output directory, name, extension and extensible flag stay here;
 * FirmwareStripperProduct joins them into the output path.
 */
package com.fenreren.elf.utils;

import com.fenreren.elf.tool.stripper.StripperOptions;

import java.io.File;

/**
 * Options of the firmware stripper: the executable to strip and where to write it
 */
public class FirmwareStripperOptions extends StripperOptions {
	public File outputDir;
	public String outputName;
	/**
	 * Defaults to empty, so the output name is used without a suffix when no extension is set.
	 */
	public String outputFileExtension = "";
	public boolean generateExtensibleFirmware;

	public void setExecutableFile(File executableFile) {
		// Only the path is kept, and a null file throws NullPointerException here.
		setInputFile(executableFile.getPath());
	}

	public void setOutputDir(File outputDir) {
		this.outputDir = outputDir;
	}

	public void setOutputName(String outputName) {
		this.outputName = outputName;
	}

	public void setOutputFileExtension(String outputFileExtension) {
		this.outputFileExtension = outputFileExtension;
	}

	public void setGenerateExtensibleFirmware(boolean generateExtensibleFirmware) {
		this.generateExtensibleFirmware = generateExtensibleFirmware;
	}
}
