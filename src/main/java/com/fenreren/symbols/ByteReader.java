package com.fenreren.symbols;

/**
 * Reads unsigned values from a byte array, little endian when lsb is true, big endian otherwise.
 * Reading past the end of the data throws IndexOutOfBoundsException.
 */
public class ByteReader
{
	public static int u2(byte[] data, int offset, boolean lsb)
	{
		return (int) uN(data, offset, 2, lsb);
	}
	
	// 32 bits value, also usable as a signed int
	public static int u4(byte[] data, int offset, boolean lsb)
	{
		// Values of 2^31 and above come out negative.
		return (int) uN(data, offset, 4, lsb);
	}
	
	public static long u8(byte[] data, int offset, boolean lsb)
	{
		return uN(data, offset, 8, lsb);
	}
	
	// size in bytes (at most 8)
	public static long uN(byte[] data, int offset, int size, boolean lsb)
	{
		long value = 0;
		for (int i = 0; i<size; i++) {
			// With lsb, the byte at the highest address is read first and so ends up most
			// significant. For example, bytes 01 02 give 0x0201 = 513, while big endian gives
			// 0x0102 = 258.
			int b = data[lsb ? offset+size-1-i : offset+i] & 0xff;
			value = (value << 8) | b;
		}
		return value;
	}
}
