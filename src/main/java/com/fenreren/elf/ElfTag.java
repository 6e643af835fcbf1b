package com.fenreren.elf;

/**
 * Package defining interfaces that represents an ELF object file. Implementing
 * classes should implement {@link java.lang.Object#toString()} in order to give
 * debug information concerning the Class.<br>
 * Please use the following notation for the Strings returned by the toString
 * method:
 * <p>
 * <code>ClassName [value1=(value1), value2=(value2) [...]]</code>
 * </p>
 * It is an empty tag interface. It should only be used to indicate that a class
 * or an interface is a part of the ELF.
 */
interface ElfTag
{}
