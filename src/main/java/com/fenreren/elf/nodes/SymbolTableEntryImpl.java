package com.fenreren.elf.nodes;

import com.fenreren.elf.ElfNumber;
import com.fenreren.elf.ElfVisitor;
import com.fenreren.elf.Section;
import com.fenreren.elf.SymbolTableEntry;
import com.fenreren.elf.support.Address32;
import com.fenreren.elf.support.ToStringGenerator;
import com.fenreren.symbols.Utf8Decoder;

import ej.annotation.Nullable;

import java.util.Arrays;

public class SymbolTableEntryImpl extends ElfLinkerNode implements SymbolTableEntry {

	/**************************************************
	 * 
	 * Constants.
	 * 
	 ***************************************************/

	private static final int INFO_BINDING_OFFSET = 4;
	/**
	 * Binding is the high nibble of info and type the low nibble. For example, info 0x12 gives
	 * binding 1 and type 2.
	 */
	private static final int INFO_BINDING_MASK = 0x0F; // 0000 1111
	private static final int INFO_TYPE_OFFSET = 0;
	private static final int INFO_TYPE_MASK = 0x0F; // 0000 1111
	/**
	 * Marks that the section index is not used and targetSection applies instead.
	 */
	private static final int NoMeanSectionIndex = -1;

	/**************************************************
	 *
	 * Fields.
	 *
	 ***************************************************/

	/**
	 * Symbol name.
	 */
	public byte[] name;

	/**
	 * Value's offset (e.g. relative address from section's start).
	 */
	public int value;

	/**
	 * Size in section in bytes.
	 */
	public int size;

	/**
	 * Information about symbol type and symbol binding attributes.
	 */
	public int info;

	/**
	 * Symbol visibility.
	 */
	public int other;

	/**
	 * Index of section in file's section table.
	 */
	public int sectionIndex;

	/**
	 * Used instead of {@link #sectionIndex} when the latter is not defined.
	 */
	public @Nullable SectionImpl targetSection;

	/**
	 * Generation ID (ordinal).
	 */
	public int generationId = -1;

	/**
	 * Constructor.
	 *
	 * @param name
	 *            Symbol name.
	 * @param value
	 *            Symbol value.
	 * @param size
	 *            Symbol size.
	 * @param info
	 *            Symbol binding and type.
	 * @param other
	 *            Symbol visibility.
	 * @param targetSection
	 *            Target section of this symbol.
	 */
	public SymbolTableEntryImpl(byte[] name, int value, int size, int info, int other, SectionImpl targetSection) {
		this(name, value, size, info, other, SymbolTableEntryImpl.NoMeanSectionIndex, targetSection);
	}

	/**
	 * Constructor.
	 *
	 * @param name
	 *            Symbol name.
	 * @param value
	 *            Symbol value.
	 * @param size
	 *            Symbol size.
	 * @param info
	 *            Symbol binding and type.
	 * @param other
	 *            Symbol visibility.
	 * @param sectionIndex
	 *            Section index of this symbol.
	 */
	public SymbolTableEntryImpl(byte[] name, int value, int size, int info, int other, int sectionIndex) {
		this(name, value, size, info, other, sectionIndex, null);
	}

	/**
	 * Constructor.
	 *
	 * @param name
	 *            Symbol name.
	 * @param value
	 *            Symbol value.
	 * @param size
	 *            Symbol size.
	 * @param info
	 *            Symbol binding and type.
	 * @param other
	 *            Symbol visibility.
	 * @param sectionIndex
	 *            Section index of this symbol.
	 * @param targetSection
	 *            See {@link #targetSection}.
	 */
	private SymbolTableEntryImpl(byte[] name, int value, int size, int info, int other, int sectionIndex,
			@Nullable SectionImpl targetSection) {
		// Exactly one of targetSection and sectionIndex is used: a non-null section with index -1,
		// or a null section with a real index. Any other combination fails the assertion.
		assert targetSection == null ^ sectionIndex == SymbolTableEntryImpl.NoMeanSectionIndex;

		this.name = name;
		this.value = value;
		this.size = size;
		this.info = info;
		this.other = other;
		this.sectionIndex = sectionIndex;
		this.targetSection = targetSection;
	}

