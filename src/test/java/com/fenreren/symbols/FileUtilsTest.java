/*
 * Tests the FileUtils helpers on trees built in a temporary folder: copying with and without CVS
 * folders, creating, clearing and deleting folders, and listing files and classes by regular
 * expressions from a folder or a jar. It also covers reading and writing whole files. The file
 * helper creates any missing parent folders before writing. The sorted helper reduces results,
 * whether File objects or Strings, to a sorted list of names, so the tests do not depend on the
 * order in which a folder or jar is listed.
 */
package com.fenreren.symbols;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenreren.symbols.files.FileUtils;

class FileUtilsTest
{
	@TempDir Path dir;

	private Path file(String name, String text) throws IOException
	{
		Path p = dir.resolve(name);
		Files.createDirectories(p.getParent());
		// Returns the written path, though the callers here use the call only for its effect.
		return Files.writeString(p, text);
	}

	private static List<String> sorted(List<?> list)
	{
		List<String> names = new ArrayList<>();
		// Listing methods return either File objects or class-name Strings; only the last path
		// element of a File is kept.
		for (Object o : list) names.add(o instanceof File ? ((File) o).getName() : (String) o);
		Collections.sort(names);
		return names;
	}

	@Test
	void copiesATreeWithOrWithoutCvsFolders() throws IOException
	{
		file("src/a.txt", "A");
		file("src/sub/b.txt", "B");
		file("src/CVS/Entries", "E");
		file("src/sub/.cvsignore", "I");
		String src = dir.resolve("src").toString();
		FileUtils.copyRecursiveTo(src, dir + "/all");
		assertEquals("B", Files.readString(dir.resolve("all/sub/b.txt")));
		assertEquals(List.of(".cvsignore", "Entries", "a.txt", "b.txt"),
				sorted(FileUtils.listAllFilesRecursively(dir + "/all", null)));
		// With the extra true argument the copy skips the CVS folder and .cvsignore, leaving only
		// the two text files.
		FileUtils.copyRecursiveTo(src, dir + "/plain", true);
		assertEquals(List.of("a.txt", "b.txt"), sorted(FileUtils.listAllFilesRecursively(dir + "/plain", null)));
		FileUtils.cleanCVSdirectories(dir + "/all");
		assertFalse(Files.exists(dir.resolve("all/CVS")));
		// Copying a folder onto an existing plain file fails with a RuntimeException.
		assertThrows(RuntimeException.class, () -> FileUtils.copyRecursiveTo(src, dir + "/plain/a.txt"));
		// a bare file name is a file of the working folder
		Path bare = Path.of("copied-" + dir.getFileName() + ".txt");
		try {
			FileUtils.copyRecursiveTo(src + "/a.txt", bare.toString());
			assertEquals("A", Files.readString(bare));
		} finally {
			Files.deleteIfExists(bare);
		}
	}

	@Test
	void createsClearsAndRemovesFolders() throws IOException
	{
		FileUtils.createDirectoriesChain(dir + "/x/y/z");
		assertTrue(Files.isDirectory(dir.resolve("x/y/z")));
		file("x/f", "F");
		FileUtils.clearDirectory(dir + "/x");
		assertTrue(Files.isDirectory(dir.resolve("x")));
		// Clearing keeps the folder itself and removes everything it contains.
		assertEquals(0, dir.resolve("x").toFile().list().length);
		file("x/y/g", "G");
		// a link to a folder goes, not what the folder holds
		file("outside/kept", "K");
		Files.createSymbolicLink(dir.resolve("x/link"), dir.resolve("outside"));
		// Deleting the tree removes the link but does not follow it, so the linked folder's file
		// outside the tree survives.
		FileUtils.rmRecursively(dir.resolve("x").toFile());
		assertFalse(Files.exists(dir.resolve("x")));
		assertTrue(Files.exists(dir.resolve("outside/kept")));
	}

	@Test
	void listsFilesByRegularExpressions() throws IOException
	{
		file("a.txt", "");
		file("s/b.txt", "");
		file("s/t/c.bin", "");
		// The single-argument form lists every file in every subfolder: three here.
		assertEquals(3, FileUtils.listAllFilesRecursively(dir.toString()).length);
		assertEquals(List.of("a.txt", "b.txt"),
				sorted(FileUtils.listAllFilesRecursively(dir.toString(), new String[] {".*\\.txt"})));
		assertEquals(List.of("b.txt", "c.bin"),
				sorted(FileUtils.listAllFilesRecursively(dir.toString(), new String[] {"b.*", "c.*"})));
		// Listing a folder that does not exist throws rather than returning an empty result.
		assertThrows(IllegalArgumentException.class, () -> FileUtils.listAllFilesRecursively(dir + "/none", null));
	}

	@Test
	void listsTheClassesOfAFolderAndOfAJar() throws IOException
	{
		file("cls/com/x/A.class", "");
		file("cls/com/x/y/B.class", "");
		file("cls/com/x/notes.txt", "");
		// A trailing slash on the root is accepted; .class files turn into dotted class names and
		// other files are skipped.
		assertEquals(List.of("com.x.A", "com.x.y.B"), sorted(FileUtils.listAllClassesRecursively(dir + "/cls/", null)));
		assertEquals(List.of("com.x.y.B"),
				sorted(FileUtils.listAllClassesRecursively(dir + "/cls", new String[] {".*\\.y\\..*"})));
		File jar = dir.resolve("lib.jar").toFile();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			// The jar has a directory entry and a text entry besides the two classes; only the
			// .class entries become class names.
			for (String name : new String[] {"p/", "p/C.class", "p/q/D.class", "p/r.txt"}) {
				out.putNextEntry(new JarEntry(name));
				out.closeEntry();
			}
		}
		assertEquals(List.of("p.C", "p.q.D"), sorted(FileUtils.listAllClassesRecursively(jar.getPath(), null)));
		assertEquals(List.of("p.C"), sorted(FileUtils.getJavaClassesInJar(jar, new String[] {"p\\.C"})));
		// A path that does not exist is rejected with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> FileUtils.listAllClassesRecursively(dir + "/a.zip", null));
	}

	@Test
	void loadsAndWritesWholeFiles()
	{
		String name = dir + "/data.bin";
		assertTrue(FileUtils.writeIntoFilename(new byte[] {1, 2, 3}, name));
		assertArrayEquals(new byte[] {1, 2, 3}, FileUtils.loadFromFilename(name));
		// A missing file is reported by a null result rather than an exception.
		assertNull(FileUtils.loadFromFilename(dir + "/missing.bin"));
		// Writing returns false when the parent folder does not exist; it does not create that
		// folder.
		assertFalse(FileUtils.writeIntoFilename(new byte[] {1}, dir + "/missing/data.bin"));
	}
}
