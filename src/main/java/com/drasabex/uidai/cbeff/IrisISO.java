/*
 * Builds and reads single-file iris records. Each record is a 45-byte general header, then for
 * each iris a 3-byte block holding the eye position and image count, then for each image an
 * 11-byte block ending in the image length, followed by the image bytes. packageImage joins
 * getHeader, getImageSubTypeHeader and getImageHeader in that order for one image of one iris.
 * getImagesFromPackage walks the same layout back into IrisImageStruct objects, after logging the
 * text dump from inspectHeader. checkHeader is a non-throwing check of the magic bytes, the coded
 * record length and the coded header length. Multi-byte fields are read with BigInteger, so they
 * are big-endian and signed.
 */
package com.drasabex.uidai.cbeff;

import com.drasabex.util.Utility;

import java.io.File;
import java.math.BigInteger;
import java.util.Vector;

import org.apache.log4j.Logger;

public abstract class IrisISO {

	/**
	 * Fixed sizes of the three header blocks. A one-image record is the image length plus 45 + 3 +
	 * 11 = 59 bytes, which is the length getHeader codes and packageImage allocates.
	 */
	public static final int HEADER_SIZE = 45;
	public static final int SUB_HEADER_SIZE = 3;
	public static final int IMAGE_HEADER_SIZE = 11;

	/**
	 * Eye position values. The parser passes the stored position byte through without comparing it
	 * to these.
	 */
	public static final int UNK = 0x00;
	public static final int LEFT = 0x01;
	public static final int RIGHT = 0x02;

	/**
	 * These property codes serve as the defaults in IrisImageStruct. The parser fills the matching
	 * fields from bit groups of header bytes 17–18.
	 */
	public static final int ORIENTATION_UNDEF = 0x00;
	public static final int ORIENTATION_BASE = 0x01;
	public static final int ORIENTATION_FLIPPED = 0x02;

	public static final int SCAN_TYPE_CORRECTED = 0x00;
	public static final int SCAN_TYPE_PROGRESSIVE = 0x01;
	public static final int SCAN_TYPE_INTERLACE_FRAME = 0x02;
	public static final int SCAN_TYPE_INTERLACE_FIELD = 0x03;

	public static final int IROCC_UNDEF = 0x00;
	public static final int IROCC_PROCESSED = 0x01;

	public static final int IROCC_ZEROFILL = 0x00;
	public static final int IROCC_UNITFILL = 0x01;

	public static final int IRBNDY_UNDEF = 0x00;
	public static final int IRBNDY_PROCESSED = 0x01;

	private static final Logger LOG = Logger.getLogger("com.drasabex.uidai.cbeff.IrisISO");

	/**
	 * The image must not be null, since its length sizes the output. Example: a 1000-byte image
	 * gives a 1059-byte array with the general header at 0–44, the sub-header at 45–47, the image
	 * header at 48–58 and the image from 59 on; the coded record length is also 1059.
	 */
	public static byte[] packageImage(byte[] image, int file_type, int eye_pos, int width, int height) {
		byte[] output = new byte[image.length + HEADER_SIZE + SUB_HEADER_SIZE + IMAGE_HEADER_SIZE];
		byte[] head = getHeader(image.length, file_type, width, height);
		byte[] subhead = getImageSubTypeHeader(eye_pos);
		byte[] imghead = getImageHeader(image.length);
		// One write index runs across all four copies, so each block lands right after the
		// previous one, and the order of the loops fixes the layout.
		int i = 0;
		for (int j = 0; j < head.length; j++) {
			output[i++] = head[j];
		}
		for (int j = 0; j < subhead.length; j++) {
			output[i++] = subhead[j];
		}
		for (int j = 0; j < imghead.length; j++) {
			output[i++] = imghead[j];
		}
		for (int j = 0; j < image.length; j++) {
			output[i++] = image[j];
		}
		return output;
	}

