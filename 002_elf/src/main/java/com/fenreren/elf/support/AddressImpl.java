package com.fenreren.elf.support;

import com.fenreren.elf.Address;

/**
 * 
 * @see Address32
 */
public abstract class AddressImpl implements Address {
	
	public abstract int u4();
	
	public abstract long u8();


	public boolean equals(Address a) {
		return u8() == a.u8();
	}

	
	public abstract Address plus(Address a);
	
	public abstract Address minus();
	
	public abstract Address bitwiseComplement();
	
	public abstract Address minus(Address a);
	
	public abstract Address multiply(Address a);
	
	public abstract Address divide(Address a);
	
	public abstract Address remainder(Address a);
	
	public abstract Address leftShift(Address a);
	
	public abstract Address rightShift(Address a);
	
	public abstract Address unsignedRightShift(Address a);
	
	public abstract Address bitwiseAnd(Address a);
	
	public abstract Address bitwiseOr(Address a);
	
	public abstract Address bitwiseXor(Address a);
	
	public abstract boolean lowerThan(Address a);
	
	public abstract Address plus(int u4);
	
	public abstract Address minus(int u4);
	
	public abstract Address multiply(int u4);
	
	public abstract Address divide(int u4);
	
	@Override
	public boolean greaterThan(Address a) {
		return a.lowerThan(this);
	}

	@Override
	public boolean greaterThanOrEqual(Address a) {
		return greaterThan(a) || equals(a);
	}

	@Override
	public boolean lowerThanOrEqual(Address a) {
		return lowerThan(a) || equals(a);
	}

	@Override
	public boolean notEqual(Address a) {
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
		return (long) address & 0xFFFFFFFFL;
	}
}
