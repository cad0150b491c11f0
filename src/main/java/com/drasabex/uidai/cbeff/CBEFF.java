/*
 * Holds one capture's face, iris and finger records and converts them between a CBEFF-style XML
 * document and three in-memory vectors. The parsing constructors turn a stream or byte array into
 * bytes and pass them to parseCBEFFFileGP. That method walks each outer bir element,
 * base64-decodes every nested bdb payload, splits it with the FacialISO, IrisISO or FingerISO
 * reader and appends one record per extracted image. The file-list constructor builds the same
 * records from loose image files, picking kind and position from patterns in each file name.
 * toStringGP and toCBEFFString write the vectors back out as XML, and main extracts the images of
 * one or many CBEFF files to disk.
 */
package com.drasabex.uidai.cbeff;

import com.drasabex.util.QuickSorter;
import com.drasabex.util.Timing;
import com.drasabex.util.Utility;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Vector;

import net.damango.pub.genparser.Branch;
import net.damango.pub.genparser.DocumentHolder;

import org.apache.log4j.Logger;

public class CBEFF {
	/**
	 * Purpose values built with new String, so each is a distinct object: compare a purpose
	 * against them with equals, because == against a string literal is false.
	 */
	public static final String ENROLL = new String("enroll");
	public static final String SEARCH = new String("search");
	public static final String VERIFY = new String("verify");
	/**
	 * The three record lists are filled in insertion order by the add methods. Both XML writers
	 * read them and emit one outer bir per non-empty list.
	 */
	private Vector<CBEFFFace> _faces;
	private Vector<CBEFFFinger> _fingers;
	private Vector<CBEFFIris> _irisses;
	/**
	 * Kept as the same value written as the cbeff-version major attribute by both XML writers.
	 */
	public static final String _cbeff_version = "2";
	/**
	 * A compact timestamp string, not a Date. The setCreationDate setter stores it as given, and
	 * the Date setter fills it through Utility.formatDate. getCreateDate parses it back with
	 * Utility.parseDate.
	 */
	private String _createDate;
	private String _integrity;
	private String _purpose;
	private String _filename;
	/**
	 * Instance logger named after the runtime class, so a subclass logs under its own name. It is
	 * unusable in static code, which is why checkISOHeaders and main use separately named loggers.
	 */
	private final Logger LOG;
	private static final Logger STATIC_LOG = Logger.getLogger("com.drasabex.uidai.cbeff.CBEFF.class");
	/**
	 * Default buf_size handed to Utility.getImageByteArray by the stream constructors that take no
	 * explicit size.
	 */
	private static final int BUFFER_SIZE = 4096;
	/**
	 * Three stopwatches: _get_time wraps reading input bytes, _parse_time wraps parseCBEFFFileGP
	 * and _gen_time wraps the file-list constructor's build loop. A constructor fills only the
	 * ones it uses.
	 */
	private Timing _get_time;
	private Timing _parse_time;
	private Timing _gen_time;

	/**
	 * Empty container for building a document by hand with the add and set methods.
	 */
	public CBEFF() {
		this._faces = new Vector<CBEFFFace>();
		this._fingers = new Vector<CBEFFFinger>();
		this._irisses = new Vector<CBEFFIris>();
		this._createDate = new String("20101216T162000Z");
		this._integrity = new String("false");
		this._purpose = new String(ENROLL);
		this._filename = new String("");
		this.LOG = Logger.getLogger(this.getClass().getName());
		this._get_time = new Timing();
		this._parse_time = new Timing();
		this._gen_time = new Timing();

		// Replaces the fixed default timestamp set a few lines above with the current time, so a
		// new document carries its creation moment.
		this.setCreateDate(new Date());
	}

	/**
	 * Reads the whole stream using the default buffer size and parses it with all three strict
	 * flags set to true.
	 */
	public CBEFF(DataInputStream input) throws Exception {
		this(input, BUFFER_SIZE);
	}

	/**
	 * Each field is initialised before parsing because parseCBEFFFileGP appends to the vectors and
	 * calls the setters, which would fail on null vectors.
	 */
	public CBEFF(DataInputStream input, int buf_size) throws Exception {
		this._faces = new Vector<CBEFFFace>();
		this._fingers = new Vector<CBEFFFinger>();
		this._irisses = new Vector<CBEFFIris>();
		this._createDate = new String("20101216T162000Z");
		this._integrity = new String("false");
		this._purpose = new String(ENROLL);
		this._filename = new String("");
		this.LOG = Logger.getLogger(this.getClass().getName());
		this._get_time = new Timing();
		this._parse_time = new Timing();
		this._gen_time = new Timing();

		// The stream is first drained into a byte array, timed by _get_time, then parsed strictly
		// for every kind. A false result from the parser, which happens only when an exception
		// escaped inside it, becomes a constructor exception, so a half-built object is never
		// returned.
		if (!this.parseCBEFFFileGP(Utility.getImageByteArray(input, buf_size, this._get_time), true, true, true)) {
			throw new Exception("CBEFF File failed to parse!");
		}
	}

	/**
	 * Same as the stream constructor above, but lets the caller relax ISO checking per biometric
	 * kind while keeping the default buffer size.
	 */
	public CBEFF(DataInputStream input, boolean face_strict, boolean finger_strict, boolean iris_strict) throws Exception {
		this(input, BUFFER_SIZE, face_strict, finger_strict, iris_strict);
	}

	/**
	 * The strict flags are passed unchanged to the matching ISO readers inside parseCBEFFFileGP.
	 * For example face_strict true with finger_strict false checks face packages strictly but not
	 * finger packages.
	 */
	public CBEFF(DataInputStream input, int buf_size, boolean face_strict, boolean finger_strict, boolean iris_strict) throws Exception {
		this._faces = new Vector<CBEFFFace>();
		this._fingers = new Vector<CBEFFFinger>();
		this._irisses = new Vector<CBEFFIris>();
		this._createDate = new String("20101216T162000Z");
		this._integrity = new String("false");
		this._purpose = new String(ENROLL);
		this._filename = new String("");
		this.LOG = Logger.getLogger(this.getClass().getName());
		this._get_time = new Timing();
		this._parse_time = new Timing();
		this._gen_time = new Timing();

		if (!this.parseCBEFFFileGP(Utility.getImageByteArray(input, buf_size, this._get_time), face_strict, finger_strict, iris_strict)) {
			throw new Exception("CBEFF File failed to parse!");
		}
	}

	/**
	 * Delegates with a null file name, which leaves _filename as the empty string.
	 */
	public CBEFF(byte[] input) throws Exception {
		this(null, input);
	}

	/**
	 * Parses with all three strict flags set to true and records the given file name.
	 */
	public CBEFF(String filename, byte[] input) throws Exception {
		this(filename, input, true, true, true);
	}

	/**
	 * Byte-array variant with per-kind strictness and no file name.
	 */
	public CBEFF(byte[] input, boolean face_strict, boolean finger_strict, boolean iris_strict) throws Exception {
		this(null, input, face_strict, finger_strict, iris_strict);
	}

	/**
	 * Central byte-array constructor: the other byte-array constructors end here. It expects
	 * already-read XML bytes, so _get_time is never started.
	 */
	public CBEFF(String filename, byte[] input, boolean face_strict, boolean finger_strict, boolean iris_strict) throws Exception {
		this._faces = new Vector<CBEFFFace>();
		this._fingers = new Vector<CBEFFFinger>();
		this._irisses = new Vector<CBEFFIris>();
		this._createDate = new String("20101216T162000Z");
		this._integrity = new String("false");
		this._purpose = new String(ENROLL);
		this._filename = new String("");
		this.LOG = Logger.getLogger(this.getClass().getName());
		this._get_time = new Timing();
		this._parse_time = new Timing();
		this._gen_time = new Timing();

		// A null or empty name keeps the empty default, so _filename is never null.
		if (filename != null && !filename.equals("")) {
			this._filename = new String(filename);
		}

		// Unknown biometric types or missing BIRs only get logged inside the parser and do not
		// fail construction. Only an exception caught there, such as malformed XML or a bad ISO
		// package, reaches this throw.
		if (!this.parseCBEFFFileGP(input, face_strict, finger_strict, iris_strict)) {
			throw new Exception("CBEFF File failed to parse!");
		}
	}

