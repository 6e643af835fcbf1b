/*
 * Static, stateless predicates over the ELF model. They filter an object file's sections by Java
 * class, test the alloc flag, symbol binding, type and absoluteness, and classify alignment
 * values.
 */
package com.fenreren.elf.dump;

import com.fenreren.elf.ObjectFile;
import com.fenreren.elf.Section;
import com.fenreren.elf.SymbolTableEntry;

import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * Helpers for the {@link ObjectFile}, {@link Section} 
 * and {@link SymbolTableEntry} classes.
 */
public class ElfUtils {
	/**
	 * Keeps sections whose runtime class is `type` or a subclass, in `getSections()` order. The
	 * array is made by `Array.newInstance(type, size)`, so its runtime component type is `type`
	 * and callers can cast it to that array type. `type` must be `Section` or a subtype, otherwise
	 * the `Section[]` cast throws `ClassCastException`. No match yields an empty array of that
	 * type.
	 */
	public static Section[] getAllSectionsOfType(ObjectFile objectFile, Class type) {
		ArrayList list = new ArrayList(); 
		Section[] sections = objectFile.getSections();
		for (int i = 0; i < sections.length; i++) {
			Section section = sections[i];
			if (type.isAssignableFrom(section.getClass()))
				list.add(section);
		}
		Section[] result = (Section[])list.toArray((Section[])Array.newInstance(type, list.size()));
		return result;
	}
	
	/**
	 * Same filter, but it appends to the caller's list instead of building an array, so several
	 * object files can be gathered into one list.
	 */
	public static void getAllSectionsOfType(ObjectFile objectFile, Class type, ArrayList list) {
		Section[] sections = objectFile.getSections();
		for (int i = 0; i < sections.length; i++) {
			Section section = sections[i];
			if (type.isAssignableFrom(section.getClass()))
				list.add(section);
		}
	}

	public static boolean isAllocationSection(Section section) {
		// True when the SHF_ALLOC bit is set, regardless of any other flag bits.
		return (section.getFlags() & Section.FLAG_ALLOC) != 0;
	}

	public static boolean isLocal(SymbolTableEntry symbol) {
		return symbol.getBinding() == SymbolTableEntry.BINDING_LOCAL;
	}
	public static boolean isWeak(SymbolTableEntry symbol) {
		return symbol.getBinding() == SymbolTableEntry.BINDING_WEAK;
	}
	public static boolean isGlobal(SymbolTableEntry symbol) {
		return symbol.getBinding() == SymbolTableEntry.BINDING_GLOBAL;
	}

	public static boolean isTypeSection(SymbolTableEntry symbol) {
		return symbol.getType() == SymbolTableEntry.TYPE_SECTION;
	}

	public static boolean isTypeFunc(SymbolTableEntry symbol) {
		return symbol.getType() == SymbolTableEntry.TYPE_FUNC;
	}

	public static boolean isTypeFile(SymbolTableEntry symbol) {
		return symbol.getType() == SymbolTableEntry.TYPE_FILE;
	}

	public static boolean isTypeObject(SymbolTableEntry symbol) {
		return symbol.getType() == SymbolTableEntry.TYPE_OBJECT;
	}
	
	public static boolean isAbsolute(SymbolTableEntry symbol) {
			// Both conditions must hold: a symbol carrying the ABS index but still linked to a
			// `Section` object is not absolute.
			return symbol.getSection() == null 
				&& symbol.getSectionIndex() == SymbolTableEntry.SECTION_INDEX_ABS;
	}

	/**
	 * Treats 0 and 1 as "no constraint", as ELF sh_addralign does. Any value above 1 returns true,
	 * power of two or not; for example, 4 and 3 both do.
	 */
	public static boolean isAlignmentConstraint(int align) {
		if (align == 0 || align == 1) return false;
		// Thrown explicitly, so it fires even when JVM assertions are disabled.
		if (align < 0) throw new AssertionError();
		return true;
	}

}
