/*
 * Holds the stripper's user message templates, filled once by a static initializer into an array
 * indexed by the error kind constants.
 */
package com.fenreren.elf.tool.stripper.messages;

/**
 * Constant definitions for the user messages for the ELF stripper.
 */
public class StripperMessages implements StripperErrorKinds {
	public static String[] messages;	

	static {
		initMessages();
	}

	private static void initMessages() {
		// The array is sized by MaxMessages, so any kind below 100 has a slot, and slot 0 and
		// unused slots stay null.
		messages = new String[MaxMessages];
		messages[CouldNotLoadFile] = "The file [\\0] could not be loaded.";
		messages[CouldNotWriteFile] = "The file [\\0] could not be wrote.";
		messages[Deprecated] = "Deprecated feature. Use \\0 instead.";
		messages[ExclusiveOptions] = "Options \\0 and \\1 are exclusive.";
		messages[MissingOption] = "Missing \\0 option.";
		messages[UnknownAction] = "Unknown action named \\0 (available actions are \\1).";
	}
	

}