	/**
	 * Builds records from a list of image file paths instead of a CBEFF document. This constructor
	 * never throws: a file that cannot be read or classified is logged and skipped, and the rest
	 * are still processed.
	 */
	public CBEFF(Vector<String> input) {
		this._faces = new Vector<CBEFFFace>();
		this._fingers = new Vector<CBEFFFinger>();
		this._irisses = new Vector<CBEFFIris>();
		this._createDate = new String("20101216T162000Z");
		this._integrity = new String("false");
		this._purpose = new String(ENROLL);
		this._filename = new String("");
		this.LOG = Logger.getLogger(this.getClass().getName());
		this._get_time = new Timing();
		this._parse_time = new Timing();
		this._gen_time = new Timing();
		// _gen_time covers the whole build loop. Its end is re-marked after each successfully
		// handled file, so the recorded duration stops at the last file that did not throw.
		this._gen_time.setStart();
		this.setCreateDate(new Date());

		// Each path is read fully into memory before its name is inspected, so a file whose name
		// matches no pattern is still read and then silently ignored.
		for (int i = 0; i < input.size(); ++i) {
			try {
				String allfilename = input.elementAt(i);
				File tmp_fl = new File(allfilename);
				// Only the base name is matched below, so directory names containing similar
				// patterns cannot affect classification.
				byte[] tmp_data = Utility.getImageByteArray(tmp_fl, this._get_time);
				String filename = tmp_fl.getName();
				// The biometric kind and position are taken from a code embedded in the file name
				if (filename.contains("_0007_13_")) {
					CBEFFFinger tmp_bio = new CBEFFFinger(CBEFFFinger.RIGHT_SLAP, tmp_data);
					// Numbered-code names carry their own capture date and extension, both pulled
					// from the name by UIDAICBEFFDirectoryProcessor. The extension is mapped to a
					// numeric image type via ImageStruct.translateFileExtension, then to the
					// record's file type.
					tmp_bio.setCaptureDate(UIDAICBEFFDirectoryProcessor.getDateFromFilename(filename));
					tmp_bio.setFileType(CBEFFFinger.decodeFileType(ImageStruct.translateFileExtension(UIDAICBEFFDirectoryProcessor.getExtFromFilename(filename))));
					this.addFinger(tmp_bio);
				} else if (filename.contains("_0007_14_")) {
					CBEFFFinger tmp_bio = new CBEFFFinger(CBEFFFinger.LEFT_SLAP, tmp_data);
					tmp_bio.setCaptureDate(UIDAICBEFFDirectoryProcessor.getDateFromFilename(filename));
					tmp_bio.setFileType(CBEFFFinger.decodeFileType(ImageStruct.translateFileExtension(UIDAICBEFFDirectoryProcessor.getExtFromFilename(filename))));
					this.addFinger(tmp_bio);
				} else if (filename.contains("_0007_15_")) {
					CBEFFFinger tmp_bio = new CBEFFFinger(CBEFFFinger.THUMBS, tmp_data);
					tmp_bio.setCaptureDate(UIDAICBEFFDirectoryProcessor.getDateFromFilename(filename));
					tmp_bio.setFileType(CBEFFFinger.decodeFileType(ImageStruct.translateFileExtension(UIDAICBEFFDirectoryProcessor.getExtFromFilename(filename))));
					this.addFinger(tmp_bio);
				} else if (filename.contains("_0007_01_")) {
					CBEFFFinger tmp_bio = new CBEFFFinger(CBEFFFinger.RIGHT_THUMB, tmp_data);
					tmp_bio.setCaptureDate(UIDAICBEFFDirectoryProcessor.getDateFromFilename(filename));
					tmp_bio.setFileType(CBEFFFinger.decodeFileType(ImageStruct.translateFileExtension(UIDAICBEFFDirectoryProcessor.getExtFromFilename(filename))));
					this.addFinger(tmp_bio);
				} else if (filename.contains("_0007_02_")) {
					CBEFFFinger tmp_bio = new CBEFFFinger(CBEFFFinger.RIGHT_INDEX, tmp_data);
					tmp_bio.setCaptureDate(UIDAICBEFFDirectoryProcessor.getDateFromFilename(filename));
					tmp_bio.setFileType(CBEFFFinger.decodeFileType(ImageStruct.translateFileExtension(UIDAICBEFFDirectoryProcessor.getExtFromFilename(filename))));
					this.addFinger(tmp_bio);
				} else if (filename.contains("_0007_03_")) {
					CBEFFFinger tmp_bio = new CBEFFFinger(CBEFFFinger.RIGHT_MIDDLE, tmp_data);
					tmp_bio.setCaptureDate(UIDAICBEFFDirectoryProcessor.getDateFromFilename(filename));
					tmp_bio.setFileType(CBEFFFinger.decodeFileType(ImageStruct.translateFileExtension(UIDAICBEFFDirectoryProcessor.getExtFromFilename(filename))));
					this.addFinger(tmp_bio);
				} else if (filename.contains("_0007_04_")) {
					CBEFFFinger tmp_bio = new CBEFFFinger(CBEFFFinger.RIGHT_RING, tmp_data);
					tmp_bio.setCaptureDate(UIDAICBEFFDirectoryProcessor.getDateFromFilename(filename));
					tmp_bio.setFileType(CBEFFFinger.decodeFileType(ImageStruct.translateFileExtension(UIDAICBEFFDirectoryProcessor.getExtFromFilename(filename))));
					this.addFinger(tmp_bio);
				} else if (filename.contains("_0007_05_")) {
					CBEFFFinger tmp_bio = new CBEFFFinger(CBEFFFinger.RIGHT_LITTLE, tmp_data);
					tmp_bio.setCaptureDate(UIDAICBEFFDirectoryProcessor.getDateFromFilename(filename));
					tmp_bio.setFileType(CBEFFFinger.decodeFileType(ImageStruct.translateFileExtension(UIDAICBEFFDirectoryProcessor.getExtFromFilename(filename))));
					this.addFinger(tmp_bio);
				} else if (filename.contains("_0007_06_")) {
					CBEFFFinger tmp_bio = new CBEFFFinger(CBEFFFinger.LEFT_THUMB, tmp_data);
					tmp_bio.setCaptureDate(UIDAICBEFFDirectoryProcessor.getDateFromFilename(filename));
					tmp_bio.setFileType(CBEFFFinger.decodeFileType(ImageStruct.translateFileExtension(UIDAICBEFFDirectoryProcessor.getExtFromFilename(filename))));
					this.addFinger(tmp_bio);
				} else if (filename.contains("_0007_07_")) {
					CBEFFFinger tmp_bio = new CBEFFFinger(CBEFFFinger.LEFT_INDEX, tmp_data);
					tmp_bio.setCaptureDate(UIDAICBEFFDirectoryProcessor.getDateFromFilename(filename));
					tmp_bio.setFileType(CBEFFFinger.decodeFileType(ImageStruct.translateFileExtension(UIDAICBEFFDirectoryProcessor.getExtFromFilename(filename))));
					this.addFinger(tmp_bio);
				} else if (filename.contains("_0007_08_")) {
					CBEFFFinger tmp_bio = new CBEFFFinger(CBEFFFinger.LEFT_MIDDLE, tmp_data);
					tmp_bio.setCaptureDate(UIDAICBEFFDirectoryProcessor.getDateFromFilename(filename));
					tmp_bio.setFileType(CBEFFFinger.decodeFileType(ImageStruct.translateFileExtension(UIDAICBEFFDirectoryProcessor.getExtFromFilename(filename))));
					this.addFinger(tmp_bio);
				} else if (filename.contains("_0007_09_")) {
					CBEFFFinger tmp_bio = new CBEFFFinger(CBEFFFinger.LEFT_RING, tmp_data);
					tmp_bio.setCaptureDate(UIDAICBEFFDirectoryProcessor.getDateFromFilename(filename));
					tmp_bio.setFileType(CBEFFFinger.decodeFileType(ImageStruct.translateFileExtension(UIDAICBEFFDirectoryProcessor.getExtFromFilename(filename))));
					this.addFinger(tmp_bio);
				} else if (filename.contains("_0007_10_")) {
					CBEFFFinger tmp_bio = new CBEFFFinger(CBEFFFinger.LEFT_LITTLE, tmp_data);
					tmp_bio.setCaptureDate(UIDAICBEFFDirectoryProcessor.getDateFromFilename(filename));
					tmp_bio.setFileType(CBEFFFinger.decodeFileType(ImageStruct.translateFileExtension(UIDAICBEFFDirectoryProcessor.getExtFromFilename(filename))));
					this.addFinger(tmp_bio);
				} else if (filename.contains("_0008_00_")) {
					CBEFFFace tmp_bio = new CBEFFFace(tmp_data);
					tmp_bio.setCaptureDate(UIDAICBEFFDirectoryProcessor.getDateFromFilename(filename));
					tmp_bio.setFileType(CBEFFFace.decodeFileType(ImageStruct.translateFileExtension(UIDAICBEFFDirectoryProcessor.getExtFromFilename(filename))));
					this.addFace(tmp_bio);
				} else if (filename.contains("_0009_01_")) {
					CBEFFIris tmp_bio = new CBEFFIris(CBEFFIris.RIGHT, tmp_data);
					tmp_bio.setCaptureDate(UIDAICBEFFDirectoryProcessor.getDateFromFilename(filename));
					tmp_bio.setFileType(CBEFFIris.decodeFileType(ImageStruct.translateFileExtension(UIDAICBEFFDirectoryProcessor.getExtFromFilename(filename))));
					this.addIris(tmp_bio);
				} else if (filename.contains("_0009_02_")) {
					CBEFFIris tmp_bio = new CBEFFIris(CBEFFIris.LEFT, tmp_data);
					tmp_bio.setCaptureDate(UIDAICBEFFDirectoryProcessor.getDateFromFilename(filename));
					tmp_bio.setFileType(CBEFFIris.decodeFileType(ImageStruct.translateFileExtension(UIDAICBEFFDirectoryProcessor.getExtFromFilename(filename))));
					this.addIris(tmp_bio);
				} else if (filename.contains("finger.right pointer-finger middle-finger ring-finger little-finger")) {
					CBEFFFinger tmp_bio = new CBEFFFinger(CBEFFFinger.RIGHT_SLAP, tmp_data);
					tmp_bio.setCaptureDate(new Date());
					tmp_bio.setFileType(CBEFFFinger.decodeFileType(ImageStruct.translateFileExtension(UIDAICBEFFDirectoryProcessor.getExtFromFilename(filename))));
					this.addFinger(tmp_bio);
				} else if (filename.contains("finger.left pointer-finger middle-finger ring-finger little-finger")) {
					CBEFFFinger tmp_bio = new CBEFFFinger(CBEFFFinger.LEFT_SLAP, tmp_data);
					tmp_bio.setCaptureDate(new Date());
					tmp_bio.setFileType(CBEFFFinger.decodeFileType(ImageStruct.translateFileExtension(UIDAICBEFFDirectoryProcessor.getExtFromFilename(filename))));
					this.addFinger(tmp_bio);
				} else if (filename.contains("finger.thumbs") || filename.contains("finger." + CBEFFFinger.THUMBS)) {
					CBEFFFinger tmp_bio = new CBEFFFinger(CBEFFFinger.THUMBS, tmp_data);
					tmp_bio.setCaptureDate(new Date());
					tmp_bio.setFileType(CBEFFFinger.decodeFileType(ImageStruct.translateFileExtension(UIDAICBEFFDirectoryProcessor.getExtFromFilename(filename))));
					this.addFinger(tmp_bio);
				} else if (filename.contains("finger..")) {
					CBEFFFinger tmp_bio = new CBEFFFinger(CBEFFFinger.THUMBS, tmp_data);
					tmp_bio.setCaptureDate(new Date());
					tmp_bio.setFileType(CBEFFFinger.decodeFileType(ImageStruct.translateFileExtension(UIDAICBEFFDirectoryProcessor.getExtFromFilename(filename))));
					this.addFinger(tmp_bio);
				} else if (filename.contains("finger.right thumb")) {
					CBEFFFinger tmp_bio = new CBEFFFinger(CBEFFFinger.RIGHT_THUMB, tmp_data);
					tmp_bio.setCaptureDate(new Date());
					tmp_bio.setFileType(CBEFFFinger.decodeFileType(ImageStruct.translateFileExtension(UIDAICBEFFDirectoryProcessor.getExtFromFilename(filename))));
					this.addFinger(tmp_bio);
				} else if (filename.contains("finger.right pointer-finger")) {
					CBEFFFinger tmp_bio = new CBEFFFinger(CBEFFFinger.RIGHT_INDEX, tmp_data);
					tmp_bio.setCaptureDate(new Date());
					tmp_bio.setFileType(CBEFFFinger.decodeFileType(ImageStruct.translateFileExtension(UIDAICBEFFDirectoryProcessor.getExtFromFilename(filename))));
					this.addFinger(tmp_bio);
				} else if (filename.contains("finger.right middle-finger")) {
					CBEFFFinger tmp_bio = new CBEFFFinger(CBEFFFinger.RIGHT_MIDDLE, tmp_data);
					tmp_bio.setCaptureDate(new Date());
					tmp_bio.setFileType(CBEFFFinger.decodeFileType(ImageStruct.translateFileExtension(UIDAICBEFFDirectoryProcessor.getExtFromFilename(filename))));
					this.addFinger(tmp_bio);
				} else if (filename.contains("finger.right ring-finger")) {
					CBEFFFinger tmp_bio = new CBEFFFinger(CBEFFFinger.RIGHT_RING, tmp_data);
					tmp_bio.setCaptureDate(new Date());
					tmp_bio.setFileType(CBEFFFinger.decodeFileType(ImageStruct.translateFileExtension(UIDAICBEFFDirectoryProcessor.getExtFromFilename(filename))));
					this.addFinger(tmp_bio);
				} else if (filename.contains("finger.right little-finger")) {
					CBEFFFinger tmp_bio = new CBEFFFinger(CBEFFFinger.RIGHT_LITTLE, tmp_data);
					tmp_bio.setCaptureDate(new Date());
					tmp_bio.setFileType(CBEFFFinger.decodeFileType(ImageStruct.translateFileExtension(UIDAICBEFFDirectoryProcessor.getExtFromFilename(filename))));
					this.addFinger(tmp_bio);
				} else if (filename.contains("finger.left thumb")) {
					CBEFFFinger tmp_bio = new CBEFFFinger(CBEFFFinger.LEFT_THUMB, tmp_data);
					tmp_bio.setCaptureDate(new Date());
					tmp_bio.setFileType(CBEFFFinger.decodeFileType(ImageStruct.translateFileExtension(UIDAICBEFFDirectoryProcessor.getExtFromFilename(filename))));
					this.addFinger(tmp_bio);
				} else if (filename.contains("finger.left pointer-finger")) {
					CBEFFFinger tmp_bio = new CBEFFFinger(CBEFFFinger.LEFT_INDEX, tmp_data);
					tmp_bio.setCaptureDate(new Date());
					tmp_bio.setFileType(CBEFFFinger.decodeFileType(ImageStruct.translateFileExtension(UIDAICBEFFDirectoryProcessor.getExtFromFilename(filename))));
					this.addFinger(tmp_bio);
				} else if (filename.contains("finger.left middle-finger")) {
					CBEFFFinger tmp_bio = new CBEFFFinger(CBEFFFinger.LEFT_MIDDLE, tmp_data);
					tmp_bio.setCaptureDate(new Date());
					tmp_bio.setFileType(CBEFFFinger.decodeFileType(ImageStruct.translateFileExtension(UIDAICBEFFDirectoryProcessor.getExtFromFilename(filename))));
					this.addFinger(tmp_bio);
				} else if (filename.contains("finger.left ring-finger")) {
					CBEFFFinger tmp_bio = new CBEFFFinger(CBEFFFinger.LEFT_RING, tmp_data);
					tmp_bio.setCaptureDate(new Date());
					tmp_bio.setFileType(CBEFFFinger.decodeFileType(ImageStruct.translateFileExtension(UIDAICBEFFDirectoryProcessor.getExtFromFilename(filename))));
					this.addFinger(tmp_bio);
				} else if (filename.contains("finger.left little-finger")) {
					CBEFFFinger tmp_bio = new CBEFFFinger(CBEFFFinger.LEFT_LITTLE, tmp_data);
					tmp_bio.setCaptureDate(new Date());
					tmp_bio.setFileType(CBEFFFinger.decodeFileType(ImageStruct.translateFileExtension(UIDAICBEFFDirectoryProcessor.getExtFromFilename(filename))));
					this.addFinger(tmp_bio);
				} else if (filename.contains("face.null")) {
					CBEFFFace tmp_bio = new CBEFFFace(tmp_data);
					tmp_bio.setCaptureDate(new Date());
					tmp_bio.setFileType(CBEFFFace.decodeFileType(ImageStruct.translateFileExtension(UIDAICBEFFDirectoryProcessor.getExtFromFilename(filename))));
					this.addFace(tmp_bio);
				} else if (filename.contains("iris.right")) {
					CBEFFIris tmp_bio = new CBEFFIris(CBEFFIris.RIGHT, tmp_data);
					tmp_bio.setCaptureDate(new Date());
					tmp_bio.setFileType(CBEFFIris.decodeFileType(ImageStruct.translateFileExtension(UIDAICBEFFDirectoryProcessor.getExtFromFilename(filename))));
					this.addIris(tmp_bio);
				} else if (filename.contains("iris.left")) {
					CBEFFIris tmp_bio = new CBEFFIris(CBEFFIris.LEFT, tmp_data);
					tmp_bio.setCaptureDate(new Date());
					tmp_bio.setFileType(CBEFFIris.decodeFileType(ImageStruct.translateFileExtension(UIDAICBEFFDirectoryProcessor.getExtFromFilename(filename))));
					this.addIris(tmp_bio);
				}

				this._gen_time.setEnd();
			} catch (Exception e) {
				// Per-file failures, including an unreadable file, a bad date in the name or an
				// unknown extension, are logged and the loop continues with the next path.
				this.LOG.error("Failed to process a biometric file!", e);
			}
		}

	}

