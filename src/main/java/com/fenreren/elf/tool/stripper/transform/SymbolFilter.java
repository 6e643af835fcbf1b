/*
 * Keeps only the symbols that something still references. A visitor pass over the file first
 * records each symbol used by a relocation entry or as a group signature. The symbol table is then
 * rebuilt from the first entry, the symbols the configuration asks to keep, and the recorded ones.
 * Lookups go through SymbolKey, so matching is by object identity, not by name or contents.
 */
package com.fenreren.elf.tool.stripper.transform;

import com.fenreren.elf.GroupSection;
import com.fenreren.elf.RelocationEntry;
import com.fenreren.elf.RelocationSection;
import com.fenreren.elf.SymbolTableEntry;
import com.fenreren.elf.model.ElfFile;
import com.fenreren.elf.model.SymbolEntry;
import com.fenreren.elf.model.SymbolTableSection;
import com.fenreren.elf.tool.stripper.ElfStripper;
import com.fenreren.elf.tool.stripper.ElfVisitorAdapter;
import com.fenreren.elf.tool.stripper.StripperContext;

import java.util.ArrayList;
import java.util.HashMap;

public class SymbolFilter extends ElfVisitorAdapter implements Transform {
	private HashMap keptSymbols;

	public ElfFile apply(StripperContext stripConfig, ElfFile file) {
		keptSymbols = new HashMap();

		// The visit must finish before the rebuild so that keptSymbols is complete.
		file.generateUsing(this);

		SymbolTableSection symbolTableSection = ElfStripper.getSymbolTableSection(file);
		ArrayList newEntries = new ArrayList();
		boolean first = true;
		for(int i=0;i<symbolTableSection.entries.length;i++){
			SymbolEntry symbol = symbolTableSection.entries[i];
			// Index 0 of an ELF symbol table is the reserved undefined entry, and every later
			// index would shift if it were dropped.
			if(first){// keep the undefined symbol
				first = false;
				newEntries.add(symbol);
			}else if(stripConfig.keepSymbol(symbol.name)
					|| keptSymbols.get(new SymbolKey(this, symbol))!= null) {
				newEntries.add(symbol);
			}
		}
		
		// The array on the model is replaced, and the surviving entries keep their original
		// relative order.
		symbolTableSection.entries = (SymbolEntry[]) newEntries.toArray(new SymbolEntry[newEntries.size()]);

		return file;
	}

	public void visitRelocationSection(RelocationSection section) {
		RelocationEntry[] entries = section.getEntries();
		for(int i = 0; i < entries.length; i++) {
			SymbolTableEntry symbol = entries[i].getSymbol();
			// Relocations without a symbol reference nothing to keep.
			if(symbol != null) {
				keptSymbols.put(new SymbolKey(this, symbol), symbol);
			}
		}
	}

	public void visitGroupSection(GroupSection section) {
		SymbolTableEntry symbol = section.getSignatureSymbol();
		keptSymbols.put(new SymbolKey(this, symbol), symbol);
	}
}
