package com.fenreren.elf.nodes;

import com.fenreren.elf.ElfNumber;
import com.fenreren.elf.ElfVisitor;
import com.fenreren.elf.StringSection;
import com.fenreren.symbols.Utf8Decoder;
import com.shared.symbols.SymbolMapper;

import ej.annotation.Nullable;

import java.util.Arrays;

/**
 * A strings section contains NUL terminated strings delimited by a '\u0000' in the data array. Each string has an index
 * in the data array. This index corresponds to the offset of the string in the strings section.
 */
public class StringSectionImpl extends SectionImpl implements StringSection {

	/**
	 * A byte array containing strings. Each string is terminated by a zero value ('\u0000').
	 */
	public byte[] data;

	public StringSectionImpl(byte[] name, int type, int flags, ElfNumber address, int size, int alignment, byte[] data) {
		super(name, type, flags, address, size, alignment);
		this.data = data;
	}

	@Override
	public byte[] getData() {
		return this.data;
	}

	/**
	 * Obtains the strings representation of a string stored in the string section.
	 *
	 * @param ssb      symbol collection.
	 * @param position An index in the strings array.
	 * @return A unique byte array representing a symbol name kept.
	 */
	public byte[] getName(SymbolMapper ssb, int position) {
		byte[] data = this.data;
		int offset = position;
		while (data[offset] != 0) {
			offset++;
		}
		return (byte[]) ssb.getSymbol(data, position, offset);
	}

	/**
	 * Gets the index of a symbol in the string section.
	 *
	 * @param symbol symbol to find.
	 * @return The index of the symbol (in the strings array) or -1 if not found.
	 */
	public int getSymbolIndex(char[] symbol) {
		// One extra zero byte to search for the NUL terminated symbol
		byte[] bytes = new byte[symbol.length + 1];
		for (int i = symbol.length; --i >= 0; ) {
			bytes[i] = (byte) symbol[i];
		}
		return getSymbolIndex(bytes);
	}

	/**
	 * Gets the absolute index of a symbol in the string data.
	 *
	 * @param symbol symbol to find
	 * @return The index (possibly in a larger string array) or -1 if not found.
	 */
	public int getSymbolIndex(byte[] symbol) {
		return Utf8Decoder.indexOf(this.data, symbol);
	}

	/**
	 * Adds a new symbol in the section.
	 *
	 * @param nullTerminatedName the symbol to add to this table
	 *
	 * @return the index of the added symbol in the section.
	 */
	public int add(byte[] nullTerminatedName) {
		return add(nullTerminatedName, true);
	}

	/**
	 * Adds a new symbol in the section.
	 *
	 * @param nullTerminatedName
	 *            the symbol to add to this table including the NUL "\u0000" termination.
	 * @param checkAlreadyIn
	 *            If <code>true</code>, check if the symbol does not yet exist in this table.
	 * @return the index of the added symbol in the section.
	 */
	public int add(byte[] nullTerminatedName, boolean checkAlreadyIn) {
		if (checkAlreadyIn) {
			int index = Utf8Decoder.indexOf(this.data, nullTerminatedName);
			if (index != -1) {
				return index;
			}
		}
		// Does not already exist => Adds it
		int oldLength = this.data.length;
		byte[] dataResized = new byte[oldLength + nullTerminatedName.length]; // includes the NUL ending character
		System.arraycopy(this.data, 0, dataResized, 0, oldLength);
		System.arraycopy(nullTerminatedName, 0, dataResized, oldLength, nullTerminatedName.length);
		this.data = dataResized;
		return oldLength;
	}

	@Override
	public void generateUsing(ElfVisitor gen) {
		gen.visitStringSection(this);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + Arrays.hashCode(this.data);
		return result;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj)
			return true;
		if ( !super.equals(obj))
			return false;
		if ( !(obj instanceof StringSectionImpl))
			return false;
		StringSectionImpl other = (StringSectionImpl) obj;
		return equalsOrNull(this.data, other.data);
	}

}