	/**
	 * Checks only that every embedded ISO image has a valid header, without building records. It
	 * works the same way for all kinds: decode each nested bdb from base64, then pass it to the
	 * kind's checkHeader and fold the result in with AND.
	 */
	public static boolean checkISOHeaders(byte[] input) {
		// Starts true and can only be cleared, so one failure anywhere yields false while the
		// remaining BIRs are still checked and logged. For example a valid face BIR followed by an
		// iris BIR with a bad header returns false.
		boolean output = true;

		try {
			DocumentHolder doc = new DocumentHolder();
			doc.parseXML(input);
			Branch main_birs[] = doc.getBranches("bir");
			if (main_birs != null && main_birs.length >= 1) {
				for (int i = 0; i < main_birs.length; ++i) {
					Branch tmp_mn_bir = main_birs[i];
					Branch bio_info = tmp_mn_bir.getBranch("bdb-info");
					String type = null;
					if (bio_info != null) {
						type = bio_info.getAttribute("type");
					}

					if (type != null && type.equalsIgnoreCase("face")) {
						Branch sub_birs[] = tmp_mn_bir.getBranches("bir");
						// An outer BIR of a known type with no nested BIRs counts as a failure;
						// continue skips straight to the next outer BIR.
						if (sub_birs.length < 1) {
							STATIC_LOG.error("No faces included in BIR!");
							output = false;
							continue;
						}

						for (int j = 0; j < sub_birs.length; ++j) {
							Branch tmp_sb_bir = sub_birs[j];
							String bio_image = tmp_sb_bir.getInfo("bdb");
							byte[] byte_image = Utility.convertFromBase64(bio_image);
							// &= keeps output false once any image fails, while still running
							// checkHeader on the images after it.
							output &= FacialISO.checkHeader(byte_image);
						}
					} else if (type != null && type.equalsIgnoreCase("iris")) {
						Branch sub_birs[] = tmp_mn_bir.getBranches("bir");
						if (sub_birs.length < 1) {
							STATIC_LOG.error("No Irisses included in BIR!");
							output = false;
							continue;
						}

						for (int j = 0; j < sub_birs.length; ++j) {
							Branch tmp_sb_bir = sub_birs[j];
							String bio_image = tmp_sb_bir.getInfo("bdb");
							byte[] byte_image = Utility.convertFromBase64(bio_image);
							output &= IrisISO.checkHeader(byte_image);
						}
					} else if (type != null && type.equalsIgnoreCase("finger")) {
						Branch sub_birs[] = tmp_mn_bir.getBranches("bir");
						if (sub_birs.length < 1) {
							STATIC_LOG.error("No fingers included in BIR!");
							output = false;
							continue;
						}

						for (int j = 0; j < sub_birs.length; ++j) {
							Branch tmp_sb_bir = sub_birs[j];
							String bio_image = tmp_sb_bir.getInfo("bdb");
							byte[] byte_image = Utility.convertFromBase64(bio_image);
							output &= FingerISO.checkHeader(byte_image);
						}
					} else if (type == null) {
						STATIC_LOG.error("Can\'t parse unspecified biometric type!");
						output = false;
					} else {
						STATIC_LOG.error("Unsupported biometric type: " + type);
						output = false;
					}
				}
			} else {
				// A document with no bir elements at all is rejected.
				STATIC_LOG.error("No ISO images returned from the parser!");
				output = false;
			}
		} catch (Exception e) {
			// Malformed XML, bad base64 or an exception from a header checker all collapse to a
			// false result rather than propagating.
			STATIC_LOG.error("CBEFF File failed to parse!", e);
			output = false;
		}

		return output;
	}

