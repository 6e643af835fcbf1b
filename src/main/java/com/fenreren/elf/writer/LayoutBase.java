/*
 * An empty class with no fields or methods; it defines no behaviour.
 */
package com.fenreren.elf.writer;

class LayoutBase {
}
