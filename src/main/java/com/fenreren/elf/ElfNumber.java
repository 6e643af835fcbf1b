package com.fenreren.elf;

/**
 * Objects of this class represent an ELF number. This number can be 32 or 64
 * bits long depending on the target of the ELF. The 32 bits version can be used
 * for targets up to 64 bits. The methods {@link #u4()} and {@link #u8()} will
 * return different numbers if this number is 64 bits long and
 * {@link #getSize()} returns 64, thus it is valid to navigate through the
 * entire ELF with 32 bits even if it is a 64 bits ELF, if this information
 * doesn't get truncated.
 */
public interface ElfNumber
{
    /**
     * u4() returns a signed Java int, so a 32-bit value such as 0x80000000 reads as -2147483648,
     * and comparing u4() results with < or > does not give unsigned order.
     */
    int u4();

    /**
     * The long is signed too, so values at or above 2^63 come out negative.
     */
    long u8();

    ElfNumber leftShift(ElfNumber n);

    ElfNumber rightShift(ElfNumber n);

    ElfNumber unsignedRightShift(ElfNumber n);

    ElfNumber bitwiseAnd(ElfNumber n);

    ElfNumber bitwiseOr(ElfNumber n);

    ElfNumber bitwiseXor(ElfNumber n);

    boolean lowerThan(ElfNumber n);

    ElfNumber plus(int n);

    ElfNumber minus(int n);

    ElfNumber multiply(int n);

    ElfNumber divide(int n);

    ElfNumber modulo(int n);

    /**
     * A plain integer literal selects this int overload, and an L suffix selects the long one.
     */
    boolean lowerThan(int n);

    boolean lowerThan(long n);

    /**
     * return <code>true</code> if ((this.u4() &gt; n.u4()) or if
     * ((this.u8() &gt; n.u8())
     */
    boolean greaterThan(ElfNumber n);

    /**
     * return <code>true</code> if ((this.u4() &gt;= n.u4()) or if
     * ((this.u8() &gt;= n.u8())
     */
    boolean greaterThanOrEqual(ElfNumber n);

    /**
     * return <code>true</code> if ((this.u4() &lt;= n.u4()) or if
     * ((this.u8() &lt;= n.u8())
     */
    boolean lowerThanOrEqual(ElfNumber n);

    /**
     * return <code>true</code> if ((this.u4() != n.u4()) or if
     * ((this.u8() != n.u8())
     */
    boolean notEqual(ElfNumber n);

    /**
     * @see java.lang.Object#equals
     */
    @Override
    boolean equals(Object o);

    /**
     * Return the binary representation, as a string.
     */
    @Override
    String toString();

    /**
     * Return the deciamal representation, as a string.
     */
    String toDecimalString();

    /**
     * Compares its two ElfNumber objects for order. Returns <code>true</code>
     * if the two unsigned values are equals or if <code>this</code> is lower
     * than <code>n</code>.
     */
    boolean equals(ElfNumber n);

    ElfNumber plus(ElfNumber n);

    ElfNumber minus();

    ElfNumber minus(ElfNumber n);

    ElfNumber bitwiseComplement();

    ElfNumber multiply(ElfNumber n);

    ElfNumber divide(ElfNumber n);

    ElfNumber remainder(ElfNumber n);

    /**
     * The class comment ties a size of 64 to u4() and u8() returning different numbers.
     */
    int getSize();
}
