package com.fenreren.elf.utils.linux;

import com.fenreren.elf.Note;
import com.fenreren.elf.support.ElfUtil;
import com.fenreren.symbols.ByteReader;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator on the mapped files on a Linux core file.<br>
 * 
 * An iterator on mapped files is built from a PT_NOTE note section of type NT_FILE.
 *
 */
public class LinuxFileMappingIterator implements Iterator<LinuxFileMapping> {

	private static final int INT_SIZE = 4;
	/**
	 * Every field in the note, including start, end and page offset, is read as 4 bytes.
	 */
	private static final int ADDRESS_SIZE = 4; // 32 bits addresses in NT_FILE notes
	
	private final boolean lsbAndNotMsb;

	/** the 'count' integer as read from the note section */
	private int count;

	/** the page size, unit of the file offsets */
	private final int pageSize;

	/** raw byte data of the PT_NOTE note */
	private final byte[] data;

	/** current position in the 'data' block */
	private int dataPtr;
	/** current position of the mapped filenames (part of the 'data' block) */
	private int fileNamesPtr;

	public static final int NT_FILE = 0x46494c45;

	/**
	 * @param note
	 *            a PT_NOTE note of type NT_FILE expected here
	 */
	public LinuxFileMappingIterator(Note note) {
		this.lsbAndNotMsb = note.isLsbAndNotMsb();
		
		this.data = note.getDescription();

		this.dataPtr = 0;

		/** check the format **/
		if (this.data[this.data.length - 1] != 0) {
			throw new IllegalArgumentException();
		}

		count = u4();
		pageSize = u4();
		// [note] The filenames are NUL-terminated and follow the top-level NT_FILE information
		// (information about each individual mapped file) after all fields in this structure.
		fileNamesPtr = dataPtr + this.count * 3 * ADDRESS_SIZE;
		// Rejects a count whose triple table would run past the description.
		if (fileNamesPtr > data.length) {
			throw new IllegalArgumentException();
		}
	}

	@Override
	public boolean hasNext() {
		// count holds the number of entries not yet returned.
		return count > 0;
	}

	@Override
	public LinuxFileMapping next() {
		if (count <= 0) {
			throw new NoSuchElementException();
		}

		long start = u4() & 0xffffffffL;
		u4(); // end address
		// The offset is stored in pages. For example, 3 pages of 4096 bytes give 12288, computed
		// in int.
		int fileOffset = u4() * pageSize;
		
		byte[] cString = ElfUtil.extractCString(data, fileNamesPtr);
		// cString includes its terminator, so advancing by its length lands on the next name.
		fileNamesPtr += cString.length;
		String fileName = (cString.length == 0 ? "" : new String(cString, 0, cString.length - 1));

		count--;
		return new LinuxFileMapping(fileName, start, fileOffset);
	}

	private int u4() {
		// use unsigned 32bit int as well as signed
		int value = ByteReader.u4(data, dataPtr, lsbAndNotMsb);
		dataPtr += INT_SIZE;
		return value;
	}
}