	@Override
	public int getType() {
		// The shift binds tighter than the mask. With info 0x12 this gives 0x12 & 0x0F = 2.
		return this.info >>> SymbolTableEntryImpl.INFO_TYPE_OFFSET & SymbolTableEntryImpl.INFO_TYPE_MASK;
	}

	@Override
	public int getBinding() {
		// With info 0x12 this gives (0x12 >>> 4) & 0x0F = 1.
		return this.info >>> SymbolTableEntryImpl.INFO_BINDING_OFFSET & SymbolTableEntryImpl.INFO_BINDING_MASK;
	}

	@Override
	public int getVisibility() {
		return this.other;
	}

	@Override
	public int getSize() {
		return this.size;
	}

	@Override
	public byte[] getName() {
		return this.name;
	}

	@Override
	public @Nullable Section getSection() {
		return this.targetSection;
	}

	@Override
	public int getSectionIndex() {
		return this.sectionIndex;
	}

	@Override
	public ElfNumber getValue() {
		return new Address32(this.value);
	}

	public void setVisibility(int visibility) {
		this.other = visibility;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setType(int type) {
		// Clears only the low nibble. The type must fit in 4 bits, or it spills into the binding
		// bits.
		this.info = (this.info & ~SymbolTableEntryImpl.INFO_TYPE_MASK)
				| type << SymbolTableEntryImpl.INFO_TYPE_OFFSET;
	}

	private void setBinding(int binding) {
		// Clears bits 4 to 7 and keeps the type. The binding must fit in 4 bits.
		this.info = (this.info & ~(SymbolTableEntryImpl.INFO_BINDING_MASK << SymbolTableEntryImpl.INFO_BINDING_OFFSET))
				| binding << SymbolTableEntryImpl.INFO_BINDING_OFFSET;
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
		// The target section is dropped so the special index alone applies and the one-of rule
		// holds.
		this.targetSection = null;
		this.sectionIndex = SECTION_INDEX_COMMON;
	}

	public void setAbsolute() {
		this.targetSection = null;
		this.sectionIndex = SECTION_INDEX_ABS;
	}

	@Override
	public String toString() {
		ToStringGenerator gen = new ToStringGenerator();
		generateUsing(gen);
		return gen.toString();
	}

	@Override
	public void generateUsing(ElfVisitor gen) {
		gen.visitSymbolTableEntry(this);
	}

	/**
	 * Give this symbol a section as its target; this erase the section number.
	 *
	 * @param targetSection
	 *            Target section of this symbol.
	 */
	public void setTargetSection(SectionImpl targetSection) {
		// Index -1 makes the target section apply. The argument must be non-null, or the entry is
		// left with neither a section nor an index.
		this.sectionIndex = SymbolTableEntryImpl.NoMeanSectionIndex;
		this.targetSection = targetSection;
	}

	@Override
	public SymbolTableEntryImpl clone() {
		// Goes through the checking constructor. The name array and target section are shared with
		// the original, and generationId is reset to -1.
		return new SymbolTableEntryImpl(this.name, this.value, this.size, this.info, this.other, this.sectionIndex,
				this.targetSection);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + this.info;
		result = prime * result + Arrays.hashCode(this.name);
		result = prime * result + this.other;
		result = prime * result + this.sectionIndex;
		result = prime * result + this.size;
		// The target section is hashed by signature only, not by its contents.
		result = prime * result + SectionImpl.hashCodeSignatureOrNull(this.targetSection);
		result = prime * result + this.value;
		return result;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj)
			return true;
		if ( !(obj instanceof SymbolTableEntryImpl))
			return false;
		SymbolTableEntryImpl other = (SymbolTableEntryImpl) obj;

		// Names compare by reference, so entries with equal but distinct name arrays are unequal.
		// Hashing the name contents stays consistent with this.
		return this.info == other.info && this.name == other.name && this.other == other.other
				&& this.sectionIndex == other.sectionIndex && this.size == other.size
				&& SectionImpl.equalsSignatureOrNull(this.targetSection, other.targetSection)
				&& this.value == other.value;
	}

	public boolean isUndefined() {
		// An entry that points at a target section has index -1, so it is never undefined.
		return this.sectionIndex == SECTION_INDEX_UNDEF;
	}

	@Override
	public String getNameStr() {
		return new String(Utf8Decoder.toCharArray(getName()));
	}

}
