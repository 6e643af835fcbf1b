package com.fenreren.elf;

/**
 * A section with no data but with a chosen size
 * 
 * 
 */
public interface NoBitsSection extends Section {

}
