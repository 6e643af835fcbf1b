/*
 * Holds a 32-bit address as an unsigned value in a long. Arithmetic results are cast to int, which
 * wraps them to 32 bits, and are then widened again as unsigned by the int constructor. Every
 * binary operation casts its ElfNumber operand to Address32, so operands of other types throw
 * ClassCastException.
 */
package com.fenreren.elf.support;

import com.fenreren.elf.ElfNumber;

import ej.annotation.Nullable;

/**
 * A 32-bit address
 *
 */
public class Address32 extends AddressImpl {

	/**
	 * The int constructor keeps this in 0 to 2^32-1; the long constructor stores its argument
	 * unchanged.
	 */
	public long uint;

	public Address32(int address) {
		// Example: -1 becomes 0xFFFFFFFF, that is 4294967295.
		this.uint = u32(address);
	}

	public Address32(long uint) {
		this.uint = uint;
	}

	@Override
	public ElfNumber plus(ElfNumber a) {
		// Example: 0xFFFFFFFF + 1 gives 0x100000000 in the long, and the int cast wraps it to 0.
		return new Address32((int) (uint + ((Address32) a).uint));
	}

	@Override
	public ElfNumber multiply(ElfNumber a) {
		return new Address32((int) (uint * ((Address32) a).uint));
	}

	@Override
	public ElfNumber minus(ElfNumber a) {
		return new Address32((int) (uint - ((Address32) a).uint));
	}

	@Override
	public ElfNumber divide(ElfNumber a) {
		// Both operands are non-negative longs, so this is unsigned division; a zero divisor
		// throws ArithmeticException.
		return new Address32((int) (uint / ((Address32) a).uint));
	}

	@Override
	public ElfNumber plus(int u4) {
		return new Address32((int) (uint + u32(u4)));
	}

	@Override
	public ElfNumber minus(int u4) {
		return new Address32((int) (uint - u32(u4)));
	}

	@Override
	public ElfNumber multiply(int u4) {
		return new Address32((int) (uint * u32(u4)));
	}

	@Override
	public ElfNumber divide(int u4) {
		return new Address32((int) (uint / u32(u4)));
	}
	
	@Override
	public ElfNumber modulo(int u4) {
		return new Address32((int) (uint % u32(u4)));
	}

	@Override
	public int u4() {
		return (int) uint;
	}

	@Override
	public long u8() {
		return uint;
	}

	@Override
	public String toString() {
		return toHexString(uint);
	}
	
	public static String toHexString(long uint) {
		StringBuffer sb = new StringBuffer("0x"); 
		// Only the low 32 bits are formatted, padded to eight digits; e.g. 0x1A gives
		// "0x0000001a".
		String hex = Integer.toHexString((int) uint);
		//prefix 0
		for(int i = 8 - hex.length(); --i >= 0;) {
			sb.append('0');
		}
		sb.append(hex);
		return sb.toString();
	}

	@Override
	public boolean lowerThan(int u4) {
		return uint < u32(u4);
	}

	@Override
	public boolean lowerThan(long u8) {
		return uint < u8;
	}

	@Override
	public String toDecimalString() {
		return String.valueOf(uint);
	}

	@Override
	public ElfNumber bitwiseAnd(ElfNumber a) {
		// Built through the long constructor with no wrap; operands within 32 bits give a result
		// within 32 bits.
		return new Address32(uint & ((Address32) a).uint);
	}

	@Override
	public ElfNumber bitwiseComplement() {
		return new Address32((int) ~uint);
	}

	@Override
	public ElfNumber bitwiseOr(ElfNumber a) {
		return new Address32(uint | ((Address32) a).uint);
	}

	@Override
	public ElfNumber bitwiseXor(ElfNumber a) {
		return new Address32(uint ^ ((Address32) a).uint);
	}

	@Override
	public ElfNumber leftShift(ElfNumber a) {
		return new Address32((int) (uint << ((Address32) a).uint));
	}

	@Override
	public boolean lowerThan(ElfNumber a) {
		return lowerThan(((Address32) a).uint);
	}

	@Override
	public ElfNumber minus() {
		return new Address32((int) -uint);
	}

	@Override
	public ElfNumber remainder(ElfNumber a) {
		return new Address32((int) (uint % ((Address32) a).uint));
	}

	@Override
	public ElfNumber rightShift(ElfNumber a) {
		// The cast applies to uint before the shift, so this is a sign-extending int shift whose
		// count is taken modulo 32; e.g. 0x80000000 >> 1 gives 0xC0000000.
		return new Address32((int) uint >> ((Address32) a).uint);
	}

	@Override
	public ElfNumber unsignedRightShift(ElfNumber a) {
		// Shifts the long with zero fill, so the result stays non-negative.
		return new Address32(uint >>> ((Address32) a).uint);
	}

	@Override
	public int getSize() {
		return 4;
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes the same long that equals compares, so equal addresses hash alike.
		result = prime * result + (int) (uint ^ (uint >>> 32));
		return result;
	}


	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Address32)) {
			return false;
		}
		Address32 other = (Address32) obj;
		if (uint != other.uint) {
			return false;
		}
		return true;
	}
}
