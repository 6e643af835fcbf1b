/*
 * Walks a parsed ELF object file as a visitor and builds a readable text dump in one shared
 * StringBuilder. visitObjectFile writes header fields, then hands itself to every segment and then
 * every section through generateUsing. Each section and entry visit appends its own lines to the
 * same buffer. The symbol table and string section dumps catch any Throwable and write the
 * exception and its stack trace into the text. toString returns everything appended so far, and no
 * method here clears the buffer, so a fresh dump needs a new instance.
 */
package com.fenreren.elf.support;

import com.fenreren.elf.DynamicSection;
import com.fenreren.elf.ElfVisitor;
import com.fenreren.elf.GroupSection;
import com.fenreren.elf.HashSection;
import com.fenreren.elf.MiscSegment;
import com.fenreren.elf.NoBitsSection;
import com.fenreren.elf.ObjectFile;
import com.fenreren.elf.ProgBitsSection;
import com.fenreren.elf.RelocationEntry;
import com.fenreren.elf.RelocationEntryAddend;
import com.fenreren.elf.RelocationSection;
import com.fenreren.elf.Section;
import com.fenreren.elf.Segment;
import com.fenreren.elf.SegmentWithSections;
import com.fenreren.elf.StringSection;
import com.fenreren.elf.SymbolTableEntry;
import com.fenreren.elf.SymbolTableSection;
import com.fenreren.elf.VerneedSection;
import com.fenreren.elf.VersymSection;

/**
 * A ToString generator for Elf Parsing.
 */
public class ToStringGenerator implements ElfVisitor, ElfConstants {

	/**
	 * Public, so callers may read or append to the same output the visit methods write.
	 */
	public StringBuilder sb = new StringBuilder();

	/**
	 * @see com.fenreren.elf.ElfVisitor#visitObjectFile(com.fenreren.elf.ObjectFile)
	 */
	@Override
	public void visitObjectFile(ObjectFile unit) {
		this.sb.append("Machine = " + unit.getMachine()).append('\n');
		// Any encoding other than ELFDATA2LSB is reported as bigEndian, unexpected values
		// included.
		this.sb.append("Endianness = " + ((unit.getEncoding() == ELFDATA2LSB) ? "littleEndian" : "bigEndian"))
				.append('\n');
		this.sb.append("Flags = " + unit.getFlags())
				.append('\n');

		// All segments are written before any section, so segment lines always come first in the
		// dump.
		for (Segment seg : unit.getSegments()) {
			seg.generateUsing(this);
		}

		for (Section sec : unit.getSections()) {
			sec.generateUsing(this);
		}
	}

	/**
	 * @see com.fenreren.elf.ElfVisitor#visitProgBitsSection(com.fenreren.elf.ProgBitsSection)
	 */
	@Override
	public void visitProgBitsSection(ProgBitsSection section) {
		generateSection(section);
	}

	/**
	 * @see com.fenreren.elf.ElfVisitor#visitRelocationEntry(com.fenreren.elf.RelocationEntry)
	 */
	@Override
	public void visitRelocationEntry(RelocationEntry entry) {
		this.sb.append("RL:\t");
		// toHexString prints the int as unsigned, so a negative value shows as eight hex digits;
		// for example, -4 becomes fffffffc.
		this.sb.append("0x").append(Integer.toHexString(entry.getOffset())).append("\t");
		this.sb.append("[0x").append(Integer.toHexString(entry.getType())).append(" ");
		this.sb.append("]\t");
		SymbolTableEntry sym = entry.getSymbol();
		// A relocation without a symbol leaves the name column empty but still ends its line.
		if (sym != null) {
			appendName(this.sb, sym.getName());
		}
		this.sb.append("\n");
	}

	/**
	 * @see com.fenreren.elf.ElfVisitor#visitRelocationEntryAddend(com.fenreren.elf.RelocationEntryAddend)
	 */
	@Override
	public void visitRelocationEntryAddend(RelocationEntryAddend entry) {
		this.sb.append("RLA:\t");
		this.sb.append("0x").append(Integer.toHexString(entry.getOffset())).append("\t");
		this.sb.append("[0x").append(Integer.toHexString(entry.getType())).append(" ");
		this.sb.append("]\t");
		SymbolTableEntry sym = entry.getSymbol();
		if (sym != null) {
			// A section-type symbol is printed by its section's name, since ELF section symbols
			// normally carry no name of their own; the assert is checked only when assertions are
			// enabled.
			if (ElfUtil.isTypeSection(sym)) {
				Section section = sym.getSection();
				assert section != null;
				appendName(this.sb, section.getName());
			} else {
				appendName(this.sb, sym.getName());
			}
		}
		this.sb.append("\t");
		this.sb.append("addend=0x").append(Integer.toHexString(entry.getAddend())).append("\n");
	}

