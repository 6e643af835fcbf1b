/*
 * Parses the options shared by every product. setOptionsFrom walks argv once, trying each word
 * first as a flag without an argument, then, if another word follows, as an option taking that
 * word, and otherwise passing it to unknownOption. Subclasses extend the option set by overriding
 * setNoArgumentOption, setOneArgumentOption and unknownOption, while this base recognizes only
 * verbosity, sanity check and help. Static and protected helpers split delimited lists and read
 * typed values from system properties.
 */
package com.fenreren.product;

import java.io.PrintStream;
import java.util.ArrayList;

/**
 * Handle options (command line and/or ant task)
 */
public abstract class ProductOptions {
	/**
	 * Controls the level of intermediate information that is output
	 */
	public int verboseLevel;

	/**
	 * controls the sanity check exception message
	 */
	public boolean sanityCheck;
	
	/**
	 * Returns false as soon as -h or -help appears, before later words are read, so the caller can
	 * print usage. Otherwise it returns true after every word has been handled or passed to
	 * unknownOption.
	 */
	public boolean setOptionsFrom(String[] argv) {
		int count = argv.length;
		
		for (int i=0;i<count;) {
			String option = argv[i++];

			if (isHelpFlag(option)) return false;
			
			if(setNoArgumentOption(option)) continue;
			
			// The last word never gets a one-argument attempt, so an option that needs an argument
			// is treated as unknown when it ends argv.
			if(i<count){
				if(setOneArgumentOption(option, argv[i])) {
					i++;// we consumed the option argument
					continue;
				}
			}
			unknownOption(option);
		}
		
		return true;
	}
	
	public boolean setNoArgumentOption(String option) {
		// Each extra e raises the level by one, from 1 for -verbose up to 9. Matching is exact, so
		// a longer spelling is not recognized here.
		if (option.equals("-verbose")) verboseLevel = 1;
		else if (option.equals("-verbosee")) verboseLevel = 2;
		else if (option.equals("-verboseee")) verboseLevel = 3;
		else if (option.equals("-verboseeee")) verboseLevel = 4;
		else if (option.equals("-verboseeeee")) verboseLevel = 5;
		else if (option.equals("-verboseeeeee")) verboseLevel = 6;
		else if (option.equals("-verboseeeeeee")) verboseLevel = 7;
		else if (option.equals("-verboseeeeeeee")) verboseLevel = 8;
		else if (option.equals("-verboseeeeeeeee")) verboseLevel = 9;
		else if (option.equals("-sanityCheck")) setSanityCheck(true);
		else if (isHelpFlag(option)) printUsage(System.out);
		else return false;
		
		return true;
	}
	
	public void setSanityCheck(boolean enable) {
		sanityCheck = enable;
	}

	public void setVerboseLevel(int level) {
		verboseLevel = level;
	}

	/**
	 * Test if the given option is handled. If yes, then the argument value is processed.
	 * 
	 * @return true if the option is handled
	 */
	public boolean setOneArgumentOption(String option, String argument) {
		// The base handles no such options, and returning false sends the word to unknownOption.
		return false;
	}

	public void unknownOption(String option) {
	}
	
	public void printUsage(PrintStream out) {
		out.print("-verbose[e....e]\n\textra messages are printed out to the console (add extra e to get more messages)\n");
	}

	
	private boolean isHelpFlag(String option) {
		return option.equals("-h") || option.equals("-help");
	}

	/**
	 * split s at delimiter
	 */
    public static String[] splitElements(String aString, String delimiter) {
        // Only single-character delimiters are supported.
        if (delimiter.length() != 1) throw new IllegalArgumentException();
        return splitElements(aString, delimiter.charAt(0));
    }

    /**
     * split s at delimiter
     */
    public static String[] splitElements(String aString, char delimiter) {
        // Empty pieces are dropped. Splitting ",a,,b," on ',' gives [a, b], and an empty string
        // gives an empty array.
        int index = 0;
        ArrayList result = new ArrayList();
        for (;;) {
            int newIndex = aString.indexOf(delimiter, index);
            if (newIndex == -1) {//the rest is after index
                if (index < aString.length()) {
                    String s = aString.substring(index);
                    if (s.length() != 0) result.add(s);
                }
                String[] r = new String[result.size()];
                result.toArray(r);
                return r;
            }
            if (index <= newIndex) {
                String toBeAdded =  aString.substring(index, newIndex);
                if (toBeAdded.length() != 0)
                	result.add(toBeAdded);
            }
            index = newIndex + 1;
        }
    }
    

	
	/**
	 * This hook can be overridden; the base reads the raw system property named by its argument.
	 */
	protected String getSystemProperty(String suffix) {
		return System.getProperty(suffix);
	}
	
	protected boolean getBooleanProperty(String suffix, boolean defaultValue) {
		String prop = getSystemProperty(suffix);
		// Boolean.valueOf is true only for "true", ignoring case, so any other present value gives
		// false rather than the default.
		if(prop == null) return defaultValue;
		else return Boolean.valueOf(prop).booleanValue();
	}

	protected int getIntProperty(String qualifiedName, int defaultValue) {
		String prop = getSystemProperty(qualifiedName);
		if(prop == null) return defaultValue;
		// Lower-casing lets both 0x and 0X select hex. "0x1F" gives 31, " 42 " gives 42, and
		// anything unparsable returns the default.
		prop = prop.toLowerCase().trim();
		try {
			if(prop.startsWith("0x")) return Integer.parseInt(prop.substring(2), 16);
			else return Integer.parseInt(prop);
		}catch(NumberFormatException e) {
			return defaultValue;
		}
	}
}