	/**
	 * Returns a one-line text dump of every header field and each image block, without checking
	 * the magic bytes or the record length. Input must hold at least HEADER_SIZE bytes plus
	 * whatever the per-iris blocks claim, or the fixed reads throw ArrayIndexOutOfBoundsException;
	 * only image lengths are bounds-checked.
	 */
	public static String inspectHeader(byte[] input) throws Exception {
		if (input == null) {
			throw new Exception("No data passed to parse!");
		}
		String details = new String("");
		details += "{actual_size=\"" + input.length + "\",";
		// Bytes are appended as signed decimals with no separator, so the magic 'I','I','R',0
		// prints as 7373820.
		details += "format=\"" + input[0] +
				   input[1] +
				   input[2] +
				   input[3] + "\",";
		details += "version=\"" + input[4] +
				   input[5] +
				   input[6] +
				   input[7] + "\",";
		byte[] tmp_in = new byte[4];
		tmp_in[0] = input[8];
		tmp_in[1] = input[9];
		tmp_in[2] = input[10];
		tmp_in[3] = input[11];
		// BigInteger reads the bytes as a big-endian two's-complement number, so a field whose top
		// bit is set comes out negative; for example, 0x80 0x00 reads as -32768.
		int all_length_int = new BigInteger(tmp_in).intValue();
		details += "length=\"" + all_length_int + "\",";
		tmp_in = new byte[2];
		tmp_in[0] = input[12];
		tmp_in[1] = input[13];
		int dev_id_int = (new BigInteger(tmp_in)).intValue();
		details += "dev_id=\"" + dev_id_int + "\",";
		tmp_in = new byte[1];
		tmp_in[0] = input[14];
		int iris_count_int = (new BigInteger(tmp_in)).intValue();
		details += "iris_ct=\"" + iris_count_int + "\",";
		tmp_in = new byte[2];
		tmp_in[0] = input[15];
		tmp_in[1] = input[16];
		int header_size_int = (new BigInteger(tmp_in)).intValue();
		details += "head_sz=\"" + header_size_int + "\",";
		tmp_in = new byte[2];
		tmp_in[0] = input[17];
		tmp_in[1] = input[18];
		// Utility.getBitArray splits the two property bytes into bit values. The indices below
		// pick bit pairs for the two orientations and the scan type, and single bits for the
		// occlusion, occlusion-filling and boundary flags.
		int[] tmp_props = Utility.getBitArray(tmp_in);
		details += "eye_props=\"" + Utility.intArrayToString(tmp_props) + "\":";
		details += "(";
		int tmp_horizontal_orientation = Utility.getInt(tmp_props[14], tmp_props[15]);
		int tmp_vertical_orientation = Utility.getInt(tmp_props[12], tmp_props[13]);
		int tmp_scan_type = Utility.getInt(tmp_props[10], tmp_props[11]);
		int tmp_occlusions = Utility.getInt(tmp_props[9]);
		int tmp_occlusion_filling = Utility.getInt(tmp_props[8]);
		int tmp_boundary_extraction = Utility.getInt(tmp_props[7]);
		details += "horient=\"" + tmp_horizontal_orientation + "\",";
		details += "vorient=\"" + tmp_vertical_orientation + "\",";
		details += "scantype=\"" + tmp_scan_type + "\",";
		details += "occl=\"" + tmp_occlusions + "\",";
		details += "occl_fill=\"" + tmp_occlusion_filling + "\",";
		details += "bound_extr=\"" + tmp_boundary_extraction + "\"),";
		tmp_in = new byte[2];
		tmp_in[0] = input[19];
		tmp_in[1] = input[20];
		int tmp_diameter_int = (new BigInteger(tmp_in)).intValue();
		details += "diameter=\"" + tmp_diameter_int + "\",";
		tmp_in = new byte[2];
		tmp_in[0] = input[21];
		tmp_in[1] = input[22];
		int img_fmt_int = (new BigInteger(tmp_in)).intValue();
		details += "img_fmt=\"" + img_fmt_int + "\",";
		tmp_in = new byte[2];
		tmp_in[0] = input[23];
		tmp_in[1] = input[24];
		int width_int = (new BigInteger(tmp_in)).intValue();
		details += "img_width=\"" + width_int + "\",";
		tmp_in = new byte[2];
		tmp_in[0] = input[25];
		tmp_in[1] = input[26];
		int height_int = (new BigInteger(tmp_in)).intValue();
		details += "img_height=\"" + height_int + "\",";
		// Depth and transformation are single signed bytes, printed without conversion.
		details += "int_depth=\"" + input[27] + "\",";
		details += "img_trans=\"" + input[28] + "\",";
		details += "dev_unq_id=\"" +
				   input[29] +
				   input[30] +
				   input[31] +
				   input[32] +
				   input[33] +
				   input[34] +
				   input[35] +
				   input[36] +
				   input[37] +
				   input[38] +
				   input[39] +
				   input[40] +
				   input[41] +
				   input[42] +
				   input[43] +
				   input[44] + "\",";
		// Per-iris blocks are read from right after the fixed header, whatever header size is
		// coded, and i advances past every field read.
		int i = HEADER_SIZE;
		for (int j = 0; j < iris_count_int; j++) {
			details += "(Iris#" + (j + 1) + ":";
			tmp_in = new byte[1];
			tmp_in[0] = input[i++];
			int eye_type_int = (new BigInteger(tmp_in)).intValue();
			details += "eye_type=\"" + eye_type_int + "\",";
			tmp_in = new byte[2];
			tmp_in[0] = input[i++];
			tmp_in[1] = input[i++];
			int img_ct_int = (new BigInteger(tmp_in)).intValue();
			details += "img_ct=\"" + img_ct_int + "\",";
			// Each image block is 11 bytes, matching IMAGE_HEADER_SIZE: image number 2, quality 1,
			// rotation angle 2, rotation uncertainty 2, length 4.
			for (int k = 0; k < img_ct_int; k++) {
				details += "[img#" + (k + 1) + ":";
				tmp_in = new byte[2];
				tmp_in[0] = input[i++];
				tmp_in[1] = input[i++];
				int img_no_int = (new BigInteger(tmp_in)).intValue();
				details += "img_no=\"" + img_no_int + "\",";
				byte tmp_qual = input[i++];
				details += "qual=\"" + tmp_qual + "\",";
				tmp_in = new byte[2];
				tmp_in[0] = input[i++];
				tmp_in[1] = input[i++];
				int rot_ang_int = (new BigInteger(tmp_in)).intValue();
				details += "rot_ang=\"" + rot_ang_int + "\",";
				tmp_in = new byte[2];
				tmp_in[0] = input[i++];
				tmp_in[1] = input[i++];
				int rot_unc_int = (new BigInteger(tmp_in)).intValue();
				details += "rot_unc=\"" + rot_unc_int + "\",";
				tmp_in = new byte[4];
				tmp_in[0] = input[i++];
				tmp_in[1] = input[i++];
				tmp_in[2] = input[i++];
				tmp_in[3] = input[i++];
				int img_sz_int = (new BigInteger(tmp_in)).intValue();
				details += "img_len=\"" + img_sz_int + "\"]";
				// The length must be non-negative and fit in what remains after the block, so
				// skipping the image cannot run past the end. A 4-byte length with its top bit set
				// reads as negative and is rejected here.
				if (img_sz_int < 0 || img_sz_int > input.length - i) {
					throw new Exception("Referential Integrity: image length exceeds record length.");
				}
				i += img_sz_int;
			}
			details += ")";
		}
		details += "}";
		return details;
	}

