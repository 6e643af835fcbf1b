/*
 * Interns byte sequences so that equal contents share one byte[]. Every getSymbol overload ends in
 * the byte-range version, which looks the bytes up by a Latin-1 string key and, when asked to add,
 * stores a private copy. Char input is UTF-8 encoded first, and toCharArray decodes a symbol back
 * to chars.
 */
package com.symbol.table;

import com.fenreren.symbols.CharArrays;
import com.fenreren.symbols.Utf8Decoder;
import com.shared.symbols.SymbolMapper;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Interns byte[] symbols: getSymbol returns the one byte[] held for given contents,
 * so symbols can be compared with ==.
 */
public class DefaultSymbolTable
implements SymbolMapper
{
	// ISO-8859-1 maps each byte to one char, so the key identifies the bytes exactly
	private final HashMap<String, byte[]> symbols = new HashMap<String, byte[]>();
	
	@Override
	public byte[] getSymbol(byte[] in)
	{
		return getSymbol(in, 0, in.length, true);
	}
	
	@Override
	public byte[] getSymbol(byte[] in, boolean add)
	{
		return getSymbol(in, 0, in.length, add);
	}
	
	@Override
	public byte[] getSymbol(byte[] in, int from, int to)
	{
		return getSymbol(in, from, to, true);
	}
	
	@Override
	public byte[] getSymbol(byte[] in, int from, int to, boolean add)
	{
		String key = new String(in, from, to-from, StandardCharsets.ISO_8859_1);
		byte[] symbol = symbols.get(key);
		// With add false, an unknown symbol yields null and the table is left unchanged.
		if (symbol==null && add) {
			symbol = new byte[to-from];
			// The copy keeps the interned array apart from the caller's buffer, which may be
			// reused or extend beyond the range.
			System.arraycopy(in, from, symbol, 0, to-from);
			symbols.put(key, symbol);
		}
		return symbol;
	}
	
	@Override
	public byte[] getSymbol(char[] in)
	{
		return getSymbol(in, 0, in.length, true);
	}
	
	@Override
	public byte[] getSymbol(char[] in, boolean add)
	{
		return getSymbol(in, 0, in.length, add);
	}
	
	@Override
	public byte[] getSymbol(char[] in, int from, int to)
	{
		return getSymbol(in, from, to, true);
	}
	
	@Override
	public byte[] getSymbol(char[] in, int from, int to, boolean add)
	{
		// Encoding to UTF-8 first makes a char name and its UTF-8 bytes intern to the same byte[].
		return getSymbol(CharArrays.toByteArray(in, from, to), add);
	}
	
	@Override
	public char[] toCharArray(Object symbol)
	{
		// The cast throws ClassCastException for anything but a byte[] symbol.
		return Utf8Decoder.toCharArray((byte[])symbol);
	}
	
	@Override
	public byte[] toByteArray(Object symbol)
	{
		// Returns the interned array itself, shared by every holder of that symbol.
		return (byte[])symbol;
	}
}
