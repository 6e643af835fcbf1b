/*
 * Reads the link-map table of a QNX note's description as a sequence of eight-word entries,
 * turning each into a QnxFileMapping. The constructor walks the header to find where the entries
 * end and where the string table begins. Each next() call then advances one shared read position
 * by one entry and resolves the name and path offsets against that string table.
 */
package com.fenreren.elf.utils.qnx;

import com.fenreren.elf.Note;
import com.fenreren.elf.support.ElfUtil;
import com.fenreren.symbols.ByteReader;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class QnxFileMappingIterator implements Iterator<QnxFileMapping> {

	private static final int INT_SIZE = 4;

	/** raw byte data of the PT_NOTE note */
	private final byte[] data;

	private final boolean lsbAndNotMsb;
	
	/** current position in the 'data' block */
	private int dataPtr;
	
	private final int strStartPtr;
	private final int endLinkMap;

	public static final int QNT_LINK_MAP = 11;

	/**
	 * @param note
	 *            a PT_NOTE note of QNX specific type QNT_LINK_MAP expected here
	 */
	public QnxFileMappingIterator(Note note) {
		
		this.lsbAndNotMsb = note.isLsbAndNotMsb();
		this.data = note.getDescription();
		this.dataPtr = 0;

		u4(); // version
		int linkMapSize = u4();

		u4();
		u4();
		// Four header words are skipped by hand, because readReserved reads through its own copy
		// of the position.
		int[] reserved = readReserved(this.data, this.dataPtr);
		this.dataPtr += reserved.length * INT_SIZE;

		// The link map spans linkMapSize bytes after the 32-byte header, so this is its exclusive
		// end.
		this.endLinkMap = this.dataPtr + linkMapSize;
		if (this.endLinkMap > this.data.length) {
			throw new IllegalArgumentException();
		}

		// the string table follows the link map entries
		this.strStartPtr = this.endLinkMap;
		// The first eight words of the link map are skipped and never returned.
		this.dataPtr += 8 * INT_SIZE;
	}

	@Override
	public boolean hasNext() {
		// A full 32-byte entry must fit: with linkMapSize 96, endLinkMap is 128 and entries start
		// at 64 and 96, so two are returned.
		return this.dataPtr + 8 * INT_SIZE <= this.endLinkMap;
	}

	@Override
	public QnxFileMapping next() {
		if (this.dataPtr >= this.endLinkMap) {
			throw new NoSuchElementException();
		}

		int lAddr, lPath, lName;
		int oldPtr = this.dataPtr;
		try { 
			lAddr = u4();

			lName = u4();
			u4();
			u4();

			u4();
			u4();
			u4();
			lPath = u4();
		} catch (IndexOutOfBoundsException e) {
			// The read position is restored so a failed read does not advance past the entry.
			this.dataPtr = oldPtr;
			throw e;
		}

		// Name and path are byte offsets into the string table; each C string keeps its trailing
		// NUL, which is cut off here.
		byte[] cString = ElfUtil.extractCString(this.data, this.strStartPtr + lName);
		String soname = (cString.length == 0 ? "" : new String(cString, 0, cString.length - 1));

		cString = ElfUtil.extractCString(this.data, this.strStartPtr + lPath);
		String path = (cString.length == 0 ? "" : new String(cString, 0, cString.length - 1));

		// The address is widened as unsigned so values above 0x7fffffff stay positive.
		return new QnxFileMapping(path, soname, lAddr & 0xffffffffL);
	}

	private int u4() {
		// use unsigned 32bit int as well as signed
		int value = ByteReader.u4(data, dataPtr, this.lsbAndNotMsb);
		dataPtr += INT_SIZE;
		return value;
	}

	private int[] readReserved(byte[] data, int dataPtr) {
		int[] reserved = new int[4];
		
		for (int i = 0; i < reserved.length; i++) {
			reserved[i] = ByteReader.u4(data, dataPtr, this.lsbAndNotMsb);
			dataPtr += INT_SIZE;
		}

		return reserved;
	}

}
