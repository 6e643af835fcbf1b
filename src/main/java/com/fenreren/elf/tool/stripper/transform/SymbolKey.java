/*
 * Wraps a symbol entry so that HashMap keys compare by reference: hashCode uses the identity hash
 * and equals compares references, so two distinct entries with equal contents stay separate keys.
 */
package com.fenreren.elf.tool.stripper.transform;

import com.fenreren.elf.SymbolTableEntry;

class SymbolKey {
	private final SymbolTableEntry symbol;

	public SymbolKey(SymbolFilter symbolFilter, SymbolTableEntry symbol){
		this.symbol = symbol;
	}

	public int hashCode() {
		return System.identityHashCode(symbol);
	}

	public boolean equals(Object obj) {
		assert (obj != null);
		SymbolKey entry = (SymbolKey) obj;
		return entry.symbol == symbol;
	}

	public SymbolTableEntry getSymbolTableEntry() {
		return symbol;
	}
	
}
