package com.shared.symbols;

/**
 * Interns symbols: equal contents give back the same (==) object.
 * Implementations choose the symbol representation (byte[] or char[]).
 */
public interface SymbolMapper
{
	Object getSymbol(byte[] in);
	
	Object getSymbol(byte[] in, boolean add);
	
	Object getSymbol(byte[] in, int from, int to);
	
	// returns null when the symbol is unknown and add is false
	Object getSymbol(byte[] in, int from, int to, boolean add);
	
	Object getSymbol(char[] in);
	
	Object getSymbol(char[] in, boolean add);
	
	Object getSymbol(char[] in, int from, int to);
	
	Object getSymbol(char[] in, int from, int to, boolean add);
	
	/**
	 * symbol must be of the representation this mapper hands out from getSymbol.
	 */
	char[] toCharArray(Object symbol);
	
	byte[] toByteArray(Object symbol);
}