	/**
	 * Convenience overload that parses strictly for all three kinds.
	 */
	private boolean parseCBEFFFileGP(byte[] input) {
		return this.parseCBEFFFileGP(input, true, true, true);
	}

	/**
	 * Appends records to this object's vectors and updates integrity and creation date from the
	 * document. Structural gaps are logged and skipped, not treated as errors. Returns false only
	 * when an exception is caught, in which case records added before the failure stay in the
	 * vectors.
	 */
	private boolean parseCBEFFFileGP(byte[] input, boolean face_strict, boolean finger_strict, boolean iris_strict) {
		boolean cbeff_parse_success = true;
		this._parse_time.setStart();

		try {
			DocumentHolder doc = new DocumentHolder();
			doc.parseXML(input);
			// The document-level bir-info supplies integrity and creation-date. The setters ignore
			// null, so a missing attribute keeps the constructor's default.
			Branch main_info = doc.getBranch("bir-info");
			if (main_info != null) {
				String integrity = main_info.getAttribute("integrity");
				String creation_date = main_info.getAttribute("creation-date");
				this.setIntegrity(integrity);
				this.setCreationDate(creation_date);
			} else {
				this.LOG.info("No main info!");
			}

			// Each outer bir groups records of one kind, named by its bdb-info type. The nested
			// bir elements inside it hold one package each.
			Branch main_birs[] = doc.getBranches("bir");
			if (main_birs != null && main_birs.length >= 1) {
				for (int i = 0; i < main_birs.length; ++i) {
					Branch tmp_mn_bir = main_birs[i];
					Branch bio_info = tmp_mn_bir.getBranch("bdb-info");
					String type = null;
					if (bio_info != null) {
						type = bio_info.getAttribute("type");
					} else {
						this.LOG.info("No biometric info!");
					}

					if (type != null && type.equalsIgnoreCase("face")) {
						Branch sub_birs[] = tmp_mn_bir.getBranches("bir");
						if (sub_birs.length < 1) {
							this.LOG.info("No faces included in BIR!");
							continue;
						}

						for (int j = 0; j < sub_birs.length; ++j) {
							Branch tmp_sb_bir = sub_birs[j];
							// Attempt comes from the nested bir-info and stays null when that
							// element is absent. A null is passed through to the record setters as
							// is.
							Branch sub_bir_info = tmp_sb_bir.getBranch("bir-info");
							String tmp_attempt = null;
							if (sub_bir_info != null) {
								tmp_attempt = sub_bir_info.getAttribute("attempt");
							}

							Branch sub_bio_info = tmp_sb_bir.getBranch("bdb-info");
							String creationdate = null;
							String subtype = null;
							String qual = null;
							String qual_alg_own = null;
							String qual_alg_type = null;
							String man_seg = null;
							// Every metadata attribute of the nested bdb-info is copied to all
							// images taken from its package. subtype is read here for every kind,
							// but only the finger branch uses it.
							if (sub_bio_info != null) {
								creationdate = sub_bio_info.getAttribute("creation-date");
								subtype = sub_bio_info.getAttribute("subtype");
								qual = sub_bio_info.getAttribute("quality");
								qual_alg_own = sub_bio_info.getAttribute("quality-alg-owner");
								qual_alg_type = sub_bio_info.getAttribute("quality-alg-type");
								man_seg = sub_bio_info.getAttribute("manual-segmentation");
							} else {
								this.LOG.info("No facial sub-biometric info!");
							}

							String bio_image = tmp_sb_bir.getInfo("bdb");
							byte[] byte_image = Utility.convertFromBase64(bio_image);
							// One bdb package may hold several images. The loop below makes one
							// CBEFFFace per image, so a package with three faces adds three
							// records sharing the same attempt, quality and date.
							Vector<ImageStruct> faces = FacialISO.getImagesFromPackage(byte_image, face_strict);

							for (ImageStruct face : faces) {
								CBEFFFace new_face = new CBEFFFace();
								new_face.setAttempt(tmp_attempt);
								new_face.setQuality(qual);
								new_face.setQualityAlgOwner(qual_alg_own);
								new_face.setQualityAlgType(qual_alg_type);
								new_face.setManualSegmentation(man_seg);
								new_face.setImage(face.getImage());
								new_face.setType(CBEFFBiometric.FACE);
								// The capture date is the nested bdb-info creation-date string,
								// which can be null, not the document-level date.
								new_face.setCaptureDate(creationdate);
								new_face.setFileType(CBEFFFace.decodeFileType(face.getImageType()));
								this.addFace(new_face);
							}
						}
					} else if (type != null && type.equalsIgnoreCase("iris")) {
						Branch sub_birs[] = tmp_mn_bir.getBranches("bir");
						if (sub_birs.length < 1) {
							this.LOG.info("No Irisses included in BIR!");
							continue;
						}

						for (int j = 0; j < sub_birs.length; ++j) {
							Branch tmp_sb_bir = sub_birs[j];
							Branch sub_bir_info = tmp_sb_bir.getBranch("bir-info");
							String tmp_attempt = null;
							if (sub_bir_info != null) {
								tmp_attempt = sub_bir_info.getAttribute("attempt");
							}

							Branch sub_bio_info = tmp_sb_bir.getBranch("bdb-info");
							String creationdate = null;
							String subtype = null;
							String qual = null;
							String qual_alg_own = null;
							String qual_alg_type = null;
							String man_seg = null;
							if (sub_bio_info != null) {
								creationdate = sub_bio_info.getAttribute("creation-date");
								subtype = sub_bio_info.getAttribute("subtype");
								qual = sub_bio_info.getAttribute("quality");
								qual_alg_own = sub_bio_info.getAttribute("quality-alg-owner");
								qual_alg_type = sub_bio_info.getAttribute("quality-alg-type");
								man_seg = sub_bio_info.getAttribute("manual-segmentation");
							} else {
								this.LOG.info("No iris sub-biometric info!");
							}

							String bio_image = tmp_sb_bir.getInfo("bdb");
							byte[] byte_image = Utility.convertFromBase64(bio_image);
							// The iris reader returns IrisImageStruct, which carries position and
							// orientation, scan and occlusion details copied onto each record
							// below.
							Vector<IrisImageStruct> irisses = IrisISO.getImagesFromPackage(byte_image, iris_strict);

							for (IrisImageStruct iris : irisses) {
								CBEFFIris new_iris = new CBEFFIris();
								new_iris.setAttempt(tmp_attempt);
								new_iris.setQuality(qual);
								new_iris.setQualityAlgOwner(qual_alg_own);
								new_iris.setQualityAlgType(qual_alg_type);
								new_iris.setManualSegmentation(man_seg);
								new_iris.setImage(iris.getImage());
								new_iris.setType(CBEFFBiometric.IRIS);
								// Position comes from the ISO image itself, not from the XML
								// subtype attribute.
								new_iris.setSubType(CBEFFIris.decodePosition(iris.getPosition()));
								new_iris.setCaptureDate(creationdate);
								new_iris.setFileType(CBEFFIris.decodeFileType(iris.getImageType()));
								new_iris.setHorizontalOrientation(iris.getHorizontalOrientation());
								new_iris.setVerticalOrientation(iris.getVerticalOrientation());
								new_iris.setScanType(iris.getScanType());
								new_iris.setOcclusions(iris.getOcclusions());
								new_iris.setOcclusionFilling(iris.getOcclusionFilling());
								new_iris.setBoundaryExtraction(iris.getBoundaryExtraction());
								this.addIris(new_iris);
							}
						}
					} else if (type != null && type.equalsIgnoreCase("finger")) {
						Branch sub_birs[] = tmp_mn_bir.getBranches("bir");
						if (sub_birs.length < 1) {
							this.LOG.info("No fingers included in BIR!");
							continue;
						}

						for (int j = 0; j < sub_birs.length; ++j) {
							Branch tmp_sb_bir = sub_birs[j];
							Branch sub_bir_info = tmp_sb_bir.getBranch("bir-info");
							String tmp_attempt = null;
							if (sub_bir_info != null) {
								tmp_attempt = sub_bir_info.getAttribute("attempt");
							}

							Branch sub_bio_info = tmp_sb_bir.getBranch("bdb-info");
							String creationdate = null;
							String subtype = null;
							String qual = null;
							String qual_alg_own = null;
							String qual_alg_type = null;
							String man_seg = null;
							if (sub_bio_info != null) {
								creationdate = sub_bio_info.getAttribute("creation-date");
								subtype = sub_bio_info.getAttribute("subtype");
								qual = sub_bio_info.getAttribute("quality");
								qual_alg_own = sub_bio_info.getAttribute("quality-alg-owner");
								qual_alg_type = sub_bio_info.getAttribute("quality-alg-type");
								man_seg = sub_bio_info.getAttribute("manual-segmentation");
							} else {
								this.LOG.info("No finger sub-biometric info!");
							}

							// Segments are built once per nested bir and the same vector is given
							// to every finger extracted from that package, so each of those
							// fingers receives identical segment data.
							Vector<CBEFFFingerSegment> tmp_segs = new Vector<CBEFFFingerSegment>();
							// Without bdb-info there is nothing to search, so an empty array
							// stands in and the no-segments message is logged.
							Branch segs[] = sub_bio_info != null ? sub_bio_info.getBranches("segment") : new Branch[0];
							if (segs.length < 1) {
								this.LOG.info("No segments included with finger image.");
							} else {
								for (int k = 0; k < segs.length; ++k) {
									CBEFFFingerSegment tmp_seg = new CBEFFFingerSegment();
									tmp_seg.setFingerPosition(segs[k].getInfo("position"));
									tmp_seg.setSegConfidence(segs[k].getInfo("seg-confidence"));
									tmp_seg.setQuality(segs[k].getInfo("quality"));
									tmp_seg.setQualityAlgOwner(segs[k].getInfo("quality-alg-owner"));
									tmp_seg.setQualityAlgType(segs[k].getInfo("quality-alg-type"));
									// The box sub-element is optional; without it the segment
									// keeps only position, confidence and quality fields.
									Branch tmp_box = segs[k].getBranch("box");
									if (tmp_box != null) {
										tmp_seg.setXCentre(tmp_box.getInfo("xCentre"));
										tmp_seg.setYCentre(tmp_box.getInfo("yCentre"));
										tmp_seg.setWidth(tmp_box.getInfo("width"));
										tmp_seg.setHeight(tmp_box.getInfo("height"));
										tmp_seg.setAngle(tmp_box.getInfo("angle"));
										tmp_seg.setOrientation(tmp_box.getInfo("orientation"));
									}

									tmp_segs.add(tmp_seg);
								}
							}

							String bio_image = tmp_sb_bir.getInfo("bdb");
							byte[] byte_image = Utility.convertFromBase64(bio_image);
							Vector<ImageStruct> fingers = FingerISO.getImagesFromPackage(byte_image, finger_strict);

							for (ImageStruct finger : fingers) {
								CBEFFFinger new_finger = new CBEFFFinger();
								new_finger.setAttempt(tmp_attempt);
								new_finger.setQuality(qual);
								new_finger.setQualityAlgOwner(qual_alg_own);
								new_finger.setQualityAlgType(qual_alg_type);
								new_finger.setManualSegmentation(man_seg);
								// Segments are attached before the image, so they are present
								// whichever setter the finger applies next.
								new_finger.addSegments(tmp_segs);
								new_finger.setImage(finger.getImage());
								new_finger.setType(CBEFFBiometric.FINGER);
								// The finger's own position comes from the ISO data, while the XML
								// subtype is stored separately as the slap subtype. main names
								// output files by that slap subtype.
								new_finger.setSubType(CBEFFFinger.decodePosition(finger.getPosition()));
								new_finger.setSlapSubtype(subtype);
								new_finger.setCaptureDate(creationdate);
								new_finger.setFileType(CBEFFFinger.decodeFileType(finger.getImageType()));
								this.addFinger(new_finger);
							}
						}
					} else if (type == null) {
						this.LOG.error("Can\'t parse unspecified biometric type");
					} else {
						this.LOG.error("Unsupported biometric type: " + type);
					}
				}
			} else {
				this.LOG.info("No BIRs returned from the parser!");
			}
		} catch (Exception e) {
			this.LOG.error("CBEFF File failed to parse!", e);
			cbeff_parse_success = false;
		}

		// Placed after the catch so parse time is recorded whether or not parsing failed.
		this._parse_time.setEnd();
		return cbeff_parse_success;
	}

