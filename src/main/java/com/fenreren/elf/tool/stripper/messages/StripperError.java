/*
 * Builds ELF stripper error reports in a fluent style: each factory method sets the inherited kind
 * and parts fields on this same instance and returns it, as in new
 * StripperError().missingOption(name). The kind picks a template in the StripperMessages table,
 * and parts hold the values for its \0 and \1 markers, in order. The isWarning flag decides
 * between fatal and warning, and only deprecatedFeature and unknownAction set it.
 */
package com.fenreren.elf.tool.stripper.messages;

import com.fenreren.product.error.ProductError;

/**
 * An Elf stripper error.
 */
@SuppressWarnings("serial")
public class StripperError extends ProductError implements StripperErrorKinds {
	public int start;
	public int stop;
	public boolean isWarning;
	
	/**
	 * A value of -1 in both fields marks that no source range is known.
	 */
	public StripperError(){
		this.start = this.stop = -1;
	}
	
	public StripperError(int start, int stop) {
		this.start = start;
		this.stop = stop;
	}
	
	public int startPosition() {
		return start;
	}
	
	public int stopPosition() {
		return stop;
	}
	
	@Override
	public String[] getMessages() {
		return StripperMessages.messages;
	}

	@Override
	public boolean isFatal() {
		// This is fatal unless flagged as a warning, so couldNotLoadFile, couldNotWriteFile,
		// exclusiveOptions and missingOption stay fatal on a fresh instance.
		return !isWarning;
	}
	
	@Override
	public boolean isWarning() {
		return isWarning;
	}

	public StripperError couldNotLoadFile(String filename) {
		kind = CouldNotLoadFile;
		parts = new String[] {filename};
		return this;
	}
	
	public StripperError couldNotWriteFile(String filename) {
		kind = CouldNotWriteFile;
		parts = new String[] {filename};
		return this;
	}
	
	public ProductError deprecatedFeature(String message, boolean warning) {
		isWarning = warning;
		kind = Deprecated;
		parts = new String[]{message};
		return this;
	}
	
	public ProductError exclusiveOptions(String opt1, String opt2) {
		kind = ExclusiveOptions;
		parts = new String[]{opt1,opt2};
		return this;
	}
	
	public ProductError missingOption(String mandatoryOption) {
		kind = MissingOption;
		parts = new String[]{mandatoryOption};
		return this;
	}
	
	@Override
	protected String getCategory() {
		return "ELF STRIPPER"; 
	}

	public ProductError unknownAction(String actionName, String availableActions) {
		// This sets the flag to true whatever its earlier value.
		isWarning = true;
		kind = UnknownAction;
		parts = new String[]{actionName,availableActions};
		return this;
	}
}
