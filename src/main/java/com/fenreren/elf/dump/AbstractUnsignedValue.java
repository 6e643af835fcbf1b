/*
 * Base class for unsigned ELF numbers. Subclasses supply the raw 32- and 64-bit views and every
 * arithmetic, bitwise and `lowerThan` operation. This class derives equality and the remaining
 * comparisons from `u8()` and `lowerThan`. Because `greaterThan` asks the other operand whether it
 * is lower than this one, both sides must implement `lowerThan(ElfNumber)` consistently.
 */
package com.fenreren.elf.dump;

import com.fenreren.elf.ElfNumber;

public abstract class AbstractUnsignedValue implements ElfNumber {

	@Override
	public abstract int u4(); 
	@Override
	public abstract long u8(); 
	
	@Override
	public boolean equals(ElfNumber v) {
		return u8() == v.u8();
	}

	
	@Override
	public abstract ElfNumber plus(ElfNumber v);
	@Override
	public abstract ElfNumber minus();
	@Override
	public abstract ElfNumber bitwiseComplement();	
	@Override
	public abstract ElfNumber minus(ElfNumber v);
	@Override
	public abstract ElfNumber multiply(ElfNumber v);
	@Override
	public abstract ElfNumber divide(ElfNumber v);
	@Override
	public abstract ElfNumber remainder(ElfNumber v);
	@Override
	public abstract ElfNumber leftShift(ElfNumber v);
	@Override
	public abstract ElfNumber rightShift(ElfNumber v);
	@Override
	public abstract ElfNumber unsignedRightShift(ElfNumber v);
	@Override
	public abstract ElfNumber bitwiseAnd(ElfNumber v);
	@Override
	public abstract ElfNumber bitwiseOr(ElfNumber v);
	@Override
	public abstract ElfNumber bitwiseXor(ElfNumber v);
	@Override
	public abstract boolean lowerThan(ElfNumber v);

	@Override
	public abstract ElfNumber plus(int value);
	@Override
	public abstract ElfNumber minus(int value);
	@Override
	public abstract ElfNumber multiply(int value);
	@Override
	public abstract ElfNumber divide(int value);
	@Override
	public abstract boolean lowerThan(int value);
	@Override
	public abstract boolean lowerThan(long value);


	@Override
	public boolean greaterThan(ElfNumber v) {
		// Evaluates `a > b` as `b < a`, so the result depends on the argument's `lowerThan` and
		// not on this class.
		return v.lowerThan(this);
	}

	@Override
	public boolean greaterThanOrEqual(ElfNumber v) {
		// Makes two calls, so a subclass's `lowerThan` and `u8` must agree for `>=` and `<=` to
		// stay consistent with `>` and `<`.
		return greaterThan(v) || equals(v);
	}

	@Override
	public boolean lowerThanOrEqual(ElfNumber v) {
		return lowerThan(v) || equals(v);
	}

	@Override
	public boolean notEqual(ElfNumber v) {
		return !equals(v);
	}

	/**
	 * Widens an `int` without sign extension. For example, -1 becomes 0xFFFFFFFF (4294967295L),
	 * not -1L. Subclasses rely on this to treat `int` arguments as unsigned.
	 */
	public static long u32(int i){
		return i & 0xFFFFFFFFL;
	}
	
	
	@Override
	public abstract String toString();
	@Override
	public abstract String toDecimalString();
	@Override
	public abstract int getSize();
	

}