	/**
	 * Returns the live vector, not a copy, so changes a caller makes show up in this object and in
	 * the XML writers.
	 */
	public Vector<CBEFFFace> getFaces() {
		return this._faces;
	}

	public Vector<CBEFFFinger> getFingers() {
		return this._fingers;
	}

	public Vector<CBEFFIris> getIrisses() {
		return this._irisses;
	}

	public String getIntegrity() {
		return this._integrity;
	}

	/**
	 * Parses the stored string on each call. A string stored through setCreationDate that
	 * Utility.parseDate cannot handle shows up only here, not when it was set.
	 */
	public Date getCreateDate() {
		return Utility.parseDate(this._createDate);
	}

	public String getPurpose() {
		return this._purpose;
	}

	/**
	 * Duration of reading the input bytes. Only the stream constructors and the file-list
	 * constructor feed this timer.
	 */
	public long getGetTime() {
		return this._get_time.getDuration();
	}

	public Timing getGetTiming() {
		return this._get_time;
	}

	public long getParseTime() {
		return this._parse_time.getDuration();
	}

	public Timing getParseTiming() {
		return this._parse_time;
	}

	public long getGenTime() {
		return this._gen_time.getDuration();
	}

	public Timing getGenTiming() {
		return this._gen_time;
	}

	public void addFace(CBEFFFace input) {
		this._faces.addElement(input);
	}

