package com.fenreren.elf;

import ej.annotation.Nullable;

/**
 * This interface represents an entry in a symbol table. It is based on the
 * specification of an ELF. For more information on symbol table, please refer
 * to the specification.
 */
public interface SymbolTableEntry extends ElfVisitable
{
    /**
     * Symbol binding: Local symbols are not visible outside the object file
     * containing their definition
     */
    int BINDING_LOCAL = 0;
    /**
     * Symbol binding: Global symbols are visible to all object files being
     * combined
     */
    int BINDING_GLOBAL = 1;
    /**
     * Symbol binding: Builds upon non-weak definitions
     */
    int BINDING_WEAK = 2;
    /**
     * Symbol binding: Values in this inclusive range are reserved for
     * processor-specific semantics
     */
    int BINDING_LOPROC = 0xd;
    /**
     * Symbol binding: Values in this inclusive range are reserved for
     * processor-specific semantics
     */
    int BINDING_HIPROC = 0xf;

    /**
     * Symbol type: The symbol's type is not specified
     */
    int TYPE_NOTYPE = 0;
    /**
     * Symbol type: The symbol is associated with a data object, such as a
     * variable, an array, and so on
     */
    int TYPE_OBJECT = 1;
    /**
     * Symbol type: The symbol is associated with a function or other executable
     * code
     */
    int TYPE_FUNC = 2;
    /**
     * Symbol type: The symbol is associated with a section. Symbol table
     * entries of this type exist primarily for relocation and normally have
     * {@link #BINDING_LOCAL} binding.
     */
    int TYPE_SECTION = 3;
    /**
     * Symbol type: By convention, the symbol's name gives the name of the
     * source file associated with the object file. A file symbol has
     * {@link #BINDING_LOCAL} binding, its section index is
     * {@link #SECTION_INDEX_ABS}, and it precedes the other
     * {@link #BINDING_LOCAL} symbols for this file, if it is present.
     */
    int TYPE_FILE = 4;
    /**
     * Symbol type: Values in this inclusive range are reserved for
     * processor-specific semantics.
     */
    int TYPE_LOPROC = 0xd;
    /**
     * Symbol type: Values in this inclusive range are reserved for
     * processor-specific semantics.
     */
    int TYPE_HIPROC = 0xf;

    /**
     * Symbol visibility: Default: the visibility of symbols of this
     * convenquntion is as specified by the symbol's binding type. That is,
     * global bound symbols are visible to other components, local bound symbols
     * are not.
     */
    int VISIBILITY_DEFAULT = 0;
    /**
     * Symbol visibility: Processor-specific hidden class.
     */
    int VISIBILITY_INTERNAL = 1;
    /**
     * Symbol visibility: Symbol is not visible to other components.
     */
    int VISIBILITY_HIDDEN = 2;
    /**
     * Symbol visibility: Symbol is visible but not preemptible.
     */
    int VISIBILITY_PROTECTED = 3;

    /**
     * Section index: The symbol table entry is undefined.
     */
    int SECTION_INDEX_UNDEF = 0;
    /**
     * Section index: This value specifies the inclusive lower bound of the
     * reserved indices.
     */
    int SECTION_INDEX_LORESERVE = 0xff00;
    /**
     * Section index: Values in this inclusive range are reserved for
     * processor-specific semantics.
     */
    int SECTION_INDEX_LOPROC = 0xff00;
    /**
     * Section index: Values in this inclusive range are reserved for
     * processor-specific semantics.
     */
    int SECTION_INDEX_HIPROC = 0xff1f;
    /**
     * Section index: The symbol has an absolute value that is not affected by
     * relocation.
     */
    int SECTION_INDEX_ABS = 0xfff1;
    /**
     * Section index: The symbol labels a common block that has not yet been
     * allocated.
     */
    int SECTION_INDEX_COMMON = 0xfff2;

    /**
     * Section index: Escape value meaning that the actual section index does
     * not fit here and is held elsewhere.
     */
    int SECTION_INDEX_XINDEX = 0xffff;

    /**
     * Section index: Values in this inclusive range are reserved for
     * platform-specific semantics.
     */
    int SECTION_INDEX_LOOS = 0xff20;
    /**
     * Section index: Values in this inclusive range are reserved for
     * platform-specific semantics.
     */
    int SECTION_INDEX_HIOS = 0xff3f;
    /**
     * Section index: This value specifies the inclusive upper bound of the
     * reserved indices.
     */
    int SECTION_INDEX_HIRESERVE = 0xffff;

    /**
     * Number of reserved section indices.
     */
    int SECTION_NB_RESERVED_INDICES = 256;

    /**
     * Return the name of the entry, as found in the name section.
     */
    byte[] getName();

    /**
     * Return the type of the entry.
     * 
     * @return the type of the entry
     */
    int getType();

    /**
     * Return the visibility of the entry.
     * 
     * @return the visibility of the entry
     */
    int getVisibility();

    /**
     * Return the binding of the entry.
     * 
     * @return the binding of the entry
     */
    int getBinding();

    /**
     * Return the value to attach to the symbol.
     * 
     * @return the value of the symbol
     */
    ElfNumber getValue();

    /**
     * Return the size of the symbol. This field may be <code>0</code> if there
     * is no size.
     * 
     * @return the size of the symbol, or <code>0</code> if there is no size
     *         known.
     */
    int getSize();

    /**
     * Return the section index of the section in which this symbol is defined.
     * 
     * @return the section index
     */
    int getSectionIndex();

    /**
     * Return the section in which this symbol is defined. If this field is
     * {@link #SECTION_INDEX_ABS}, it is not linked to any section and then this
     * method returns <code>null</code>. If
     * {@link #getSectionIndex()} is {@link #SECTION_INDEX_COMMON}, this method
     * returns a {@link Section} of type {@link Section#TYPE_NULL}. If no
     * section exists at the specified index, this method may also returns a
     * {@link Section} object of type {@link Section#TYPE_NULL}.
     * 
     * @return the section of the symbol
     */
    @Nullable
    Section getSection();

    /**
     * Return the name of the symbol as a string.
     * 
     * @return the name of the symbol
     */
    String getNameStr();
}
