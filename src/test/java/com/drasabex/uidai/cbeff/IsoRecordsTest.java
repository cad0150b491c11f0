/*
 * Builds face, finger and iris ISO records with packageImage and reads them back, checking the
 * image, its type, position and size. Each test then changes one byte to show the difference
 * between a strict read and a lenient one. A broken length field makes checkHeader false and makes
 * the strict read throw, while the lenient read still returns the image. A broken identifier byte
 * is refused even by the lenient read. The last test sets the iris property bytes directly and
 * checks how each bit field is decoded.
 */
package com.drasabex.uidai.cbeff;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class IsoRecordsTest {

	private static final byte[] IMAGE = { 1, 2, 3, 4, 5 };

	/**
	 * The call passes if any Exception is thrown whose message contains the given text. Any other
	 * failure message makes it fail.
	 */
	private static void refused(String message, ThrowingRunnable read) {
		String refusal = assertThrows(Exception.class, read).getMessage();
		assertTrue(refusal, refusal.contains(message));
	}

	@Test
	public void faceRecord() throws Exception {
		byte[] record = FacialISO.packageImage(IMAGE, CBEFFFace.JPEG, 7, 9);
		ImageStruct face = FacialISO.getImagesFromPackage(record).get(0);
		assertArrayEquals(IMAGE, face.getImage());
		assertEquals(ImageStruct.JPEG, face.getImageType());
		assertEquals(7, face.getWidth());
		assertEquals(9, face.getHeight());
		// In the header text the JPEG face shows as data_type "0", and the 7 by 9 size passed to
		// packageImage shows as width and height.
		assertTrue(FacialISO.inspectHeader(record), FacialISO.inspectHeader(record).contains("data_type=\"0\",width=\"7\",height=\"9\""));
		assertTrue(FacialISO.checkHeader(record));

		// Byte 11 lies in the face record's length field. Passing true asks for the length check,
		// so that read must throw, while passing false skips the check and still gives back the
		// image.
		record[11]++;
		assertFalse(FacialISO.checkHeader(record));
		refused("record length mismatch", () -> FacialISO.getImagesFromPackage(record, true));
		assertArrayEquals(IMAGE, FacialISO.getImagesFromPackage(record, false).get(0).getImage());

		// Byte 0 is part of the identifier, so even the lenient read must refuse the record as not
		// facial.
		record[0] = 'X';
		assertFalse(FacialISO.checkHeader(record));
		refused("Not a facial record!", () -> FacialISO.getImagesFromPackage(record, false));
	}

	@Test
	public void fingerRecord() throws Exception {
		byte[] record = FingerISO.packageImage(IMAGE, CBEFFFinger.WSQ, 7, 8, 6);
		ImageStruct finger = FingerISO.getImagesFromPackage(record).get(0);
		assertArrayEquals(IMAGE, finger.getImage());
		assertEquals(ImageStruct.WSQ, finger.getImageType());
		assertEquals(7, finger.getPosition());
		assertEquals(8, finger.getWidth());
		assertTrue(FingerISO.checkHeader(record));

		// In finger records the length field covers byte 13 and the identifier covers byte 1.
		// These offsets differ from the face and iris records.
		record[13]++;
		assertFalse(FingerISO.checkHeader(record));
		refused("record length mismatch", () -> FingerISO.getImagesFromPackage(record, true));
		assertArrayEquals(IMAGE, FingerISO.getImagesFromPackage(record, false).get(0).getImage());

		record[1] = 'X';
		assertFalse(FingerISO.checkHeader(record));
		refused("Not a finger record!", () -> FingerISO.getImagesFromPackage(record, false));
	}

	@Test
	public void irisRecord() throws Exception {
		byte[] record = IrisISO.packageImage(IMAGE, CBEFFIris.JPEG_MONO, CBEFFIris.decodePosition(CBEFFIris.LEFT), 8, 6);
		IrisImageStruct iris = IrisISO.getImagesFromPackage(record).get(0);
		assertArrayEquals(IMAGE, iris.getImage());
		assertEquals(CBEFFIris.JPEG_MONO, CBEFFIris.decodeFileType(iris.getImageType()));
		assertEquals(CBEFFIris.LEFT, CBEFFIris.decodePosition(iris.getPosition()));
		assertTrue(IrisISO.checkHeader(record));

		// Iris records keep their length field at byte 11 and their identifier at byte 2, the byte
		// changed below.
		record[11]++;
		assertFalse(IrisISO.checkHeader(record));
		refused("record length mismatch", () -> IrisISO.getImagesFromPackage(record, true));
		assertArrayEquals(IMAGE, IrisISO.getImagesFromPackage(record, false).get(0).getImage());

		record[2] = 'X';
		assertFalse(IrisISO.checkHeader(record));
		refused("Not an iris record!", () -> IrisISO.getImagesFromPackage(record, false));
	}

	@Test
	public void irisPropertyFieldsReadFromTheirBits() throws Exception {
		byte[] record = IrisISO.packageImage(IMAGE, CBEFFIris.JPEG_2000, 1, 8, 6);
		record[17] = 0x01;               // boundary extraction
		// From the high bit down, 0b11100110 splits as 1|1|10|01|10. Horizontal 2 must read as
		// FLIPPED, vertical 1 as BASE and scan type 2 as INTERLACE_FRAME.
		record[18] = (byte) 0b11100110;  // filling 1, occlusions 1, scan type 2, vertical 1, horizontal 2
		Vector<IrisImageStruct> irisses = IrisISO.getImagesFromPackage(record);
		IrisImageStruct iris = irisses.get(0);
		assertEquals(IrisISO.ORIENTATION_FLIPPED, iris.getHorizontalOrientation());
		assertEquals(IrisISO.ORIENTATION_BASE, iris.getVerticalOrientation());
		assertEquals(IrisISO.SCAN_TYPE_INTERLACE_FRAME, iris.getScanType());
		assertEquals(IrisISO.IROCC_PROCESSED, iris.getOcclusions());
		assertEquals(IrisISO.IROCC_UNITFILL, iris.getOcclusionFilling());
		assertEquals(IrisISO.IRBNDY_PROCESSED, iris.getBoundaryExtraction());
	}
}
