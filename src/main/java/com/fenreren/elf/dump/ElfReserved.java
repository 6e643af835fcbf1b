/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.fenreren.elf.dump;

class ElfReserved {

}
