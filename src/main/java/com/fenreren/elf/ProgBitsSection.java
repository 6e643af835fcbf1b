package com.fenreren.elf;

/**
 * This interface represents a section of type prog bits. Most of the sections
 * are of type prog bits. This type indicates that the data can be retrieved
 * from the section when using the {@link #getData()} method.
 */
public interface ProgBitsSection extends Section
{
    /**
     * Return the data contained by the section.
     * 
     * @return the data
     */
    byte[] getData();

    /**
     * Return the number of bytes each character of the data. For example, in
     * case of a string section, return 1 because each string is terminated by
     * <code>0</code>.
     * 
     * @return the size of the entries
     */
    int getEntrySize();
}
