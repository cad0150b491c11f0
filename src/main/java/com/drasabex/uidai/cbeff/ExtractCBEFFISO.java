/*
 * Turns the bytes of a CBEFF XML document into lists of face, iris and finger records, plus the
 * document's integrity flag and creation date. The constructor runs parseCBEFFFileGP once: it
 * reads the top-level bir-info attributes, then walks each bir branch and uses its bdb-info type
 * to choose how to build one record per nested bir, decoding each base64 bdb into image bytes. The
 * parser fills the shared vectors and fields through the add and set methods, and the getters
 * expose them afterwards. main is a command-line driver that parses one file, or a list of paths
 * read from standard input, and writes every extracted image under an output folder.
 */
package com.drasabex.uidai.cbeff;

import com.drasabex.util.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Vector;

import net.damango.pub.genparser.Branch;
import net.damango.pub.genparser.DocumentHolder;

import org.apache.log4j.Logger;

/**
 * Class encapsulating the items parsed from a CBEFF file.
 * 
 */
public class ExtractCBEFFISO {
	public static final String _cbeff_version = "2";
	/**
	 * Default creation date, kept when the document has no bir-info branch or that branch has no
	 * creation-date attribute.
	 */
	private String _createDate = new String("20101216T162000Z");
	/**
	 * Integrity starts as the string "false" and is replaced only when a non-null attribute value
	 * is found.
	 */
	private String _integrity = new String("false");
	/**
	 * Records are appended in the order the parser meets them, and the getters return these same
	 * Vector instances rather than copies.
	 */
	private Vector<CBEFFISOFace> _faces = new Vector<CBEFFISOFace>();
	private Vector<CBEFFISOFinger> _fingers = new Vector<CBEFFISOFinger>();
	private Vector<CBEFFISOIris> _irisses = new Vector<CBEFFISOIris>();

	private final Logger LOG = Logger.getLogger(getClass().getName());
	private static final Logger STATIC_LOG = Logger
			.getLogger("com.drasabex.uidai.cbeff.ExtractCBEFFISO.class");

	/**
	 * Constructor, simply parses a CBEFF file and returns the information from
	 * the file.
	 * 
	 * @param input
	 *            the input bytes that are the CBEFF-encoded file
	 * @throws Exception
	 *             if the CBEFF file fails to parse
	 */
	public ExtractCBEFFISO(byte[] input) throws Exception {
		// The parser reports failure only as a boolean, so this exception has a fixed message; the
		// underlying cause is logged inside parseCBEFFFileGP and is not attached here.
		if (!parseCBEFFFileGP(input)) {
			throw new Exception("CBEFF File failed to parse!");
		}
	}

	/**
	 * Retrieves all faces encoded in the CBEFF file.
	 * 
	 * @return facial objects
	 */
	public Vector<CBEFFISOFace> getFaces() {
		// Returns the live vector, so changes made by a caller show up in this object.
		return _faces;
	}

	/**
	 * Retrieves all fingerprint objects from the CBEFF file.
	 * 
	 * @return Vector of fingerprint objects
	 */
	public Vector<CBEFFISOFinger> getFingers() {
		return _fingers;
	}

	/**
	 * Retrieves all iris objects from the CBEFF file.
	 * 
	 * @return Vector of iris objects
	 */
	public Vector<CBEFFISOIris> getIrisses() {
		return _irisses;
	}

	/**
	 * Retrieves the integrity value of the CBEFF file.
	 * 
	 * @return String that is the integrity value
	 */
	public String getIntegrity() {
		return _integrity;
	}

	/**
	 * Gets the date the CBEFF file was created.
	 * 
	 * @return date
	 */
	public Date getCreateDate() {
		// The stored string is converted on every call; what happens with a malformed date depends
		// on Utility.parseDate.
		return Utility.parseDate(_createDate);
	}

	/**
	 * Inserts a parsed face into the vector of found faces.
	 * 
	 * @param input
	 *            Face object to insert
	 */
	public void addFace(CBEFFISOFace input) {
		_faces.addElement(input);
	}

	/**
	 * Inserts a parsed finger into the vector of found fingers.
	 * 
	 * @param input
	 *            finger object to insert
	 */
	public void addFinger(CBEFFISOFinger input) {
		_fingers.addElement(input);
	}

	/**
	 * Inserts a parsed iris into the vector of found irisses.
	 * 
	 * @param input
	 *            iris object to insert
	 */
	public void addIris(CBEFFISOIris input) {
		_irisses.addElement(input);
	}

