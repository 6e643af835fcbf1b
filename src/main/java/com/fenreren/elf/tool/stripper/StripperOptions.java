/*
 * Holds the stripper's settings and parses them from command-line pairs of the form -name value,
 * giving ProductOptions the first chance at each option. The three list options are split on
 * commas, trimmed and cleared of empty items. They default to empty arrays, so run can loop over
 * them without null checks, while the two file names stay null until set.
 */
package com.fenreren.elf.tool.stripper;

import com.fenreren.product.ProductOptions;

import java.util.ArrayList;

/**
 * Options of the ELF file stripper
 */
public class StripperOptions extends ProductOptions {

	/** file to strip */
	public String inputFile;
	public String outputFile;
	public String[] keepSymbols = new String[0];
	public String[] keepSections = new String[0];
	public String[] actions = new String[0];

	public static final String OPTION_INPUT_FILE = "inputFile";
	public static final String OPTION_OUTPUT_FILE = "outputFile";
	public static final String OPTION_KEEP_SYMBOLS = "keepSymbols";
	public static final String OPTION_KEEP_SECTIONS = "keepSections";
	public static final String OPTION_ACTIONS = "actions";
	public static final String KEEP_SYMBOL_SEPARATOR = ",";
	public static final String KEEP_SECTION_SEPARATOR = ",";
	public static final String ACTION_SEPARATOR = ",";

	/**
	 * @param optionName
	 * @return true if we can parse this argument
	 */
	@Override
	public boolean setNoArgumentOption(String optionName) {
		// Adds no options of its own, so only the no-argument options of ProductOptions are
		// accepted.
		if(super.setNoArgumentOption(optionName)) {
			return true;
		}
		return false;
	}

	/** Set the file to strip */
	public void setInputFile(String inputFilename) {
		this.inputFile = inputFilename;
	}

	/** Set the file to write */
	public void setOutputFile(String outputFilename) {
		this.outputFile = outputFilename;
	}

	/** set symbols to keep, separated by the keepSymbol Separator */
	public void setKeepSymbols(String symbolString) {
		this.keepSymbols = splitAndRemoveEmptyElements(symbolString, KEEP_SYMBOL_SEPARATOR);
	}
	
	/** set sections to keep, separated by the keepSection Separator */
	public void setKeepSections(String sectionString) {
		this.keepSections = splitAndRemoveEmptyElements(sectionString, KEEP_SECTION_SEPARATOR);
	}

	public void setActions(String actionString) {
		this.actions = splitAndRemoveEmptyElements(actionString, ACTION_SEPARATOR);
	}

	/**
	 * Parse option and value
	 */
	@Override
	public boolean setOneArgumentOption(String optionName, String optionValue) {
		if(super.setOneArgumentOption(optionName, optionValue)) {
			return true;
		}
		// Option names carry a leading dash, so "-inputFile a.o" sets inputFile to a.o.
		if (optionName.equals("-" + OPTION_INPUT_FILE)) {
			setInputFile(optionValue);
			return true;
		}
		if (optionName.equals("-" + OPTION_OUTPUT_FILE)) {
			setOutputFile(optionValue);
			return true;
		}
		if (optionName.equals("-" + OPTION_KEEP_SYMBOLS)) {
			setKeepSymbols(optionValue);
			return true;
		}
		if (optionName.equals("-" + OPTION_KEEP_SECTIONS)) {
			setKeepSections(optionValue);
			return true;
		}
		if (optionName.equals("-" + OPTION_ACTIONS)) {
			setActions(optionValue);
			return true;
		}
		return false;
	}
	
	/**
	 * The separator is a regex, and "," matches a literal comma. " a,,b " splits into " a", "" and
	 * "b ", which removeEmptyElement turns into a and b.
	 */
	public static String[] splitAndRemoveEmptyElements(String string, String splitRegexp) {
		return removeEmptyElement(string.split(splitRegexp));
	}

	public static String[] removeEmptyElement(String[] strings) {
		ArrayList list = new ArrayList();
		for (int i = 0; i < strings.length; i++) {
			String element = strings[i].trim();
			if(element.length() > 0) {
				list.add(element);
			}
		}
		return (String[]) list.toArray(new String[list.size()]);
	}

}
