/*
 * Abstract base for ElfNumber addresses. It derives the greater-than, or-equal and not-equal
 * comparisons from the subclass's lowerThan and from equality on u8, and provides the unsigned
 * widening helper.
 */
package com.fenreren.elf.support;

import com.fenreren.elf.ElfNumber;

/**
 * 
 * @see Address32
 */
public abstract class AddressImpl implements ElfNumber {
	
	public abstract int u4();
	
	public abstract long u8();


	/**
	 * An overload taking ElfNumber, not an override of Object.equals; it compares the 64-bit
	 * views, so two addresses with the same value are equal.
	 */
	public boolean equals(ElfNumber a) {
		return u8() == a.u8();
	}

	
	public abstract ElfNumber plus(ElfNumber a);
	
	public abstract ElfNumber minus();
	
	public abstract ElfNumber bitwiseComplement();
	
	public abstract ElfNumber minus(ElfNumber a);
	
	public abstract ElfNumber multiply(ElfNumber a);
	
	public abstract ElfNumber divide(ElfNumber a);
	
	public abstract ElfNumber remainder(ElfNumber a);
	
	public abstract ElfNumber leftShift(ElfNumber a);
	
	public abstract ElfNumber rightShift(ElfNumber a);
	
	public abstract ElfNumber unsignedRightShift(ElfNumber a);
	
	public abstract ElfNumber bitwiseAnd(ElfNumber a);
	
	public abstract ElfNumber bitwiseOr(ElfNumber a);
	
	public abstract ElfNumber bitwiseXor(ElfNumber a);
	
	public abstract boolean lowerThan(ElfNumber a);
	
	public abstract ElfNumber plus(int u4);
	
	public abstract ElfNumber minus(int u4);
	
	public abstract ElfNumber multiply(int u4);
	
	public abstract ElfNumber divide(int u4);
	
	@Override
	public boolean greaterThan(ElfNumber a) {
		// Delegates to the operand's lowerThan with this as argument, so the operand's type
		// decides how the comparison is made.
		return a.lowerThan(this);
	}

	@Override
	public boolean greaterThanOrEqual(ElfNumber a) {
		return greaterThan(a) || equals(a);
	}

	@Override
	public boolean lowerThanOrEqual(ElfNumber a) {
		return lowerThan(a) || equals(a);
	}

	@Override
	public boolean notEqual(ElfNumber a) {
		return !equals(a);
	}
	
	public abstract boolean lowerThan(int u4);

	public abstract boolean lowerThan(long u8);

	@Override
	public abstract String toString();
	
	@Override
	public abstract String toDecimalString();

	public abstract int getSize();

	// Reads the given int as an unsigned 32-bit value.
	public static long u32(int address) {
		// The mask drops sign extension; e.g. -1 gives 4294967295 instead of -1.
		return (long) address & 0xFFFFFFFFL;
	}
}
