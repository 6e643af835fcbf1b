package com.fenreren.elf.utils.linux;

/**
 * Represents the info of singe mapped file such as shared libraries.
 */
public class LinuxFileMapping {

	/**
	 * Start address of the region associated to this file mapping.
	 */
	private final long baseAddress;

	/**
	 * Path to the mapped file.
	 */
	private final String file;
	/**
	 * The offset in the mapped file
	 */
	private final int fileOffset;

	/**
	 * Constructor for immutable class.
	 * 
	 * @param file
	 *            the path to the mapped file
	 * @param baseAddress
	 *            the start address of the region associated with {@code file}
	 * @param fileOffset 
	 * 				the offset in the mapped file
	 */
	public LinuxFileMapping(String file, long baseAddress, int fileOffset) {
		// The path is stored as given, with no null check, so getFile returns null if the caller
		// passed null.
		this.file = file;
		this.baseAddress = baseAddress;
		// The offset is an int, so only values up to 2147483647 fit here, and no sign or range
		// check is made.
		this.fileOffset = fileOffset;
	}

	/**
	 * Start address of the region associated to this file mapping.
	 * 
	 * @return the base address.
	 */
	public long getBaseAddress() {
		return this.baseAddress;
	}

	/**
	 * Get the path to the mapped file.
	 * 
	 * @return the path to a mapped file.
	 */
	public String getFile() {
		return this.file;
	}
	
	/**
	 * the offset in the mapped file
	 * @return the file offset
	 */
	public int getFileOffset() {
		return this.fileOffset;
	}
}
