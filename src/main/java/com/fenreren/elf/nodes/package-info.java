/**
 * Makes every reference in this package non-null unless marked Nullable.
 */
@NonNullByDefault
package com.fenreren.elf.nodes;

import ej.annotation.NonNullByDefault;
