package com.fenreren.elf.model;

/**
 * Marker interface.
 */
interface SectionMarker {
}
