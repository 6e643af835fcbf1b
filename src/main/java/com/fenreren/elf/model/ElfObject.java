package com.fenreren.elf.model;

import com.fenreren.elf.ElfVisitor;
import com.fenreren.elf.dump.ElfTextDumper;

/**
 * Subclasses supply equals and hashCode themselves. toString renders any object through a visitor,
 * so every subclass must handle generateUsing.
 */
public abstract class ElfObject implements Cloneable {
	public abstract void generateUsing(ElfVisitor visitor);
	
	/** Generate a human readable text based on the elements getters */
	@Override
	public String toString() {
		ElfTextDumper generator = new ElfTextDumper();
		generateUsing(generator);
		return generator.toString();
	}
	
	/** Pure abstract. */
	@Override
	public abstract boolean equals(Object obj);
	
	/** Pure abstract. */
	@Override
	public abstract int hashCode();

	@Override
	public ElfObject clone() {
		try {
			// Object.clone makes a shallow copy, so arrays and linked sections are shared with the
			// original. The catch cannot run because this class implements Cloneable.
			return (ElfObject) super.clone();
		} catch(CloneNotSupportedException e) { throw new AssertionError(); }
	}
	
	/** A null equals null and object equals another object so long x.equals(y) is true. */
	public static boolean equalsOrNull(Object obj1, Object obj2) {
		if (obj1 == obj2)
			return true;
		// A null obj2 with a non-null obj1 is left to obj1.equals(null).
		if (obj1 == null)
			return false;
		return obj1.equals(obj2);
	}
	
	/** Same as other equalsOrNull method but for array. */
	public static boolean equalsOrNull(Object[] objs1, Object[] objs2) {
		if (objs1 == objs2)
			return true;
		// The XOR is true when exactly one array is null. Both being null was caught by ==.
		if (objs1 == null ^ objs2 == null)
			return false;
		int objs1Length = objs1.length;
		if (objs1Length != objs2.length) // objs2 != null here
			return false;
		for(int i=0;i<objs1Length;i++) {
			// Elements are compared with equals, and two null elements count as equal.
			if (!equalsOrNull(objs1[i],objs2[i]))
				return false;
		}
		return true;
	}
	
	/** Same as other equalsOrNull method but for array. */
	public static boolean equalsOrNull(byte[] objs1, byte[] objs2) {
		if (objs1 == objs2)
			return true;
		if (objs1 == null ^ objs2 == null)
			return false;
		int objs1Length = objs1.length;
		if (objs1Length != objs2.length) // objs2 != null here
			return false;
		for(int i=0;i<objs1Length;i++) {
			if (objs1[i] != objs2[i])
				return false;
		}
		return true;
	}

}
