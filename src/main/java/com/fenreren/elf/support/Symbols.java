/*
 * Resolves a fixed set of ELF section names, plus the COMMON name, against a SymbolMapper once at
 * construction, and keeps each result as a byte array for later reads through getters. The
 * constructor does every lookup in a single pass. The more common names go into this object's own
 * fields, and the rarer ones go into a nested ExtendedSymbols instance that the later getters read
 * through. The COMMON result goes into a static field shared by all instances. The .shstrtab
 * lookup is also offered as a static method, so a caller holding only a mapper can resolve it
 * without building a whole Symbols.
 */
package com.fenreren.elf.support;

import com.shared.symbols.SymbolMapper;

import ej.annotation.Nullable;

/**
 * Names of ELF sections, looked up in a symbol table.
 */
public class Symbols {

	/**
	 * Each field holds exactly what the mapper returned for the matching dotted name, cast to
	 * byte[], and is stored without further checks, so its getter hands back whatever the lookup
	 * produced.
	 */
	private final byte[] dotbss;
	private final byte[] dottext;
	private final byte[] dotsymtab;
	private final byte[] dotstrtab;
	private final byte[] dotshstrtab;
	private final byte[] dotrodata;
	private final byte[] dotrel;
	private final byte[] dotrela;
	private final byte[] dotpreinit_array;
	private final byte[] dotinit_array;
	private final byte[] dotinit;
	private final byte[] dotgot;
	private final byte[] dotfini_array;
	private final byte[] dotfini;
	private final byte[] dotdynsym;
	private final byte[] dotdynstr;
	private final byte[] dotdynamic;
	private final byte[] dotdata;
	/**
	 * Holds the lookups for the less common section names; it is built at the end of the
	 * constructor and read only through the delegating getters further down.
	 */
	private final ExtendedSymbols extendedSymbols;
	/**
	 * Static, so it is shared by every Symbols instance: it stays null until the first constructor
	 * runs, and each later construction overwrites it with the value from that instance's mapper.
	 */
	@Nullable
	private static byte[] COMMON;

	/**
	 * Looks up the section names in the given symbol table.
	 *
	 * @param symbolTable
	 *            the symbol table
	 */
	public Symbols(SymbolMapper symbolTable) {
		// Each name is spelled as a fresh array of ASCII bytes and passed to the mapper; the cast
		// throws ClassCastException if the mapper returns any other non-null type.
		byte[] name = { '.', 'b', 's', 's' };
		this.dotbss = (byte[]) symbolTable.getSymbol(name);

		name = new byte[] { '.', 't', 'e', 'x', 't' };
		this.dottext = (byte[]) symbolTable.getSymbol(name);

		name = new byte[] { '.', 's', 'y', 'm', 't', 'a', 'b' };
		this.dotsymtab = (byte[]) symbolTable.getSymbol(name);

		name = new byte[] { '.', 's', 't', 'r', 't', 'a', 'b' };
		this.dotstrtab = (byte[]) symbolTable.getSymbol(name);

		// Goes through the static helper, so the instance field and callers of getDotShStrTab use
		// the same key.
		this.dotshstrtab = getDotShStrTab(symbolTable);

		name = new byte[] { '.', 'r', 'o', 'd', 'a', 't', 'a' };
		this.dotrodata = (byte[]) symbolTable.getSymbol(name);

		name = new byte[] { '.', 'r', 'e', 'l', 'a' };
		// name must still hold ".rela" after this line, because the next lookup reads its first
		// length - 1 = 4 bytes to form the ".rel" key; reassigning name before it would change
		// that key.
		this.dotrela = (byte[]) symbolTable.getSymbol(name);

		// ".rel" is ".rela" without its last character
		this.dotrel = (byte[]) symbolTable.getSymbol(name, 0, name.length - 1);
		name = new byte[] { '.', 'p', 'r', 'e', 'i', 'n', 'i', 't', '_', 'a', 'r', 'r', 'a', 'y' };
		this.dotpreinit_array = (byte[]) symbolTable.getSymbol(name);

		name = new byte[] { '.', 'i', 'n', 'i', 't', '_', 'a', 'r', 'r', 'a', 'y' };
		this.dotinit_array = (byte[]) symbolTable.getSymbol(name);

		name = new byte[] { '.', 'i', 'n', 'i', 't' };
		this.dotinit = (byte[]) symbolTable.getSymbol(name);

		name = new byte[] { '.', 'g', 'o', 't' };
		this.dotgot = (byte[]) symbolTable.getSymbol(name);

		name = new byte[] { '.', 'f', 'i', 'n', 'i', '_', 'a', 'r', 'r', 'a', 'y' };
		this.dotfini_array = (byte[]) symbolTable.getSymbol(name);

		name = new byte[] { '.', 'f', 'i', 'n', 'i' };
		this.dotfini = (byte[]) symbolTable.getSymbol(name);

		name = new byte[] { '.', 'd', 'y', 'n', 's', 'y', 'm' };
		this.dotdynsym = (byte[]) symbolTable.getSymbol(name);

		name = new byte[] { '.', 'd', 'y', 'n', 's', 't', 'r' };
		this.dotdynstr = (byte[]) symbolTable.getSymbol(name);

		name = new byte[] { '.', 'd', 'y', 'n', 'a', 'm', 'i', 'c' };
		this.dotdynamic = (byte[]) symbolTable.getSymbol(name);

		name = new byte[] { '.', 'd', 'a', 't', 'a' };
		this.dotdata = (byte[]) symbolTable.getSymbol(name);

		// Does its own independent lookups against the same mapper, after all of this object's
		// fields are set.
		this.extendedSymbols = new ExtendedSymbols(symbolTable);

		// shared
		name = new byte[] { 'C', 'O', 'M', 'M', 'O', 'N' };
		COMMON = (byte[]) symbolTable.getSymbol(name);
	}

