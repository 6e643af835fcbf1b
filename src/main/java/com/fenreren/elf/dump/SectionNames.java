/*
 * Resolves the standard ELF section names through a `SymbolMapper` once per instance and serves
 * the returned byte arrays through getters named after each section. Less common names are
 * delegated to an `ExtraSectionNames` built from the same mapper. The COMMON name is static and
 * every constructor overwrites it. `getCOMMON` therefore returns null until a `SectionNames` is
 * created, and afterwards the value from the most recently constructed instance's mapper.
 * `getDotShStrTab` is static so the `.shstrtab` name can be looked up without building the full
 * set.
 */
package com.fenreren.elf.dump;

import com.shared.symbols.SymbolMapper;

public class SectionNames {
	/** interned name of each section, as returned by the symbol table
	 */
	private final byte[] bssName;
	private final byte[] textName;
	private final byte[] symtabName;
	private final byte[] strtabName;
	private final byte[] shstrtabName;
	private final byte[] rodataName;
	private final byte[] relName;
	private final byte[] relaName;
	private final byte[] preinitArrayName;
	private final byte[] initArrayName;
	private final byte[] initName;
	private final byte[] gotName;
	private final byte[] finiArrayName;
	private final byte[] finiName;
	private final byte[] dynsymName;
	private final byte[] dynstrName;
	private final byte[] dynamicName;
	private final byte[] dataName;

	/**
	 * Created at the end of the constructor from the same mapper, and read by the getters below
	 * `getDottext`.
	 */
	private final ExtraSectionNames extraSections;
	
	/**
	 * Shared by all instances and written by each constructor call rather than set once.
	 */
	private static byte[] commonName;

	public SectionNames(SymbolMapper symbolTable) {
		this.bssName = (byte[])symbolTable.getSymbol(new byte[] { '.', 'b', 's', 's' });
		this.textName = (byte[])symbolTable.getSymbol(new byte[] { '.', 't', 'e', 'x', 't'});
		this.symtabName = (byte[])symbolTable.getSymbol(new byte[] { '.', 's', 'y', 'm', 't', 'a', 'b' });
		this.strtabName = (byte[])symbolTable.getSymbol(new byte[] { '.', 's', 't', 'r', 't', 'a', 'b' });
		// Goes through the static helper, so the instance getter and the helper perform the same
		// lookup.
		this.shstrtabName = getDotShStrTab(symbolTable);
		this.rodataName = (byte[])symbolTable.getSymbol(new byte[] { '.', 'r', 'o', 'd', 'a', 't', 'a' });
		
		// '.rel' is looked up as the first bytes of '.rela'
		byte[] relaSymbol = new byte[] { '.', 'r', 'e', 'l', 'a' };
		this.relaName = (byte[])symbolTable.getSymbol(relaSymbol);
		// `relaSymbol.length - 1` is 4, so starting at 0 the lookup covers '.', 'r', 'e', 'l' and
		// leaves out the trailing 'a'.
		this.relName = (byte[])symbolTable.getSymbol(relaSymbol, 0, relaSymbol.length - 1);

		this.preinitArrayName = (byte[])symbolTable.getSymbol(new byte[] { '.', 'p', 'r', 'e', 'i', 'n', 'i', 't', '_', 'a', 'r', 'r', 'a', 'y' });
		this.initArrayName = (byte[])symbolTable.getSymbol(new byte[] { '.', 'i', 'n', 'i', 't', '_', 'a', 'r', 'r', 'a', 'y' });
		this.initName = (byte[])symbolTable.getSymbol(new byte[] { '.', 'i', 'n', 'i', 't' });
		this.gotName = (byte[])symbolTable.getSymbol(new byte[] { '.', 'g', 'o', 't' });
		this.finiArrayName = (byte[])symbolTable.getSymbol(new byte[] { '.', 'f', 'i', 'n', 'i', '_', 'a', 'r', 'r', 'a', 'y' });
		this.finiName = (byte[])symbolTable.getSymbol(new byte[] { '.','f', 'i', 'n', 'i' });
		this.dynsymName = (byte[])symbolTable.getSymbol(new byte[] { '.', 'd', 'y', 'n', 's', 'y', 'm' });
		this.dynstrName = (byte[])symbolTable.getSymbol(new byte[] { '.', 'd', 'y', 'n', 's', 't', 'r' });
		this.dynamicName = (byte[])symbolTable.getSymbol(new byte[] { '.', 'd', 'y', 'n', 'a', 'm', 'i', 'c' });
		this.dataName = (byte[])symbolTable.getSymbol(new byte[] { '.', 'd', 'a', 't', 'a' });

		this.extraSections = new ExtraSectionNames(symbolTable); 
		
		// Replaces the static value for all instances, including ones built earlier from a
		// different mapper.
		commonName = (byte[])symbolTable.getSymbol(new byte[] { 'C', 'O', 'M', 'M', 'O','N' });

		
		
	}

