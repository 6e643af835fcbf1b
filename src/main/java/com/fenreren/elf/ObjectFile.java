package com.fenreren.elf;

/**
 * This interface represents an ELF. It is based on the specification of ELF.
 * For more information on ELF, please refer to the specification.
 * 
 * <p>
 * <i><b>Note:</b> Classes implementing this interface and classes implementing
 * all the interfaces part of this package should implement
 * {@link java.lang.Object#toString()} in order to give debug information on the
 * ELF.
 * </i>
 * </p>
 */
public interface ObjectFile extends ElfVisitable
{
    /**
     * Object file type. The type of this object file is unknown.
     */
    int TYPE_NONE = 0;
    /**
     * Object file type. The type of this object file is reallocatable.
     */
    int TYPE_REL = 1;
    /**
     * Object file type. The type of this object file is executable.
     */
    int TYPE_EXEC = 2;
    /**
     * Object file type. The type of this object file is dynamic (i.e. it is a
     * shared library).
     */
    int TYPE_DYN = 3;
    /**
     * Object file type. The type of this object file is a core image.
     */
    int TYPE_CORE = 4;
    /**
     * Object file type. This object file contains specific processors or
     * architecture data.
     */
    int TYPE_LOPROC = 0xFF00;
    /**
     * Object file type. This object file contains specific processors or
     * architecture data.
     */
    int TYPE_HIPROC = 0xFFFF;
    /**
     * Object file type. This object file contains specific platform data.
     */
    int TYPE_LOOS = 0xFE00;
    /**
     * Object file type. This object file contains specific platform data.
     */
    int TYPE_HIOS = 0xFEFF;

    /**
     * Version: invalid.
     */
    int VERSION_NONE = 0;
    /**
     * Version: current version.
     */
    int VERSION_CURRENT = 1;

    /**
     * Class: invalid class.
     */
    int CLASS_NONE = 0;
    /**
     * Class: 32-bits object files.
     */
    int CLASS_32 = 1;
    /**
     * Class: 64-bits object files.
     */
    int CLASS_64 = 2;

    /**
     * Data encoding: little endian.
     */
    int ENCODING_LSB = 1;
    /**
     * Data encoding: big endian.
     */
    int ENCODING_MSB = 2;

    /**
     * Return the object file type. This method returns the following:
     * {@link #TYPE_NONE}, {@link #TYPE_REL}, {@link #TYPE_EXEC},
     * {@link #TYPE_DYN}, {@link #TYPE_CORE} or a number in the interval
     * {@link #TYPE_HIOS} to {@link #TYPE_LOOS} or a number in the interval
     * {@link #TYPE_HIPROC} to {@link #TYPE_LOPROC}.
     * 
     * @return the object file type.
     */
    int getType();

    /**
     * Return the machine which this object file is intended to be run on.
     * 
     * @return the machine type
     */
    int getMachine();

    /**
     * Return the object file version. This method returns the following:
     * {@link #VERSION_NONE} or {@link #VERSION_CURRENT}.
     * 
     * @return the version of the object file.
     */
    int getVersion();

    /**
     * Return the domain of the virtual address from which the system first
     * transfer control, thus the start address in terms of memory image for the
     * process
     * 
     * @return the entry address
     */
    ElfNumber getEntryAddress();

    /**
     * Return the processor-specific flags associated with the file. Flag names
     * normal start with EF_.
     * 
     * @return the flags
     */
    int getFlags();

    /**
     * Return the object file class.
     * 
     * @return the class of object file
     */
    int getClassId();

    /**
     * Return the enconding of the object file. Please note that, even if this
     * ELF object may be generated with only one endianness, a simulator might
     * be granted to run on other endianness.
     * 
     * @return the encoding
     */
    int getEncoding();

    /**
     * Return the operating system Application Binary Interface(ABI) of the
     * object file.
     * 
     * @return the ABI
     */
    int getOSABI();

    /**
     * Return the version of the ABI to which the object is targeted.
     * 
     * @return the ABI version
     */
    int getABIVersion();

    /**
     * Return the sections included in the ELF.
     * 
     * @return the sections.
     */
    Section[] getSections();

    /**
     * Return an array of the segment included in the ELF.
     * 
     * @return the segments
     */
    Segment[] getSegments();

    /**
     * Return the string section that contains the names of the sections.
     * 
     * @return the section names section
     */
    StringSection getSectionNamesSection();
}
