package com.fenreren.elf;

/**
 * An ELF object.
 * 
 * <p>
 * An object file is composed of sections and segments. Basically, a section
 * contains a raw bits sequence and a segment contains sections. The main
 * difference between sections and segments is that a section is more accurate
 * (easier to read) and therefore it is not allowed to overlap sections.
 * Segments are designed to be both read and executed (or not).
 * </p>
 * 
 * <p>
 * Segments can also be used for TLS data (Thread Local Storage) and notes.
 * </p>
 * 
 * <p>
 * An ELF object file is associated to any number of sections that can be
 * accessed through {@link #getSections()} and any number of segments that can
 * be accessed through {@link #getSegments()}. Each section is assigned to a
 * name that can be found through the {@link #getSectionNamesSection()}. To
 * access to a section, you just have to iterate through the section list
 * until you find its name.
 * </p>
 * 
 * @see Section
 * @see Segment
 * 
 * 
 */
public interface ObjectFile extends Node {

	/**
	 * An unknown object file type.
	 */
	public static final int TYPE_NONE = 0;
	/**
	 * A relocatable file type.
	 */
	public static final int TYPE_REL = 0x1;
	/**
	 * A executable file type.
	 */
	public static final int TYPE_EXEC = 0x2;
	/**
	 * A shared object file type.
	 */
	public static final int TYPE_DYN = 0x3;
	/**
	 * A core file type.
	 */
	public static final int TYPE_CORE = 0x4;
	/**
	 * Processor specific type lower bound.
	 */
	public static final int TYPE_LOPROC = 0xFF00;
	/**
	 * Processor specific type upper bound.
	 */
	public static final int TYPE_HIPROC = 0xFFFF;
	/**
	 * Operating system specific type lower bound.
	 */
	public static final int TYPE_LOOS = 0xFE00;
	/**
	 * Operating system specific type upper bound.
	 */
	public static final int TYPE_HIOS = 0xFEFF;

	public static final int VERSION_NONE = 0;
	public static final int VERSION_CURRENT = 1;

	public static final int CLASS_NONE = 0;
	/**
	 * Defines an object file format using 32-bits address.
	 */
	public static final int CLASS_32 = 1;
	/**
	 * Defines an object file format using 64-bits address.
	 */
	public static final int CLASS_64 = 2;

	public static final int ENCODING_LSB = 1;
	public static final int ENCODING_MSB = 2;

	/**
	 * Returns the type of this object file.
	 * 
	 * @return the object file type
	 */
	public int getType();

	/**
	 * Returns the cpu code of the machine for which this object file was
	 * produced.
	 * 
	 * @return the machine code
	 */
	public int getMachine();

	/**
	 * Returns the version of the object file format.
	 * 
	 * @return the version code
	 */
	public int getVersion();

	/**
	 * Returns the entry point address of this object file.
	 * 
	 * @return the entry point address
	 */
	public Address getEntryAddress();

	/**
	 * Returns flags that are processor specific.
	 * 
	 * @return the flags
	 */
	public int getFlags();

	/**
	 * Returns the ELF class of this object file.
	 * 
	 * @return the class id
	 */
	public int getClassId();

	/**
	 * Returns one of ENCODING_ constants.
	 * 
	 * @return the encoding
	 */
	public int getEncoding();

	/**
	 * Returns identifier of the target operating system.
	 * 
	 * @return the operating system code
	 */
	public int getOSABI();

	/**
	 * Returns the ABI version of this object file.
	 * 
	 * @return the abi version
	 */
	public int getABIVersion();

	/**
	 * Returns all sections of this object file accessible from the section name
	 * section.
	 * 
	 * @return the array of sections
	 */
	public Section[] getSections();

	/**
	 * Returns all segment of this object file.
	 * 
	 * @return the array of segments
	 */
	public Segment[] getSegments();

	/**
	 * Returns the section that stores section names.
	 * 
	 * @return the section names section
	 */
	public StringSection getSectionNamesSection();

}