	/**
	 * Returns false at once for null input or fewer than 45 bytes, which keeps the fixed reads
	 * below in range. Otherwise it runs all three checks and logs each failure, so a record with
	 * several problems reports them all before returning false. Per-iris blocks are not examined.
	 */
	public static boolean checkHeader(byte[] input) {
		boolean output = true;
		if (input == null) {
			LOG.error("No data submitted!");
			return false;
		}
		if (input.length < HEADER_SIZE) {
			LOG.error("Incomplete iris header!");
			return false;
		}
		if (input[0] != (byte) 'I' ||
		    input[1] != (byte) 'I' ||
		    input[2] != (byte) 'R' ||
		    input[3] != (byte) 0x0) {
			LOG.error("Not an iris record!");
			output = false;
		}
		byte[] tmp_in = new byte[4];
		tmp_in[0] = input[8];
		tmp_in[1] = input[9];
		tmp_in[2] = input[10];
		tmp_in[3] = input[11];
		int all_length_int = (new BigInteger(tmp_in)).intValue();
		if (all_length_int != input.length) {
			LOG.error("Referential Integrity: Record Length Mismatch: Coded(" + all_length_int + ") vs Real(" + input.length + ")");
			output = false;
		}
		tmp_in = new byte[2];
		tmp_in[0] = input[15];
		tmp_in[1] = input[16];
		int header_size_int = (new BigInteger(tmp_in)).intValue();
		if (header_size_int != HEADER_SIZE) {
			LOG.error("Referential Integrity: Header Length Incompatible: Coded(" + header_size_int + ") vs Spec(" + HEADER_SIZE + ")");
			output = false;
		}
		return output;
	}

