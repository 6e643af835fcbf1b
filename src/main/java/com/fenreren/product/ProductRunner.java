/*
 * Runs a product from the command line or from a host such as the Ant task. The constructor builds
 * the options and the error handler through overridable factories. batchRun parses arguments, runs
 * the product and may exit the process based on the error report, and runWithOptions fixes the
 * order: prepare, parse options, report option errors, run, report, finish. The class also
 * supplies the usage header, a cached name and version read from a properties resource, and
 * console output gated by verbosity.
 */
package com.fenreren.product;

import com.fenreren.product.error.ErrorHandler;
import com.fenreren.product.error.SpecialError;
import com.fenreren.product.error.ProductError;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Common base class for products.
 */
public abstract class ProductRunner {
	/**
	 * product's options
	 */
	protected ProductOptions options;
	
	protected ProgressIndicator progressIndicator;
	
	protected ErrorHandler errorHandler;
	
	private static final String propertiesFile = "product.properties";
	private static final String printableNameKey = "product.printable.name";
	private static final String versionKey = "product.version";
	private String cachedNameAndVersion;
	
	/**
	 * createOptions and createErrorHandler are called from this constructor, before any subclass
	 * field initializers run.
	 */
	public ProductRunner() {
		this.options = createOptions();
		this.progressIndicator = new ProgressIndicator(1);
		this.errorHandler = createErrorHandler();
	}
	
	public void batchRun(String[] argv) {
		boolean exit = false;
		boolean sanityCheck = false;
		
		// All arguments are scanned before parsing. In sanity-check mode exceptions are left
		// uncaught, so their stack trace shows.
		for(int i = argv.length; --i >= 0;) {
			String option = argv[i];
			if(option.equals("-sanityCheck") || option.equals("-istSpecialMode")) {
				sanityCheck = true;
				break;
			}
		}
		
		if(sanityCheck) exit = runWithOptions(argv);// may throw an undetected exception
		else try {
			exit = runWithOptions(argv);
		}catch (Throwable e) {// Catches the error
			// Outside that mode, any throwable prints a generic internal-limit message and ends
			// the process with -1.
			System.out.println(new SpecialError().internalLimit(SpecialError.InternalLimitUncaughtException).getErrorMessage());
			System.exit(-1);
		}
		
		// The process exits with 1 when runWithOptions reports failure. On success the method
		// simply returns.
		if(exit) System.exit(1);
	}
	
	protected void prepare() {
	}

	protected abstract ProductOptions createOptions();
	
	protected ErrorHandler createErrorHandler() {
		return new ErrorHandler();
	}
	
	public abstract void run();

	protected void finish() {
	}
	
	
	private boolean runWithOptions(String[] args) {
		prepare();
		
		ErrorHandler errors = errorHandler;
		
		try {
			// A false result means a help flag was seen: usage is printed and true is returned, so
			// batchRun exits with 1.
			if(!options.setOptionsFrom(args)) {
				printUsageHeader();
				return true;
			}
		}catch (ProductError error) {
			errors.addNoFile(error);
		}
		
		// If reporting the option errors returns true, the run ends here with usage shown and
		// run() is never called.
		if(errors.outputError()) {
			printUsageHeader();
			return true;
		}
		
		// run application
		try {
			run();
		}catch (ProductError error) {
			errors.addNoFile(error);
		}

		// display errors and warnings if any
		boolean exit = errors.outputError();
		
		// finish runs only on paths that reached run(); help and option errors skip it.
		finish();
		return exit;
	}
	
	protected void printUsageHeader() {
		System.out.print(productNameAndVersion());
		System.out.println(" - " + copyright());
		options.printUsage(System.out);
	}
	
	public String productNameAndVersion() {
		// The first call reads the resource, and later calls return the cached string, fallback
		// values included.
		if(cachedNameAndVersion != null) return cachedNameAndVersion;
		// The resource name is relative to the package of the runtime class, so each subclass can
		// ship its own file.
		InputStream is = getClass().getResourceAsStream(propertiesFile);
		String productName = null;
		String productVersion = null;
		if(is != null) {
			Properties p = new Properties();
			try (InputStream in = is) {
				p.load(in);
			}catch (IOException e) {
			}
			// A failed load leaves the properties empty, so both fallbacks below apply.
			productName = (String) p.get(printableNameKey);
			productVersion = (String) p.get(versionKey);
		}
		if(productName == null) productName = "Unknown product";
		if(productVersion == null) productVersion = "Unknown version";

		cachedNameAndVersion = productName + " - " + productVersion;

		return cachedNameAndVersion;
	}

	public String copyright() {
		int start = getCopyrightYearStart();
		int stop = getCopyrightYearStop();
		// The stop year is added after a dash only when it differs from the start year.
		return "(c) ExampleSoft - "+start + (stop != start ? ("-"+stop) : "");
	}
	public int getCopyrightYearStart() {
		return 2004;
	}
	public int getCopyrightYearStop() {
		return 2014;
	}
	
	
	public boolean canVerbose(int level, boolean quiet) {
		if(quiet) return false;
		// A message is shown when its level is at most the configured verbosity, so level 0
		// messages appear even without -verbose unless quiet is set.
		if(level > options.verboseLevel) return false;
		return true;
	}
	
	public void verbose(int level, String message) {
		verbose(level, message, false);
	}
	
	public void verbose(int level, String message, boolean quiet) {
		if(canVerbose(level, quiet))
			System.out.println("INFO: " + message);
	}

	
	public ErrorHandler getErrorHandler() {
		return errorHandler;
	}
	public ProductOptions getOptions() {
		return options;
	}
	public ProgressIndicator getProgressIndicator() {
		return progressIndicator;
	}
}
