package com.fenreren.symbols.files;

import com.fenreren.symbols.CharArrays;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class FileUtils
{

	// CopyRecursiveTo -----------------------------------------------------------
	/**copy all files in src to dest. Create new
	 * dir if necessary. dest could be a existing normal file (error cause)
	 * 	else the file will be overwritten.
	 */
	public static void copyRecursiveTo(String src, String dest) {
		copyRecursiveTo(src, dest, false);
	}
	
	/**
	 * With skipCVS, paths ending in CVS or .cvsignore are not copied, at any depth.
	 */
	public static void copyRecursiveTo(String src, String dest, boolean skipCVS) {
		
		src=replaceSeparator(src);
		dest=replaceSeparator(dest);
		File srcFile = new File(src);
		if (skipCVS && (src.endsWith("CVS") || src.equals(".cvsignore"))) return;
		if (srcFile.isDirectory()){//traversal
			if(skipCVS && src.endsWith("CVS"))return;
			File destFile = new File(dest);
			// A plain file already at dest cannot take the tree, so the copy stops with a
			// RuntimeException and keeps what was copied so far.
			if (destFile.exists()) {
				if (! destFile.isDirectory()) {					
					throw new RuntimeException("Failed in copy "+srcFile+" in "+dest);
				}
			} else {
				destFile.mkdir();
			}
			File[] files = srcFile.listFiles();
			// Entries go in reverse listing order; a failure leaves the entries already copied in
			// place.
			for (int i = files.length; --i>=0;) {
				copyRecursiveTo(src+File.separatorChar+files[i].getName(), dest+File.separatorChar+files[i].getName(), skipCVS);
			}
		} else {
			if(skipCVS && src.endsWith(".cvsignore"))return;
			File destFile = new File(dest);
			// getAbsoluteFile so that a bare file name still has a parent directory to create.
			File dir = destFile.getAbsoluteFile().getParentFile();
			dir.mkdirs();
			if (!copy(srcFile, destFile))
				throw new RuntimeException("Failed in copy "+srcFile+" in "+dest);
		}
	}
	
	public static String replaceSeparator(String src) {
		// Paths may be written with '/'; only platforms with another separator get them rewritten.
		if (File.separatorChar=='/') {
			return src;
		}		
		char[] a = src.toCharArray();
		CharArrays.hardReplace(a, '/', File.separatorChar);
		return new String(a);
	}

	// copy ----------------------------------------------------------------------	
	public static boolean copy(File srcFile, File destFile) {
		boolean rs = false;
		FileInputStream srcIS = null;
		FileOutputStream destOS =null;
		try {
			if (destFile.exists()) {
				destFile.delete();
			}
			srcIS = new FileInputStream(srcFile);
			destOS = new FileOutputStream(destFile);
			int len;
			// 65536*8 = 524288 bytes, a 512 KiB buffer for each call.
			final byte[] buffer = new byte[65536*8];
			while ((len = srcIS.read(buffer)) != -1) {
				destOS.write(buffer, 0, len);
			}
			rs = true;
		} catch (IOException e) {
		} finally {
			// Each stream is closed on its own so a failing close still lets the other one close;
			// close errors are dropped.
			if (srcIS!=null) {
				try {
					srcIS.close();
				} catch (IOException e1) {
				}
			}
			if (destOS!=null) {
				try {
					destOS.close();
				} catch (IOException e1) {
				}
			}
		}
		return rs;
	}

	// load / write whole files -------------------------------------------------
	/** return the content of the file, or null when it cannot be read */
	public static byte[] loadFromFilename(String filename) {
		try {
			// Also null for a malformed path, since InvalidPathException is a RuntimeException.
			return Files.readAllBytes(Paths.get(filename));
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}
	
	/** write data into the file (replacing it), return false on failure */
	public static boolean writeIntoFilename(byte[] data, String filename) {
		try {
			Files.write(Paths.get(filename), data);
			return true;
		} catch (IOException | RuntimeException e) {
			return false;
		}
	}

	// remove --------------------------------------------------------------------	
	public static void rmRecursively(File file) {
		// A symbolic link to a directory is deleted as a link and never followed, so nothing
		// outside the tree is removed.
		if (file.isDirectory() && !Files.isSymbolicLink(file.toPath())) {
			File[] files = file.listFiles();
			if (files!=null) {
				for (int i = files.length; --i>=0;) {
					rmRecursively(files[i]);
				}
			}
		}
		// Failures are ignored: a directory whose content could not be removed stays.
		file.delete();
	}

	// clean destination ---------------------------------------------------------
	/**clear all content (file tree) of dest dir
	 * @param dest -- dir to clean
	 */
	public static void clearDirectory(String dest) {
		dest=replaceSeparator(dest);
		File destFile = new File(dest);
		if (destFile.exists() && destFile.isDirectory()) {
			File[] files = destFile.listFiles();
			// Only the content is removed; dest itself stays.
			for (int i = files.length; --i>=0;) {
				rmRecursively(files[i]);
			}
		}
	}

	// clean CVS -----------------------------------------------------------------	
	public static void cleanCVSdirectories(String fullPath) {
		File dir = new File(fullPath);
		if (!dir.isDirectory())
			return;
		// A directory named CVS is removed whole; others are searched further, without following
		// symbolic links.
		if (dir.getName().equals("CVS")) {
			rmRecursively(dir);
		} else {
			File[] files = dir.listFiles();
			for (int i = files.length; --i >= 0;) {
				if (!Files.isSymbolicLink(files[i].toPath())) cleanCVSdirectories(files[i].getAbsolutePath());
			}
		}
	}
	
	// create directories ---------------------------------------------------------
	public static void createDirectoriesChain(String fullPath) {
		File dir = new File(fullPath);
		// Stops at the first existing ancestor, then creates the missing ones from the top down;
		// mkdir results are ignored.
		if (dir.exists()) return;
		String parent = dir.getParent();
		if (parent!=null)
			createDirectoriesChain(parent);
		dir.mkdir();
	}
	
	public static File[] listAllFilesRecursively(String fullPath)
	{
		ArrayList files = listAllFilesRecursively(fullPath, null);
		File[] rs = new File[files.size()];
		files.toArray(rs);
		return rs;
	}

	// list all files from a path ------------------------------------------------	
	/** return a list of <code>File</code> under a path whose names match one of the rules
	 * 	@param rules -- an array of java.util.regex patterns, or null to keep all files
	 */	
	public static ArrayList listAllFilesRecursively(String fullPath, String[] rules) {
		ArrayList rez = new ArrayList();
		File dir = new File(fullPath);
		
		if (!dir.exists() || !dir.isDirectory()) {
			throw new IllegalArgumentException("Wrong given path: "+fullPath);
		}
		File[] files = dir.listFiles();
		for (int i = files.length; --i>=0;) {
			File file = files[i];
			// Only file names are matched against rules; everything else is walked into.
			if (file.isFile()) {
				if (rules == null || matches(file.getName(), rules)) {
					rez.add(file);
				}
			} else {
				rez.addAll(listAllFilesRecursively(file.getAbsolutePath(), rules));
			}
		}
		return rez;
	}
	
	// check if a rule stands for a name ----------------------------------------
	public static boolean matches(String name, String[] rules) {
		for (int i = rules.length; --i>=0;) {
			// String.matches needs the whole name to match the pattern, not a part of it.
			if (name.matches(rules[i])) {
				return true;
			}
		}
		return false;
	}
	
	// list all Java classes recursively from a path -----------------------------
	/** return the class names found under a directory or in a jar
	 * 	@param rules -- an array of java.util.regex patterns, or null to keep all classes
	 */
	public static ArrayList listAllClassesRecursively(String pathname, String[] rules) {
		// The root's absolute length lets each class file path be cut to a package-relative name.
		return collectClasses(pathname, rules, new File(pathname).getAbsolutePath().length());
	}
	
	private static final String classSuffix = ".class";
	private static int classSuffixLength = classSuffix.length();
	
	private static ArrayList collectClasses(String fullPath, String[] rules, int superPathLength){
		ArrayList rez = new ArrayList();
		File dir = new File(fullPath);
		if (!dir.exists() || !dir.isDirectory()) {
			// A jar file given as the path itself is read through getJavaClassesInJar.
			if (dir.exists() && dir.getName().endsWith(".jar")) {
				rez.addAll(getJavaClassesInJar(dir, rules));
			} else
				throw new IllegalArgumentException("Bad given path: " + fullPath);
		} else {
			File[] files = dir.listFiles();
			for (int i = files.length; --i>=0;) {
				File file = files[i];
				if (file.isFile()) {
    					String fullName = file.getAbsolutePath();
    					if (!fullName.endsWith(classSuffix)) continue;
    					// Cuts the root plus one separator and the ".class" suffix: root /a/b (4
    					// chars) and /a/b/x/Y.class give "x.Y".
    					String className = fullName.substring(superPathLength+1, fullName.length()-classSuffixLength).replace(File.separatorChar, '.');
    					if (rules == null || matches(className, rules)) {
    						rez.add(className);
    					}
				} else if (file.isDirectory()) {
					rez.addAll(collectClasses(file.getAbsolutePath(), rules, superPathLength));
				}
			}
		}
		return rez;
	}

	// get class routine ---------------------------------------------------------
	/** return the class names contained in a jar file
	 * 	@param rules -- an array of java.util.regex patterns, or null to keep all classes
	 */	
	public static ArrayList getJavaClassesInJar(File jarFile, String[] rules) {
		JarFile jar=null;

		ArrayList rez = new ArrayList();
		try {
			// false: jar signatures are not verified on opening.
			jar= new JarFile(jarFile, false);
			for (Enumeration entries = jar.entries(); entries.hasMoreElements();) {
				JarEntry entry = (JarEntry) entries.nextElement();
				if (entry.isDirectory()) continue;
				String fullName = entry.getName();
				if (fullName.endsWith(classSuffix)) {
					// Jar entry names always use '/', whatever the platform: "a/b/C.class" gives
					// "a.b.C".
					String className = fullName.substring(0, fullName.length() - classSuffixLength).replace('/', '.');
					if (rules == null || matches(className, rules)) {
						rez.add(className);
					}
				}
			}
		} catch (IOException e) {
			// The IOException is kept as the cause.
			throw new IllegalArgumentException("Bad given jar: " + jarFile, e);
		} finally{
			if (jar!=null)
				try {
					jar.close();
				} catch (IOException e) {
				}
		}
		return rez;
	}
}
