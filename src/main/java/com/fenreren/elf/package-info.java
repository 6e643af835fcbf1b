/**
 * Makes this package's references non-null unless they are marked Nullable.
 */
@NonNullByDefault
package com.fenreren.elf;

import ej.annotation.NonNullByDefault;