	/**
	 * Strict parsing: the coded record length and header length must both match.
	 */
	public static Vector<IrisImageStruct> getImagesFromPackage(byte[] input) throws Exception {
		return getImagesFromPackage(input, true);
	}

	/**
	 * Returns one IrisImageStruct per image block, in file order. The magic bytes are always
	 * checked; strict adds the record-length and header-length checks, and lax mode still
	 * bounds-checks each image length.
	 */
	public static Vector<IrisImageStruct> getImagesFromPackage(byte[] input, boolean strict) throws Exception {
		if (input == null) {
			throw new Exception("No data passed to parse!");
		}
		// inspectHeader runs before any check here, so its exceptions surface before the
		// magic-byte test. These include an image length that overruns the record and input
		// shorter than the fixed header.
		LOG.info("IrisHeader:\n" + inspectHeader(input));
		Vector<IrisImageStruct> output = new Vector<IrisImageStruct>();
		//check prefix
		if (input[0] != (byte) 'I' ||
		    input[1] != (byte) 'I' ||
		    input[2] != (byte) 'R' ||
		    input[3] != (byte) 0x0) {
			throw new Exception("Not an iris record!");
		}
		//record length
		byte[] tmp_in = new byte[4];
		tmp_in[0] = input[8];
		tmp_in[1] = input[9];
		tmp_in[2] = input[10];
		tmp_in[3] = input[11];
		int all_length_int = new BigInteger(tmp_in).intValue();
		LOG.info("Code Full Record Length: " + all_length_int + " vs Real: " + input.length);
		if (strict && all_length_int != input.length) {
			throw new Exception("Referential Integrity: record length mismatch.");
		}
		//image count
		tmp_in = new byte[1];
		tmp_in[0] = input[14];
		int eye_count_int = new BigInteger(tmp_in).intValue();
		//header size
		tmp_in = new byte[2];
		tmp_in[0] = input[15];
		tmp_in[1] = input[16];
		int header_size_int = new BigInteger(tmp_in).intValue();
		if (strict && header_size_int != HEADER_SIZE) {
			throw new Exception("Referential Integrity: Specified header length incompatible.");
		}
		//iris props
		tmp_in = new byte[2];
		tmp_in[0] = input[17];
		tmp_in[1] = input[18];
		// Same bit selection as in inspectHeader; the resulting values are shared by every image
		// in the record.
		int[] tmp_props = Utility.getBitArray(tmp_in);
		int tmp_horizontal_orientation = Utility.getInt(tmp_props[14], tmp_props[15]);
		int tmp_vertical_orientation = Utility.getInt(tmp_props[12], tmp_props[13]);
		int tmp_scan_type = Utility.getInt(tmp_props[10], tmp_props[11]);
		int tmp_occlusions = Utility.getInt(tmp_props[9]);
		int tmp_occlusion_filling = Utility.getInt(tmp_props[8]);
		int tmp_boundary_extraction = Utility.getInt(tmp_props[7]);
		//file type
		tmp_in = new byte[2];
		tmp_in[0] = input[21];
		tmp_in[1] = input[22];
		// The stored format code is converted with CBEFFIris.encodeFileType before it is handed to
		// each IrisImageStruct.
		int img_type_int = new BigInteger(tmp_in).intValue();
		LOG.info("Iris file type code: " + img_type_int);
		img_type_int = CBEFFIris.encodeFileType(img_type_int);
		//width
		tmp_in = new byte[2];
		tmp_in[0] = input[23];
		tmp_in[1] = input[24];
		int width_int = new BigInteger(tmp_in).intValue();
		//height
		tmp_in = new byte[2];
		tmp_in[0] = input[25];
		tmp_in[1] = input[26];
		int height_int = new BigInteger(tmp_in).intValue();
		//detail iris
		int i = HEADER_SIZE;
		for (int j = 0; j < eye_count_int; j++) {
			//eye position
			tmp_in = new byte[1];
			tmp_in[0] = input[i++];
			int eye_type_int = new BigInteger(tmp_in).intValue();
			//image count
			tmp_in = new byte[2];
			tmp_in[0] = input[i++];
			tmp_in[1] = input[i++];
			int img_ct_int = new BigInteger(tmp_in).intValue();
			// The first 7 bytes of each image block (number, quality, rotation angle, rotation
			// uncertainty) are skipped. Each image takes the iris's eye byte as its position, the
			// iris's image count as its view count and its 1-based index k+1 as its view number;
			// width, height and format come from the shared header.
			for (int k = 0; k < img_ct_int; k++) {
				//ignore iris description
				i += 7;
				//image size
				tmp_in = new byte[4];
				tmp_in[0] = input[i++];
				tmp_in[1] = input[i++];
				tmp_in[2] = input[i++];
				tmp_in[3] = input[i++];
				int img_sz_int = new BigInteger(tmp_in).intValue();
				LOG.info("Image Size: " + img_sz_int);
				// Same bound as in inspectHeader; it keeps the copy loop below inside the array.
				if (img_sz_int < 0 || img_sz_int > input.length - i) {
					throw new Exception("Referential Integrity: image length exceeds record length.");
				}
				byte[] tmp_image = new byte[img_sz_int];
				for (int l = 0; l < img_sz_int; l++) {
					tmp_image[l] = input[i++];
				}
				IrisImageStruct tmp_is = new IrisImageStruct(tmp_image,
				                                             img_type_int,
				                                             width_int,
				                                             height_int,
				                                             eye_type_int,
				                                             img_ct_int,
				                                             (k + 1),
				                                             tmp_horizontal_orientation,
				                                             tmp_vertical_orientation,
				                                             tmp_scan_type,
				                                             tmp_occlusions,
				                                             tmp_occlusion_filling,
				                                             tmp_boundary_extraction);
				output.add(tmp_is);
			}
		}
		return output;
	}

