package com.fenreren.elf.errors;

/** Marker interface. */
interface ElfMarker {}
