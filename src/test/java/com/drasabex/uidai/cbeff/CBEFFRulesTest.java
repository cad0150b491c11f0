/*
 * Checks rules of the cbeff model without running any program. It covers the order in which CBEFF
 * writes and reads back faces, irises and fingers, and reading a finger's subtype from a file name
 * in the output pattern of the CBEFF program. It also covers the blank position of a new segment,
 * the missing-finger lists of slaps, and decodePosition in both directions. It ends with turning a
 * UIDAI file name into a capture date.
 */
package com.drasabex.uidai.cbeff;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CBEFFRulesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each biometric carries a one-byte image whose value is its mark. After the XML round trip,
	 * marks tells which input ended up where.
	 */
	private static <T extends CBEFFBiometric> T bio(T bio, String date, int file_type, int mark) {
		bio.setCaptureDate(date);
		bio.setFileType(file_type);
		bio.setImage(new byte[] { (byte) mark });
		return bio;
	}

	private static List<Integer> marks(List<? extends CBEFFBiometric> bios) {
		List<Integer> output = new ArrayList<Integer>();
		for (CBEFFBiometric bio : bios) {
			output.add((int) bio.getImage()[0]);
		}
		return output;
	}

	@Test
	public void writesFacesThenIrisesLeftFirstThenFingersBySubtypeAndDate() throws Exception {
		CBEFF cbeff = new CBEFF();
		// The items are added out of order on purpose, so the expected lists below can only come
		// from CBEFF's own sorting.
		cbeff.addFinger(bio(new CBEFFFinger(CBEFFFinger.RIGHT_THUMB, null), "20100416T144356Z", CBEFFFinger.WSQ, 1));
		cbeff.addIris(bio(new CBEFFIris(CBEFFIris.RIGHT, null), "20100416T144354Z", CBEFFIris.JPEG_2000, 2));
		cbeff.addFinger(bio(new CBEFFFinger(CBEFFFinger.LEFT_INDEX, null), "20100416T144354Z", CBEFFFinger.WSQ, 3));
		cbeff.addFinger(bio(new CBEFFFinger(CBEFFFinger.RIGHT_THUMB, null), "20100416T144355Z", CBEFFFinger.WSQ, 4));
		cbeff.addIris(bio(new CBEFFIris(CBEFFIris.LEFT, null), "20100416T144355Z", CBEFFIris.JPEG_2000, 5));
		cbeff.addFace(bio(new CBEFFFace(), "20100416T144354Z", CBEFFFace.JPEG, 6));
		cbeff.addFinger(bio(new CBEFFFinger(CBEFFFinger.LEFT_SLAP, null), "20100416T144357Z", CBEFFFinger.WSQ, 7));

		String xml = cbeff.toCBEFFString();
		assertTrue(xml.indexOf("type=\"face\"") < xml.indexOf("type=\"iris\""));
		assertTrue(xml.indexOf("type=\"iris\"") < xml.indexOf("type=\"finger\""));
		// The faces come back as [6]. Irises come back left before right, [5, 2]. Fingers follow
		// CBEFF's subtype ranking: left slap 7, then the two right thumbs by date, 4 at 144355
		// before 1 at 144356, then left index 3.
		CBEFF back = new CBEFF(xml.getBytes());
		assertEquals(List.of(6), marks(back.getFaces()));
		assertEquals(List.of(5, 2), marks(back.getIrisses()));
		assertEquals(List.of(7, 4, 1, 3), marks(back.getFingers()));
	}

	@Test
	public void packsAThumbsSlapAsCBEFFWroteIt() throws Exception {
		// The name follows the CBEFF program's output pattern, and the subtype must be read from
		// the part after "finger.", not from the three content bytes.
		File thumbs = tmp.newFile("P1.xml.3.finger." + CBEFFFinger.THUMBS + ".jp2");
		Files.write(thumbs.toPath(), new byte[] { 1, 2, 3 });
		CBEFF cbeff = new CBEFF(new Vector<String>(List.of(thumbs.getPath())));
		assertEquals(1, cbeff.getFingers().size());
		assertEquals(CBEFFFinger.THUMBS, cbeff.getFingers().get(0).getSubType());
	}

	@Test
	public void aSegmentWithNoPositionIsWrittenBlank() {
		// A new segment with no position still writes an empty position element, not a null or a
		// missing tag.
		assertTrue(new CBEFFFingerSegment().toCBEFFString().contains("<position></position>"));
	}

	@Test
	public void slapWithAFingerMissing() {
		CBEFFFinger finger = new CBEFFFinger();
		finger.setSlapSubtype("left pointer-finger middle-finger ring-finger");
		// The expected lists are given in the exact order getMissingFingers must return them. A
		// full thumbs slap misses nothing, so its list is empty.
		assertEquals(List.of(10), finger.getMissingFingers());
		finger.setSlapSubtype("right ring-finger middle-finger");
		assertEquals(List.of(5, 2), finger.getMissingFingers());
		finger.setSlapSubtype(CBEFFFinger.LEFT_THUMB);
		assertEquals(List.of(1), finger.getMissingFingers());
		finger.setSlapSubtype(CBEFFFinger.THUMBS);
		assertEquals(List.of(), finger.getMissingFingers());
	}

	@Test
	public void decodePositionBothWays() {
		// Every listed position must survive a round trip through the name and back. The ones
		// missing from the list, 11 among them, are checked separately, and 11 gives an empty
		// name. An unknown name such as "both" and a hand value of 3 both give 0.
		for (int position : new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 13, 14, 15 }) {
			assertEquals(position, CBEFFFinger.decodePosition(CBEFFFinger.decodePosition(position)));
		}
		assertEquals("", CBEFFFinger.decodePosition(11));
		assertEquals(13, CBEFFFinger.decodePosition("right ring-finger little-finger"));
		assertEquals(14, CBEFFFinger.decodePosition("left little-finger ring-finger"));
		assertEquals(0, CBEFFFinger.decodePosition("both"));
		assertEquals(7, CBEFFFinger.decodePosition(CBEFFFinger.INDEX, CBEFFFinger.LEFT));
		assertEquals(1, CBEFFFinger.decodePosition(CBEFFFinger.THUMB, CBEFFFinger.RIGHT));
		assertEquals(0, CBEFFFinger.decodePosition(CBEFFFinger.THUMB, 3));
		assertEquals(2, CBEFFIris.decodePosition(CBEFFIris.LEFT));
		assertEquals(CBEFFIris.RIGHT, CBEFFIris.decodePosition(1));
	}

	@Test
	public void dateFromFilename() {
		// Only the final 17-digit field counts. In 20100416144354625 the trailing milliseconds
		// (625) are dropped, which gives 20100416T144354Z.
		assertEquals("20100416T144354Z",
			UIDAICBEFFDirectoryProcessor.getDateFromFilename("00KC_GUB14132526001-1_0009_02_R000_01_20100416144354625.jp2"));
	}
}
