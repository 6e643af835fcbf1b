/*
 * Small helpers on char arrays: splitting on a separator while keeping empty fields, replacing a
 * char in place, and encoding a range as UTF-8.
 */
package com.fenreren.symbols;

import java.nio.charset.StandardCharsets;

public class CharArrays
{
	// splits on separator, keeping empty fields: "a,,b" gives {"a","","b"}
	public static char[][] slices(char[] in, char separator)
	{
		// One field per separator plus one, so an empty input gives a single empty slice.
		int count = 1;
		for (int i = in.length; --i>=0;)
			if (in[i]==separator) count++;
		char[][] rs = new char[count][];
		int from = 0;
		int n = 0;
		// Running to i == in.length closes the last field; for "a,b" fields end at indexes 1 and
		// 3, giving "a" and "b".
		for (int i = 0; i<=in.length; i++) {
			if (i==in.length || in[i]==separator) {
				char[] slice = rs[n++] = new char[i-from];
				System.arraycopy(in, from, slice, 0, i-from);
				from = i+1;
			}
		}
		return rs;
	}
	
	// replaces in place every oldChar by newChar
	public static void hardReplace(char[] in, char oldChar, char newChar)
	{
		for (int i = in.length; --i>=0;)
			if (in[i]==oldChar) in[i] = newChar;
	}
	
	// UTF-8 encoding
	public static byte[] toByteArray(char[] in)
	{
		return toByteArray(in, 0, in.length);
	}
	
	public static byte[] toByteArray(char[] in, int from, int to)
	{
		// The upper bound is exclusive, so to - from chars are encoded.
		return new String(in, from, to-from).getBytes(StandardCharsets.UTF_8);
	}
}
