package com.fenreren.symbols;

import java.nio.charset.StandardCharsets;

public class Utf8Decoder
{
	public static char[] toCharArray(byte[] in)
	{
		return toCharArray(in, 0, in.length);
	}
	
	public static char[] toCharArray(byte[] in, int from, int to)
	{
		// Malformed UTF-8 does not throw here: this String constructor replaces bad sequences with
		// U+FFFD.
		return new String(in, from, to-from, StandardCharsets.UTF_8).toCharArray();
	}
	
	// position of the first occurrence of sub in data, or -1
	public static int indexOf(byte[] data, byte[] sub)
	{
		return indexOf(data, sub, 0, data.length);
	}
	
	// position (in data) of the first occurrence of sub lying within data[from, to), or -1
	public static int indexOf(byte[] data, byte[] sub, int from, int to)
	{
		// to is clamped to data.length and from to 0; last is the highest start where sub still
		// fits before to.
		int last = Math.min(to, data.length) - sub.length;
		next:
		for (int i = Math.max(from, 0); i<=last; i++) {
			for (int k = sub.length; --k>=0;)
				if (data[i+k]!=sub[k]) continue next;
			return i;
		}
		return -1;
	}
}
