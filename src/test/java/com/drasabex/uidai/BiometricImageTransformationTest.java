/*
 * Runs BiometricImageTransformation in a child JVM, naming each input file on its standard input,
 * and checks what it leaves behind. After a transform the input file is gone. A copy takes its
 * place whose name swaps left and right and adds ".flipped" before the extension. With no option
 * the image is turned 180 degrees, and "-fh" mirrors it left to right. For a ".jpe" file the
 * original stays, no copy is written and the output reports "failed".
 */
package com.drasabex.uidai;

import static com.drasabex.Programs.*;
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BiometricImageTransformationTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void rotatesJp2By180ByDefault() throws Exception {
		// The left half stays black and the right half is white. After a half turn the white half
		// lies on the left, so pixel (2,5) must be bright and (29,5) dark in the blue channel. The
		// limits of 100 and 50 leave room for pixel values that shift when the image is saved as
		// JPEG 2000.
		BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 32; y++) {
			for (int x = 16; x < 32; x++) {
				img.setRGB(x, y, 0xffffff);
			}
		}
		File in = new File(tmp.getRoot(), "a_left.jp2");
		ImageIO.write(img, "jpeg2000", in);
		// The name is relative, so it resolves against the working folder passed to run, which is
		// the temporary folder.
		Run r = run(tmp.getRoot(), "a_left.jp2\n", "com.drasabex.uidai.BiometricImageTransformation");
		assertEquals(r.out, 0, r.code);
		assertFalse(in.exists());
		BufferedImage out = ImageIO.read(new File(tmp.getRoot(), "a_right.flipped.jp2"));
		assertTrue(r.out, (out.getRGB(2, 5) & 0xff) > 100);
		assertTrue(r.out, (out.getRGB(29, 5) & 0xff) < 50);
	}

	@Test
	public void flipsHorizontally() throws Exception {
		File in = new File(tmp.getRoot(), "b_right.png");
		image(in, "png");
		BufferedImage before = ImageIO.read(in);
		Run r = run(tmp.getRoot(), in.getPath() + "\n", "com.drasabex.uidai.BiometricImageTransformation", "-fh");
		assertEquals(r.out, 0, r.code);
		assertFalse(in.exists());
		BufferedImage after = ImageIO.read(new File(tmp.getRoot(), "b_left.flipped.png"));
		for (int y = 0; y < 6; y++) {
			for (int x = 0; x < 8; x++) {
				// In an 8-pixel-wide image, column x of the mirrored copy must hold column 7 - x
				// of the source, row for row.
				assertEquals(before.getRGB(7 - x, y), after.getRGB(x, y));
			}
		}
	}

	@Test
	public void keepsTheOriginalWhenNoWriterTakesIt() throws Exception {
		File in = new File(tmp.getRoot(), "c_left.jpe");
		image(in, "jpg");
		Run r = run(tmp.getRoot(), in.getPath() + "\n", "com.drasabex.uidai.BiometricImageTransformation");
		assertTrue(r.out, in.exists());
		assertFalse(new File(tmp.getRoot(), "c_right.flipped.jpe").exists());
		// Only the word "failed" is checked, so the exact wording of the message can change
		// without breaking this test.
		assertTrue(r.out, r.out.contains("failed"));
	}
}
