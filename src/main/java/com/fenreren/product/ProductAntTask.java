/*
 * Adapts a ProductRunner to an Ant task. The constructor creates the product through the
 * subclass's createProduct and prepares it, Ant setters forward into its options, and execute runs
 * it, turning any throwable into an entry in the product's error handler. The errors are then
 * either printed, failing the build with a BuildException, or handed to an ErrorTaskContainer that
 * matches them against expected errors. setExpectedErrorsFilename builds such a container from a
 * file of comma-separated lines.
 */
package com.fenreren.product;

import com.fenreren.product.error.ErrorDescription;
import com.fenreren.product.error.ErrorHandler;
import com.fenreren.product.error.ErrorTaskContainer;
import com.fenreren.product.error.SpecialError;
import com.fenreren.product.error.ProductError;
import com.fenreren.symbols.CharArrays;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * This the base class for the ANT tasks.
 */
public abstract class ProductAntTask extends Task {
	/**
	 * the application is ready to be run but the execute() method has not been called yet.
	 */
	protected ProductRunner product;
	private ErrorTaskContainer errorTaskContainer;
	
	/**
	 * createProduct runs inside this constructor, so subclass implementations must not rely on the
	 * subclass's own field initializers.
	 */
	public ProductAntTask() {
		product = createProduct();
		product.prepare();
	}
	
	public ProductOptions getOptions() {
		return product.getOptions();
	}
	
	public void setVerboseLevel(int level) {
		// Clamps the level to 0..9, the range the command-line -verbose flags cover: 12 becomes 9
		// and -3 becomes 0.
		if(level < 0) level = 0;
		else if(level > 9) level = 9;
		getOptions().setVerboseLevel(level);
	}
	
	public void setSanityCheck(boolean enable) {
		getOptions().setSanityCheck(enable);
	}
	

	public void execute() {
		ErrorHandler errors = product.getErrorHandler();

		// run application
		try {
			product.run();
		}
		catch (ProductError error) {errors.addNoFile(error);}
		catch (OutOfMemoryError e) {
			// The stack trace is printed only in sanity-check mode, and in both cases only the
			// generic out-of-memory report is recorded.
			if(getOptions().sanityCheck) e.printStackTrace();
			errors.addNoFile(new SpecialError().outOfMemory());
		}catch (StackOverflowError e) {
			if(getOptions().sanityCheck) e.printStackTrace();
			errors.addNoFile(new SpecialError().stackOverflow());
		}catch (Throwable e) {// Catches the error
			// Any other throwable, runtime exceptions included, becomes an uncaught-exception
			// internal-limit error instead of reaching Ant.
			if(getOptions().sanityCheck) e.printStackTrace();
			errors.addNoFile(new SpecialError().internalLimit(SpecialError.InternalLimitUncaughtException));
			
		}

		// display errors and warnings, if any
		outputError();
	}
	
		
	/**
	 * copy the errors in the error handler to the ANT task error displayer
	 * send a BuildException if errors ar detected
	 */
	public void outputError() {
		ErrorHandler errors = product.getErrorHandler();
		ErrorTaskContainer errorTaskContainer = this.errorTaskContainer;

		// With no container, errors are printed and the build fails if any error was recorded;
		// hasError is read before printing.
		if(errorTaskContainer == null) {
			boolean hasError = errors.hasError();
			errors.outputError();
			if(hasError) throw new BuildException("Terminated with errors");
		}else{
			// With a container, the container alone decides how the recorded errors are reported
			// or matched.
			errorTaskContainer.outputError(errors);
		}
	}
	
	/**
	 * returns an object encapsulating specific options and actions of the product
	 */
	protected abstract ProductRunner createProduct();
	
	

	/**
	 * Ant calls this for a nested container element, and setExpectedErrorsFilename calls it too;
	 * the last call wins.
	 */
	public void addConfiguredErrorTaskContainer(ErrorTaskContainer containedErrorTasks) {
		errorTaskContainer = containedErrorTasks;
	}
	
	public void setExpectedErrorsFilename(String filename) {
		filename = filename.trim();
		// A blank attribute leaves any container configured earlier in place.
		if(filename.isEmpty()) return;
		ErrorTaskContainer errorsToCheck = new ErrorTaskContainer();
		errorsToCheck.setOmitWarnings(true);

		// The path is resolved against the Ant project, and the file is decoded as UTF-8.
		try (FileInputStream fis = new FileInputStream(getProject().resolveFile(filename))) {
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(fis, "UTF-8"))) {

				// each line has the following format:
				// category , kind , errorMessage
				int lineNo = 0;
				for (String line; (line = reader.readLine()) != null;) {
					lineNo++;
					line = line.trim();
					if(line.isEmpty()) continue;
					// A line whose first character after trimming is # is skipped.
					if(line.charAt(0) == '#') continue;// this a comment

					ErrorDescription errorToCheck = parseExpectedError(filename, lineNo,line);
					errorsToCheck.addConfiguredErrorDescription(errorToCheck);
				}
			}
		} catch (IOException e) {
			// Any read failure, a missing file included, fails the build with the file name. Parse
			// errors are BuildExceptions and pass through with their line detail.
			throw new BuildException("Could not read expected errors filename "+filename);
		}

		// The container is installed only after every line has parsed, so a bad line leaves the
		// earlier container unchanged.
		addConfiguredErrorTaskContainer(errorsToCheck);
	}
	private ErrorDescription parseExpectedError(String filename, int lineNo, String line) {
	
		// A line such as "ELF STRIPPER,5,Missing" must give exactly three fields. Only the kind
		// text is trimmed here, so spaces around the category or the message are kept.
		char[][] lineFields = CharArrays.slices(line.toCharArray(), ',');
		int count = lineFields.length, expectedFieldNumber = 3;
		if(count != expectedFieldNumber) throw newParseException(filename, lineNo, "expected "+expectedFieldNumber+" fields but found "+count);
		ErrorDescription errorDescription = new ErrorDescription();
		String category = new String(lineFields[0]);
		errorDescription.setCategory(category);
		String kindText = new String(lineFields[1]);
		int kind;
		try {
			// Only decimal is accepted: " 5 " gives 5 after the trim, while "x5" raises a parse
			// error that names the line.
			kind = Integer.valueOf(kindText.trim());
		}catch (NumberFormatException e) {
			throw newParseException(filename, lineNo, "kind is not an integer ("+kindText+")");
		}
		errorDescription.setKind(kind);
		String message = new String(lineFields[2]);
		errorDescription.setMatchMessage(message);
		return errorDescription;
	}
	/**
	 * These messages share the prefix of the read-failure message and add the 1-based line number.
	 */
	private BuildException newParseException(String filename, int lineNo, String errorText) {
		return new BuildException("Could not read expected errors filename "+filename+" at line "+lineNo+": "+errorText);
	}

	public ProductRunner getProduct() {
		return product;
	}
	
	
}
