/*
 * Holds the shared symbol table and the keep maps built by ElfStripper.run, and answers keep
 * queries for the transforms.
 */
package com.fenreren.elf.tool.stripper;

import com.shared.symbols.SymbolMapper;

import java.util.HashMap;

/**
 * Implementation of Stripper context
 */
class StripperContextImpl implements StripperContext {
	/** symbol table to build with */
	final SymbolMapper symbolTable;
	/**
	 * Keys are byte arrays, which HashMap matches by identity, so keepSymbol and keepSection
	 * return true only for the same array instances that were stored.
	 */
	final HashMap keepSymbolMap;
	final HashMap keepSectionMap;
	final ElfStripper stripper;

	/**
	 * Stripper context
	 */
	StripperContextImpl(ElfStripper stripper, SymbolMapper symbolTable, HashMap keepSymbolMap, HashMap keepSectionMap) {
		this.stripper = stripper;
		this.symbolTable = symbolTable;
		this.keepSymbolMap = keepSymbolMap;
		this.keepSectionMap = keepSectionMap;
	}

	@Override
	public SymbolMapper getSymbolTable() {
		return symbolTable;
	}

	@Override
	public boolean keepSymbol(byte[] symbolName) {
		return keepSymbolMap.get(symbolName) != null;
	}

	@Override
	public boolean keepSection(byte[] sectionName) {
		return keepSectionMap.get(sectionName) != null;
	}
	
}
