package com.fenreren.elf;

/**
 * This interface represents a dynamic section of an object file.
 * 
 * <br>
 * This type of section may be useful for ELFs intended for dynamic linkers but
 * not for ELFs which are the final product of a program link, since it is
 * likely that the dynamic section is part of a loadable segment and then, for
 * example, the data of such section is already included in the data of the
 * corresponding {@link ProgBitsSection}.
 */
public interface DynamicSection extends Section
{
    /**
     * Return the string section that contain the names of symbol attached to
     * entries of this section.
     * 
     * @return the string section
     */
    StringSection getStringSection();

    /**
     * Return the data contained by the section.
     * 
     * @return the data
     */
    byte[] getData();
}