	/**
	 * @see com.fenreren.elf.ElfVisitor#visitRelocationSection(com.fenreren.elf.RelocationSection)
	 */
	@Override
	public void visitRelocationSection(RelocationSection section) {
		generateSection(section);
		RelocationEntry[] entries = section.getEntries();
		// Starting at -1 and pre-incrementing visits indices 0 through length - 1, and each entry
		// receives this visitor through generateUsing.
		for (int i = -1; ++i < entries.length;) {
			RelocationEntry entry = entries[i];
			entry.generateUsing(this);
		}
	}

	public void generateSection(Section section) {
		this.sb.append("Section ");
		appendName(this.sb, section.getName());
		this.sb.append('\n');
	}

	private StringBuilder appendName(StringBuilder sb, byte[] name) {
		for (byte c : name) {
			// Masking with 0xff maps each byte to a char from 0 to 255, so the byte 0xE9 (-23 when
			// signed) becomes char 233 rather than a negative value.
			sb.append((char) (c & 0xff));
		}
		return sb;
	}

	/**
	 * @see com.fenreren.elf.ElfVisitor#visitStringSection(com.fenreren.elf.StringSection)
	 */
	@Override
	public void visitStringSection(StringSection section) {
		try {
			generateSection(section);
			int nbColumns = 10;

			this.sb.append('\t');
			// The header row labels the ten columns with the digits 0 to 9, built as '0' + i.
			for (int i = -1; ++i < nbColumns;) {
				this.sb.append((char) ('0' + (i))).append(' ');
			}
			this.sb.append('\n');
			byte[] data = section.getData();
			for (int i = -1; ++i < data.length;) {
				char b = (char) data[i];
				// Each row starts with the index of its first byte, so index 20 opens a row
				// labelled "20:", and index 29 (29 % 10 == 9) ends that row.
				if ((i % nbColumns) == 0) {
					this.sb.append(i).append(":\t");
				}
				String ch;
				// NUL, tab, CR and LF are shown as two-character escapes, so string terminators
				// and whitespace stay visible in the grid.
				if (b == 0) {
					ch = "\\0";
				} else if (b == '\t') {
					ch = "\\t";
				} else if (b == '\r') {
					ch = "\\r";
				} else if (b == '\n') {
					ch = "\\n";
				} else {
					ch = b + " ";
				}
				this.sb.append(ch);
				if ((i % nbColumns) == nbColumns - 1) {
					this.sb.append('\n');
				}
			}
			this.sb.append('\n');
		} catch (Throwable t) {
			appendException(t);
		}
	}

	/**
	 * @see com.fenreren.elf.ElfVisitor#visitSymbolTableEntry(com.fenreren.elf.SymbolTableEntry)
	 */
	@Override
	public void visitSymbolTableEntry(SymbolTableEntry entry) {
		this.sb.append('[');
		appendName(this.sb, entry.getName()).append("]");
		String binding;
		// Known binding, type and visibility codes get names, and any other value falls back to
		// hex; for example, binding 10 prints as 0xa.
		switch (entry.getBinding()) {
		case STB_GLOBAL:
			binding = "GLOBAL";
			break;
		case STB_LOCAL:
			binding = "LOCAL";
			break;
		case STB_WEAK:
			binding = "WEAK";
			break;
		default:
			binding = "0x" + Integer.toHexString(entry.getBinding());
			break;
		}
		String type;
		switch (entry.getType()) {
		case STT_FILE:
			type = "FILE";
			break;
		case STT_NOTYPE:
			type = "NOTYPE";
			break;
		case STT_OBJECT:
			type = "OBJECT";
			break;
		case STT_FUNC:
			type = "FUNC";
			break;
		case STT_SECTION:
			type = "SECTION";
			break;
		default:
			type = "0x" + Integer.toHexString(entry.getType());
			break;
		}
		String visibility;
		switch (entry.getVisibility()) {
		case STV_DEFAULT:
			visibility = "DEFAULT";
			break;
		case STV_HIDDEN:
			visibility = "HIDDEN";
			break;
		case STV_INTERNAL:
			visibility = "INTERNAL";
			break;
		case STV_PROTECTED:
			visibility = "PROTECTED";
			break;
		default:
			visibility = "0x" + Integer.toHexString(entry.getVisibility());
			break;
		}
		// Printed in the order type, binding, visibility, which differs from the order they were
		// decoded in.
		this.sb.append(' ').append(type);
		this.sb.append(' ').append(binding);
		this.sb.append(' ').append(visibility);
		this.sb.append(' ').append("Value=0x").append(Integer.toHexString(entry.getValue().u4()));
		this.sb.append(' ').append("Size=").append(entry.getSize());
		// A resolved section is named directly; otherwise the raw index is checked for UNDEF, ABS
		// and COMMON, and any other unresolved index adds nothing to the line.
		Section section = entry.getSection();
		if (section != null) {
			this.sb.append(' ');
			appendName(this.sb, section.getName());
		} else {
			int sectionIndex = entry.getSectionIndex();
			String special;
			switch (sectionIndex) {
			case SHN_UNDEF:
				special = "UNDEF";
				break;
			case SHN_ABS:
				special = "ABS";
				break;
			case SHN_COMMON:
				special = "COMMON";
				break;
			default:
				special = null;
				break;
			}
			if (special != null) {
				this.sb.append(' ').append(special);
			}
		}
	}