	public void addFinger(CBEFFFinger input) {
		this._fingers.addElement(input);
	}

	public void addIris(CBEFFIris input) {
		this._irisses.addElement(input);
	}

	/**
	 * Null is ignored so optional XML attributes never overwrite the current value with null.
	 */
	public void setIntegrity(String input) {
		if (input != null) {
			this._integrity = new String(input);
		}
	}

	/**
	 * Stores the text unchanged and unchecked; compare setCreateDate, which formats a Date into
	 * the stored form.
	 */
	public void setCreationDate(String input) {
		if (input != null) {
			this._createDate = new String(input);
		}
	}

	/**
	 * A null Date leaves the current timestamp unchanged.
	 */
	public void setCreateDate(Date input) {
		if (input != null) {
			this._createDate = new String(Utility.formatDate(input));
		}

	}

	public void setPurpose(String input) {
		if (input != null) {
			this._purpose = new String(input);
		}

	}

	/**
	 * Builds the document as a DocumentHolder tree and serialises it, producing the same structure
	 * as toCBEFFString. Groups are emitted faces first, then irises, then fingers, each only when
	 * its vector is non-empty.
	 */
	public String toStringGP() {
		StringBuffer output = new StringBuffer();
		output.append("<?xml version=\'1.0\' encoding=\"utf-8\"?>\n");
		DocumentHolder root = new DocumentHolder("bir");
		root.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		root.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
		root.setAttribute("xmlns", "http://uidai.gov.in");
		root.setAttribute("xsi:schemaLocation", "http://uidai.gov.in/CBEFF_uidai.xsd");
		// Fixed header values shared with toCBEFFString; keep both writers in step if these
		// change.
		root.setInfo("patron-format-owner", "XXXX");
		root.setInfo("patron-format-type", "0001");
		Branch main_ver = new Branch();
		main_ver.setAttribute("major", "1");
		main_ver.setAttribute("minor", "0");
		root.addBranch("version", main_ver);
		Branch main_cbeff_ver = new Branch();
		main_cbeff_ver.setAttribute("major", "2");
		main_cbeff_ver.setAttribute("minor", "0");
		root.addBranch("cbeff-version", main_cbeff_ver);
		Branch main_info = new Branch();
		// Integrity is written as the literal false here and in every group, not taken from
		// _integrity, so a parsed integrity value is not written back out.
		main_info.setAttribute("integrity", "false");
		main_info.setAttribute("creation-date", this._createDate);
		root.addBranch("bir-info", main_info);
		if (this._faces != null && this._faces.size() > 0) {
			// The group's creation dates and type come from the first record in insertion order,
			// not from the first record after sorting.
			CBEFFFace tmp_data_1 = this._faces.elementAt(0);
			Branch bir = new Branch();
			Branch bir_info = new Branch();
			bir_info.setAttribute("integrity", "false");
			bir_info.setAttribute("creation-date", tmp_data_1.getCaptureDate());
			bir.addBranch("bir-info", bir_info);
			Branch bdb_info = new Branch();
			bdb_info.setAttribute("format-owner", "257");
			bdb_info.setAttribute("format-type", "8");
			bdb_info.setAttribute("encryption", "false");
			bdb_info.setAttribute("creation-date", tmp_data_1.getCaptureDate());
			bdb_info.setAttribute("type", tmp_data_1.getType());
			bir.addBranch("bdb-info", bdb_info);
			// Records are sorted with QuickSorter before output, so XML order follows that
			// ordering rather than the order they were added or parsed.
			QuickSorter<CBEFFFace> _sorter = new QuickSorter<CBEFFFace>(this._faces);
			Vector<CBEFFFace> _sorted_faces = _sorter.sort();

			for (CBEFFFace tmp_data : _sorted_faces) {
				// Each record supplies its own element name and subtree, so per-record layout
				// lives in the record classes.
				bir.addBranch(tmp_data.getBranchName(), tmp_data.getGPBranch());
			}

			root.addBranch("bir", bir);
		}

		// Same group layout as faces, with format-type 9. Fingers below use 7, and faces used 8.
		if (this._irisses != null && this._irisses.size() > 0) {
			CBEFFIris tmp_data_1 = this._irisses.elementAt(0);
			Branch bir = new Branch();
			Branch bir_info = new Branch();
			bir_info.setAttribute("integrity", "false");
			bir_info.setAttribute("creation-date", tmp_data_1.getCaptureDate());
			bir.addBranch("bir-info", bir_info);
			Branch bdb_info = new Branch();
			bdb_info.setAttribute("format-owner", "257");
			bdb_info.setAttribute("format-type", "9");
			bdb_info.setAttribute("encryption", "false");
			bdb_info.setAttribute("creation-date", tmp_data_1.getCaptureDate());
			bdb_info.setAttribute("type", tmp_data_1.getType());
			bir.addBranch("bdb-info", bdb_info);
			QuickSorter<CBEFFIris> _sorter = new QuickSorter<CBEFFIris>(this._irisses);
			Vector<CBEFFIris> _sorted_irisses = _sorter.sort();

			for (CBEFFIris tmp_data : _sorted_irisses) {
				bir.addBranch(tmp_data.getBranchName(), tmp_data.getGPBranch());
			}

			root.addBranch("bir", bir);
		}

		if (this._fingers != null && this._fingers.size() > 0) {
			CBEFFFinger tmp_data_1 = this._fingers.elementAt(0);
			Branch bir = new Branch();
			Branch bir_info = new Branch();
			bir_info.setAttribute("integrity", "false");
			bir_info.setAttribute("creation-date", tmp_data_1.getCaptureDate());
			bir.addBranch("bir-info", bir_info);
			Branch bdb_info = new Branch();
			bdb_info.setAttribute("format-owner", "257");
			bdb_info.setAttribute("format-type", "7");
			bdb_info.setAttribute("encryption", "false");
			bdb_info.setAttribute("creation-date", tmp_data_1.getCaptureDate());
			bdb_info.setAttribute("type", tmp_data_1.getType());
			bir.addBranch("bdb-info", bdb_info);
			QuickSorter<CBEFFFinger> _sorter = new QuickSorter<CBEFFFinger>(this._fingers);
			Vector<CBEFFFinger> _sorted_fingers = _sorter.sort();

			for (CBEFFFinger tmp_data : _sorted_fingers) {
				bir.addBranch(tmp_data.getBranchName(), tmp_data.getGPBranch());
			}

			root.addBranch("bir", bir);
		}

		output.append(root.toString());
		return output.toString();
	}

