/*
 * Runs the Ant targets of a test build file in the same JVM and checks both their outputs and what
 * they print. The run helper makes a fresh Project for each call and passes the output folder and
 * an expected-errors setting as user properties. It executes one target with System.out redirected
 * into a buffer and stores the captured text in printed. The fails helper expects a BuildException
 * and returns its message, so a test can check both the failure and the output printed before it.
 */
package com.fenreren.product.ant;

import static org.junit.jupiter.api.Assertions.*;

import com.fenreren.elf.utils.FirmwareStripperProduct;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the Ant tasks in-process on src/test/resources/ant/build.xml. */
class AntTasksTest {
	/**
	 * The folder is static, so all tests of the class share it and the files written by one target
	 * stay readable after run returns.
	 */
	@TempDir
	static Path out;
	/**
	 * Set in run's finally block, so it still holds the output when the target throws.
	 */
	static String printed;

	static void run(String target, String expected) {
		Project project = new Project();
		project.setUserProperty("out", out.toString());
		// User properties cannot be overridden by property definitions in the build file.
		project.setUserProperty("expected", expected);
		project.init();
		File buildFile = new File("src/test/resources/ant/build.xml").getAbsoluteFile();
		project.setBaseDir(buildFile.getParentFile());// surefire's basedir property would win
		ProjectHelper.configureProject(project, buildFile);
		PrintStream stdout = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			project.executeTarget(target);
		} finally {
			System.setOut(stdout);
			printed = buffer.toString();
		}
	}

	static String fails(String target, String expected) {
		return assertThrows(BuildException.class, () -> run(target, expected)).getMessage();
	}

	static String read(String name) throws Exception {
		// ISO-8859-1 maps every byte to one char, so binary output can be searched for section and
		// symbol names with contains.
		return new String(Files.readAllBytes(out.resolve(name)), StandardCharsets.ISO_8859_1);
	}

	@Test
	void elfStripperTaskStripsWarnsAndFailsOnErrors() throws Exception {
		run("strip", "");
		String stripped = read("a.o");
		assertFalse(stripped.contains(".debug_info"));
		assertTrue(stripped.contains(".debug_str"));
		assertTrue(printed.contains("WARNING [ELF STRIPPER-6]: Unknown action named noSuchAction"), printed);

		// The task turns reported errors into a BuildException with this message; the detailed
		// error goes to the captured output.
		assertEquals("Terminated with errors", fails("stripMissing", ""));
		assertTrue(printed.contains("ERROR [ELF STRIPPER-5]: Missing outputFile option."), printed);
	}

	@Test
	void firmwareStripperTaskKeepsSymbolsOnlyWhenExtensible() throws Exception {
		run("firmware", "");
		assertTrue(read("ext.elf").contains("compute"));
		// The file named min must not contain the symbol name, unlike ext.elf.
		assertFalse(read("min").contains("compute"));

		assertEquals("Terminated with errors", fails("firmwareMissing", ""));
		assertTrue(printed.contains("Missing executableFile option.") && printed.contains("Missing outputDir option."), printed);
		assertEquals("Firmware Stripper - 1.0.0", new FirmwareStripperProduct().productNameAndVersion());
	}

	@Test
	void expectedErrorsFromFile() {
		run("file", "expected.txt");
	}

	@Test
	void expectedErrorsNested() {
		run("nested", "");
	}

	@Test
	void expectedErrorsMismatch() {
		String message = fails("nestedWrongKind", "");
		// A mismatch lists expected errors that were not reported as well as reported errors that
		// were not expected.
		assertTrue(message.contains("expected but not reported: ERROR [ELF STRIPPER-5]"), message);
		assertTrue(message.contains("reported but not expected: ERROR [ELF STRIPPER-2] StripperError"), message);
		// In the wrong-kind target warnings take no part in the comparison, so none appear in the
		// message.
		assertFalse(message.contains("WARNING"), message);

		message = fails("nestedUnexpectedWarning", "");
		assertTrue(message.contains("reported but not expected: WARNING [ELF STRIPPER-6]"), message);

		message = fails("file", "bad-expected.txt");
		// A malformed expectations file fails with its name, the line number and the reason.
		assertTrue(message.contains("bad-expected.txt at line 3: kind is not an integer"), message);
	}
}
