/*
 * Declares an empty interface, with no members, in the dump package.
 */
package com.fenreren.elf.dump;

interface DumpTarget {}