	/**
	 * @param symbolTable
	 *            the symbol table
	 * @return the .shstrtab symbol
	 */
	public static byte[] getDotShStrTab(SymbolMapper symbolTable) {
		// Static so it needs no Symbols instance; the constructor calls it too.
		byte[] name;
		name = new byte[] { '.', 's', 'h', 's', 't', 'r', 't', 'a', 'b' };
		return ((byte[]) symbolTable.getSymbol(name));
	}

	/**
	 * @return the dotshstrtab
	 */
	public byte[] getDotshstrtab() {
		return this.dotshstrtab;
	}

	/**
	 * @return the COMMON symbol
	 */
	public static byte[] getCOMMON() {
		// Returns null until some Symbols has been constructed, because the static field starts
		// unset.
		return COMMON;
	}

	/**
	 * @return the dotbss
	 */
	public byte[] getDotbss() {
		return this.dotbss;
	}

	/**
	 * @return the dotdata
	 */
	public byte[] getDotdata() {
		return this.dotdata;
	}

	/**
	 * @return the dotdynamic
	 */
	public byte[] getDotdynamic() {
		return this.dotdynamic;
	}

	/**
	 * @return the dotdynstr
	 */
	public byte[] getDotdynstr() {
		return this.dotdynstr;
	}

	/**
	 * @return the dotdynsym
	 */
	public byte[] getDotdynsym() {
		return this.dotdynsym;
	}

	/**
	 * @return the dotfini
	 */
	public byte[] getDotfini() {
		return this.dotfini;
	}

	/**
	 * @return the dotfini_array
	 */
	public byte[] getDotfini_array() {
		return this.dotfini_array;
	}

	/**
	 * @return the dotgot
	 */
	public byte[] getDotgot() {
		return this.dotgot;
	}

	/**
	 * @return the dotinit
	 */
	public byte[] getDotinit() {
		return this.dotinit;
	}

	/**
	 * @return the dotinit_array
	 */
	public byte[] getDotinit_array() {
		return this.dotinit_array;
	}

