/*
 * Tests check EAESecurity and the small programs around it from end to end. Some tests start the
 * file programs as child JVMs, so that their exit codes and -D options can be checked. Others call
 * the main methods in this JVM and catch System.out in a buffer. The Before and After methods swap
 * standard output and clear the algorithm properties that one test sets, so no test leaks state
 * into the next. Test files live in a TemporaryFolder and are written and read as UTF-8, so the
 * non-ASCII text round-trips exactly.
 */
package com.qualemex.eae.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.BadPaddingException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EAESecurityTest {

	static final String KEY = "123456789012345678901234";
	static final String AES_KEY = "0123456789abcdef";
	/**
	 * The text holds non-ASCII letters, an empty line and a line long enough that its encrypted
	 * Base64 wraps, which the -h case checks by finding a newline in h.enc.
	 */
	static final String LINES = "Dear reader,\nthis line is long enough to take more than one line of Base64 once encrypted.\n\nmit Grüßen\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	ByteArrayOutputStream printed = new ByteArrayOutputStream();
	/**
	 * JUnit builds a new instance for each test, so this captures the real stream before
	 * catchOutput replaces it.
	 */
	PrintStream stdout = System.out;

	@Before
	public void catchOutput() {
		// Autoflush makes each println reach the buffer at once, so tests can read it without
		// flushing.
		System.setOut(new PrintStream(printed, true));
	}

	@After
	public void restore() {
		System.setOut(stdout);
		// aesChosenByPropertiesFileOrSystemProperties sets these, and without clearing them later
		// in-JVM calls would still use AES.
		System.clearProperty("keyAlgorithm");
		System.clearProperty("cipherAlgorithm");
	}

	/** Runs a program as a child java with this JVM's options; returns its output and exit code. */
	String java(String classpathFirst, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + "/bin/java");
		// The child runs with the same JVM flags as this one.
		cmd.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
		cmd.add("-cp");
		// Entries in classpathFirst come before the inherited class path, so a folder holding
		// eaeUtil.properties is searched first; the caller must end the string with a path
		// separator.
		cmd.add(classpathFirst + System.getProperty("java.class.path"));
		cmd.addAll(Arrays.asList(args));
		// Standard error is merged into standard output, so usage and failure messages show up in
		// the returned text.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// The child's output is read to the end before waitFor, so the child cannot block on a
		// full pipe.
		String out = new String(p.getInputStream().readAllBytes());
		// A program that prints nothing and succeeds gives exactly "exit 0".
		return out + "exit " + p.waitFor();
	}

	String path(String name) {
		return new File(tmp.getRoot(), name).getPath();
	}

	String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(path(name)).toPath()), "UTF8");
	}

	void write(String name, String text) throws Exception {
		Files.write(new File(path(name)).toPath(), text.getBytes("UTF8"));
	}

	@Test
	public void encryptFileThenDecryptFile() throws Exception {
		write("clear.txt", LINES);
		assertEquals("exit 0", java("", "-Dkey=" + KEY, "-DinFile=" + path("clear.txt"),
			"-DoutFile=" + path("enc.txt"), "com.qualemex.eae.util.EncryptFile"));
		assertFalse(read("enc.txt").contains("reader"));
		assertEquals("exit 0", java("", "-Dkey=" + KEY, "-DinFile=" + path("enc.txt"),
			"-DoutFile=" + path("dec.txt"), "com.qualemex.eae.util.DecryptFile"));
		assertEquals(LINES, read("dec.txt"));
	}

	@Test
	public void filePrograms_missingOptionOrShortKey_exitOne() throws Exception {
		String out = java("", "com.qualemex.eae.util.EncryptFile");
		assertTrue(out, out.startsWith("Usage: java com.qualemex.eae.util.EncryptFile -Dkey="));
		assertTrue(out, out.endsWith("exit 1"));
		out = java("", "-Dkey=" + KEY, "com.qualemex.eae.util.DecryptFile");
		assertTrue(out, out.startsWith("Usage: java com.qualemex.eae.util.DecryptFile -Dkey="));
		assertTrue(out, out.endsWith("exit 1"));
		write("clear.txt", LINES);
		out = java("", "-Dkey=short", "-DinFile=" + path("clear.txt"), "-DoutFile=" + path("enc.txt"),
			"com.qualemex.eae.util.EncryptFile");
		assertTrue(out, out.endsWith("Encryption failed\nexit 1"));
	}

	@Test
	public void messageWithCurrentKey() throws Exception {
		// The one-argument forms use the key from the last keyed call, and equal cipher text shows
		// that the same key and text always encrypt alike.
		String cipherText = EAESecurity.encrypt("same key", KEY);
		assertEquals("same key", EAESecurity.decrypt(cipherText));
		assertEquals(cipherText, EAESecurity.encrypt("same key"));
	}

	@Test
	public void wrongKeyDoesNotGiveClearTextBack() throws Exception {
		String cipherText = EAESecurity.encrypt("secret message", KEY);
		// A wrong key usually fails the padding check, but it can pass by chance and give garbage,
		// so either outcome passes the test.
		try {
			assertNotEquals("secret message", EAESecurity.decrypt(cipherText, "abcdefghijklmnopqrstuvwx"));
		} catch (BadPaddingException expected) {
		}
	}

	@Test
	public void aesChosenByPropertiesFileOrSystemProperties() throws Exception {
		// The space in the folder name checks that class path entries with spaces still work.
		File conf = tmp.newFolder("my conf");
		Files.write(new File(conf, "eaeUtil.properties").toPath(),
			"keyAlgorithm=AES\ncipherAlgorithm=AES/ECB/PKCS5Padding\n".getBytes());
		assertEquals("exit 0", java(conf + File.pathSeparator, "com.qualemex.eae.util.SmCryptTest",
			"-h", "Hello AES", path("aes.txt"), AES_KEY));
		// The child read these settings from the properties file; this JVM gets them from system
		// properties, so one file shows that both routes agree.
		System.setProperty("keyAlgorithm", "AES");
		System.setProperty("cipherAlgorithm", "AES/ECB/PKCS5Padding");
		assertEquals("Hello AES", EAESecurity.decryptFile(path("aes.txt"), AES_KEY));
	}

	@Test
	public void generateKey() throws Exception {
		EAEGenerateKey.main(new String[0]);
		String out = printed.toString();
		// 48 hex digits and 32 Base64 characters both stand for 24 bytes: 24 × 2 = 48, and 24 / 3
		// × 4 = 32.
		assertTrue(out, out.matches("(?s).* Key in Hex = [0-9a-f]{48}\n.*lbase 64 = \\S{32}\noutput\nHow are You\n"));
	}

	@Test
	public void smCryptTestModes() throws Exception {
		SmCryptTest.main(new String[] {"-e", "Hello", KEY});
		// trim drops the newline that println adds to the cipher text.
		String cipherText = printed.toString().trim();
		printed.reset();
		SmCryptTest.main(new String[] {"-d", cipherText, KEY});
		assertEquals("Hello\n", printed.toString());
		write("clear.txt", LINES);
		SmCryptTest.main(new String[] {"-f", path("clear.txt"), path("f.enc"), KEY});
		SmCryptTest.main(new String[] {"-g", path("f.enc"), path("g.txt"), KEY});
		assertEquals(LINES, read("g.txt"));
		SmCryptTest.main(new String[] {"-h", LINES, path("h.enc"), KEY});
		// The reset leaves only the output of -i, -j and the keyless -e, which print the text
		// between colons twice and then the usage line.
		printed.reset();
		SmCryptTest.main(new String[] {"-i", path("h.enc"), KEY});
		SmCryptTest.main(new String[] {"-j", path("h.enc"), KEY});
		SmCryptTest.main(new String[] {"-e", "Hello"});
		assertTrue(read("h.enc").trim().contains("\n"));
		assertEquals(":" + LINES + ":\n:" + LINES + ":\nUsage: EAESecurity -e|-d text key, -f|-g|-h in out key, -i|-j in key\n", printed.toString());
	}
}
