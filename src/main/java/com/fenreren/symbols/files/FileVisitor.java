/*
 * Declares an empty package-private interface, with no methods to implement.
 */
package com.fenreren.symbols.files;

interface FileVisitor
{

}
