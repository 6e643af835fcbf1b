/*
 * Tests SymbolTable interning. Text given as a char array, as UTF-8 bytes or as a range of either
 * must come back as one shared char array. The tests check that lookups with add set to false
 * return null for unknown text without adding it, and that contains checks identity rather than
 * content. They also cover slash-separated splitting into interned parts, range interning of char
 * array arrays, and growth well past a small initial size. Interned arrays are compared with
 * assertSame, because identity is the property the table exists to provide.
 */
package com.fenreren.symbols;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.shared.symbols.SymbolMapper;

class SymbolTableTest
{
	private static byte[] utf8(String s) { return s.getBytes(StandardCharsets.UTF_8); }

	@Test
	void equalTextGivesOneArrayWhateverTheInput()
	{
		SymbolTable table = new SymbolTable();
		SymbolMapper mapper = table;
		// The test passes characters outside ASCII, including one that takes three bytes in UTF-8,
		// so the byte paths must decode real UTF-8.
		char[] s = (char[]) mapper.getSymbol("été€".toCharArray());
		assertEquals("été€", new String(s));
		assertSame(s, mapper.getSymbol(utf8("été€")));
		// Ranges are start inclusive and end exclusive: 1 to 5 in "<été€>" selects the four
		// characters between the brackets.
		assertSame(s, mapper.getSymbol("<été€>".toCharArray(), 1, 5));
		byte[] framed = utf8("/été€/");
		// The framed text is 10 bytes (2 slashes plus 8 for the text), so 1 to length-1 covers
		// exactly the encoded text.
		assertSame(s, mapper.getSymbol(framed, 1, framed.length-1));
		assertSame(s, table.getCharArray(framed, 1, framed.length-1));
		assertArrayEquals(utf8("été€"), mapper.toByteArray(s));
		assertSame(s, mapper.toCharArray(s));
		// A shorter prefix is a different symbol, so it gets a different array.
		assertNotSame(s, mapper.getSymbol("été".toCharArray()));
	}

	@Test
	void withoutAddAnUnknownSymbolIsNullAndStaysUnknown()
	{
		SymbolTable table = new SymbolTable();
		char[] ab = table.getSymbol("ab".toCharArray());
		assertSame(ab, table.getSymbol(utf8("ab"), false));
		assertSame(ab, table.getSymbol("xab".toCharArray(), 1, 3, false));
		// The empty string is also unknown until added, so it returns null too.
		for (String unknown : new String[] {"zz", "a", ""}) {
			assertNull(table.getSymbol(unknown.toCharArray(), false), unknown);
			// These strings are ASCII, so the byte length equals unknown.length() and the range
			// covers the whole text.
			assertNull(table.getSymbol(utf8(unknown), 0, unknown.length(), false), unknown);
		}
		assertTrue(table.contains(ab));
		// contains tests identity, so an equal but separate array is not found.
		assertFalse(table.contains("ab".toCharArray()));
		assertFalse(table.contains("a".toCharArray()));
		// Passing true adds the text, after which a lookup without adding finds the same array.
		char[] a = table.getSymbol("a".toCharArray(), true);
		assertSame(a, table.getSymbol("a".toCharArray(), false));
		assertNotSame(a, ab);
	}

	@Test
	void getCharArrayArraySplitsOnSlash()
	{
		SymbolTable table = new SymbolTable();
		// 1 to 17 selects "java/lang/Object", 16 characters, dropping the brackets; each
		// slash-separated part is interned.
		char[][] parts = table.getCharArrayArray(utf8("[java/lang/Object]"), 1, 17);
		assertEquals(3, parts.length);
		assertSame(table.getSymbol("java".toCharArray()), parts[0]);
		assertSame(table.getSymbol("Object".toCharArray()), parts[2]);
		assertEquals(1, table.getCharArrayArray(utf8("java"), 0, 4).length);
		StringBuilder path = new StringBuilder("p0");
		for (int i = 1; i<30; i++) path.append("/p").append(i);
		// 30 parts checks that splitting has no small fixed limit on the number of parts.
		parts = table.getCharArrayArray(utf8(path.toString()), 0, path.length());
		assertEquals(30, parts.length);
		assertEquals("p29", new String(parts[29]));
	}

	@Test
	void internCharArraysReturnsTheInternedArraysOfTheRange()
	{
		SymbolTable table = new SymbolTable();
		char[][] a = { "a".toCharArray(), "b".toCharArray(), "c".toCharArray(), "d".toCharArray() };
		assertArrayEquals(new char[][] { table.getSymbol("b".toCharArray()), table.getSymbol("c".toCharArray()) },
				table.internCharArrays(a, 1, 3));
		assertSame(table.getSymbol("c".toCharArray()), table.internCharArrays(a, 1, 3)[1]);
	}

	@Test
	void manySymbolsInASmallTableStayDistinctAndInterned()
	{
		// An initial size of 7 with 700 symbols forces many collisions or resizes; each entry must
		// stay distinct and remain the interned array.
		SymbolTable table = new SymbolTable(7);
		char[][] first = new char[700][];
		for (int i = 0; i<first.length; i++) first[i] = table.getSymbol(("s"+i).toCharArray());
		for (int i = 0; i<first.length; i++) {
			assertEquals("s"+i, new String(first[i]));
			assertSame(first[i], table.getSymbol(utf8("s"+i), false));
		}
	}
}
