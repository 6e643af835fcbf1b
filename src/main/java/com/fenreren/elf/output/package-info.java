/**
 * Declares references in this package non-null unless marked Nullable.
 */
@NonNullByDefault
package com.fenreren.elf.output;

import ej.annotation.NonNullByDefault;
