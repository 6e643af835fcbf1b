package com.fenreren.elf.utils;

import com.fenreren.elf.tool.stripper.ElfStripper;
import com.fenreren.product.ProductOptions;

import java.io.File;

/**
 * Strips a firmware executable: an extensible firmware keeps its symbols for
 * what is linked against it later, the other ones keep only what they use.
 */
public class FirmwareStripperProduct extends ElfStripper {

	@Override
	public void run() {
		FirmwareStripperOptions options = getOptions();
		// All three options are checked before returning, so every missing one is reported in a
		// single run.
		requireOption(options.inputFile, "executableFile");
		requireOption(options.outputDir == null ? null : options.outputDir.getPath(), "outputDir");
		requireOption(options.outputName, "outputName");
		if(errorHandler.hasError()) {
			return;
		}
		// For example, outputDir "out", outputName "fw" and extension ".elf" give out/fw.elf.
		options.setOutputFile(new File(options.outputDir, options.outputName + options.outputFileExtension).getPath());
		// This replaces any actions set earlier. An extensible firmware only loses its debug
		// sections; the other kind also loses unused symbols and has the rest turned into unnamed
		// locals.
		options.actions = options.generateExtensibleFirmware
				? new String[] { ACTION_REMOVE_DEBUG_SECTIONS }
				: new String[] { ACTION_REMOVE_DEBUG_SECTIONS, ACTION_REMOVE_UNUSED_SYMBOLS, ACTION_TURN_GLOBAL_TO_UNNAMED_LOCAL_SYMBOLS };
		super.run();
	}

	@Override
	protected ProductOptions createOptions() {
		return new FirmwareStripperOptions();
	}

	@Override
	public FirmwareStripperOptions getOptions() {
		return (FirmwareStripperOptions) super.getOptions();
	}
}
