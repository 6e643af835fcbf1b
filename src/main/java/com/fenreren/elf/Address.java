package com.fenreren.elf;

import ej.annotation.Nullable;

/**
 * Abstraction of an address that will be 32 or 64-bits depending on the class
 * of the ELF file.
 * 
 * 
 */
public interface Address {
	/**
	 * Returns the unsigned native integer of the address
	 * 
	 * @return the integer value
	 */
	public int u4();

	/**
	 * Returns the unsigned native long of the address
	 * 
	 * @return the long value
	 */
	public long u8();

	/**
	 * Compares this Address against another.
	 * 
	 * @param r
	 *            The address to compare against the receiver, must be of the
	 *            same size as the receiver
	 * @return true if addresses have the same value, false otherwise
	 */
	public boolean equals(Address r);

	/**
	 * Adds address to the receiver and returns the new address.
	 * 
	 * @param l
	 *            The address to add to the receiver
	 * @return the receiver plus the address l
	 */
	public Address plus(Address l);

	/**
	 * Returns the negation of the receiver.
	 * 
	 * @return the negation of the receiver
	 */
	public Address minus();

	/**
	 * Returns the bitwise complement of the receiver.
	 * 
	 * @return the bitwise complement of the receiver
	 */
	public Address bitwiseComplement();

	/**
	 * Subtracts the address from the receiver and returns the new address.
	 * 
	 * @param l
	 *            The address to subtract from the receiver
	 * @return the receiver minus the address l
	 */
	public Address minus(Address l);

	/**
	 * Multiplies the address with the receiver and returns the new address.
	 * 
	 * @param l
	 *            The address to multiply with the receiver
	 * @return the address l mutplied by the receiver
	 */
	public Address multiply(Address l);

	/**
	 * Divides the receiver by the address.
	 * 
	 * @param l
	 *            The divisor
	 * @return the receiver divided by l
	 */
	public Address divide(Address l);

	/**
	 * Returns the remainder of dividing the receiver by the address.
	 * 
	 * @param l
	 *            The divisor
	 * @return the remainder of dividing the receiver by l
	 */
	public Address remainder(Address l);

	/**
	 * Shifts the receiver leftwards by the address
	 * 
	 * @param l
	 *            The number of places to shift
	 * @return the shifted address
	 */
	public Address leftShift(Address l);

	/**
	 * Shifts the receiver right by the address
	 * 
	 * @param l
	 *            The number of places to shift
	 * @return the shifted address
	 */
	public Address rightShift(Address l);

	/**
	 * Shifts the receiver right by the address, filling with zeros
	 * 
	 * @param l
	 *            The number of places to shift
	 * @return the shifted address
	 */
	public Address unsignedRightShift(Address l);

	/**
	 * Logical AND on the receiver and an address
	 * 
	 * @param l
	 *            The address to logical AND with the receiver
	 * @return the logical AND of the receiver and the address
	 */
	public Address bitwiseAnd(Address l);

	/**
	 * Logical OR on the receiver and an address
	 * 
	 * @param l
	 *            The address to logical OR with the receiver
	 * @return the logical OR of the receiver and the address
	 */
	public Address bitwiseOr(Address l);

	/**
	 * Logical XOR on the receiver and an address
	 * 
	 * @param l
	 *            The address to logical XOR with the receiver
	 * @return the logical XOR of the receiver and the address
	 */
	public Address bitwiseXor(Address l);

	/**
	 * Returns a boolean representing if this address is less than the address
	 * provided by the parameter.
	 * 
	 * @param rhs
	 *            right side operand of the comparison operation
	 * @return true if this address is less than the given parameter, false
	 *         otherwise.
	 */
	public boolean lowerThan(Address rhs);

	/**
	 * Adds an integer to the receiver and returns the new address.
	 * 
	 * @param l
	 *            The integer to add to the receiver
	 * @return the receiver plus the integer l
	 */
	public Address plus(int l);

	/**
	 * Subtracts the integer from the receiver and returns the new address.
	 * 
	 * @param l
	 *            The integer to subtract from the receiver
	 * @return the receiver minus the integer l
	 */
	public Address minus(int l);

	/**
	 * Multiplies the integer with the receiver and returns the new address.
	 * 
	 * @param l
	 *            The integer to multiply with the receiver
	 * @return the integer l mutplied by the receiver
	 */
	public Address multiply(int l);

	/**
	 * Divides the receiver by the integer and returns the new address.
	 * 
	 * @param l
	 *            The divisor
	 * @return the receiver divided by l
	 */
	public Address divide(int l);

	/**
	 * Returns the remainder of dividing the receiver by the integer.
	 * 
	 * @param l
	 *            The divisor
	 * @return the remainder of dividing the receiver by l
	 */
	public Address modulo(int l);

	/**
	 * Returns a boolean representing if this address is less than the integer
	 * provided by the parameter.
	 * 
	 * @param rhs
	 *            right side operand of the comparison operation
	 * @return true if this address is less than the given parameter, false
	 *         otherwise.
	 */
	public boolean lowerThan(int rhs);

	/**
	 * Returns a boolean representing if this address is less than the long
	 * provided by the parameter.
	 * 
	 * @param rhs
	 *            right side operand of the comparison operation
	 * @return true if this address is less than the given parameter, false
	 *         otherwise.
	 */
	public boolean lowerThan(long rhs);

	/**
	 * Returns a boolean representing if this address is greater than the
	 * address provided by the parameter.
	 * 
	 * @param rhs
	 *            right side operand of the comparison operation
	 * @return true if this address is greater than the given parameter, false
	 *         otherwise.
	 */
	public boolean greaterThan(Address rhs);

	/**
	 * Returns a boolean representing if this address is greater than or equal
	 * to the address provided by the parameter.
	 * 
	 * @param rhs
	 *            right side operand of the comparison operation
	 * @return true if this address is greater than or equal to the given
	 *         parameter, false otherwise.
	 */
	public boolean greaterThanOrEqual(Address rhs);

	/**
	 * Returns a boolean representing if this address is lesser than or equal to
	 * the address provided by the parameter.
	 * 
	 * @param rhs
	 *            right side operand of the comparison operation
	 * @return true if this address is lesser than or equal to the given
	 *         parameter, false otherwise.
	 */
	public boolean lowerThanOrEqual(Address rhs);

	/**
	 * Returns a boolean representing if this address is not equal to the
	 * address provided by the parameter.
	 * 
	 * @param rhs
	 *            right side operand of the comparison operation
	 * @return true if this address is not equal to the given parameter, false
	 *         otherwise.
	 */
	public boolean notEqual(Address rhs);

	/**
	 * Returns a string representation of this address
	 * 
	 * @return the string representation of the address
	 */
	@Override
	public String toString();

	/**
	 * Returns a string representation of this address in decimal
	 * 
	 * @return the string representation of the address in decimal
	 */
	public String toDecimalString();

	@Override
	public boolean equals(@Nullable Object other);

	/**
	 * Size of this address, which follows the class of the ELF file (32 or 64 bits). Operations
	 * taking another Address, such as equals(Address), expect both operands to have the same size,
	 * so check getSize() before mixing addresses of different origin.
	 */
	public int getSize();
}
