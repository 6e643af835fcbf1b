package com.fenreren.elf;

/**
 * This interface represents a section of type string. A section string contains
 * a raw array of strings, as represented by {@link #getData()}. Each string is
 * terminated by a <code>0</code> byte.
 */
public interface StringSection extends Section
{
    /**
     * Return the data contained by the section. Each string is terminated by a
     * 0 byte.
     * 
     * @return the data
     */
    byte[] getData();
}
