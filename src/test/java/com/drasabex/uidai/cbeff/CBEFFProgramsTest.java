/*
 * Checks the command-line programs of the cbeff package against one P1.xml file, built in-process
 * from a generated UIDAI folder. Each program runs in a child JVM with the temporary folder as its
 * working directory, and the test inspects its exit code, its output and the files it writes under
 * output/. CBEFF writes the raw images and ExtractCBEFFISO the whole ISO records. ValidateCBEFF
 * and CatalogCBEFF read file lists from stdin with -l. The three ISO programs each parse a single
 * record.
 */
package com.drasabex.uidai.cbeff;

import static com.drasabex.Programs.*;
import static org.junit.Assert.*;

import com.drasabex.util.Utility;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CBEFFProgramsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File dir;
	private File in;

	/** P1.xml, packed from a UIDAI folder as CBEFFGen -d packs it. */
	@Before
	public void setUp() throws Exception {
		dir = tmp.getRoot();
		in = uidaiFolder(new File(dir, "in"));
		// This builds the same XML that CBEFFGen -d would, but without a child JVM: the folder is
		// turned into a list of files, then packed into a CBEFF.
		CBEFF cbeff = new CBEFF(new UIDAICBEFFDirectoryProcessor().processFolder(in));
		Utility.writeStringToFile(cbeff.toCBEFFString(), dir.getPath(), "P1.xml");
	}

	private static byte[] bytes(File folder, String name) throws Exception {
		return Files.readAllBytes(new File(folder, name).toPath());
	}

	@Test
	public void cbeffWritesEachImageOutAsItWentIn() throws Exception {
		Run r = run(dir, null, "com.drasabex.uidai.cbeff.CBEFF", "P1.xml");
		assertEquals(r.out, 0, r.code);
		File out = new File(dir, "output/P1");
		assertArrayEquals(bytes(in, FACE), bytes(out, "P1.xml.1.face.null.jp2"));
		assertArrayEquals(bytes(in, LEFT_IRIS), bytes(out, "P1.xml.1.iris.left.jpg"));
		assertArrayEquals(bytes(in, RIGHT_IRIS), bytes(out, "P1.xml.2.iris.right.jp2"));
		assertArrayEquals(bytes(in, RIGHT_SLAP), bytes(out, "P1.xml.1.finger." + CBEFFFinger.RIGHT_SLAP + ".png"));
		assertArrayEquals(bytes(in, RIGHT_THUMB), bytes(out, "P1.xml.2.finger.right thumb.jp2"));
	}

	@Test
	public void extractWritesEachWholeIsoRecord() throws Exception {
		Run r = run(dir, null, "com.drasabex.uidai.cbeff.ExtractCBEFFISO", "P1.xml");
		assertEquals(r.out, 0, r.code);
		// Extracted files hold whole ISO records, not bare images. Decoding each with its
		// getImagesFromPackage must give back the original image bytes, even though the extensions
		// (.jpg for the face, .raw for the thumb) differ from the source formats.
		assertTrue(r.out, r.out.contains("Finger SUBTYPE=\"right thumb\" SLAP_TYPE=\"right thumb\" MISSING=\"[6]\""));
		File out = new File(dir, "output/P1");
		assertArrayEquals(bytes(in, FACE), FacialISO.getImagesFromPackage(bytes(out, "P1.xml.1.face.null.jpg")).get(0).getImage());
		assertArrayEquals(bytes(in, LEFT_IRIS), IrisISO.getImagesFromPackage(bytes(out, "P1.xml.1.iris.left.jp2")).get(0).getImage());
		assertArrayEquals(bytes(in, RIGHT_THUMB), FingerISO.getImagesFromPackage(bytes(out, "P1.xml.2.finger.right thumb.raw")).get(0).getImage());
	}

	@Test
	public void validateTellsGoodFromChangedRecordLength() throws Exception {
		String xml = new String(bytes(dir, "P1.xml"));
		Matcher bdb = Pattern.compile("<bdb>(.*?)</bdb>").matcher(xml);
		assertTrue(bdb.find());
		byte[] record = Base64.getDecoder().decode(bdb.group(1));
		// Faces are written first, so the first <bdb> holds the face record. Raising its byte 11
		// breaks the record length field (see IsoRecordsTest.faceRecord), which ValidateCBEFF must
		// flag.
		record[11]++;
		Utility.writeStringToFile(xml.replace(bdb.group(1), Base64.getEncoder().encodeToString(record)), dir.getPath(), "bad.xml");

		// With -l, each stdin line is one file name. The blank third line becomes an empty name,
		// which fails to read, and P1.xml is listed twice. Across these cases the run must end
		// with -2 (seen as 254).
		Run r = run(dir, "P1.xml\nbad.xml\n\nP1.xml\n", "com.drasabex.uidai.cbeff.ValidateCBEFF", "-l");
		assertTrue(r.out, r.out.contains("CBEFF file \"P1.xml\" is VALID"));
		assertTrue(r.out, r.out.contains("CBEFF file \"bad.xml\" is NOT VALID"));
		assertTrue(r.out, r.out.contains("Reading CBEFF file \"\" failed!"));
		assertEquals(256 - 2, r.code);
	}

	@Test
	public void catalogNamesWhatWasPacked() throws Exception {
		// A file that cannot be read adds FAILED_TO_READ to its line but still leaves an exit code
		// of 0.
		Run r = run(dir, "P1.xml\nmissing.xml\n", "com.drasabex.uidai.cbeff.CatalogCBEFF", "-l");
		assertEquals(r.out, 0, r.code);
		assertTrue(r.out, r.out.contains(",File: \"P1.xml\",FACE#(1)-type(null),"
			+ "IRIS#(1)-type(left)-hflip(0)-vflip(0),IRIS#(2)-type(right)-hflip(0)-vflip(0),"
			+ "FINGER#(1)-ISOtype(" + CBEFFFinger.RIGHT_SLAP + ")-CBEFFtype(" + CBEFFFinger.RIGHT_SLAP + "),"
			+ "FINGER#(2)-ISOtype(right thumb)-CBEFFtype(right thumb),\n"));
		assertTrue(r.out, r.out.contains(",File: \"missing.xml\",FAILED_TO_READ"));
	}

	@Test
	public void aFileWithoutItsCreationDateStillReads() throws Exception {
		// Only the first bir-info with integrity="false" loses its creation-date. Both the catalog
		// and the extract program must still read the file.
		String xml = new String(bytes(dir, "P1.xml")).replaceFirst("(<bir-info integrity=\"false\") creation-date=\"[^\"]*\"", "$1");
		Utility.writeStringToFile(xml, dir.getPath(), "nodate.xml");
		Run r = run(dir, null, "com.drasabex.uidai.cbeff.CatalogCBEFF", "nodate.xml");
		assertTrue(r.out, r.out.contains(",File: \"nodate.xml\",FACE#(1)-type(null),IRIS#(1)-type(left),"));
		r = run(dir, null, "com.drasabex.uidai.cbeff.ExtractCBEFFISO", "nodate.xml");
		assertEquals(r.out, 0, r.code);
		// The output subfolder takes the file name without ".xml", so nodate.xml writes into
		// output/nodate.
		assertTrue(r.out, new File(dir, "output/nodate/nodate.xml.1.face.null.jpg").exists());
	}

	@Test
	public void extractRefusesAFileThatFailsToParse() throws Exception {
		Utility.writeStringToFile("not xml", dir.getPath(), "junk.xml");
		Run r = run(dir, null, "com.drasabex.uidai.cbeff.ExtractCBEFFISO", "junk.xml");
		// Text that is not XML must end with -4 (seen as 252) and the "Extracting images failed!"
		// message.
		assertEquals(r.out, 256 - 4, r.code);
		assertTrue(r.out, r.out.contains("Extracting images failed!"));
	}

	@Test
	public void directoryProcessorMapsEachSubfolderToItsFiles() throws Exception {
		Run r = run(dir, null, "com.drasabex.uidai.cbeff.UIDAICBEFFDirectoryProcessor", dir.getPath());
		assertEquals(r.out, 0, r.code);
		// The listing is cut at the map's "in" entry. The image paths in it must be canonical, and
		// P1.xml, which sits at the top level and not in a subfolder, must not appear.
		String listed = r.out.substring(r.out.indexOf("Directory Contents: {in=["));
		for (String name : new String[] { FACE, LEFT_IRIS, RIGHT_IRIS, RIGHT_SLAP, RIGHT_THUMB }) {
			assertTrue(listed, listed.contains(new File(in.getCanonicalFile(), name).getPath()));
		}
		assertFalse(listed, listed.contains("P1.xml"));
	}

	private void parsesRecord(String program, byte[] record, String name) throws Exception {
		Files.write(new File(dir, "REC").toPath(), record);
		// The arguments are the record file and the extension to write. Each program must save the
		// record's first image as output/REC.1.parsed.jp2, byte for byte.
		Run r = run(dir, null, program, "REC", "jp2");
		assertEquals(r.out, 0, r.code);
		assertArrayEquals(bytes(in, name), bytes(new File(dir, "output"), "REC.1.parsed.jp2"));
	}

	@Test
	public void facialIsoWritesTheRecordsImage() throws Exception {
		parsesRecord("com.drasabex.uidai.cbeff.FacialISO", FacialISO.packageImage(bytes(in, FACE), CBEFFFace.JPEG_2000, 8, 6), FACE);
	}

	@Test
	public void fingerIsoWritesTheRecordsImage() throws Exception {
		parsesRecord("com.drasabex.uidai.cbeff.FingerISO", FingerISO.packageImage(bytes(in, RIGHT_THUMB), CBEFFFinger.JPEG_2000, 1, 8, 6), RIGHT_THUMB);
	}

	@Test
	public void irisIsoWritesTheRecordsImage() throws Exception {
		// The face's JPEG 2000 bytes stand in as the iris image. packageImage only wraps the bytes
		// given, with position 2, so any image bytes work here.
		parsesRecord("com.drasabex.uidai.cbeff.IrisISO", IrisISO.packageImage(bytes(in, FACE), CBEFFIris.JPEG_2000, 2, 8, 6), FACE);
	}
}
