/*
 * Builds a readable text dump of an ELF object model by walking it as a visitor and appending to
 * one shared StringBuilder, which toString returns. visitObjectFile writes the header fields, then
 * hands each segment and each section back to this visitor through generateUsing, so the output
 * follows the order of the model's segment and section arrays. Every section visit starts with a
 * "Section <name>" line from generateSection; relocation, symbol table, string and group sections
 * then add their contents. Names are stored as byte arrays and copied one char per byte. The
 * string and symbol table dumps catch any Throwable and append its trace, so a failure ends only
 * that section's listing and the dump goes on.
 */
package com.fenreren.elf.dump;

import com.fenreren.elf.DynamicSection;
import com.fenreren.elf.ElfVisitor;
import com.fenreren.elf.GroupSection;
import com.fenreren.elf.HashSection;
import com.fenreren.elf.NoBitsSection;
import com.fenreren.elf.ObjectFile;
import com.fenreren.elf.ProgBitsSection;
import com.fenreren.elf.RelocationEntry;
import com.fenreren.elf.RelocationEntryAddend;
import com.fenreren.elf.RelocationSection;
import com.fenreren.elf.Section;
import com.fenreren.elf.Segment;
import com.fenreren.elf.StringSection;
import com.fenreren.elf.SymbolTableEntry;
import com.fenreren.elf.SymbolTableSection;
import com.fenreren.elf.VerneedSection;
import com.fenreren.elf.VersymSection;

/**
 * Visitor to generate a text representation of elf file for debugging 
 */
public class ElfTextDumper implements ElfConstants, ElfVisitor {
	/** The text built while visiting */
	public StringBuilder sb = new StringBuilder();

	@Override
	public void visitObjectFile(ObjectFile elf) {
		sb.append("Machine = " + elf.getMachine()).append('\n');
		// Any encoding other than ELFDATA2LSB is reported as big-endian, including values that are
		// not valid encodings.
		sb.append("Endianness = " + (elf.getEncoding() == ELFDATA2LSB ? "littleEndian" : "bigEndian")).append('\n');
		sb.append("Flags = " + elf.getFlags()).append('\n');
		Segment[] segments = elf.getSegments();
		// Segments are listed before sections, and each segment line shows only the segment type.
		for (Segment segment : segments) {
			segment.generateUsing(this);
		}
		Section[] sections = elf.getSections();
		for (Section section : sections) {
			section.generateUsing(this);
		}
	}
	
	@Override
	public void visitProgBitsSection(ProgBitsSection s) {
		generateSection(s);
	}

	@Override
	public void visitRelocationEntry(RelocationEntry r) {
		sb.append("RL:\t");
		// Offset and type are printed in hex, so an offset of 16 becomes 0x10. The symbol name is
		// left out when the entry has no symbol.
		sb.append("0x").append(Integer.toHexString(r.getOffset())).append("\t");
		sb.append("[0x").append(Integer.toHexString(r.getType())).append(" ");
		sb.append("]\t");
		SymbolTableEntry entry = r.getSymbol();
		if(entry != null) {
			appendBytes(sb, entry.getName());
		}
		sb.append("\n");
	}

	@Override
	public void visitRelocationEntryAddend(RelocationEntryAddend r) {
		sb.append("RLA:\t");
		sb.append("0x").append(Integer.toHexString(r.getOffset())).append("\t");
		sb.append("[0x").append(Integer.toHexString(r.getType())).append(" ");
		sb.append("]\t");
		SymbolTableEntry entry = r.getSymbol();
		if(entry != null) {
			// Section-type symbols are shown by the name of the section they refer to. The assert
			// states that such a symbol always has its section set.
			if (ElfUtils.isTypeSection(entry)) {
				Section section = entry.getSection();
				assert section != null;
				appendBytes(sb, section.getName());
			} else {
				appendBytes(sb, entry.getName());
			}
		}
		sb.append("\t");
		// The addend is printed as unsigned hex, so -4 shows as 0xfffffffc.
		sb.append("addend=0x").append(Integer.toHexString( r.getAddend())).append("\n");
	}
	
	
	@Override
	public void visitRelocationSection(RelocationSection s) {
		generateSection(s);
		RelocationEntry[] entries = s.getEntries();
		// The header line comes first, then one RL or RLA line per entry, chosen by each entry's
		// own generateUsing.
		for (int i = -1; ++i < entries.length;) {
			entries[i].generateUsing(this);
		}
	}

	public void generateSection(Section s) {
		sb.append("Section ");
		appendBytes(sb, s.getName());
		sb.append('\n');
	}

	/**
	 * Append bytes (name) one char per byte, given bytes are ASCII
	 */
	private StringBuilder   appendBytes(StringBuilder builder, byte[] bytes) {
		// Masking with 0xff maps each byte into 0..255, so a byte of -23 gives char 233 rather
		// than a sign-extended value.
		for (byte b : bytes) {
			builder.append((char) (b & 0xff));
		}
		return builder;
	}

	@Override
	public void visitStringSection(StringSection s) {
		try {
			generateSection(s);
			// Prints a 10-column grid: a header row of the digits 0 to 9, then rows that each
			// begin with the offset of their first byte.
			int columns = 10;
			sb.append('\t');
			for (int i = -1; ++i < columns;) {
				sb.append((char) ('0' + i)).append(' ');
			}
			sb.append('\n');
			byte[] data = s.getData();
			for (int i = -1; ++i < data.length;) {
				char c = (char) data[i];
				// With 10 columns, byte 23 falls in the row labelled "20:" and sits in column 3.
				if (i % columns == 0) {
					sb.append(i).append(":\t");
				}
				String codeStr;
				// NUL, tab, CR and LF are shown as two-character escapes, and any other byte as
				// the char plus a space, so every cell is two characters wide.
				if (c == 0) {
					codeStr = "\\0";
				} else if (c == '\t') {
					codeStr = "\\t";
				} else if (c == '\r') {
					codeStr = "\\r";
				} else if (c == '\n') {
					codeStr = "\\n";
				} else {
					codeStr = c + " ";
				}
				sb.append(codeStr);
				// A row ends after offsets 9, 19, 29 and so on.
				if (i % columns == columns - 1) {
					sb.append('\n');
				}
			}
			// Ends a last row that is only partly filled.
			sb.append('\n');
		} catch (Throwable t) {
			appendException(t);
		}
	}

