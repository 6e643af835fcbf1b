/*
 * Models a whole ELF object file: header values, the section and segment arrays, and the section
 * that stores section names. A new file starts with only that name-string section and no segments;
 * both arrays are public fields that can be replaced. findSection looks a section up by its name
 * bytes, and elfSectionIndex maps an array position to the ELF section number. Equality and
 * hashing cover every header field plus each section's and segment's own equals and hashCode, but
 * not the name-string field on its own. clone puts section copies into this object rather than
 * into the returned one.
 */
package com.fenreren.elf.model;

import java.util.Arrays;

import com.fenreren.elf.ElfNumber;
import com.fenreren.elf.ElfVisitor;
import com.fenreren.elf.ObjectFile;
import com.fenreren.elf.StringSection;
import com.fenreren.elf.dump.ElfConstants;

/** Main element of an ELF File Description */
public class ElfFile extends ElfObject implements ElfConstants, ObjectFile {
	public int type;
	public int machine;
	public int version;
	public ElfNumber entryAddress;
	public int flags;
	public int classId;
	public int encoding;
	public int osABI;
	public int abiVersion;
	public Section[] sections;
	public Segment[] segments;
	/** Strings of section names. */
	public StringTableSection stringSectionSectionNames;
	
	public ElfFile(
			int type,
			int machine,
			int version,
			ElfNumber entryAddress,
			int flags,
			int classId,
			int encoding,
			int osABI,
			int abiVersion,
			StringTableSection stringSection
			) {
		this.type = type;
		this.machine = machine;
		this.version = version;
		this.entryAddress = entryAddress;
		this.flags = flags;
		this.classId = classId;
		this.osABI = osABI;
		this.abiVersion = abiVersion;
		this.encoding = encoding;
		this.stringSectionSectionNames = stringSection;
		// At this point the name-string section is the first and only section, so it takes part in
		// equality through the sections array.
		this.sections = new Section[] { stringSection };
		this.segments = new Segment[0];
	}
	
	@Override
	public int getType() {
		return type;
	}
	
	@Override
	public int getMachine() {
		return machine;
	}
	
	@Override
	public int getVersion() {
		return version;
	}
	
	@Override
	public ElfNumber getEntryAddress() {
		return entryAddress;
	}
	
	@Override
	public int getEncoding() {
		return encoding;
	}
	
	@Override
	public int getOSABI() {
		return osABI;
	}
	
	@Override
	public int getABIVersion() {
		return abiVersion;
	}
	
	@Override
	public int getClassId() {
		return classId;
	}
	
	@Override
	public int getFlags() {
		return flags;
	}
	
	@Override
	public com.fenreren.elf.Section[] getSections() {
		// Returns the internal array itself, so writes through it change this file.
		return sections;
	}
	
	@Override
	public com.fenreren.elf.Segment[] getSegments() {
		return segments;
	}
	
	@Override
	public void generateUsing(ElfVisitor visitor) {
		visitor.visitObjectFile(this);
	}
	
	/** Return the index of a section as in the ELF file (+1 with respect of the section table) */
	public static int elfSectionIndex(int sectionIndex) { return sectionIndex + 1; }
	
	/** Shortcut to find a section by its name */
	public Section findSection(byte[] name) {
		Section[] sections = this.sections;
		// Scans from the last section down, so with duplicate names the highest index wins;
		// returns null when nothing matches or the array is empty.
		for(int id = sections.length; --id >= 0;) {
			if (Arrays.equals(sections[id].name, name))
				return sections[id];
		}
		return null;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + abiVersion;
		result = prime * result + classId;
		result = prime * result + encoding;
		result = prime * result
				+ ((entryAddress == null) ? 0 : entryAddress.hashCode());
		result = prime * result + flags;
		result = prime * result + machine;
		result = prime * result + osABI;
		// Arrays.hashCode calls each section's own hashCode, so subclass content such as data
		// bytes is included.
		result = prime * result + Arrays.hashCode(sections);
		result = prime * result + Arrays.hashCode(segments);
		result = prime * result + type;
		result = prime * result + version;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof ElfFile))
			return false;
		ElfFile other = (ElfFile) obj;
		if (this.abiVersion != other.abiVersion)
			return false;
		if (this.classId != other.classId)
			return false;
		if (this.encoding != other.encoding)
			return false;
		if (!equalsOrNull(this.entryAddress,other.entryAddress))
			return false;
		if (this.flags != other.flags)
			return false;
		if (this.machine != other.machine)
			return false;
		if (this.osABI != other.osABI)
			return false;
		// Element-wise comparison through each section's equals, matching the hash above;
		// stringSectionSectionNames is not compared separately.
		if (!equalsOrNull(this.sections,other.sections))
			return false;
		if (!equalsOrNull(this.segments,other.segments))
			return false;
		if (this.type != other.type)
			return false;
		if (this.version != other.version)
			return false;
		return true;
	}

	/** The clone keeps the current sections; this object receives copies of them. */
	@Override
	public ElfFile clone() {
		ElfFile clone = (ElfFile) super.clone();
		// The clone gets its own array, which still points at the original section objects.
		clone.sections = clone.sections.clone();
		Section[] sections = this.sections;
		// The bound uses the clone's array length, equal to this array's length since it was just
		// copied from it.
		for(int id=-1;++id<clone.sections.length;) {
			Section section = sections[id];
			sections[id] = section.clone();
			// When the original name-string section is met, this object's pointer moves to its
			// copy, so it still refers to an entry of its own sections array.
			if (section == clone.stringSectionSectionNames)
				this.stringSectionSectionNames = (StringTableSection) sections[id];
		}
		
		return clone;
	}

	@Override
	public StringSection getSectionNamesSection() {
		return this.stringSectionSectionNames;
	}
}