	/**
	 * Setter. Sets the integrity value on the CBEFF file.
	 * 
	 * @param input
	 *            String the integrity value
	 */
	public void setIntegrity(String input) {
		// A null argument is ignored, so a missing attribute leaves the previous or default value
		// in place.
		if (input != null) {
			_integrity = new String(input);
		}
	}

	/**
	 * Setter. Sets the creation date of the CBEFF object.
	 * 
	 * @param input
	 *            String date creation date of the CBEFF file
	 */
	public void setCreationDate(String input) {
		// Same null rule as setIntegrity: a missing creation-date attribute keeps the default
		// string.
		if (input != null) {
			_createDate = new String(input);
		}
	}

	/**
	 * Returns true when the XML parses and the walk over all bir branches finishes, and false if
	 * any exception is thrown; records added before such an exception stay in the vectors.
	 */
	private boolean parseCBEFFFileGP(byte[] input) {
		try {
			DocumentHolder doc = new DocumentHolder();
			doc.parseXML(input);
			Branch main_info = doc.getBranch("bir-info");
			// A missing bir-info branch is only logged, and parsing goes on with the default
			// integrity and creation date.
			if (main_info != null) {
				String integrity = main_info.getAttribute("integrity");
				String creation_date = main_info.getAttribute("creation-date");
				setIntegrity(integrity);
				setCreationDate(creation_date);
			} else {
				LOG.info("No main info!");
			}
			Branch[] main_birs = doc.getBranches("bir");
			// A null or empty result is only logged, and the method still returns true, so the
			// object ends up with three empty lists.
			if (main_birs == null || main_birs.length < 1) {
				LOG.info("No BIRs returned from the parser!");
			} else {
				for (int i = 0; i < main_birs.length; i++) {
					Branch tmp_mn_bir = main_birs[i];
					Branch bio_info = tmp_mn_bir.getBranch("bdb-info");
					// type stays null when bdb-info is absent, which sends this bir to the
					// unspecified-type error branch below.
					String type = null;
					if (bio_info != null) {
						type = bio_info.getAttribute("type");
					} else {
						LOG.info("No biometric info!");
					}

					// The comparison ignores case, so "FACE" and "Face" both select the face
					// branch.
					if (type != null && type.equalsIgnoreCase("face")) {
						Branch[] sub_birs = tmp_mn_bir.getBranches("bir");
						if (sub_birs.length < 1) {
							LOG.info("No faces included in BIR!");
						} else {
							for (int j = 0; j < sub_birs.length; j++) {
								Branch tmp_sb_bir = sub_birs[j];
								Branch sub_bir_info = tmp_sb_bir
										.getBranch("bir-info");
								// The attempt value comes from the nested bir's own bir-info, not
								// from the outer bir.
								String tmp_attempt = null;
								if (sub_bir_info != null) {
									tmp_attempt = sub_bir_info
											.getAttribute("attempt");
								}
								Branch sub_bio_info = tmp_sb_bir
										.getBranch("bdb-info");
								String qual = null;
								String creationdate = null;
								String subtype = null;
								String qual_alg_own = null;
								String qual_alg_type = null;
								String man_seg = null;
								// When bdb-info is absent, all six values stay null and are passed
								// to the setters as null.
								if (sub_bio_info != null) {
									creationdate = sub_bio_info
											.getAttribute("creation-date");
									subtype = sub_bio_info
											.getAttribute("subtype");
									qual = sub_bio_info
											.getAttribute("quality");
									qual_alg_own = sub_bio_info
											.getAttribute("quality-alg-owner");
									qual_alg_type = sub_bio_info
											.getAttribute("quality-alg-type");
									man_seg = sub_bio_info
											.getAttribute("manual-segmentation");
								} else {
									LOG.info("No facial sub-biometric info!");
								}
								// The bdb element text is treated as base64 and decoded into the
								// raw image bytes stored on the record.
								String bio_image = tmp_sb_bir.getInfo("bdb");
								byte[] byte_image = Utility
										.convertFromBase64(bio_image);

								CBEFFISOFace new_face = new CBEFFISOFace();
								new_face.setAttempt(tmp_attempt);
								new_face.setQuality(qual);
								new_face.setQualityAlgOwner(qual_alg_own);
								new_face.setQualityAlgType(qual_alg_type);
								new_face.setManualSegmentation(man_seg);
								new_face.setImage(byte_image);
								// The record type is set from the CBEFFBiometric constant, not
								// copied from the attribute string that selected this branch.
								new_face.setType(CBEFFBiometric.FACE);
								new_face.setSubType(subtype);
								new_face.setCaptureDate(creationdate);
								addFace(new_face);
							}
						}
					} else if (type != null && type.equalsIgnoreCase("iris")) {
						// Iris records are built with the same steps as faces: attempt from
						// bir-info, six attributes from bdb-info, and a decoded bdb image.
						Branch[] sub_birs = tmp_mn_bir.getBranches("bir");
						if (sub_birs.length < 1) {
							LOG.info("No Irisses included in BIR!");
						} else {
							for (int j = 0; j < sub_birs.length; j++) {
								Branch tmp_sb_bir = sub_birs[j];
								Branch sub_bir_info = tmp_sb_bir
										.getBranch("bir-info");
								String tmp_attempt = null;
								if (sub_bir_info != null) {
									tmp_attempt = sub_bir_info
											.getAttribute("attempt");
								}
								Branch sub_bio_info = tmp_sb_bir
										.getBranch("bdb-info");
								String qual = null;
								String creationdate = null;
								String subtype = null;
								String qual_alg_own = null;
								String qual_alg_type = null;
								String man_seg = null;
								if (sub_bio_info != null) {
									creationdate = sub_bio_info
											.getAttribute("creation-date");
									subtype = sub_bio_info
											.getAttribute("subtype");
									qual = sub_bio_info
											.getAttribute("quality");
									qual_alg_own = sub_bio_info
											.getAttribute("quality-alg-owner");
									qual_alg_type = sub_bio_info
											.getAttribute("quality-alg-type");
									man_seg = sub_bio_info
											.getAttribute("manual-segmentation");
								} else {
									LOG.info("No iris sub-biometric info!");
								}
								String bio_image = tmp_sb_bir.getInfo("bdb");
								byte[] byte_image = Utility
										.convertFromBase64(bio_image);

								CBEFFISOIris new_iris = new CBEFFISOIris();
								new_iris.setAttempt(tmp_attempt);
								new_iris.setQuality(qual);
								new_iris.setQualityAlgOwner(qual_alg_own);
								new_iris.setQualityAlgType(qual_alg_type);
								new_iris.setManualSegmentation(man_seg);
								new_iris.setImage(byte_image);
								new_iris.setType(CBEFFBiometric.IRIS);
								new_iris.setSubType(subtype);
								new_iris.setCaptureDate(creationdate);
								addIris(new_iris);
							}
						}
					} else if (type != null && type.equalsIgnoreCase("finger")) {
						// Finger records follow the face and iris pattern but also collect segment
						// data from the bdb-info branch.
						Branch[] sub_birs = tmp_mn_bir.getBranches("bir");
						if (sub_birs.length < 1) {
							LOG.info("No fingers included in BIR!");
						} else {
							for (int j = 0; j < sub_birs.length; j++) {
								Branch tmp_sb_bir = sub_birs[j];
								Branch sub_bir_info = tmp_sb_bir
										.getBranch("bir-info");
								String tmp_attempt = null;
								if (sub_bir_info != null) {
									tmp_attempt = sub_bir_info
											.getAttribute("attempt");
								}
								Branch sub_bio_info = tmp_sb_bir
										.getBranch("bdb-info");
								String qual = null;
								String creationdate = null;
								String subtype = null;
								String qual_alg_own = null;
								String qual_alg_type = null;
								String man_seg = null;
								if (sub_bio_info != null) {
									creationdate = sub_bio_info
											.getAttribute("creation-date");
									subtype = sub_bio_info
											.getAttribute("subtype");
									qual = sub_bio_info
											.getAttribute("quality");
									qual_alg_own = sub_bio_info
											.getAttribute("quality-alg-owner");
									qual_alg_type = sub_bio_info
											.getAttribute("quality-alg-type");
									man_seg = sub_bio_info
											.getAttribute("manual-segmentation");
								} else {
									LOG.info("No finger sub-biometric info!");
								}
								// collect segment info
								Vector<CBEFFFingerSegment> tmp_segs = new Vector<CBEFFFingerSegment>();
								// When bdb-info is missing, an empty array is used so the segment
								// loop is skipped instead of dereferencing null.
								Branch[] segs = sub_bio_info != null ? sub_bio_info
										.getBranches("segment") : new Branch[0];
								if (segs.length < 1) {
									LOG
											.info("No segments included with finger image.");
								} else {
									for (int k = 0; k < segs.length; k++) {
										CBEFFFingerSegment tmp_seg = new CBEFFFingerSegment();
										// Segment fields are read with getInfo, while the bir and
										// bdb-info values above are read with getAttribute.
										tmp_seg.setFingerPosition(segs[k]
												.getInfo("position"));
										tmp_seg.setSegConfidence(segs[k]
												.getInfo("seg-confidence"));
										tmp_seg.setQuality(segs[k]
												.getInfo("quality"));
										tmp_seg
												.setQualityAlgOwner(segs[k]
														.getInfo("quality-alg-owner"));
										tmp_seg
												.setQualityAlgType(segs[k]
														.getInfo("quality-alg-type"));
										Branch tmp_box = segs[k]
												.getBranch("box");
										// The box is optional; its centre, size, angle and
										// orientation are set only when a box branch is present.
										if (tmp_box != null) {
											tmp_seg.setXCentre(tmp_box
													.getInfo("xCentre"));
											tmp_seg.setYCentre(tmp_box
													.getInfo("yCentre"));
											tmp_seg.setWidth(tmp_box
													.getInfo("width"));
											tmp_seg.setHeight(tmp_box
													.getInfo("height"));
											tmp_seg.setAngle(tmp_box
													.getInfo("angle"));
											tmp_seg.setOrientation(tmp_box
													.getInfo("orientation"));
										}
										tmp_segs.add(tmp_seg);
									}
								}
								String bio_image = tmp_sb_bir.getInfo("bdb");
								byte[] byte_image = Utility
										.convertFromBase64(bio_image);
								CBEFFISOFinger new_finger = new CBEFFISOFinger();
								new_finger.setAttempt(tmp_attempt);
								new_finger.setQuality(qual);
								new_finger.setQualityAlgOwner(qual_alg_own);
								new_finger.setQualityAlgType(qual_alg_type);
								new_finger.setManualSegmentation(man_seg);
								// The segment vector is attached even when it is empty, so a
								// finger with no segments gets an empty list.
								new_finger.addSegments(tmp_segs);
								new_finger.setImage(byte_image);
								new_finger.setType(CBEFFBiometric.FINGER);
								new_finger.setSubType(subtype);
								// The same subtype value is stored both as the subtype and as the
								// slap subtype; main uses the slap subtype in finger file names.
								new_finger.setSlapSubtype(subtype);
								new_finger.setCaptureDate(creationdate);
								addFinger(new_finger);
							}
						}
					} else if (type == null) {
						// A bir whose type could not be read is logged and skipped, and the loop
						// moves on to the next bir.
						LOG.error("Can't parse unspecified biometric type");
					} else {
						// Types other than face, iris and finger are logged and skipped without
						// failing the parse.
						LOG.error("Unsupported biometric type: " + type);
					}
				}
			}
		} catch (Exception e) {
			// Any exception in the whole walk, including XML or base64 errors, ends parsing here
			// and makes the constructor throw.
			LOG.error("CBEFF File failed to parse!", e);
			return false;
		}
		return true;
	}

