/*
 * Declares an empty package-private interface with no methods.
 */
package com.fenreren.elf.errors2;

interface ElfMarker {
}
