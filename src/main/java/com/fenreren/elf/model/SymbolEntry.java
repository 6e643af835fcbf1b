/*
 * Models one symbol record: name bytes, value, size, a packed info field and visibility bits, plus
 * the symbol's section given either as a raw index or as a Section object. The getters and setters
 * decode and rewrite info through shift and mask pairs, and the binding and type shortcuts all go
 * through them. The constructors keep the index and the section reference mutually exclusive.
 * setTargetSection, setSectionCommon and setAbsolute switch between the two forms. toString
 * renders the entry through a text-dumping visitor.
 */
package com.fenreren.elf.model;

import com.fenreren.elf.ElfNumber;
import com.fenreren.elf.ElfVisitor;
import com.fenreren.elf.SymbolTableEntry;
import com.fenreren.elf.dump.ElfTextDumper;
import com.fenreren.elf.dump.UnsignedInt32;
import com.fenreren.symbols.Utf8Decoder;

import java.util.Arrays;

/**
 * A single symbol entry inside a {@link SymbolTableSection}
 * Also known as <code>Elf32_Sym</code>, <code>Elf64_Sym</code>
 */
public class SymbolEntry extends ElfObject implements SymbolTableEntry {

    /**
     * The symbol name bytes
     */
    public byte[] name;
    /**
     * The symbol value
     */
    public int value;
    public int size; 
    /**
     * Type is the 4 lower bits, binding is the 4 upper bits
     */
    public int info;
    /**
     * Symbol visibility as its 2 lower bits.
     */
    public int other;
    /**
     * The section index, or -1 when {@link #targetSection} is set.
     */
    public int sectionIndex;
    /**
     * The target section, or null when {@link #sectionIndex} is set.
     */
    public Section targetSection;

    /**
     * The last generation id of this symbol, or -1.
     */
    public int generationId = UNSET_INDEX;

    /**
     * Passes -1 as the index so that the entry refers only to targetSection.
     */
    public SymbolEntry(byte[] name, int value, int size, int info, int other, Section targetSection) {
        this(name, value, size, info, other, UNSET_INDEX, targetSection);
    }

    public SymbolEntry(byte[] name, int value, int size, int info, int other, int sectionIndex) {
        this(name, value, size, info, other, sectionIndex, null);
    }

    /**
     * Both public constructors end here. The assertion checks that exactly one form is given:
     * either a null section with a real index, or a section with index -1.
     */
    private SymbolEntry(byte[] name, int value, int size, int info, int other, int sectionIndex, Section targetSection) {
        this.name = name;
        this.value = value;
        this.size = size;
        this.info = info;
        this.other = other;
        this.sectionIndex = sectionIndex;
        this.targetSection = targetSection;

        assert (targetSection == null) ^ (sectionIndex == UNSET_INDEX); 
    }

    @Override
    public int getType() {
        // Example: info 0x12 gives type 0x2 here, and getBinding gives 0x1 by shifting right 4 and
        // masking with 0xf.
        return (info >>> TYPE_SHIFT) & TYPE_MASK;
    }

    @Override
    public int getBinding() {
        return (info >>> BINDING_SHIFT) & BINDING_MASK;
    }

    @Override
    public int getVisibility() {
        // Only the low two bits count; setVisibility keeps the higher bits of other unchanged.
        return other & 0x3;
    }

    @Override
    public int getSize() {
        return size;
    }

    @Override
    public byte[] getName() {
        return name;
    }

    @Override
    public com.fenreren.elf.Section getSection() {
        return targetSection;
    }

    @Override
    public int getSectionIndex() {
        return sectionIndex;
    }

    @Override
    public ElfNumber getValue() {
        // Wraps the stored int in a new UnsignedInt32 on every call.
        return new UnsignedInt32(value);
    }