	/**
	 * Test main method.
	 * 
	 * @param args
	 *            array of Strings that are parameters.
	 */
	public static void main(String[] args) {
		// Exit codes used below: -1 for missing arguments, -2 when reading a file fails, -3 when
		// writing an image fails, and -4 when parsing or extraction fails.
		if (args.length < 1) {
			System.out
					.println("Invalid Arguments: Must specify a CBEFF file to parse or -l to read list of files from STDIN!");
			System.exit(-1);
		} else {
			// With -l, file paths are read one per line from standard input until end of stream,
			// and each file is processed in turn.
			if (args[0].equalsIgnoreCase("-l")) {
				try {
					BufferedReader stdin = new BufferedReader(
							new InputStreamReader(System.in));
					String fname = null;
					File input = null;
					fname = stdin.readLine();
					while (fname != null) {
						byte[] cbeff_file_data = null;
						try {
							// Timestamps are printed as epoch milliseconds so the read and parse
							// times of each file can be compared.
							System.out
									.println("Attempting to read file \"" + fname
											+ "\" at "
											+ (new Date()).getTime());
							input = new File(fname);
							System.out.println("'Real' file name \""
									+ input.getAbsolutePath() + "\"");
							cbeff_file_data = Utility.getImageByteArray(input);
							System.out.println("Length of data: "
									+ cbeff_file_data.length);
							System.out.println("File read by "
									+ (new Date()).getTime());
						} catch (Exception e) {
							System.out.println("Reading CBEFF file failed!");
							e.printStackTrace();
							// A read failure ends the whole run, so no later paths in the list are
							// processed.
							System.exit(-2);
						}
						// The output folder is "output" plus the file name with every ".xml"
						// removed; for example, "scan.xml" gives output/scan.
						String out_folder = new String(
								"output"
										+ File.separator
										+ input.getName().replace(
												".xml", ""));
						try {
							byte[] tmp_img = null;
							int img_type = 0;
							// create directory if necessary
							new File(out_folder).mkdirs();
							System.out
									.println("Attempting to parse read data at "
											+ (new Date()).getTime());
							ExtractCBEFFISO my_cbeff = new ExtractCBEFFISO(
									cbeff_file_data);
							System.out
									.println("Completed parsing read data at "
											+ (new Date()).getTime());
							Vector<CBEFFISOFace> faces = my_cbeff
									.getFaces();
							for (int i = 0; i < faces.size(); i++) {
								CBEFFISOFace tmp_image = faces
										.elementAt(i);
								tmp_img = tmp_image.getImage();
								img_type = tmp_image.getFileType();
								String type = tmp_image.getType();
								String subtype = tmp_image.getSubType();
								try {
									// The name has the form input name, 1-based index, type,
									// subtype and extension; for example, the second face from
									// scan.xml gives scan.xml.2, then the type, subtype and
									// extension. The index restarts at 1 for each kind of
									// biometric.
									Utility.writeBytesToFile(tmp_img, out_folder,
											input.getName() + "." + (i + 1) + "."
													+ type + "." + subtype + "."
													+ tmp_image.translateImageType(img_type));
								} catch (Exception e) {
									System.out
											.println("Writing parsed facial image failed!");
									e.printStackTrace();
									System.exit(-3);
								}
							}
							Vector<CBEFFISOIris> irisses = my_cbeff
									.getIrisses();
							// Iris images are written with the same naming pattern as faces, and
							// the index is counted separately within the iris list.
							for (int i = 0; i < irisses.size(); i++) {
								CBEFFISOIris tmp_image = irisses
										.elementAt(i);
								tmp_img = tmp_image.getImage();
								img_type = tmp_image.getFileType();
								String type = tmp_image.getType();
								String subtype = tmp_image.getSubType();
								try {
									Utility.writeBytesToFile(tmp_img, out_folder,
											input.getName() + "." + (i + 1) + "."
													+ type + "." + subtype + "."
													+ tmp_image.translateImageType(img_type));
								} catch (Exception e) {
									System.out
											.println("Writing parsed finger image failed!");
									e.printStackTrace();
									System.exit(-3);
								}
							}
							Vector<CBEFFISOFinger> fingers = my_cbeff
									.getFingers();
							for (int i = 0; i < fingers.size(); i++) {
								CBEFFISOFinger tmp_image = fingers
										.elementAt(i);
								tmp_img = tmp_image.getImage();
								img_type = tmp_image.getFileType();
								String type = tmp_image.getType();
								String subtype = tmp_image.getSubType();
								String slap_sub = tmp_image.getSlapSubType();
								// The missing fingers and segments are printed through
								// Vector.toString for inspection and do not affect the output file
								// name.
								Vector<Integer> missing = tmp_image
										.getMissingFingers();
								Vector<CBEFFFingerSegment> segments = tmp_image
										.getSegments();
								System.out
										.println("Finger SUBTYPE=\""
												+ subtype
												+ "\" SLAP_TYPE=\""
												+ slap_sub + "\" MISSING=\""
												+ missing.toString()
												+ "\" SEGMENTS=\""
												+ segments.toString());
								try {
									// Finger file names use the slap subtype in place of the
									// subtype used for faces and irises.
									Utility.writeBytesToFile(tmp_img, out_folder,
											input.getName() + "." + (i + 1) + "."
													+ type + "." + slap_sub + "."
													+ tmp_image.translateImageType(img_type));
								} catch (Exception e) {
									System.out
											.println("Writing parsed finger image failed!");
									e.printStackTrace();
									System.exit(-3);
								}
							}
						} catch (Exception e) {
							System.out.println("Extracting images failed!");
							e.printStackTrace();
							System.exit(-4);
						}

						// The next path is read only after the current file is fully written; a
						// failure on any file exits before later paths are read.
						fname = stdin.readLine();
					}
				} catch (Exception e) {
					System.out.println("Extracting images failed!");
					e.printStackTrace();
					System.exit(-4);
				}
			} else {
				// Single-file mode runs the same read, parse and write steps as list mode, without
				// the timing output.
				byte[] cbeff_file_data = null;
				File input = null;
				try {
					input = new File(args[0]);
					cbeff_file_data = Utility.getImageByteArray(input);
					System.out
							.println("Length of data: " + cbeff_file_data.length);
				} catch (Exception e) {
					System.out.println("Reading CBEFF file failed!");
					e.printStackTrace();
					System.exit(-2);
				}
				// Same folder rule as list mode: "output", a separator, and the input name with
				// ".xml" removed.
				String out_folder = new String("output" + File.separator
						+ input.getName().replace(".xml", ""));
				try {
					byte[] tmp_img = null;
					int img_type = 0;
					// create directory if necessary
					new File(out_folder).mkdirs();
					// A parse failure throws here and reaches the outer catch, which exits with -4
					// after the output folder has already been created.
					ExtractCBEFFISO my_cbeff = new ExtractCBEFFISO(
							cbeff_file_data);
					Vector<CBEFFISOFace> faces = my_cbeff.getFaces();
					for (int i = 0; i < faces.size(); i++) {
						CBEFFISOFace tmp_image = faces
								.elementAt(i);
						tmp_img = tmp_image.getImage();
						img_type = tmp_image.getFileType();
						String type = tmp_image.getType();
						String subtype = tmp_image.getSubType();
						try {
							Utility.writeBytesToFile(tmp_img, out_folder,
									input.getName() + "." + (i + 1) + "." + type
											+ "." + subtype + "."
											+ tmp_image.translateImageType(img_type));
						} catch (Exception e) {
							System.out
									.println("Writing parsed facial image failed!");
							e.printStackTrace();
							System.exit(-3);
						}
					}
					Vector<CBEFFISOIris> irisses = my_cbeff.getIrisses();
					for (int i = 0; i < irisses.size(); i++) {
						CBEFFISOIris tmp_image = irisses
								.elementAt(i);
						tmp_img = tmp_image.getImage();
						img_type = tmp_image.getFileType();
						String type = tmp_image.getType();
						String subtype = tmp_image.getSubType();
						try {
							Utility.writeBytesToFile(tmp_img, out_folder,
									input.getName() + "." + (i + 1) + "." + type
											+ "." + subtype + "."
											+ tmp_image.translateImageType(img_type));
						} catch (Exception e) {
							System.out
									.println("Writing parsed finger image failed!");
							e.printStackTrace();
							System.exit(-3);
						}
					}
					Vector<CBEFFISOFinger> fingers = my_cbeff.getFingers();
					for (int i = 0; i < fingers.size(); i++) {
						CBEFFISOFinger tmp_image = fingers.elementAt(i);
						tmp_img = tmp_image.getImage();
						img_type = tmp_image.getFileType();
						String type = tmp_image.getType();
						String subtype = tmp_image.getSubType();
						String slap_sub = tmp_image.getSlapSubType();
						Vector<Integer> missing = tmp_image
								.getMissingFingers();
						Vector<CBEFFFingerSegment> segments = tmp_image
								.getSegments();
						System.out.println("Finger SUBTYPE=\"" + subtype
								+ "\" SLAP_TYPE=\"" + slap_sub + "\" MISSING=\""
								+ missing.toString() + "\" SEGMENTS=\""
								+ segments.toString());
						try {
							// A finger image is written only after its subtype, slap subtype,
							// missing fingers and segments have been printed.
							Utility.writeBytesToFile(tmp_img, out_folder,
									input.getName() + "." + (i + 1) + "." + type
											+ "." + slap_sub + "."
											+ tmp_image.translateImageType(img_type));
						} catch (Exception e) {
							System.out
									.println("Writing parsed finger image failed!");
							e.printStackTrace();
							System.exit(-3);
						}
					}
				} catch (Exception e) {
					System.out.println("Extracting images failed!");
					e.printStackTrace();
					System.exit(-4);
				}

			}
		}
	}
}
