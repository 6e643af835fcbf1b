/*
 * Reads the notes of generated Linux and QNX core files, in little- and big-endian forms. The
 * notes helper loads a core with ElfLoader and wraps its first PT_NOTE segment in a NoteIterator;
 * second takes the note after the first. That note is the one fed to LinuxFileMappingIterator or
 * QnxFileMappingIterator. The last helper checks that an iterator yields exactly one more item and
 * is then exhausted. The malformed case edits a copy of a real description and wraps it in a
 * NoteImpl, so each mapping iterator's constructor is tested without going through the loader.
 */
package com.fenreren.elf.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.fenreren.elf.MiscSegment;
import com.fenreren.elf.Note;
import com.fenreren.elf.Segment;
import com.fenreren.elf.input.ElfLoader;
import com.fenreren.elf.nodes.NoteImpl;
import com.fenreren.elf.nodes.NoteIterator;
import com.fenreren.elf.utils.linux.LinuxFileMapping;
import com.fenreren.elf.utils.linux.LinuxFileMappingIterator;
import com.fenreren.elf.utils.qnx.QnxFileMapping;
import com.fenreren.elf.utils.qnx.QnxFileMappingIterator;
import com.symbol.table.DefaultSymbolTable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.NoSuchElementException;
import org.junit.jupiter.api.Test;

/** Notes of the core files made by src/test/resources/core/make_cores.py. */
class CoreNotesTest {

	/** The note iterator over the PT_NOTE segment of a core file. */
	static NoteIterator notes(String file) throws Exception {
		byte[] bytes = Files.readAllBytes(Path.of("src/test/resources/core", file));
		for (Segment s : new ElfLoader(new DefaultSymbolTable()).load(file, bytes).getSegments()) {
			// Only the first PT_NOTE segment is used; any later note segments are ignored.
			if (s.getType() == Segment.TYPE_NOTE) {
				return new NoteIterator((MiscSegment) s);
			}
		}
		// A core without a note segment fails the test here instead of returning null.
		throw new AssertionError("no PT_NOTE");
	}

	static Note second(String file) throws Exception {
		NoteIterator it = notes(file);
		// Discards the first note, so callers receive the file-mapping or link-map note that
		// follows it.
		it.next();
		return it.next();
	}

	static <T> T last(Iterator<T> it) {
		T t = it.next();
		assertFalse(it.hasNext());
		// Besides returning the final item, this checks both ways an iterator signals its end:
		// hasNext false and next throwing.
		assertThrows(NoSuchElementException.class, it::next);
		return t;
	}

	@Test
	void noteIteratorReadsTheNoteSegment() throws Exception {
		for (String f : new String[] { "linux.core", "linux-be.core" }) {
			NoteIterator it = notes(f);
			Note n = it.next();
			assertEquals("CORE", n.getName());
			assertEquals(3, n.getType());
			assertArrayEquals("app\0\0".getBytes(), n.getDescription());
			// The byte-order flag comes from the ELF header, so it is true only for the
			// little-endian core.
			assertEquals(!f.contains("-be"), n.isLsbAndNotMsb());
			n = last(it);
			assertEquals("CORE", n.getName());
			assertEquals(LinuxFileMappingIterator.NT_FILE, n.getType());
			assertEquals(60, n.getDescription().length);
		}
	}

	@Test
	void linuxMappedFiles() throws Exception {
		for (String f : new String[] { "linux.core", "linux-be.core" }) {
			LinuxFileMappingIterator it = new LinuxFileMappingIterator(second(f));
			LinuxFileMapping m = it.next();
			// The three fields are joined into one string so a single assertion reports all of
			// them on mismatch.
			assertEquals("/usr/bin/app 65536 0", m.getFile() + " " + m.getBaseAddress() + " " + m.getFileOffset());
			m = last(it);
			assertEquals("/lib/libc.so.6 3069181952 12288", m.getFile() + " " + m.getBaseAddress() + " " + m.getFileOffset());
		}
	}

	@Test
	void qnxLoadedObjects() throws Exception {
		for (String f : new String[] { "qnx.core", "qnx-be.core" }) {
			Note note = second(f);
			assertEquals(QnxFileMappingIterator.QNT_LINK_MAP, note.getType());
			QnxFileMappingIterator it = new QnxFileMappingIterator(note);
			QnxFileMapping m = it.next();
			assertEquals("/tmp/app app 16777216", m.getPath() + " " + m.getSoname() + " " + m.getBaseAddress());
			m = last(it);
			assertEquals("/proc/boot/libc.so.5 libc.so.5 4262461440", m.getPath() + " " + m.getSoname() + " " + m.getBaseAddress());
		}
	}

	@Test
	void malformedNotesAreRejected() throws Exception {
		byte[] linux = second("linux.core").getDescription().clone();
		linux[0] = 5; // more mappings than the note holds
		// The last constructor argument is true because linux.core is little-endian; this is why
		// byte 0 is the low byte of the count.
		assertThrows(IllegalArgumentException.class, () -> new LinuxFileMappingIterator(new NoteImpl("CORE", 0, linux, true)));
		byte[] unterminated = linux.clone();
		// Restores the count to the 2 mappings the note really holds, so the only fault left is
		// the missing terminator.
		unterminated[0] = 2;
		// Overwriting the final byte removes the terminating zero of the last file name.
		unterminated[unterminated.length - 1] = 'x';
		assertThrows(IllegalArgumentException.class, () -> new LinuxFileMappingIterator(new NoteImpl("CORE", 0, unterminated, true)));
		byte[] qnx = second("qnx-be.core").getDescription().clone();
		// qnx-be.core is big-endian, so the NoteImpl is built with false to read the edited header
		// the same way.
		qnx[6] = 1; // link map larger than the note
		assertThrows(IllegalArgumentException.class, () -> new QnxFileMappingIterator(new NoteImpl("QNX", 11, qnx, false)));
	}
}