	/**
	 * @return the dotpreinit_array
	 */
	public byte[] getDotpreinit_array() {
		return this.dotpreinit_array;
	}

	/**
	 * @return the dotrel
	 */
	public byte[] getDotrel() {
		return this.dotrel;
	}

	/**
	 * @return the dotrela
	 */
	public byte[] getDotrela() {
		return this.dotrela;
	}

	/**
	 * @return the dotrodata
	 */
	public byte[] getDotrodata() {
		return this.dotrodata;
	}

	/**
	 * @return the dotstrtab
	 */
	public byte[] getDotstrtab() {
		return this.dotstrtab;
	}

	/**
	 * @return the dotsymtab
	 */
	public byte[] getDotsymtab() {
		return this.dotsymtab;
	}

	/**
	 * @return the dottext
	 */
	public byte[] getDottext() {
		return this.dottext;
	}

	/**
	 * @return the .rodata1 symbol
	 */
	public byte[] getDotrodata1() {
		// This getter and those after it read the private fields of the nested ExtendedSymbols,
		// which Java lets the enclosing class access directly.
		return this.extendedSymbols.dotrodata1;
	}

	/**
	 * @return the .tdata1 symbol
	 */
	public byte[] getDottdata1() {
		return this.extendedSymbols.dottdata1;
	}

	/**
	 * @return the .tdata symbol
	 */
	public byte[] getDottdata() {
		return this.extendedSymbols.dottdata;
	}

	/**
	 * @return the .tbss symbol
	 */
	public byte[] getDottbss() {
		return this.extendedSymbols.dottbss;
	}

	/**
	 * @return the .lrodata1 symbol
	 */
	public byte[] getDotlrodata1() {
		return this.extendedSymbols.dotlrodata1;
	}

	/**
	 * @return the .lrodata symbol
	 */
	public byte[] getDotlrodata() {
		return this.extendedSymbols.dotlrodata;
	}

	/**
	 * @return the .ldata1 symbol
	 */
	public byte[] getDotldata1() {
		return this.extendedSymbols.dotldata1;
	}

	/**
	 * @return the .ldata symbol
	 */
	public byte[] getDotldata() {
		return this.extendedSymbols.dotldata;
	}

	/**
	 * @return the .lbss symbol
	 */
	public byte[] getDotlbss() {
		return this.extendedSymbols.dotlbss;
	}

	/**
	 * @return the .data1 symbol
	 */
	public byte[] getDotdata1() {
		return this.extendedSymbols.dotdata1;
	}

	/**
	 * @return the .hash symbol
	 */
	public byte[] getDothash() {
		return this.extendedSymbols.dothash;
	}

	/**
	 * @return the .comment symbol
	 */
	public byte[] getDotcomment() {
		return this.extendedSymbols.dotcomment;
	}

	/**
	 * @return the .eh_frame symbol
	 */
	public byte[] getDoteh_frame() {
		return this.extendedSymbols.doteh_frame;
	}

	/**
	 * @return the .eh_frame_hdr symbol
	 */
	public byte[] getDoteh_frame_hdr() {
		return this.extendedSymbols.doteh_frame_hdr;
	}

	/**
	 * @return the .symtab_shndx symbol
	 */
	public byte[] getDotsymtab_shndx() {
		return this.extendedSymbols.dotsymtab_shndx;
	}

	/**
	 * @return the .note symbol
	 */
	public byte[] getDotnote() {
		return this.extendedSymbols.dotnote;
	}

	/**
	 * @return the .plt symbol
	 */
	public byte[] getDotplt() {
		return this.extendedSymbols.dotplt;
	}

	/**
	 * @return the .interp symbol
	 */
	public byte[] getDotinterp() {
		return this.extendedSymbols.dotinterp;
	}

