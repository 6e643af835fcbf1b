package com.fenreren.elf;

/**
 * Tree element that is emitted by handing itself to an ElfVisitor.
 */
public interface Node {

	/**
	 * Generate the underlying node object.
	 * 
	 * @param visitor
	 *            The visitor use to generate the node.
	 */
	public void generateUsing(ElfVisitor visitor);

}