	/**
	 * Writes the same document as toStringGP by direct string concatenation with tab indentation.
	 * Values are inserted without XML escaping, so they must not contain quotes or angle brackets.
	 */
	public String toCBEFFString() {
		StringBuffer output = new StringBuffer();
		output.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		output.append("<bir xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns=\"http://uidai.gov.in\" xsi:schemaLocation=\"http://uidai.gov.in/CBEFF_uidai.xsd\">\n");
		output.append("\t<patron-format-owner>XXXX</patron-format-owner>\n");
		output.append("\t<patron-format-type>0001</patron-format-type>\n");
		output.append("\t<version major=\"1\" minor=\"0\" />\n");
		output.append("\t<cbeff-version major=\"2\" minor=\"0\" />\n");
		// The root creation date is the stored string, such as one read from the parsed document
		// or formatted from setCreateDate.
		output.append("\t<bir-info integrity=\"false\" creation-date=\"" + this._createDate + "\" />\n");
		if (this._faces != null && this._faces.size() > 0) {
			CBEFFFace tmp_data = this._faces.elementAt(0);
			output.append("\t<bir>\n");
			output.append("\t\t<bir-info integrity=\"false\" creation-date=\"" + tmp_data.getCaptureDate() + "\" />\n");
			output.append("\t\t<bdb-info format-owner=\"257\" format-type=\"8\" encryption=\"false\" ");
			output.append("creation-date=\"" + tmp_data.getCaptureDate() + "\" type=\"" + tmp_data.getType() + "\" />\n");
			QuickSorter<CBEFFFace> _sorter = new QuickSorter<CBEFFFace>(this._faces);
			Vector<CBEFFFace> _sorted_faces = _sorter.sort();
			// Logs both the unsorted and sorted lists, which shows whether QuickSorter reordered
			// the records.
			this.LOG.info("Faces: " + this._faces + "\nSorted Face: " + _sorted_faces);

			for (CBEFFFace _face : _sorted_faces) {
				// Each record renders itself one level deeper than the group elements.
				output.append(_face.toCBEFFString("\t\t"));
			}

			output.append("\t</bir>\n");
		}

		if (this._irisses != null && this._irisses.size() > 0) {
			CBEFFIris tmp_data1 = this._irisses.elementAt(0);
			output.append("\t<bir>\n");
			output.append("\t\t<bir-info integrity=\"false\" creation-date=\"" + tmp_data1.getCaptureDate() + "\"/>\n");
			output.append("\t\t<bdb-info format-owner=\"257\" format-type=\"9\" encryption=\"false\" ");
			output.append("creation-date=\"" + tmp_data1.getCaptureDate() + "\" type=\"" + tmp_data1.getType() + "\" />\n");
			QuickSorter<CBEFFIris> _sorter = new QuickSorter<CBEFFIris>(this._irisses);
			Vector<CBEFFIris> _sorted_irisses = _sorter.sort();
			this.LOG.info("Irisses: " + this._irisses + "\nSorted Iris: " + _sorted_irisses);

			for (CBEFFIris _iris : _sorted_irisses) {
				output.append(_iris.toCBEFFString("\t\t"));
			}

			output.append("\t</bir>\n");
		}

		if (this._fingers != null && this._fingers.size() > 0) {
			CBEFFFinger tmp_data2 = this._fingers.elementAt(0);
			output.append("\t<bir>\n");
			output.append("\t\t<bir-info integrity=\"false\" creation-date=\"" + tmp_data2.getCaptureDate() + "\"/>\n");
			output.append("\t\t<bdb-info format-owner=\"257\" format-type=\"7\" encryption=\"false\" ");
			output.append("creation-date=\"" + tmp_data2.getCaptureDate() + "\" type=\"" + tmp_data2.getType() + "\" />\n");
			QuickSorter<CBEFFFinger> _sorter = new QuickSorter<CBEFFFinger>(this._fingers);
			Vector<CBEFFFinger> _sorted_fingers = _sorter.sort();
			this.LOG.info("Fingers: " + this._fingers + "\nSorted Finger: " + _sorted_fingers);

			for (CBEFFFinger _finger : _sorted_fingers) {
				output.append(_finger.toCBEFFString("\t\t"));
			}

			output.append("\t</bir>\n");
		}

		// Closes the root bir opened in the header. Every inner group was closed where it was
		// opened, so the tags stay balanced even when all three vectors are empty.
		output.append("</bir>\n");
		return output.toString();
	}