	@Override
	public void visitSymbolTableSection(SymbolTableSection section) {
		try {
			generateSection(section);
			SymbolTableEntry[] entries = section.getEntries();
			// i starts at 0 and is incremented before first use, so printing begins at index 1 and
			// entry 0, the reserved null symbol in ELF, never appears; a table with zero or one
			// entry prints only its section line.
			for (int i = 0; ++i < entries.length;) {
				this.sb.append(i).append(":\t");
				SymbolTableEntry entry = entries[i];
				entry.generateUsing(this);
				this.sb.append('\n');
			}
		} catch (Throwable t) {
			appendException(t);
		}
	}

	/**
	 * Writes a marker, the throwable's toString, then each stack frame on its own line, so errors
	 * show up inline in the dump.
	 */
	public void appendException(Throwable t) {
		this.sb.append("\n... ");
		this.sb.append(t.toString());
		this.sb.append('\n');
		StackTraceElement[] stackTrace = t.getStackTrace();
		for (int i = -1; ++i < stackTrace.length;) {
			this.sb.append(stackTrace[i]);
			this.sb.append('\n');
		}
	}

	@Override
	public String toString() {
		return this.sb.toString();
	}

	@Override
	public void visitNoBitsSection(NoBitsSection section) {
		generateSection(section);
	}

	@Override
	public void visitSegment(Segment segment) {
		// All three segment visits print the same line, using the string form of getType.
		sb.append("Segment: " + segment.getType()).append('\n');
	}

	@Override
	public void visitSegmentWithSection(SegmentWithSections segment) {
		sb.append("Segment: " + segment.getType()).append('\n');
	}

	/**
	 * @see com.fenreren.elf.ElfVisitor#visitMiscSegment(com.fenreren.elf.MiscSegment)
	 */
	@Override
	public void visitMiscSegment(MiscSegment segment) {
		sb.append("Segment: " + segment.getType()).append('\n');
	}

	/**
	 * @see com.fenreren.elf.ElfVisitor#visitGroupSection(com.fenreren.elf.GroupSection)
	 */
	@Override
	public void visitGroupSection(GroupSection node) {
		generateSection(node);
		sb.append("Symbol = ");
		// The group's signature symbol name comes first, then each member section's name on its
		// own line, without indentation.
		appendName(sb, node.getSignatureSymbol().getName()).append('\n');
		Section[] sections = node.getSections();
		for (int i = -1; ++i < sections.length;) {
			Section s = sections[i];
			appendName(sb, s.getName()).append('\n');
		}
	}

	/**
	 * @see com.fenreren.elf.ElfVisitor#visitDynamicSection(com.fenreren.elf.DynamicSection)
	 *		Received Dynamic section
	 */
	@Override
	public void visitDynamicSection(DynamicSection node) {
		// The dynamic, hash and versioning visits print only the section header line and dump no
		// contents.
		generateSection(node);
	}

	/**
	 * Received Hashes section
	 */
	@Override
	public void visitHashSection(HashSection node) {
		generateSection(node);
	}

	/**
	 * Received Symbol versioning needed section
	 */
	@Override
	public void visitVerneedSection(VerneedSection node) {
		generateSection(node);
	}

	/**
	 * Received Symbol versioning section
	 */
	@Override
	public void visitVersymSection(VersymSection node) {
		generateSection(node);
	}

}