	/**
	 * Builds a fresh literal on every call and returns whatever the mapper gives for it, without
	 * caching.
	 */
	public static byte[] getDotShStrTab(SymbolMapper symbolTable) {
		return (byte[])symbolTable.getSymbol(new byte[] { '.', 's', 'h', 's', 't', 'r', 't', 'a', 'b' }); 
	}

	/**
	 * Returns the value cached at construction, unlike the static `getDotShStrTab`, which asks the
	 * mapper again.
	 */
	public byte[] getDotshstrtab() {
		return shstrtabName;
	}

	/**
	 * Returns null if no `SectionNames` has been constructed yet.
	 */
	public static byte[] getCOMMON() {
		return commonName;
	}

	public byte[] getDotbss() {
		return bssName;
	}

	public byte[] getDotdata() {
		return dataName;
	}

	public byte[] getDotdynamic() {
		return dynamicName;
	}

	public byte[] getDotdynstr() {
		return dynstrName;
	}

	public byte[] getDotdynsym() {
		return dynsymName;
	}

	public byte[] getDotfini() {
		return finiName;
	}

	public byte[] getDotfini_array() {
		return finiArrayName;
	}

	public byte[] getDotgot() {
		return gotName;
	}

	public byte[] getDotinit() {
		return initName;
	}

	public byte[] getDotinit_array() {
		return initArrayName;
	}

	public byte[] getDotpreinit_array() {
		return preinitArrayName;
	}

	/**
	 * The name looked up from the first four bytes of the `.rela` literal.
	 */
	public byte[] getDotrel() {
		return relName;
	}

	public byte[] getDotrela() {
		return relaName;
	}

	public byte[] getDotrodata() {
		return rodataName;
	}

	public byte[] getDotstrtab() {
		return strtabName;
	}

	public byte[] getDotsymtab() {
		return symtabName;
	}

	public byte[] getDottext() {
		return textName;
	}

	/**
	 * This and the getters after it read fields of the `ExtraSectionNames` built by the
	 * constructor.
	 */
	public byte[] getDotrodata1() {
		return extraSections.rodata1Name;
	}

	public byte[] getDottdata1() {
		return extraSections.tdata1Name;
	}

	public byte[] getDottdata() {
		return extraSections.tdataName;
	}

	public byte[] getDottbss() {
		return extraSections.tbssName;
	}

	public byte[] getDotlrodata1() {
		return extraSections.lrodata1Name;
	}

	public byte[] getDotlrodata() {
		return extraSections.lrodataName;
	}

	public byte[] getDotldata1() {
		return extraSections.ldata1Name;
	}

	public byte[] getDotldata() {
		return extraSections.ldataName;
	}

	public byte[] getDotlbss() {
		return extraSections.lbssName;
	}

	public byte[] getDotdata1() {
		return extraSections.data1Name;
	}

	public byte[] getDothash() {
		return extraSections.hashName;
	}

	public byte[] getDotcomment() {
		return extraSections.commentName;
	}

	public byte[] getDoteh_frame() {
		return extraSections.ehFrameName;
	}

	public byte[] getDoteh_frame_hdr() {
		return extraSections.ehFrameHdrName;
	}

	public byte[] getDotsymtab_shndx() {
		return extraSections.symtabShndxName;
	}

	public byte[] getDotnote() {
		return extraSections.noteName;
	}

	public byte[] getDotplt() {
		return extraSections.pltName;
	}

	public byte[] getDotinterp() {
		return extraSections.interpName;
	}
}