	/**
	 * Private nested holder for the second group of section-name lookups; an instance exists only
	 * as the extendedSymbols field of a Symbols.
	 */
	private static class ExtendedSymbols {
		private final byte[] dotrodata1;
		private final byte[] dottdata1;
		private final byte[] dottdata;
		private final byte[] dottbss;
		private final byte[] dotlrodata1;
		private final byte[] dotlrodata;
		private final byte[] dotldata1;
		private final byte[] dotldata;
		private final byte[] dotlbss;
		private final byte[] dotdata1;
		private final byte[] dothash;
		private final byte[] dotcomment;
		private final byte[] doteh_frame;
		private final byte[] doteh_frame_hdr;
		private final byte[] dotsymtab_shndx;
		private final byte[] dotnote;
		private final byte[] dotplt;
		private final byte[] dotinterp;

		/**
		 * Lookups run in their own order, not the order the fields are declared; each final field
		 * is assigned exactly once here.
		 */
		private ExtendedSymbols(SymbolMapper symbolTable) {
			byte[] name;
			// The trailing comma in the array initializer is legal Java and adds no element, so
			// this key is seven bytes long.
			name = new byte[] { '.', 't', 'd', 'a', 't', 'a', '1', };
			this.dottdata1 = (byte[]) symbolTable.getSymbol(name);

			name = new byte[] { '.', 't', 'd', 'a', 't', 'a' };
			this.dottdata = (byte[]) symbolTable.getSymbol(name);

			name = new byte[] { '.', 't', 'b', 's', 's' };
			this.dottbss = (byte[]) symbolTable.getSymbol(name);

			name = new byte[] { '.', 'r', 'o', 'd', 'a', 't', 'a', '1' };
			this.dotrodata1 = (byte[]) symbolTable.getSymbol(name);

			name = new byte[] { '.', 'l', 'r', 'o', 'd', 'a', 't', 'a', '1' };
			this.dotlrodata1 = (byte[]) symbolTable.getSymbol(name);

			name = new byte[] { '.', 'l', 'r', 'o', 'd', 'a', 't', 'a' };
			this.dotlrodata = (byte[]) symbolTable.getSymbol(name);

			name = new byte[] { '.', 'l', 'd', 'a', 't', 'a', '1' };
			this.dotldata1 = (byte[]) symbolTable.getSymbol(name);

			name = new byte[] { '.', 'l', 'd', 'a', 't', 'a' };
			this.dotldata = (byte[]) symbolTable.getSymbol(name);

			name = new byte[] { '.', 'l', 'b', 's', 's' };
			this.dotlbss = (byte[]) symbolTable.getSymbol(name);

			name = new byte[] { '.', 'd', 'a', 't', 'a', '1' };
			this.dotdata1 = (byte[]) symbolTable.getSymbol(name);

			name = new byte[] { '.', 'h', 'a', 's', 'h' };
			this.dothash = (byte[]) symbolTable.getSymbol(name);

			name = new byte[] { '.', 'c', 'o', 'm', 'm', 'e', 'n', 't' };
			this.dotcomment = (byte[]) symbolTable.getSymbol(name);

			name = new byte[] { '.', 'e', 'h', '_', 'f', 'r', 'a', 'm', 'e' };
			this.doteh_frame = (byte[]) symbolTable.getSymbol(name);

			name = new byte[] { '.', 'e', 'h', '_', 'f', 'r', 'a', 'm', 'e', '_', 'h', 'd', 'r' };
			this.doteh_frame_hdr = (byte[]) symbolTable.getSymbol(name);

			name = new byte[] { '.', 's', 'y', 'm', 't', 'a', 'b', '_', 's', 'h', 'n', 'd', 'x' };
			this.dotsymtab_shndx = (byte[]) symbolTable.getSymbol(name);

			name = new byte[] { '.', 'n', 'o', 't', 'e' };
			this.dotnote = (byte[]) symbolTable.getSymbol(name);

			name = new byte[] { '.', 'p', 'l', 't' };
			this.dotplt = (byte[]) symbolTable.getSymbol(name);

			name = new byte[] { '.', 'i', 'n', 't', 'e', 'r', 'p' };
			this.dotinterp = (byte[]) symbolTable.getSymbol(name);
		}
	}
}
