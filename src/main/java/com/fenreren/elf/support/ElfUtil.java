package com.fenreren.elf.support;

import com.fenreren.elf.ObjectFile;
import com.fenreren.elf.ProgBitsSection;
import com.fenreren.elf.Section;
import com.fenreren.elf.SymbolTableEntry;

import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * Static helpers over ObjectFile sections and symbol table entries.
 */
public class ElfUtil {

	/**
	 * Extracts from a ObjectFile all the section of a given type
	 * 
	 * Usage of the method might impact memory allocation.
	 * 
	 * @param elf
	 *            Elf file in which sections are going to be searched
	 * @param sectionType
	 *            Type of the sections to extract
	 * @return An array containing all the sections of given type
	 * @deprecated Use the version with the {@link ArrayList}
	 */
	@Deprecated
	public static <T extends Section> T[] getAllSectionsOfType(ObjectFile elf, Class<T> sectionType) {
		ArrayList<T> resultVect = new ArrayList<T>();
		Section[] sections = elf.getSections();
		for (Section s : sections) {
			// isAssignableFrom also matches subclasses of sectionType, not just the exact class.
			if (sectionType.isAssignableFrom(s.getClass())) {
				resultVect.add(sectionType.cast(s));
			}
		}
		// Array.newInstance gives an array whose runtime type is sectionType, so callers can hold
		// it as T[]. The cast is unchecked.
		return resultVect.toArray((T[])Array.newInstance(sectionType, resultVect.size()));
	}

	/**
	 * Extracts from a ObjectFile all the section of a given type
	 * 
	 * @param elf 
	 * 		Elf file in which sections are going to be searched
	 * @param sectionType 
	 * 		Type of the sections to extract
	 * @param result 
	 * 		must be empty, will be completed with the result
	 * 		reuse the same object upper to avoid multiple allocations
	 */
	public static <T extends Section> void getAllSectionsOfType(ObjectFile elf, Class<T> sectionType, ArrayList<T> result) {
		// Appends in elf.getSections() order. The result is not cleared, so any earlier entries
		// stay in front.
		Section[] sections = elf.getSections();
		for (Section s : sections) {
			if (sectionType.isAssignableFrom(s.getClass())) {
				result.add(sectionType.cast(s));
			}
		}
	}
	
	public static boolean isAllocationSection(Section s) {
		// True when the alloc bit is set, whatever the other flags are.
		return (s.getFlags() & ProgBitsSection.FLAG_ALLOC) != 0;
	}
	
	public static boolean isLocal(SymbolTableEntry s) {
		return (s.getBinding() == SymbolTableEntry.BINDING_LOCAL);
	}
	
	public static boolean isWeak(SymbolTableEntry s) {
		return (s.getBinding() == SymbolTableEntry.BINDING_WEAK);
	}
	
	public static boolean isGlobal(SymbolTableEntry s) {
		return (s.getBinding() == SymbolTableEntry.BINDING_GLOBAL);
	}
	
	public static boolean isTypeSection(SymbolTableEntry s) {
		return (s.getType() == SymbolTableEntry.TYPE_SECTION);
	}
	
	public static boolean isTypeFunc(SymbolTableEntry s) {
		return (s.getType() == SymbolTableEntry.TYPE_FUNC);
	}
	
	public static boolean isTypeFile(SymbolTableEntry s) {
		return (s.getType() == SymbolTableEntry.TYPE_FILE);
	}
	
	public static boolean isTypeObject(SymbolTableEntry s) {
		return (s.getType() == SymbolTableEntry.TYPE_OBJECT);
	}
	
	public static boolean isAbsolute(SymbolTableEntry s) {
		// Both conditions are required: no linked section and the absolute section index.
		return s.getSection() == null && s.getSectionIndex() == SymbolTableEntry.SECTION_INDEX_ABS;		
	}

	/**
	 * Both 0 and 1 mean no alignment constraint, while e.g. 4 returns true. A negative value
	 * throws even with assertions disabled.
	 */
	public static boolean isAlignmentConstraint(int segmentAlignment) {
		if (segmentAlignment < 0) {
			throw new AssertionError();
		}
		return (segmentAlignment != 0) && (segmentAlignment != 1);
	}

	/**
	 * Extracts a C string that starts at <code>dataPtr</code> within a byte array.
	 * @param data bytes
	 * @param dataPtr offset in <code>data</code>
	 * @return a C string including its trailing zero, or an empty array if no trailing zero is found.
	 */
	public static byte[] extractCString(byte[] data, int dataPtr) {
		int i;
		// Stops at the first zero byte or at the end of data. A dataPtr at or past the end yields
		// the empty array.
		for(i = dataPtr; i < data.length && data[i] != 0; i++) {
			
		}
		if(i >= data.length) {
			return  new byte[0];
		} // added trailing zero
		// The +1 keeps the terminator: data {'a','b',0} read from 0 gives length 3. A dataPtr on a
		// zero gives a one-byte array.
		int len = i - dataPtr + 1;
		byte[] cString = new byte[len];
		System.arraycopy(data, dataPtr, cString, 0, len);
		return cString;
	}
}
