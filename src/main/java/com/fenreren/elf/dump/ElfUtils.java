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
	
	public static void getAllSectionsOfType(ObjectFile objectFile, Class type, ArrayList list) {
		Section[] sections = objectFile.getSections();
		for (int i = 0; i < sections.length; i++) {
			Section section = sections[i];
			if (type.isAssignableFrom(section.getClass()))
				list.add(section);
		}
	}

	// flag 2: SHF_ALLOC
	public static boolean isAllocationSection(Section section) {
		return (section.getFlags() & 2) != 0;
	}

	// bindings: 0 local, 1 global, 2 weak
	public static boolean isLocal(SymbolTableEntry symbolTable) {
		return symbolTable.getBinding() == 0;
	}
	public static boolean isWeak(SymbolTableEntry symbolTable) {
		return symbolTable.getBinding() == 2;
	}
	public static boolean isGlobal(SymbolTableEntry symbolTable) {
		return symbolTable.getBinding() == 1;
	}

	// types: 1 object, 2 func, 3 section, 4 file
	public static boolean isTypeSection(SymbolTableEntry symbolTable) {
		return symbolTable.getType() == 3;
	}

	public static boolean isTypeFunc(SymbolTableEntry symbolTable) {
		return symbolTable.getType() == 2;
	}

	public static boolean isTypeFile(SymbolTableEntry symbolTable) {
		return symbolTable.getType() == 4;
	}

	public static boolean isTypeObject(SymbolTableEntry symbolTable) {
		return symbolTable.getType() == 1;
	}
	
	// 65521 (0xFFF1): SHN_ABS
	public static boolean isAbsolute(SymbolTableEntry symbolTable) {
			return symbolTable.getSection() == null 
				&& symbolTable.getSectionIndex() == 65521;
	}

	public static boolean isAlignmentConstraint(int align) {
		if (align == 0 || align == 1) return false;
		if (align < 0) throw new AssertionError();
		return true;
	}

}
