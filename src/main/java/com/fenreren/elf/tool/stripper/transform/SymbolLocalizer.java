package com.fenreren.elf.tool.stripper.transform;

import com.fenreren.elf.dump.ElfUtils;
import com.fenreren.elf.model.ElfFile;
import com.fenreren.elf.model.SymbolEntry;
import com.fenreren.elf.model.SymbolTableSection;
import com.fenreren.elf.tool.stripper.ElfStripper;
import com.fenreren.elf.tool.stripper.StripperContext;

import java.util.Arrays;

/**
 * this class transforms into local all the defined symbols
 * that are not described as keep.
 */
public class SymbolLocalizer implements Transform {

	public ElfFile apply(StripperContext stripConfig, ElfFile file) {
		// empty name given to the localized symbols
		byte[] emptyName = (byte[]) stripConfig.getSymbolTable().getSymbol(new byte[0]);
		SymbolTableSection symbolTableSection = ElfStripper.getSymbolTableSection(file);
		SymbolEntry[] entries = symbolTableSection.entries;
		for(int i = 0, len = entries.length; i < len; i++) {
			SymbolEntry entry = entries[i];
			
			// we keep the requested and undefined symbols
			if(stripConfig.keepSymbol(entry.name) || entry.isUndefined()) 	continue;
			
			entry.name = emptyName;
			entry.setLocal();
		}
		// the local symbols come first in the table
		Arrays.sort(entries, (a, b) -> Boolean.compare(!ElfUtils.isLocal(a), !ElfUtils.isLocal(b)));
		
		return file;
	}
}
