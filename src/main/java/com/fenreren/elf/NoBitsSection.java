package com.fenreren.elf;

/**
 * This interface represents a section of type no-bits. It is commonly called a
 * BSS.
 */
public interface NoBitsSection extends Section {}
