/**
 * Declares references in this package non-null unless marked Nullable.
 */
@NonNullByDefault
package com.fenreren.elf.output.error;

import ej.annotation.NonNullByDefault;
