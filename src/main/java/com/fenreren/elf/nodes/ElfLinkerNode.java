/*
 * Base for ELF node objects: each subclass must dispatch itself to an ElfVisitor, and toString
 * reuses that dispatch with a ToStringGenerator, so text output follows the same traversal as any
 * other visitor. Subclasses must supply equals and hashCode. They also share null-tolerant
 * comparison helpers for objects, object arrays and byte arrays, and clone gives a field-by-field
 * shallow copy.
 */
package com.fenreren.elf.nodes;

import com.fenreren.elf.ElfVisitor;
import com.fenreren.elf.support.ToStringGenerator;

import ej.annotation.Nullable;

/**
 * Base class for all ELF linkable objects.
 */
public abstract class ElfLinkerNode implements Cloneable {

	abstract public void generateUsing(ElfVisitor gen);

	@Override
	public String toString() {
		ToStringGenerator gen = new ToStringGenerator();
		generateUsing(gen);
		return gen.toString();
	}

	@Override
	public abstract boolean equals(@Nullable Object obj);

	@Override
	public abstract int hashCode();

	@Override
	public ElfLinkerNode clone() {
		try {
			return (ElfLinkerNode) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot be reached, because this class implements Cloneable, so Object.clone does not
			// throw here.
			throw new AssertionError();
		}
	}

	public static boolean equalsOrNull(Object o1, Object o2) {
		if (o1 == o2)
			return true;
		// Only o1 needs a null check; a null o2 is left to o1.equals to decide.
		if (o1 == null)
			return false;

		return o1.equals(o2);
	}

	public static boolean equalsOrNull(Object[] a1, Object[] a2) {
		if (a1 == a2)
			return true;
		if (a1 == null)
			return false;
		if (a2 == null)
			return false;

		int length1 = a1.length;
		int length2 = a2.length;
		if (length1 != length2)
			return false;

		for (int i = 0; i < length1; i++) {
			Object elem1 = a1[i];
			Object elem2 = a2[i];
			// Elements are compared with the object helper above, so a null element matches only
			// null; for example {null, x} equals {null, x} but not {x, null}.
			if (!equalsOrNull(elem1, elem2))
				return false;
		}

		return true;
	}

	/**
	 * Two null arrays are equal through the identity test; one null array is never equal to a
	 * non-null one, and otherwise the lengths and every byte must match.
	 */
	public static boolean equalsOrNull(byte[] a1, byte[] a2) {
		if (a1 == a2)
			return true;
		if (a1 == null)
			return false;
		if (a2 == null)
			return false;

		int length1 = a1.length;
		int length2 = a2.length;
		if (length1 != length2)
			return false;

		for (int i = 0; i < length1; i++) {
			byte elem1 = a1[i];
			byte elem2 = a2[i];
			if (elem1 != elem2)
				return false;
		}

		return true;
	}
}
