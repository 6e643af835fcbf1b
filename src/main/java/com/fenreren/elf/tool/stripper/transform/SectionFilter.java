package com.fenreren.elf.tool.stripper.transform;

import com.fenreren.elf.DynamicSection;
import com.fenreren.elf.GroupSection;
import com.fenreren.elf.HashSection;
import com.fenreren.elf.NoBitsSection;
import com.fenreren.elf.ProgBitsSection;
import com.fenreren.elf.RelocationSection;
import com.fenreren.elf.Section;
import com.fenreren.elf.StringSection;
import com.fenreren.elf.SymbolTableEntry;
import com.fenreren.elf.SymbolTableSection;
import com.fenreren.elf.VerneedSection;
import com.fenreren.elf.VersymSection;
import com.fenreren.elf.dump.ElfUtils;
import com.fenreren.elf.model.ElfFile;
import com.fenreren.elf.model.SymbolEntry;
import com.fenreren.elf.tool.stripper.ElfVisitorAdapter;
import com.fenreren.elf.tool.stripper.StripperContext;

import java.util.ArrayList;

/**
 * this class will remove all the sections which
 * can be stripped out (whose don't have SHF_ALLOC flags),
 * it does not strip the symbols and the relocation table
 * referencing an non modified section. You must apply a
 * {@link SymbolFilter} for such a purpose.
 */
public class SectionFilter extends ElfVisitorAdapter implements Transform {
	private ArrayList sections;
	private StripperContext stripConfig;

	/**
	 * The section list is rebuilt on every call, and file.sections is replaced by the sections the
	 * visitor kept, in the order they were visited.
	 */
	public ElfFile apply(StripperContext stripConfig, ElfFile file) {
		this.stripConfig = stripConfig;
		sections = new ArrayList();

		file.generateUsing(this);

		file.sections = (com.fenreren.elf.model.Section[]) sections.toArray(new com.fenreren.elf.model.Section[sections.size()]);

		return file;
	}
	
	/**
	 * Non-allocated sections are kept only when requested.
	 */
	public void visitProgBitsSection(ProgBitsSection section) {
		if(isNonAllocated(section)) addIfKept(section);
		else addSection(section);
	}

	/**
	 * Allocated sections (like .bss) are always kept,
	 * the other ones only when requested.
	 */
	public void visitNoBitsSection(NoBitsSection section) {
		addIfAllocatedOrKept(section);
	}

	
	/**
	 * The symbol table itself is always kept. Its entries that point to a section isDroppable
	 * reports are removed, and entries with no section are kept.
	 */
	public void visitSymbolTableSection(SymbolTableSection table) {
		addSection(table);

		// remove the symbols which refer to the stripped sections
		ArrayList newSymbols = new ArrayList();
		SymbolTableEntry[] symbols = table.getEntries();
		for(int i = 0; i < symbols.length; i++) {
			SymbolTableEntry entry = symbols[i];

			Section section = entry.getSection();
			if(section == null){// not linked to a section
				newSymbols.add(entry);
			}else if(!isDroppable(section)) newSymbols.add(entry); 
		}
		
		((com.fenreren.elf.model.SymbolTableSection) table).entries = (SymbolEntry[]) newSymbols.toArray(new SymbolEntry[newSymbols.size()]);
	}

	/**
	 * Applies the same keep rules as the visit methods. A non-allocated progbits section, or a
	 * relocation section whose target is one, is droppable unless keepSection names it. Any other
	 * section kind is never reported droppable here.
	 */
	private boolean isDroppable(Section section) {
		if(isNonAllocated(section)) return !stripConfig.keepSection(section.getName());
		else if(section instanceof RelocationSection) {
			return isNonAllocated(((RelocationSection) section).getSection()) && !stripConfig.keepSection(section.getName());
		}
		else {
			return false;
		}
	}
	
	private void addSection(Section section) {
		sections.add(section);
	}
		
	private void addIfKept(Section section) {
		if(stripConfig.keepSection(section.getName())) addSection(section);
	}

	/**
	 * Used for section kinds that must survive when they are loaded; otherwise keepSection
	 * decides.
	 */
	private void addIfAllocatedOrKept(Section section) {
		if(ElfUtils.isAllocationSection(section)) addSection(section);
		else addIfKept(section);
	}
	
	public void visitStringSection(StringSection section) {
		addSection(section);
	}

	/**
	 * A relocation section for an allocated target, or for a target that is not progbits, is
	 * always kept.
	 */
	public void visitRelocationSection(RelocationSection section) {
		// we assume that we can not remove the reloc table associated with an allocated section
		if(isNonAllocated(section.getSection())) addIfKept(section);
		else addSection(section);
	}
	
	/**
	 * Only ProgBitsSection instances can be non-allocated here. Any other type returns false even
	 * without FLAG_ALLOC.
	 */
	private boolean isNonAllocated(Section section) {
		return (section instanceof ProgBitsSection)
						&& (((section.getFlags() & Section.FLAG_ALLOC) == 0));
	}

	public void visitDynamicSection(DynamicSection dynamicSection) {
		addSection(dynamicSection);
	}

	public void visitGroupSection(GroupSection group) {
		addSection(group);
	}

	public void visitHashSection(HashSection hash) {
		addIfAllocatedOrKept(hash);
	}

	public void visitVersymSection(VersymSection versym) {
		addIfAllocatedOrKept(versym);
	}

	public void visitVerneedSection(VerneedSection verneed) {
		addIfAllocatedOrKept(verneed);
	}
	
}
