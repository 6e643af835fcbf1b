/**
 * Everything declared in this package is non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.fenreren.elf.support;

import ej.annotation.NonNullByDefault;
