/**
 * Makes this package's references non-null unless they are marked Nullable.
 */
@NonNullByDefault
package com.fenreren.elf.input;

import ej.annotation.NonNullByDefault;
