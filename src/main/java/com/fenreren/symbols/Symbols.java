/*
 * Declares a package-private interface with no members to implement.
 */
package com.fenreren.symbols;

interface Symbols
{

}