    /**
     * Sets the 2 lower bits
     */
    public void setVisibility(int visibility) {
        // Clears bits 0 and 1, then ORs in the new visibility and leaves the other bits as they
        // were.
        this.other = (this.other & ~(0x3)) | visibility;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setType(int type) {
        // Clears the low nibble and ORs in the type. Example: info 0x12 with setType(1) becomes
        // 0x11.
        info = (info & ~(TYPE_MASK << TYPE_SHIFT)) | (type << TYPE_SHIFT);
    }

    /**
     * Stores binding as 4 upper bits
     */
    private void setBinding(int binding) {
        // Clears bits 4 to 7 (mask 0xf0) and ORs in the shifted binding. Example: info 0x12 with
        // binding 2 becomes 0x22.
        info = (info & ~(BINDING_MASK << BINDING_SHIFT)) | (binding << BINDING_SHIFT);
    }

    public void setLocal() {
        setBinding(BINDING_LOCAL);
    }

    public void setWeak() {
        setBinding(BINDING_WEAK);
    }

    public void setGlobal() {
        setBinding(BINDING_GLOBAL);
    }

    public void setTypeSection() {
        setType(TYPE_SECTION);
    }

    public void setTypeFunc() {
        setType(TYPE_FUNC);
    }

    public void setTypeObject() {
        setType(TYPE_OBJECT);
    }

    public void setSectionCommon() {
        // Clearing the section reference keeps the one-form rule, because the special index takes
        // the place of the object.
        targetSection = null;
        sectionIndex = SECTION_INDEX_COMMON;
    }

    public void setAbsolute() {
        targetSection = null;
        sectionIndex = SECTION_INDEX_ABS;
    }

    @Override
    public String toString() {
        // Builds a new dumper on each call, so repeated calls don't share output.
        ElfTextDumper dumper = new ElfTextDumper();
        generateUsing(dumper);
        return dumper.toString();
    }

    @Override
    public void generateUsing(ElfVisitor visitor) {
        visitor.visitSymbolTableEntry(this);
    }

    public void setTargetSection(Section section) {
        // Resetting the index to -1 makes the section reference the only form in use.
        this.sectionIndex = UNSET_INDEX;
        this.targetSection = section;
    }

    /**
     * Lowest four bits store the type value 
     */
    private static final int TYPE_MASK = 0xf, TYPE_SHIFT = 0;
    private static final int BINDING_MASK = 0xf, BINDING_SHIFT = 4;
    private static final int UNSET_INDEX = -1;

    /**
     * Clones this instance (not deep-clone)
     */
    @Override
    public SymbolEntry clone() {
        // Goes through the private constructor, so the assertion runs again. The name array and
        // the section object are shared with this instance.
        return new SymbolEntry(name, value, size, info, other, sectionIndex, targetSection);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + info;
        // The name is hashed by content, while equals compares the name by reference, so entries
        // that are equal still hash alike.
        result = prime * result + Arrays.hashCode(name);
        result = prime * result + other;
        result = prime * result + sectionIndex;
        result = prime * result + size;
        // The target section is hashed through the Section signature helper, which equals mirrors
        // with equalsSignatureOrNull.
        result = prime * result + Section.hashCodeSignatureOrNull(targetSection);
        result = prime * result + value;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof SymbolEntry))
            return false;
        SymbolEntry other = (SymbolEntry) obj;
        return 
        (this.info == other.info) &&
        (this.name == other.name) &&
        (this.other == other.other) &&
        (this.sectionIndex == other.sectionIndex) &&
        (this.size == other.size) && 
        Section.equalsSignatureOrNull(targetSection, other.targetSection) &&
        (this.value == other.value);
    }

    public boolean isUndefined() {
        // Only the special undefined index counts. An entry that holds a section object has index
        // -1, so it is never reported as undefined here.
        return sectionIndex == SECTION_INDEX_UNDEF;
    }

    @Override
    public String getNameStr() {
        // Decodes the name bytes to chars through Utf8Decoder and builds a new String on each
        // call.
        return new String(Utf8Decoder.toCharArray(getName()));
    }
}
