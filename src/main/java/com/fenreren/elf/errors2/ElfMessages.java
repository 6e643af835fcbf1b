/*
 * Builds the message table once, when the class initialises. It has `MaxMessages` slots, of which
 * only the three defined kinds are filled and the rest stay null. The texts carry \0 and \1
 * markers that line up with `ElfError`'s parts.
 */
package com.fenreren.elf.errors2;

public class ElfMessages implements ElfErrorCodes {

	public static String[] messages = buildMessages();

	private static String[] buildMessages() {
		String[] msgs = new String[MaxMessages];

		//errors start
		msgs[NullAbsoluteSymbol]= "Symbol '\\0' is declared absolute with a null value. This is discouraged when used with third party linkers.";
		msgs[MissingSymbolName] = "Symbol name '\\0' is not declared in the String section.";
		msgs[Overflow] = 	"Invalid value for '\\0' field. Overflow detected when writing '\\1'.";
		//errors stop

		return msgs;
	}
}
