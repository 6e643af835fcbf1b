/*
 * A 32-bit unsigned ELF number stored in a `long`. Arithmetic operations compute in 64 bits, cast
 * to `int`, then go through the `int` constructor, which masks the result back to 0..0xFFFFFFFF,
 * so results wrap modulo 2^32. Bitwise operations and the unsigned shift use the `long`
 * constructor unmasked. Every binary operation casts its argument to `UnsignedInt32`, so mixing
 * with another `ElfNumber` type throws `ClassCastException`.
 */
package com.fenreren.elf.dump;

import com.fenreren.elf.ElfNumber;

public class UnsignedInt32 extends AbstractUnsignedValue {
	public long uint;

	/**
	 * Masks through `u32`, so `new UnsignedInt32(-1)` holds 4294967295.
	 */
	public UnsignedInt32(int uint) {
		this.uint = u32(uint);
	}
	
	/**
	 * Stores the value unmasked, so a value above 0xFFFFFFFF is kept as is and `u4()` truncates
	 * it.
	 */
	public UnsignedInt32(long uint) {
		this.uint = uint;
	}

	@Override
	public ElfNumber plus(ElfNumber v) {
		// Example: 0xFFFFFFFF + 1 is 0x100000000 as a `long`, the `int` cast gives 0, and the
		// result is 0.
		return new UnsignedInt32((int)(this.uint + (((UnsignedInt32)v).uint)));
	}

	@Override
	public ElfNumber multiply(ElfNumber v) {
		return new UnsignedInt32((int)(this.uint * (((UnsignedInt32)v).uint)));
	}

	@Override
	public ElfNumber minus(ElfNumber v) {
		// Example: 0 - 1 is -1L, the cast gives -1, and masking yields 0xFFFFFFFF.
		return new UnsignedInt32((int)(this.uint - (((UnsignedInt32)v).uint)));
	}

	@Override
	public ElfNumber divide(ElfNumber v) {
		// Unsigned division, because both operands are non-negative `long` values. A zero divisor
		// throws `ArithmeticException`.
		return new UnsignedInt32((int)(this.uint / (((UnsignedInt32)v).uint)));
	}

	@Override
	public ElfNumber plus(int i) {
		return new UnsignedInt32((int)(this.uint + u32(i)));
	}

	@Override
	public ElfNumber minus(int i) {
		return new UnsignedInt32((int)(this.uint - u32(i)));
	}

	@Override
	public ElfNumber multiply(int i) {
		return new UnsignedInt32((int)(this.uint * u32(i)));
	}

	@Override
	public ElfNumber divide(int i) {
		// `u32(i)` makes -1 divide by 4294967295 rather than by -1.
		return new UnsignedInt32((int)(this.uint / u32(i)));
	}

	@Override
	public ElfNumber modulo(int i) {
		return new UnsignedInt32((int)(this.uint % u32(i)));
	}

	@Override
	public int u4() {
		return (int)uint;
	}

	@Override
	public long u8() {
		return uint;
	}

	@Override
	public String toString() {
		return toHexString(uint);
	}
	
	
	/**
	 * @param uint The value to convert
	 * @return an hex String starting with '0x'.
	 */
	public static String toHexString(long uint) {
		StringBuffer b = new StringBuffer("0x");
		// The `int` cast drops bits above 31, and `Integer.toHexString` prints the int as unsigned
		// lowercase hex. The loop pads to 8 digits, so 0x1234 gives "0x00001234".
		String s = Integer.toHexString((int)uint);
		for (int i=8 - s.length(); --i >= 0;)
			b.append('0');
		
		b.append(s);
		return b.toString();
	}

	@Override
	public boolean lowerThan(int i) {
		// The argument is widened as unsigned, so `lowerThan(-1)` compares against 4294967295 and
		// is true for any stored value below it.
		return uint < u32(i);
	}
	
	@Override
	public boolean lowerThan(long i) {
		// The `long` is used as is, so a negative argument makes this false for every masked
		// value.
		return uint < i;
	}
	
	@Override
	public String toDecimalString() {
		return String.valueOf(uint);
	}
	
	@Override
	public ElfNumber bitwiseAnd(ElfNumber e) {
		// The result stays within 32 bits whenever both stored values do, so no mask is applied.
		return new UnsignedInt32(this.uint & ((UnsignedInt32) e).uint);
	}

	@Override
	public ElfNumber bitwiseComplement() {
		// ~ 0x1234 => 0xFFFFEDCB
		return new UnsignedInt32((int) (~this.uint));
	}

	@Override
	public ElfNumber bitwiseOr(ElfNumber e) {
		return new UnsignedInt32(this.uint | ((UnsignedInt32) e).uint);
	}

	@Override
	public ElfNumber bitwiseXor(ElfNumber e) {
		return new UnsignedInt32(this.uint ^ ((UnsignedInt32) e).uint);
	}

	@Override
	public ElfNumber leftShift(ElfNumber e) {
		// The shift is done in `long` and then cast to `int`, dropping bits past 31: 1 shifted by
		// 32 is 0x100000000, which becomes 0.
		return new UnsignedInt32((int) (this.uint << (int) ((UnsignedInt32) e).uint));
	}

	@Override
	public boolean lowerThan(ElfNumber e) {
		return lowerThan(((UnsignedInt32) e).uint);
	}

	@Override
	public ElfNumber minus() {
		// Two's-complement negation modulo 2^32: 1 gives 0xFFFFFFFF, and 0 stays 0.
		return new UnsignedInt32((int) (-this.uint));
	}

	@Override
	public ElfNumber remainder(ElfNumber e) {
		return new UnsignedInt32((int) (this.uint % ((UnsignedInt32) e).uint));
	}

	@Override
	public ElfNumber rightShift(ElfNumber e) {
		/*
		 * A>>N sign-extending shift right on the 32 bits value
		 */
		return new UnsignedInt32(((int) this.uint) >> (int) ((UnsignedInt32) e).uint);
	}

	@Override
	public ElfNumber unsignedRightShift(ElfNumber e) {
		/*
		 * A>>>N always non-signed shift right
		 */
		return new UnsignedInt32(this.uint >>> (int) ((UnsignedInt32) e).uint);
	}

	@Override
	public int getSize() {
		return 4;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (uint ^ (uint >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof UnsignedInt32))
			return false;
		UnsignedInt32 other = (UnsignedInt32) obj;
		if (uint != other.uint)
			return false;
		return true;
	}

}