	/**
	 * Fills the general header for a record holding one iris: magic and version bytes, a record
	 * length of image_size plus 59, device id zero, iris count 1 and header length 45. The
	 * property and diameter bytes are zero, the format, width and height are copied as given, and
	 * bytes 27–44 are zero. The coded length is only right when exactly one sub-header and one
	 * image header follow, as in packageImage.
	 */
	public static byte[] getHeader(int image_size, int img_fmt, int width, int height) {
		byte[] output = new byte[HEADER_SIZE];
		//set IIR field
		output[0] = (byte) 'I';
		output[1] = (byte) 'I';
		output[2] = (byte) 'R';
		output[3] = (byte) 0x0;
		//set version number
		output[4] = (byte) '0';
		output[5] = (byte) '1';
		output[6] = (byte) '0';
		output[7] = (byte) 0x0;
		//set record length
		byte[] len = Utility.intToByteArray((image_size + HEADER_SIZE + SUB_HEADER_SIZE + IMAGE_HEADER_SIZE), 4);
		output[8] = len[0];
		output[9] = len[1];
		output[10] = len[2];
		output[11] = len[3];
		//set capture device
		output[12] = 0x00;
		output[13] = 0x00;
		//set iris count
		output[14] = Utility.smallIntToByte(1);
		//set header length
		byte[] head_sz = Utility.intToByteArray(HEADER_SIZE, 2);
		output[15] = head_sz[0];
		output[16] = head_sz[1];
		//set iris properties
		output[17] = 0x00;
		output[18] = 0x00;
		//set iris diameter
		output[19] = 0x00;
		output[20] = 0x00;
		//set image type
		byte[] img_tp = Utility.intToByteArray(img_fmt, 2);
		output[21] = img_tp[0];
		output[22] = img_tp[1];
		//set image width
		byte[] tmp_wid = Utility.intToByteArray(width, 2);
		output[23] = tmp_wid[0];
		output[24] = tmp_wid[1];
		//set image height
		byte[] tmp_het = Utility.intToByteArray(height, 2);
		output[25] = tmp_het[0];
		output[26] = tmp_het[1];
		//zero-fill the remaining header bytes
		for (int i = 27; i < HEADER_SIZE; i++) {
			output[i] = 0x00;
		}
		return output;
	}

