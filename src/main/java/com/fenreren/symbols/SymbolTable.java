/*
 * Interns character sequences so equal text always yields one shared char array, identified by
 * walking a hashed transition table one character at a time from state -1. Each step's previous
 * char, char and position pick one of frontSize buckets in states, whose (key, source state,
 * target state) triples give or create the next state. The final state maps through idMap to a
 * symbol id, and symbols[id] holds the array returned for that id. Byte input is decoded from
 * UTF-8 during the walk and reaches the same ids as the same text given as chars.
 */
package com.fenreren.symbols;

import com.shared.symbols.SymbolMapper;

public class SymbolTable
implements SymbolMapper
{
	private static final int defaultFrontSize = 1000;
	private        char[]    lastSymbol;
	public  static long      sum;
	public  static int       nbLoadedSymbols;
	
	/**
	 * Last state number handed out; created states count up from 0, while -1 is the start state
	 * before any character.
	 */
	public int newState = -1;
	public int frontSize;
	
	/**
	 * Indexed by symbol id; ids start at 1, so slot 0 stays empty.
	 */
	char[][] symbols;	
	int maxSymbolId;
	IntMap idMap;
	
	/**
	 * Each bucket holds flat triples of (char-pair key, source state, target state); statesIndex
	 * gives each bucket's used length, a multiple of 3.
	 */
	public int[][] states;
	public int[] statesIndex;
	
	public SymbolTable(int frontSize)
	{
		this.frontSize  = frontSize;
		this.states     = new int[this.frontSize][];
		this.statesIndex= new int[this.frontSize];
		
		// Each bucket starts with room for four triples and is doubled when full.
		int i = this.frontSize;
		while(i-->0) this.states[i] = new int[12];
		
		this.symbols    = new char[500][];
		this.idMap      = new IntMap(200);
	}
	public SymbolTable(){
		this(defaultFrontSize);
	}
	
	/**
	 * A 0 from idMap counts as no id yet. The new id is maxSymbolId+1, but maxSymbolId only
	 * advances in getCharArrayFromIndex, so each new id must be stored there before the next
	 * conversion or two states share an id.
	 */
	public int convertStateToId(int state){
		int p = this.idMap.at(state);
		if (p==0) {
			int id = this.maxSymbolId+1;
			this.idMap.atPut(state, id);
			p=id;
		}
		return p;
	}
	
	public final char[] getCharArray(byte[] b, int from, int to){
		int id = internUtf8(b, from, to);
		// lastSymbol holds the chars just decoded by internUtf8, used as the copy source when the
		// id is new.
		char[] a = lastSymbol;
		assert(a!=null);
		return getCharArrayFromIndex(id, a, 0, a.length);
	}
	
	// SymbolMapper interface -------------------
	
	public char[] getUTF8Symbol(byte[] in, int from, int to)
	{
		return getCharArray(in, from, to);
	}
	
	public final char[] getCharArray(String text){
		return getCharArray(text.toCharArray());
	}
	
	public final char[] getCharArray(char[] a){
		return getCharArray(a, 0, a.length);
	}
	
	public final char[] getCharArray(char[] a, int from, int to){
		char[] rs = getCharArray(a, from, to, true);
		assert(rs!=null);
		return rs;
	}
	
	// returns null when the symbol is unknown and add is false
	public final char[] getCharArray(char[] a, int from, int to, boolean add){
		int id = internChars(a, from, to, add);
		if (id==-1) {
			assert(!add);
			return null;
		}
		// The range is copied only for a new id; a known id returns the stored array, not the
		// input.
		return getCharArrayFromIndex(id, a, from, to);
	}
	
	// splits the bytes on '/' and interns each part
	public final char[][] getCharArrayArray(byte[] b, int from, int to) {
		// Offsets of each '/', grown by 20 slots when full; e.g. "a/b" gives slices {1}, i=0, and
		// parts from..1 and 2..to.
		int[] slices = new int[20];
		
		int i=-1;
		int l;
		
		int k = from;
		for(;k<to;k++){
			if(b[k]=='/'){
				try{
					slices[++i]=k;
				}catch(java.lang.ArrayIndexOutOfBoundsException error){
					System.arraycopy(slices,0, slices=new int[i+20], 0, i);
					slices[i]=k;
				}
			}
		}
		if (i<0) return new char[][]{getCharArray(b, from, to)};

		char[][] rs = new char[i+2][];
		k=from;
		for(l=0;l<=i;l++){
			int slice = slices[l];
			rs[l]=getCharArray(b, k, slice);
			k=slice+1;
		}
		rs[l]=getCharArray(b, k, to);
		return rs;
	}
	
	/**
	 * Any id above maxSymbolId is new and gets a copy of a[from,to); symbols grows to id+frontSize
	 * slots when the id is past its end.
	 */
	public final char[] getCharArrayFromIndex(int id, char[] a, int from, int to) {
		char[] ret;
		if (id<=maxSymbolId) {
			ret=symbols[id];			
		} else {
			maxSymbolId=id;
			try {
				symbols[id] = ret = new char[to-from];
				System.arraycopy(a, from, ret, 0, to-from);
			} catch (ArrayIndexOutOfBoundsException e) {
				char[][] ns = new char[id+frontSize][];
				System.arraycopy(symbols, 0, ns, 0, symbols.length);
				symbols=ns;
				symbols[id] = ret = new char[to-from];
				System.arraycopy(a, from, ret, 0, to-from);
			}
		}
		return ret;
	}
	
	// follows the hashed state transitions char by char; with add, missing transitions are created,
	// otherwise -1 is returned
	private int internChars(final char[] b, int from, final int to, boolean add){
		int state = -1;
		// The first character is paired with 26 as its previous char, the same start value
		// internUtf8 uses.
		char c = 26;
		for (int i=from-1; ++i<to;){
			char previousChar = c;
			c = b[i];
			int distClef = (previousChar << 16)+c;
			// With the default frontSize, 'a' first gives distClef = 26<<16 + 97 = 1704033 and key
			// 33; a match still needs the same source state.
			int key = (distClef + ((((i-from)<<8)    )) & 0x7FFFFFFF) % frontSize;
			
			int[] destKeys = states[key];
			int destLimit  = statesIndex[key];
			
			boolean found = false;			
			int l=destLimit;
			while ((l-=3)>=0)
				if (destKeys[l]   ==distClef 
						&& destKeys[l+1]==state){
					state = destKeys[l+2];
					found=true;
					break;
				}
			if (! found)
				if (add){
					if (destLimit==destKeys.length) {
						System.arraycopy(destKeys, 0, (destKeys = new int[destLimit*2]), 0, destLimit);
						states[key] = destKeys;
					}
					destKeys[destLimit]=distClef;
					destKeys[destLimit+1]=state;
					// A fresh target state has no outgoing triples, so every later character of
					// this text also creates new states.
					state=destKeys[destLimit+2] = ++newState;
					statesIndex[key] = destLimit + 3;
				} else {
					return -1;
				}
		}
		// Without add, a state with no id is only a prefix of interned text, so the lookup fails.
		if (!add && this.idMap.at(state)==0) return -1;
		state = convertStateToId(state);
		return state;
	}

	public char[][] internCharArrays(char[][] array){
		return internCharArrays(array, 0, array.length);
	}
	public char[][] internCharArrays(final char[][] array, int from, int to){
		char[][] rs = new char[to-from][];
		int k = to-from;
		while (--k>=0){
			final char[] b = array[from+k];
			rs[k] = getCharArray(b, 0, b.length);
		}
		return rs;
	}
	
	// decodes UTF-8 into lastSymbol while following the state transitions, always adding missing ones
	private final int internUtf8(byte[] b, int from, int to) {
		char[] a= new char[to-from];
		int i = 0;
		
		char c=26;
		int state = -1;
		for(int k=from;k<to;k++) {
			char previousChar = c;
			int u=(b[k] &0xff);			
			if ((u&0x80)==0) c=(char)u;
			else if ((u&0x20)==0)
				c= (char)( ((u&0x1f)<<6) | ((b[++k]&0x3f)));
			else c= (char)(  (u&0x0f)<<12 | (b[++k]&0x3f)<<6 |(b[++k]&0x3f));
			
			a[i++] = c;
			int distClef = (previousChar << 16)+c;
			// i-1 is the char index, matching internChars' i-from, so bytes and chars of the same
			// text reach the same states.
			int key = (distClef + ((((i-1)<<8) )) & 0x7FFFFFFF) % frontSize;			
			
			int[] destKeys = states[key];
			int destLimit  = statesIndex[key];
			
			boolean found = false;			
			int l=destLimit;
			while ((l-=3)>=0)
				if (destKeys[l]   ==distClef 
						&& destKeys[l+1]==state){
					state = destKeys[l+2];
					found=true;
					break;
				}
			if (!found) {
				if (destLimit==destKeys.length) {
					System.arraycopy(destKeys, 0, (destKeys = new int[destLimit*2]), 0, destLimit);
					states[key] = destKeys;
				}
				destKeys[destLimit]=distClef;
				destKeys[destLimit+1]=state;
				state=destKeys[destLimit+2] = ++newState;
				statesIndex[key] = destLimit + 3;
			}
		}
		// Trims to the decoded length, since multi-byte sequences yield fewer chars than bytes.
		System.arraycopy(a, 0, lastSymbol=new char[i], 0, i);
		state = convertStateToId(state);
		return state;
	}

	/**
	 * True only when sym is the very array stored for its text; an equal separate array gives
	 * false.
	 */
	public boolean contains(char[] sym){
		char[] symbol = getCharArray(sym, 0, sym.length, false);
		return symbol==sym;
	}
	
	@Override
	public char[]   getSymbol(byte[]   in)
	{
		// Byte overloads decode with Utf8Decoder, then intern through the char methods.
		return getSymbol(Utf8Decoder.toCharArray(in));
	}
	
	@Override
	public char[]   getSymbol(byte[]   in, boolean add)
	{
		return getSymbol(Utf8Decoder.toCharArray(in), add);
	}
	
	@Override
	public char[]   getSymbol(byte[]   in, int from, int to)
	{
		return getSymbol(Utf8Decoder.toCharArray(in, from, to));
	}
	
	@Override
	public char[]   getSymbol(byte[]   in, int from, int to, boolean add)
	{
		return getSymbol(Utf8Decoder.toCharArray(in, from, to), add);
	}
	
	@Override
	public char[]   getSymbol(char[]   in)
	{
		return getCharArray(in);
	}
	
	@Override
	public char[]   getSymbol(char[]   in, boolean add)
	{
		return getCharArray(in, 0, in.length, add);
	}
	
	@Override
	public char[]   getSymbol(char[]   in, int from, int to)
	{
		return getCharArray(in, from, to);
	}
	
	@Override
	public char[]   getSymbol(char[]   in, int from, int to, boolean add)
	{
		return getCharArray(in, from, to, add);
	}
	
	public byte[] toByteArray(char[] in) {
		return CharArrays.toByteArray(in);
	}
	public char[] toCharArray(char[] in) {
		return in;
	}
	
	/**
	 * The cast throws ClassCastException unless the object is a char array.
	 */
	@Override
	public char[] toCharArray(Object in)
	{
		return toCharArray((char[])in);
	}
	
	@Override
	public byte[] toByteArray(Object in)
	{
		return toByteArray((char[])in);
	}

}
