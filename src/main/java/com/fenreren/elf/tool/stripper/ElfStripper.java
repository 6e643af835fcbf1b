/*
 * Reads an ELF file, applies a chosen list of strip transformations and writes the result. run
 * checks the required input and output options, loads the bytes, parses them with ElfLoader, then
 * passes the model through each named Transform in the order given, each step taking the previous
 * step's result. One SymbolMapper is shared by the loader, the transform context and the writer,
 * and the keep lists are resolved through it into byte arrays. Failures are recorded in
 * errorHandler rather than thrown, and run returns early only after the option check and the load
 * check.
 */
package com.fenreren.elf.tool.stripper;

import com.symbol.table.DefaultSymbolTable;
import com.shared.symbols.SymbolMapper;
import com.fenreren.elf.dump.SectionNames;
import com.fenreren.elf.errors.ElfLoader;
import com.fenreren.elf.model.ElfFile;
import com.fenreren.elf.model.Section;
import com.fenreren.elf.model.SymbolTableSection;
import com.fenreren.elf.tool.stripper.messages.StripperError;
import com.fenreren.elf.tool.stripper.transform.SectionFilter;
import com.fenreren.elf.tool.stripper.transform.SymbolFilter;
import com.fenreren.elf.tool.stripper.transform.SymbolLocalizer;
import com.fenreren.elf.tool.stripper.transform.Transform;
import com.fenreren.elf.writer.ElfWriter;
import com.fenreren.product.ProductOptions;
import com.fenreren.product.ProductRunner;
import com.fenreren.symbols.files.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * ELF file stripper
 */
public class ElfStripper extends ProductRunner {
	/** transformations by action name */
	private HashMap actionsByName;

	/**
	 * These are the action names accepted in the actions option; prepare maps each one to its
	 * Transform.
	 */
	public static final String ACTION_REMOVE_DEBUG_SECTIONS = "removeDebugSections";
	public static final String ACTION_REMOVE_UNUSED_SYMBOLS = "removeUnusedSymbols";
	public static final String ACTION_TURN_GLOBAL_TO_UNNAMED_LOCAL_SYMBOLS = "turnToLocalSymbols";

	@Override
	protected void prepare() {
		// actionsByName is filled only here, so run and getActionNames depend on prepare having
		// run first.
		super.prepare();
		actionsByName = new HashMap();
		actionsByName.put(ACTION_REMOVE_DEBUG_SECTIONS, new SectionFilter());
		actionsByName.put(ACTION_REMOVE_UNUSED_SYMBOLS, new SymbolFilter());
		actionsByName.put(ACTION_TURN_GLOBAL_TO_UNNAMED_LOCAL_SYMBOLS, new SymbolLocalizer());
	}

	@Override
	public void run() {
		SymbolMapper table = new DefaultSymbolTable();
		// constructed with the table, instance not kept
		new SectionNames(table);
		
		// get options
		StripperOptions options = getOptions();

		// both file names are required
		String inputFilename = requireOption(options.inputFile, StripperOptions.OPTION_INPUT_FILE);
		String outputFilename = requireOption(options.outputFile, StripperOptions.OPTION_OUTPUT_FILE);
		if(errorHandler.hasError()) {
			return;
		}

		// read input
		
		ElfLoader reader = new ElfLoader(table);	
		byte[] fileData = loadInputFile(inputFilename);
		if(errorHandler.hasError()) {
			return;
		}
		ElfFile inputFile = reader.load(inputFilename, fileData);
		
		HashMap keepSymbolMap = new HashMap();
		for (String keepSymbol : options.keepSymbols) {
			// Names are looked up through table.getSymbol, so the stored key is the array the
			// table returns; the same array is used as key and value.
			byte[] symbolName = (byte[]) table.getSymbol(keepSymbol.getBytes());
			keepSymbolMap.put(symbolName, symbolName);
		}
		HashMap keepSectionMap = new HashMap();
		for (String keepSection : options.keepSections) {
			byte[] sectionName = (byte[]) table.getSymbol(keepSection.getBytes());
			keepSectionMap.put(sectionName, sectionName);
		}
		StripperContextImpl ctx = new StripperContextImpl(this, table, keepSymbolMap, keepSectionMap);
		// result starts as the loaded file, so an empty action list writes the loaded model with
		// no transform applied.
		ElfFile result = inputFile;
		// apply transformations
		for (String actionName : options.actions) {
			Transform transform = (Transform) actionsByName.get(actionName);
			if (transform == null) {
				errorHandler.add(new StripperError().unknownAction(actionName, getActionNames()));
			} else {
				result = transform.apply(ctx, result);
			}
		}

		// write result
		ElfWriter writer = new ElfWriter(table, errorHandler);
		writer.setGenerateForStreaming(true);
		writer.setGenerateStringSection(true);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			writer.generate(result, baos);
		} catch (IOException e) {
			// The output stream lives in memory, so an IOException here is treated as a broken
			// invariant.
			throw new AssertionError(e);
		}
		// generate output
		if(FileUtils.writeIntoFilename(baos.toByteArray(), outputFilename)) {
			verbose(1, "Successfully generated " + outputFilename);
		} else {
			errorHandler.add(new StripperError().couldNotWriteFile(outputFilename));
		}
	}

	private String getActionNames() {
		// Names are joined with commas and no spaces, in HashMap key order, which is not
		// specified.
		Collection names = actionsByName.keySet();
		StringBuilder b = new StringBuilder();
		for(Iterator iterator = names.iterator(); iterator.hasNext();) {
			String actionName = (String) iterator.next();
			if(b.length() > 0) {
				b.append(",");
			}
			b.append(actionName);			
		}
		return b.toString();
	}

	/**
	 * Read input file
	 * 
	 * @param inputFilename
	 * @return loaded file data or null if errors
	 */
	protected byte[] loadInputFile(String inputFilename) {
		// A null result means the file could not be read. The error is recorded against the file
		// name and null is returned, for run to detect through hasError.
		byte[] fileData = FileUtils.loadFromFilename(inputFilename);
		if(fileData == null) {
			errorHandler.addErrorOnFile(inputFilename, new StripperError().couldNotLoadFile(inputFilename));
		}
		return fileData;
	}

	/** Find the last symbol table section of the file */
	public static SymbolTableSection getSymbolTableSection(ElfFile inputFile) {
		Section[] sections = inputFile.sections;
		// Scans from the end so the last symbol table section wins. A file with none throws
		// AssertionError, so callers need one to exist.
		int sectionIndex = sections.length;
		while (--sectionIndex >= 0) {
			Section s = sections[sectionIndex];
			if (s instanceof SymbolTableSection) {
				return (SymbolTableSection) s;
			}
		}
		throw new AssertionError();
	}

	/**
	 * Creates the stripper options
	 */
	@Override
	protected ProductOptions createOptions() {
		return new StripperOptions();
	}

	@Override
	public StripperOptions getOptions() {
		return (StripperOptions) super.getOptions();
	}

	protected String requireOption(String option, String optionName) {
		// A missing option is recorded as an error, but null is still returned and the caller must
		// check errorHandler.
		if(option == null) {
			errorHandler.addNoFile(new StripperError().missingOption(optionName));
		}
		return option;
	}
}