	/**
	 * Three-byte block for one iris: the eye position byte followed by an image count of 1 in two
	 * bytes, so it pairs with exactly one getImageHeader block.
	 */
	public static byte[] getImageSubTypeHeader(int eye_pos) {
		byte[] output = new byte[SUB_HEADER_SIZE];
		//set eye position byte
		output[0] = Utility.smallIntToByte(eye_pos);
		//set image count integer
		byte[] len = Utility.intToByteArray(1, 2);
		output[1] = len[0];
		output[2] = len[1];
		return output;
	}

	/**
	 * The first seven bytes stay zero and the last four carry the image length, the same layout
	 * the parsers skip and read.
	 */
	public static byte[] getImageHeader(int image_length) {
		byte[] output = new byte[IMAGE_HEADER_SIZE];
		//zero-fill iris description block
		//..image number, image quality, rotation angle, rotation uncertainty
		for (int i = 0; i < 7; i++) {
			output[i] = 0x00;
		}
		//image length
		byte[] len = Utility.intToByteArray(image_length, 4);
		output[7] = len[0];
		output[8] = len[1];
		output[9] = len[2];
		output[10] = len[3];
		return output;
	}

	/*
	 * development & test methods
	 */

	public static void main(String[] args) {
		// Command-line check: parses the file named by the first argument in strict mode and
		// writes each image to output/<name>.<n>.parsed.<ext>, where ext defaults to jp2. Exit
		// codes -1 to -4 mark bad arguments and read, parse and write failures.
		if (args.length < 1) {
			System.out.println("Invalid Arguments: Must specify a file to parse w/ optional second argument file extension!");
			System.exit(-1);
		}
		String type = new String("jp2");
		if (args.length > 1) {
			type = new String(args[1]);
		}
		byte[] image = null;
		Vector<IrisImageStruct> images = null;
		File input = null;
		try {
			input = new File(args[0]);
			image = Utility.getImageByteArray(input);
		}
		catch (Exception e) {
			System.out.println("Reading image file failed!");
			e.printStackTrace();
			System.exit(-2);
		}
		try {
			images = IrisISO.getImagesFromPackage(image);
		}
		catch (Exception e) {
			System.out.println("Parsing image stream failed!");
			e.printStackTrace();
			System.exit(-3);
		}
		try {
			//create output directory
			(new File("output")).mkdirs();
			//write parsed files
			for (int i = 0; i < images.size(); i++) {
				// Numbers start at 1 in the order the parser returned the images; a record with no
				// image blocks writes nothing.
				byte[] tmp_img = images.elementAt(i).getImage();
				Utility.writeBytesToFile(tmp_img, "output", input.getName() + "." + (i + 1) + ".parsed." + type);
			}
		}
		catch (Exception e) {
			System.out.println("Writing parsed image failed!");
			e.printStackTrace();
			System.exit(-4);
		}
	}

}
