/*
 * Runs the main methods of FileListGrabber and Utility in child JVMs and checks their printed
 * output. FileListGrabber must number only the .jp2 and .png files found, including one in a
 * subfolder. Utility's self-check must print a known number as bits and back.
 */
package com.drasabex.util;

import static com.drasabex.Programs.*;
import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilProgramsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void fileListGrabberNumbersTheImageFiles() throws Exception {
		File dir = tmp.getRoot();
		image(new File(dir, "a.jp2"), "jpeg2000");
		image(new File(dir, "sub/b.png"), "png");
		image(new File(dir, "notes.bmp"), "bmp");
		Run r = run(dir, null, "com.drasabex.util.FileListGrabber", dir.getPath());
		assertEquals(r.out, 0, r.code);
		// The regex accepts both orders, since the order in which the two files are found is not
		// fixed. The indexes are 0 and 1, and notes.bmp must not be listed.
		assertTrue(r.out, r.out.matches("(?s)[01]: \\S*/a\\.jp2\n[01]: \\S*/sub/b\\.png\n|[01]: \\S*/sub/b\\.png\n[01]: \\S*/a\\.jp2\n"));
	}

	@Test
	public void utilitySelfCheckGetsItsNumberBack() throws Exception {
		Run r = run(tmp.getRoot(), null, "com.drasabex.util.Utility");
		// 275352 is 0x43398, or 1000011001110011000 in 19 bits. Padded with leading zeros, that is
		// the 48-digit string expected.
		assertTrue(r.out, r.out.contains("Bits: [000000000000000000000000000001000011001110011000]\nInt: 275352\n"));
	}
}
