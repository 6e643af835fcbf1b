package com.fenreren.elf.nodes;

import com.fenreren.elf.ElfNumber;
import com.fenreren.elf.ElfVisitor;
import com.fenreren.elf.ObjectFile;
import com.fenreren.elf.Section;
import com.fenreren.elf.Segment;
import com.fenreren.elf.StringSection;
import com.fenreren.elf.support.ElfConstants;

import ej.annotation.Nullable;

import java.util.Arrays;

/**
 * The ObjectFile is the linker object model base class.
 */
public class ObjectFileImpl extends ElfLinkerNode implements ObjectFile, ElfConstants {
	// mutable
	public int type; // relocatable, executable or shared

	// mutable
	public int machine;

	// mutable
	public int flags;

	// mutable
	public SectionImpl[] sections;
	/**
	 * The section names table. It is also the first element of sections at construction, and clone
	 * keeps the two references the same object.
	 */
	public StringSectionImpl stringSectionSectionNames;

	// mutable
	public SegmentImpl[] segments;

	// mutable
	public int version;

	// mutable
	public ElfNumber entryAddress;

	// mutable
	public int osABI; // Object file ABI target
	public int abiVersion;

	// mutable
	public int classId; // 32 or 64 bits ELF

	// mutable
	public int encoding; // little or big endian

	public ObjectFileImpl(int eType, int eMachine, int eVersion, ElfNumber eEntryAddress, int eFlags, int eClass, int eData, int eOSABI, int eABIVersion, StringSectionImpl stringSectionSectionNames) {
		this.type = eType;
		this.machine = eMachine;
		this.version = eVersion;
		this.entryAddress = eEntryAddress;
		this.flags = eFlags;
		this.classId = eClass;
		this.osABI = eOSABI;
		this.abiVersion = eABIVersion;
		this.encoding = eData;
		this.stringSectionSectionNames = stringSectionSectionNames;

		// Sections start with only the names table; segments start empty.
		this.sections = new SectionImpl[] { stringSectionSectionNames };
		this.segments = new SegmentImpl[0];
	}

	/**
	 * Getter for the object file type.
	 * <p>
	 * One of {@link #ET_REL}, {@link #ET_EXEC} or {@link #ET_DYN}
	 */
	@Override
	public int getType() {
		return this.type;
	}

	/**
	 * Getter for the machine.
	 */
	@Override
	public int getMachine() {
		return this.machine;
	}

	/**
	 * Getter for the version.
	 */
	@Override
	public int getVersion() {
		return this.version;
	}

	/**
	 * Getter for the entry address.
	 */
	@Override
	public ElfNumber getEntryAddress() {
		return this.entryAddress;
	}

	/**
	 * Getter for the encoding.
	 */
	@Override
	public int getEncoding() {
		return this.encoding;
	}

	/**
	 * Getter for the OS ABI.
	 */
	@Override
	public int getOSABI() {
		return this.osABI;
	}

	/**
	 * Getter for the version of the ABI for {@link #getOSABI()}.
	 */
	@Override
	public int getABIVersion() {
		return this.abiVersion;
	}

	/**
	 * Getter for the class ID.
	 */
	@Override
	public int getClassId() {
		return this.classId;
	}

	/**
	 * Getter for the flags.
	 */
	@Override
	public int getFlags() {
		return this.flags;
	}

	@Override
	public Section[] getSections() {
		return this.sections;
	}

	@Override
	public Segment[] getSegments() {
		return this.segments;
	}

	@Override
	public void generateUsing(ElfVisitor gen) {
		gen.visitObjectFile(this);
	}

	/**
	 * ELF index 0 is reserved for the null section, so array position 0 is ELF section 1.
	 */
	public static int elfSectionIndex(int zeroBasedIndex) {
		return zeroBasedIndex + 1;
	}

	@Nullable
	public SectionImpl findSection(byte[] sectionName) {
		SectionImpl[] sections = this.sections;
		// Searches from the end, so with duplicate names the last match wins; returns null if none
		// matches.
		for (int i = sections.length; --i >= 0;) {
			if (Arrays.equals(sections[i].name, sectionName)) {
				return sections[i];
			}
		}
		return null;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + this.abiVersion;
		result = prime * result + this.classId;
		result = prime * result + this.encoding;
		result = prime * result + ((this.entryAddress == null) ? 0 : this.entryAddress.hashCode());
		result = prime * result + this.flags;
		result = prime * result + this.machine;
		result = prime * result + this.osABI;
		result = prime * result + Arrays.hashCode(this.sections);
		result = prime * result + Arrays.hashCode(this.segments);
		result = prime * result + this.type;
		result = prime * result + this.version;
		return result;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof ObjectFileImpl))
			return false;

		ObjectFileImpl other = (ObjectFileImpl) obj;
		// The names table is not compared on its own; it counts only as one of the sections.
		return (this.abiVersion == other.abiVersion) &&
			(this.classId == other.classId) &&
			(this.encoding == other.encoding) &&
			equalsOrNull(this.entryAddress, other.entryAddress) &&
			(this.flags == other.flags) &&
			(this.machine == other.machine) &&
			(this.osABI == other.osABI) &&
			equalsOrNull(this.sections, other.sections) &&
			equalsOrNull(this.segments, other.segments) &&
			(this.type == other.type) &&
			(this.version == other.version);
	}

	@Override
	public ObjectFileImpl clone() {
		ObjectFileImpl unit = (ObjectFileImpl) super.clone();

		// clone sections
		unit.sections = this.sections.clone();
		// Reads from this.sections because unit.sections[i] is overwritten with the clone.
		for (int i = -1; ++i < unit.sections.length;) {
			SectionImpl s = this.sections[i];
			unit.sections[i] = s.clone();
			// Identity check, so the clone's names reference is moved to the cloned copy and stays
			// one of its sections.
			if (s == unit.stringSectionSectionNames) {
				unit.stringSectionSectionNames = (StringSectionImpl) unit.sections[i];
			}
		}

		return unit;
	}

	@Override
	public StringSection getSectionNamesSection() {
		return this.stringSectionSectionNames;
	}
}