	/**
	 * Command-line extractor. Give one CBEFF file path, or -l to read paths from standard input
	 * one per line. Exit codes: -1 missing argument, -2 read failure, -3 image write failure, -4
	 * parse or extraction failure.
	 */
	public static void main(String[] args) {
		Logger MAIN_LOG = Logger.getLogger("com.drasabex.uidai.cbeff.CBEFF.class");
		if (args.length < 1) {
			MAIN_LOG.error("Invalid Arguments: Must specify a CBEFF file to parse or -l to read list of files from STDIN!");
			System.exit(-1);
		} else if (args[0].equalsIgnoreCase("-l")) {
			try {
				BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
				String fname = null;
				File input = null;

				// Reads until end of input, so an empty line is treated as a path and fails at the
				// read step.
				for (fname = stdin.readLine(); fname != null; fname = stdin.readLine()) {
					byte[] cbeff_file_data = null;

					try {
						MAIN_LOG.info("Attempting to read file \"" + fname + "\" at " + (new Date()).getTime());
						input = new File(fname);
						MAIN_LOG.info("\'Real\' file name \"" + input.getAbsolutePath() + "\"");
						cbeff_file_data = Utility.getImageByteArray(input);
						MAIN_LOG.info("Length of data: " + cbeff_file_data.length);
						MAIN_LOG.info("File read by " + (new Date()).getTime());
					} catch (Exception e) {
						MAIN_LOG.error("Reading CBEFF file failed!", e);
						// Exiting here also keeps input and cbeff_file_data from being used while
						// unset below.
						System.exit(-2);
					}

					// Every ".xml" in the base name is removed to form the folder. For example
					// "sample.xml" gives output/sample, while the written image names still start
					// with "sample.xml".
					String out_folder = new String("output" + File.separator + input.getName().replace(".xml", ""));

					try {
						(new File(out_folder)).mkdirs();
						MAIN_LOG.info("Attempting to parse read data at " + (new Date()).getTime());
						// Faces are parsed strictly, while finger and iris packages are parsed
						// leniently.
						CBEFF my_cbeff = new CBEFF(cbeff_file_data, true, false, false);
						MAIN_LOG.info("Completed parsing read data at " + (new Date()).getTime());
						Vector<CBEFFFace> faces = my_cbeff.getFaces();

						for (int i = 0; i < faces.size(); ++i) {
							CBEFFFace tmp_image = faces.elementAt(i);
							byte[] tmp_img = tmp_image.getImage();
							int img_type = tmp_image.getFileType();
							String type = tmp_image.getType();
							String subtype = tmp_image.getSubType();

							try {
								// File name is base name, 1-based index, type, subtype and
								// extension. For example the first face of "sample.xml" becomes
								// "sample.xml.1.<type>.<subtype>.<ext>". The index restarts for
								// each kind, so the type part keeps names distinct.
								Utility.writeBytesToFile(tmp_img, out_folder, input.getName() + "." + (i + 1) + "." + type + "."
										+ subtype + "." + tmp_image.translateImageType(img_type));
							} catch (Exception e) {
								MAIN_LOG.error("Writing parsed facial image failed!", e);
								System.exit(-3);
							}
						}

						Vector<CBEFFIris> irisses = my_cbeff.getIrisses();

						for (int i = 0; i < irisses.size(); ++i) {
							CBEFFIris tmp_image = irisses.elementAt(i);
							byte[] tmp_img = tmp_image.getImage();
							int img_type = tmp_image.getFileType();
							String type = tmp_image.getType();
							String subtype = tmp_image.getSubType();

							try {
								Utility.writeBytesToFile(tmp_img, out_folder, input.getName() + "." + (i + 1) + "." + type
										+ "." + subtype + "." + tmp_image.translateImageType(img_type));
							} catch (Exception e) {
								MAIN_LOG.error("Writing parsed finger image failed!", e);
								System.exit(-3);
							}
						}

						Vector<CBEFFFinger> fingers = my_cbeff.getFingers();

						for (int i = 0; i < fingers.size(); ++i) {
							CBEFFFinger tmp_image = fingers.elementAt(i);
							byte[] tmp_img = tmp_image.getImage();
							int img_type = tmp_image.getFileType();
							String type = tmp_image.getType();
							String subtype = tmp_image.getSubType();
							// Missing fingers and segments are only logged. The written file name
							// uses the slap subtype from the XML instead of the ISO position.
							String slap_sub = tmp_image.getSlapSubType();
							Vector<Integer> missing = tmp_image.getMissingFingers();
							Vector<CBEFFFingerSegment> segments = tmp_image.getSegments();
							MAIN_LOG.info("Finger SUBTYPE=\"" + subtype + "\" SLAP_TYPE=\"" + slap_sub + "\" MISSING=\""
									+ missing.toString() + "\" SEGMENTS=\"" + segments.toString());

							try {
								Utility.writeBytesToFile(tmp_img, out_folder, input.getName() + "." + (i + 1) + "." + type
										+ "." + slap_sub + "." + tmp_image.translateImageType(img_type));
							} catch (Exception e) {
								MAIN_LOG.error("Writing parsed finger image failed!", e);
								System.exit(-3);
							}
						}
					} catch (Exception e) {
						MAIN_LOG.error("Extracting images failed!", e);
						System.exit(-4);
					}
				}
			} catch (Exception e) {
				MAIN_LOG.error("Extracting images failed!", e);
				System.exit(-4);
			}
		} else {
			byte[] cbeff_file_data = null;
			File input = null;

			try {
				input = new File(args[0]);
				cbeff_file_data = Utility.getImageByteArray(input);
				MAIN_LOG.info("Length of data: " + cbeff_file_data.length);
			} catch (Exception e) {
				MAIN_LOG.error("Reading CBEFF file failed!", e);
				System.exit(-2);
			}

			// Output folder follows the same rule as in list mode: output, a separator, then the
			// base name with ".xml" removed.
			String out_folder = new String("output" + File.separator + input.getName().replace(".xml", ""));

			try {
				(new File(out_folder)).mkdirs();
				// Same strictness choice as list mode: strict faces, lenient fingers and irises.
				CBEFF my_cbeff = new CBEFF(cbeff_file_data, true, false, false);
				Vector<CBEFFFace> faces = my_cbeff.getFaces();

				for (int i = 0; i < faces.size(); ++i) {
					CBEFFFace tmp_image = faces.elementAt(i);
					byte[] tmp_img = tmp_image.getImage();
					int img_type = tmp_image.getFileType();
					String type = tmp_image.getType();
					String subtype = tmp_image.getSubType();

					try {
						Utility.writeBytesToFile(tmp_img, out_folder, input.getName() + "." + (i + 1) + "." + type + "."
								+ subtype + "." + tmp_image.translateImageType(img_type));
					} catch (Exception e) {
						MAIN_LOG.error("Writing parsed facial image failed!", e);
						System.exit(-3);
					}
				}

				Vector<CBEFFIris> irisses = my_cbeff.getIrisses();

				for (int i = 0; i < irisses.size(); ++i) {
					CBEFFIris tmp_image = irisses.elementAt(i);
					byte[] tmp_img = tmp_image.getImage();
					int img_type = tmp_image.getFileType();
					String type = tmp_image.getType();
					String subtype = tmp_image.getSubType();

					try {
						Utility.writeBytesToFile(tmp_img, out_folder, input.getName() + "." + (i + 1) + "." + type + "."
								+ subtype + "." + tmp_image.translateImageType(img_type));
					} catch (Exception e) {
						MAIN_LOG.error("Writing parsed finger image failed!", e);
						System.exit(-3);
					}
				}

				Vector<CBEFFFinger> fingers = my_cbeff.getFingers();

				for (int i = 0; i < fingers.size(); ++i) {
					CBEFFFinger tmp_image = fingers.elementAt(i);
					byte[] tmp_img = tmp_image.getImage();
					int img_type = tmp_image.getFileType();
					String type = tmp_image.getType();
					String subtype = tmp_image.getSubType();
					String slap_sub = tmp_image.getSlapSubType();
					Vector<Integer> missing = tmp_image.getMissingFingers();
					Vector<CBEFFFingerSegment> segments = tmp_image.getSegments();
					MAIN_LOG.info("Finger SUBTYPE=\"" + subtype + "\" SLAP_TYPE=\"" + slap_sub + "\" MISSING=\"" + missing.toString()
							+ "\" SEGMENTS=\"" + segments.toString());

					// As in list mode, finger images are named by slap subtype, so two fingers
					// differ only by their index.
					try {
						Utility.writeBytesToFile(tmp_img, out_folder, input.getName() + "." + (i + 1) + "." + type + "."
								+ slap_sub + "." + tmp_image.translateImageType(img_type));
					} catch (Exception e) {
						MAIN_LOG.error("Writing parsed finger image failed!", e);
						System.exit(-3);
					}
				}
			} catch (Exception e) {
				MAIN_LOG.error("Extracting images failed!", e);
				System.exit(-4);
			}
		}

	}
}
