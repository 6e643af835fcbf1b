package com.fenreren.elf.utils.qnx;

/**
 * Represents the info of singe mapped file such as shared libraries.
 *
 */
public class QnxFileMapping {

	/**
	 * Base address of the loaded object associated to this file mapping
	 */
	private final long baseAddress;

	/**
	 * Path to the mapped file.
	 */
	private final String path;

	/**
	 * The shared object name of the mapped file
	 */
	private final String soname;

	/**
	 * Constructor for immutable class.
	 * 
	 * @param path
	 *            the path to the mapped file
	 * @param soname
	 *            the shared object name of the mapped file
	 * @param baseAddress
	 *            the base address of the loaded object associated with {@code path}
	 */
	public QnxFileMapping(String path, String soname, long baseAddress) {
		// Path and soname are both Strings, so swapping them at a call site still compiles; the
		// order here is path, then soname.
		this.path = path;
		this.soname = soname;
		// Neither string is checked for null, and unlike LinuxFileMapping no file offset is
		// stored, only the base address.
		this.baseAddress = baseAddress;
	}

	/**
	 * Get the base address region.
	 * 
	 * @return the base address value.
	 */
	public long getBaseAddress() {
		return this.baseAddress;
	}

	/**
	 * Get the path to the mapped file.
	 * 
	 * @return the path to a mapped file.
	 */
	public String getPath() {
		return this.path;
	}
	
	/**
	 * Get the shared object name of the mapped file.
	 * 
	 * @return the soname of the mapped file.
	 */
	public String getSoname() {
		return this.soname;
	}
}