	@Override
	public void visitSymbolTableEntry(SymbolTableEntry entry) {
		sb.append('[');
		appendBytes(sb, entry.getName()).append("]");
		String bindBuffer;
		String typeBuffer;
		String visBuffer;
		// Binding, type and visibility codes that have no name here are printed in hex, so a
		// binding of 10 shows as 0xa.
		switch (entry.getBinding()) {
		case STB_LOCAL:
			bindBuffer = "LOCAL";
			break;
		case STB_GLOBAL:
			bindBuffer = "GLOBAL";
			break;
		case STB_WEAK:
			bindBuffer = "WEAK";
			break;
		default:
			bindBuffer = "0x" + Integer.toHexString(entry.getBinding());
			break;
		}
		switch (entry.getType()) {
		case STT_NOTYPE:
			typeBuffer = "NOTYPE";
			break;
		case STT_OBJECT:
			typeBuffer = "OBJECT";
			break;
		case STT_FUNC:
			typeBuffer = "FUNC";
			break;
		case STT_SECTION:
			typeBuffer = "SECTION";
			break;
		case STT_FILE:
			typeBuffer = "FILE";
			break;
		default:
			typeBuffer = "0x" + Integer.toHexString(entry.getType());
			break;
		}
		switch (entry.getVisibility()) {
		case STV_DEFAULT:
			visBuffer = "DEFAULT";
			break;
		case STV_INTERNAL:
			visBuffer = "INTERNAL";
			break;
		case STV_HIDDEN:
			visBuffer = "HIDDEN";
			break;
		case STV_PROTECTED:
			visBuffer = "PROTECTED";
			break;
		default:
			visBuffer = "0x" + Integer.toHexString(entry.getVisibility());
			break;
		}
		// Fields are printed in this order: type, binding, visibility, value, size, then section.
		sb.append(' ').append(typeBuffer);
		sb.append(' ').append(bindBuffer);
		sb.append(' ').append(visBuffer);
		sb.append(' ').append("Value=0x").append(Integer.toHexString(entry.getValue().u4()));
		sb.append(' ').append("Size=").append(entry.getSize());
		Section section = entry.getSection();
		String buffer;
		// A symbol with a section shows that section's name. Otherwise only SHN_UNDEF, SHN_ABS and
		// SHN_COMMON get a label, and any other index prints nothing.
		if (section != null) {
			sb.append(' ');
			appendBytes(sb, section.getName());
		} else {
			buffer = null;
			switch (entry.getSectionIndex()) {
			case SHN_UNDEF:
				buffer = "UNDEF";
				break;
			case SHN_ABS:
				buffer = "ABS";
				break;
			case SHN_COMMON:
				buffer = "COMMON";
				break;
			default:
				break;
			}
			if (buffer != null) {
				sb.append(' ').append(buffer);
			}
		}
	}

	@Override
	public void visitSymbolTableSection(SymbolTableSection s) {
		try {
			generateSection(s);
			SymbolTableEntry[] entries = s.getEntries();
			// skip first entry
			for (int i = 0; ++i < entries.length;) {
				sb.append(i).append(":\t");
				entries[i].generateUsing(this);
				sb.append('\n');
			}
		} catch (Throwable t) {
			appendException(t);
		}
	}

	/**
	 * Appends the exception text and every stack frame, one per line, after a "..." marker so the
	 * failure shows inline in the dump.
	 */
	public void appendException(Throwable t) {
		sb.append("\n... ");
		sb.append(t.toString());
		sb.append('\n');
		StackTraceElement[] stackTrace = t.getStackTrace();
		for (int i = -1; ++i < stackTrace.length;) {
			sb.append(stackTrace[i]);
			sb.append('\n');
		}
	}

	@Override
	public String toString() {
		return sb.toString();
	}

	@Override
	public void visitNoBitsSection(NoBitsSection s) {
		generateSection(s);
	}

	@Override
	public void visitSegment(Segment segment) {
		// The segment type is printed as getType returns it, without hex formatting.
		sb.append("Segment: " + segment.getType()).append('\n');
	}

	@Override
	public void visitGroupSection(GroupSection group) {
		generateSection(group);
		sb.append("Symbol = ");
		// Prints the group's signature symbol name, then the name of each member section on its
		// own line.
		appendBytes(sb, group.getSignatureSymbol().getName()).append('\n');
		Section[] sections = group.getSections();
		for(int i = -1; ++i < sections.length;) {
			appendBytes(sb, sections[i].getName()).append('\n');
		}
	}

	@Override
	public void visitDynamicSection(DynamicSection section) {
		// Dynamic, hash, verneed and versym sections print only their header line, as progbits and
		// nobits sections do.
		generateSection(section);
	}

	@Override
	public void visitHashSection(HashSection section) {
		generateSection(section);
	}

	@Override
	public void visitVerneedSection(VerneedSection section) {
		generateSection(section);
	}

	@Override
	public void visitVersymSection(VersymSection section) {
		generateSection(section);		
	}
}
