package com.fenreren.elf.tool.stripper.messages;

/* 
 * Declares the static constants for the ELF stripper error kinds.
 */
public interface StripperErrorKinds {


	// (0x0000) reserved
	/*
	Couldn't load a file.
	*/
	public static final int CouldNotLoadFile = 1;
	
	/*
	Couldn't write a file.
	*/
	public static final int CouldNotWriteFile = 2;

	public static final int Deprecated = 3;

	public static final int ExclusiveOptions = 4;

	public static final int MissingOption = 5;

	/**
	 * \0 : unknow action, \1 : the lis of possible action
	 */
	public static final int UnknownAction = 6;

	/**
	 * Size of the message table: every kind value must stay below it, because kinds index that
	 * array.
	 */
	public static final int MaxMessages = 100;
}
