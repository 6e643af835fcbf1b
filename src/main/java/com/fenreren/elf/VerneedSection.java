package com.fenreren.elf;

/**
 * This interface represents a section of type version needed. Contains raw data
 * of the numeric codes needed to version Symbols.
 */
public interface VerneedSection extends Section
{
    /**
     * Return the number of version dependencies needed by the section.
     * 
     * @return the number of version dependencies
     */
    int getNbVersionDependencies();

    /**
     * Return the string section that contain the names of symbol attached to
     * entries of this section. This section may be needed by optimizers.
     * 
     * @return the string section
     */
    StringSection getStringSection();

    /**
     * Return the data contained by this section.
     * 
     * @return the data
     */
    byte[] getData();
}
