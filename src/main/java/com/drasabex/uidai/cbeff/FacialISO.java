package com.drasabex.uidai.cbeff;

import com.drasabex.util.Utility;

import java.io.File;
import java.math.BigInteger;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Facial Naming conventions and Reference code coming from ISO/IEC 19794-5: 2005
 */
public abstract class FacialISO {
	//The following are constants referencing specific data sizes & data field sizes defined in ISO 19794-5:2005 Section 6.
	public static final int FACIAL_HEADER_LENGTH = 14;				//Section 6.2.1 Figure 1.
	public static final int IMAGE_HEADER_LENGTH = 32;				//Section 6.2.2 Figure 1.
	public static final int FACIAL_POINT_LENGTH = 8;				//Section 6.2.3 Figure 1.  

	//Initialize logger for Log4J log file implementation
	private static final Logger LOG = Logger.getLogger("com.drasabex.uidai.cbeff.FacialISO");

	//##################################[ Utility Methods ]##################################

	/**
	 * Turns a image of varying into a formatted ISO facial stream.  Does not require 
	 * the submission of any of the optional data.  Will also not be able to change
	 * (or maintain the integrity of) image and point elements of the ISO record.
	 * 
	 * NOTE: Packages only one image at this time.
	 * 
	 * @param image - The image byte array.
	 * @param file_type- integer value representing the image data type
	 * @param width- width of embedded image 
	 * @param height- height of Image
	 * 
	 * @return Properly formatted facial data header conforming to ISO/IEC 19794-5:2005
	 */
	public static byte[] packageImage(byte [] image, int file_type, int width, int height){
		// The image header is built first because its length feeds both the output size and the
		// record length.
		byte [] header_bytes =  getImageHeader(image.length, file_type, width, height);
		byte output[] = new byte[FACIAL_HEADER_LENGTH + header_bytes.length + image.length];
		//Set the format indicator (offset 0 through 3).
		output[0] = 0x46; //F
		// With offsets 0 and 3 this forms the identifier that readers test as 70, 65, 67, 0.
		output[1] = 0x41; //A
		output[2] = 0x43; //C
		output[3] = 0x00; //<NULL>
		//Set the version number (offset 4 through 7).
		output[4] = 0x30; //0
		output[5] = 0x31; //1
		output[6] = 0x30; //0
		output[7] = 0x00; //<NULL>
		//Set the record length (offset 8 through 11).
		byte [] length = Utility.intToByteArray((image.length + FACIAL_HEADER_LENGTH + header_bytes.length), 4);
		// The record length covers this 14-byte header, the 32-byte image header and the image. A
		// 1000-byte image gives 1046, which checkHeader and strict parsing compare with the real
		// array length.
		output[8] = length[0];
		output[9] = length[1];
		output[10]= length[2];
		output[11]= length[3];
		//Set the facial information block count to 1 (allows 65535 fib, offset 12 through 13).
		output[12] = 0;  //0 --[MS Byte]
		// Always one block, since only one image is packaged. Readers loop this many times over
		// image records.
		output[13] = Utility.smallIntToByte(1); //1 --[LS Byte]
		//Append the image header bytes:
		int place = FACIAL_HEADER_LENGTH; //Get ready to append here!
		for (int i=0;i<header_bytes.length;i++){
			output[place] = header_bytes[i];
			place++;
		}
		//Append the image bytes:
		place = FACIAL_HEADER_LENGTH + header_bytes.length;
		for (int j=0;j<image.length;j++){
			output[place] = image[j];
			place++;
		}
		return output;
	}

	/**
	 * Reads and parses ISO facial header bytes into a readable summary
	 * for diagnosis and comparison purposes.
	 *
	 * @param input A properly formatted ISO facial stream.
	 *
	 * @return Properly formatted facial header specifics.
	 */
	public static String inspectHeader(byte [] input) throws Exception {
		//Make sure some data is being passed.
		if (input == null){
			throw new Exception("No data passed to parse!");
		} 
		// Fourteen bytes cover every fixed field read before the loop. Format and version print as
		// each byte's decimal value run together, so F, A, C, NUL shows as 7065670.
		if (input.length < FACIAL_HEADER_LENGTH){
			throw new Exception("Incomplete facial header!");
		}
		//Create the facial header output string for each header data field (limited to primary image/field elements).
		String details = new String("");

		//Add the actual total size of the record.
		details += "{actual_size=\"" + input.length + "\",";

		//Get the format bytes from the array (offset 0-3).
		details += "format=\"" +  input[0] + input[1] + input[2] + input[3] + "\",";

		//Get the version bytes from the array (offset 4-7).
		details += "version=\"" +  input[4] + input[5] + input[6] + input[7] + "\",";

		//Get the record length bytes from the array (offset 8-11).
		byte [] all_length = {input[8], input[9], input[10], input[11]};
		int all_length_int = new BigInteger(all_length).intValue();
		details += "length=\"" +  all_length_int + "\",";

		//Get the image count bytes from the array(offset 12-13).
		byte [] facial_count = {input[12], input[13]};
		// BigInteger reads the bytes as signed big-endian, so a count with the top bit set comes
		// out negative and the loop below runs zero times.
		int facial_count_int = new BigInteger(facial_count).intValue(); //The primary or main image count.
		details += "facial_ct=\"" +  facial_count_int + "\",";

		//Loop through record as best as we can (accomodate multiple images).
		int j = FACIAL_HEADER_LENGTH;
		// Each pass starts with j at an image record. The image data is skipped at the end, so j
		// lands on the next record.
		for (int i=0;i<facial_count_int;i++){ //j = 14 for primary image.
			details += "(Face#" + (i+1) + ":";

			//Get the image size from the array (offset 0-3).
			byte [] tmp_image_size = {input[j++], input[j++], input[j++], input[j++]};
			// Same signed reading: a size with the top bit set is negative and fails
			// checkImageRecord.
			int tmp_image_size_int = new BigInteger(tmp_image_size).intValue();
			details += "img_size=\"" +  tmp_image_size_int + "\",";

			//Get the feature points size from the array (offset 4-5, [LS 16bit] to allow up to ~65.3k points).
			byte [] tmp_face_pts = {input[j++], input[j++]};
			int tmp_face_pts_int = new BigInteger(tmp_face_pts).intValue();
			details += "feature_pts=\"" +  tmp_face_pts_int + "\",";

			//Make sure the image record lies within the facial record.
			checkImageRecord(input, j - 6, tmp_image_size_int, tmp_face_pts_int);

			//Calculate, but do not display the image field size.
			int image_data_size = tmp_image_size_int - IMAGE_HEADER_LENGTH - FACIAL_POINT_LENGTH * tmp_face_pts_int;

			//Get the gender field size from the array (offset 6).
			byte [] tmp_gender = {input[j++]};
			int tmp_gender_int = new BigInteger(tmp_gender).intValue();
			details += "gender=\"" +  tmp_gender_int + "\",";

			//Get the eye color field size from the array (offset 7).
			byte [] tmp_eye_col = {input[j++]};
			int tmp_eye_col_int = new BigInteger(tmp_eye_col).intValue();
			details += "eye_col=\"" +  tmp_eye_col_int + "\",";

			//Get the hair color field size from the array (offset 8).
			byte [] tmp_hair_col = {input[j++]};
			int tmp_hair_col_int = new BigInteger(tmp_hair_col).intValue();
			details += "hair_col=\"" +  tmp_hair_col_int + "\",";

			//Set the properties mask bit (offset 9-11).
			byte [] tmp_prop_mask = {input[j++], input[j++], input[j++]};
			int [] tmp_prop_mask_ints = Utility.getBitArray(tmp_prop_mask);
			details += "prop_mask=\"" +  Utility.intArrayToString(tmp_prop_mask_ints) + "\",";

			//Set the expression (offset 12-13).
			byte [] tmp_exp = {input[j++], input[j++]};
			int tmp_exp_int = new BigInteger(tmp_exp).intValue();
			details += "exp=\"" +  tmp_exp_int + "\",";

			//Set the pose angle (offset 14-15-16).
			byte [] tmp_pose_angle_y = {input[j++]};
			int tmp_pose_ang_y_int = new BigInteger(tmp_pose_angle_y).intValue();
			byte [] tmp_pose_angle_p = {input[j++]};
			int tmp_pose_ang_p_int = new BigInteger(tmp_pose_angle_p).intValue();
			byte [] tmp_pose_angle_r = {input[j++]};
			int tmp_pose_ang_r_int = new BigInteger(tmp_pose_angle_r).intValue();
			details += "pose_ang=\"(" +  tmp_pose_ang_y_int + "," + tmp_pose_ang_p_int + ","  + tmp_pose_ang_r_int + "\"),";

			//Pose angle uncertainty (offset 17-19).
			byte [] tmp_pose_unc_y = {input[j++]};
			int tmp_pose_unc_y_int = new BigInteger(tmp_pose_unc_y).intValue();
			byte [] tmp_pose_unc_p = {input[j++]};
			int tmp_pose_unc_p_int = new BigInteger(tmp_pose_unc_p).intValue();
			byte [] tmp_pose_unc_r = {input[j++]};
			int tmp_pose_unc_r_int = new BigInteger(tmp_pose_unc_r).intValue();
			details += "pose_unc=\"(" +  tmp_pose_unc_y_int + "," + tmp_pose_unc_p_int + ","  + tmp_pose_unc_r_int + "\"),";

			//Begin facial point loop
			//if positive integer, then there is a facial point.
			if (tmp_face_pts_int < 1){
				details += "no_facial_pts,";
			} else {
				details += "facial_pts:";

				for (int k=0;k<tmp_face_pts_int;k++){ //Start loop.
					details += "(fac_pt#" + (k+1) + ":";	

					//Get the type (offset 0).
					byte [] tmp_type = {input[j++]};
					int tmp_type_int = new BigInteger(tmp_type).intValue();
					details += "type=\"" +  tmp_type_int + "\",";

					//Get the code (offset 1).
					byte [] tmp_code = {input[j++]};
					int tmp_code_int = new BigInteger(tmp_code).intValue();
					details += "code=\"" +  tmp_code_int + "\",";

					//Get the horizontal position (offest 2-3).
					byte [] tmp_hor_poz = {input[j++], input[j++]};
					int tmp_hor_poz_int = new BigInteger(tmp_hor_poz).intValue();
					details += "hor_poz=\"" +  tmp_hor_poz_int + "\",";

					//Get the vertical position (offset 4-5).
					byte [] tmp_ver_poz = {input[j++], input[j++]};
					int tmp_ver_poz_int = new BigInteger(tmp_ver_poz).intValue();
					details += "ver_poz=\"" +  tmp_ver_poz_int + "\",";
					// Reserved bytes print as two decimals run together, unparsed.
					details += "reserved=\"" +  input[j++] + input[j++] + "\")"; //Slide graciously over the reserved bytes (offset 6-7).
				} 
			} 
			// end facial point loop

			//Image type (offset 20).
			byte [] tmp_img_type = {input[j++]};
			int tmp_img_type_int = new BigInteger(tmp_img_type).intValue();
			details += "img_type=\"" +  tmp_img_type_int + "\",";

			//Image data type (offset 21).
			byte [] tmp_data_type = {input[j++]};
			int tmp_data_type_int = new BigInteger(tmp_data_type).intValue();
			details += "data_type=\"" +  tmp_data_type_int + "\",";

			//Image width (offset 22-23).
			byte [] tmp_width = {input[j++], input[j++]};
			// Two signed bytes: a width above 32767 reads back negative.
			int tmp_width_int = new BigInteger(tmp_width).intValue();
			details += "width=\"" +  tmp_width_int + "\",";

			//Image height (offset 24-25).
			byte [] tmp_height = {input[j++], input[j++]};
			int tmp_height_int = new BigInteger(tmp_height).intValue();
			details += "height=\"" +  tmp_height_int + "\",";

			//Color space (offset 26).
			byte [] tmp_col_spce = {input[j++]};
			int tmp_col_spce_int = new BigInteger(tmp_col_spce).intValue();
			details += "col_spce=\"" +  tmp_col_spce_int + "\",";

			//Image source type (offset 27).
			byte [] tmp_src_type = {input[j++]};
			int tmp_src_type_int = new BigInteger(tmp_src_type).intValue();
			details += "src_type=\"" +  tmp_src_type_int + "\",";

			//Device type (offset 28-29).
			byte [] tmp_dev_type = {input[j++], input[j++]};
			int tmp_dev_type_int = new BigInteger(tmp_dev_type).intValue();
			details += "dev_type=\"" +  tmp_dev_type_int + "\",";

			//Image quality (offset 30-31).
			details += "qual=\"" +  input[j++] + input[j++] + "\")";

			//Skip over the image bytes.
			j += image_data_size;
		} //End primary imagery loop
		details += "}";
		return details;
	} //End inspect header method

	/**
	 * Checks some of the critical fields of an ISO header to de facto verify its integrity.
	 *
	 * @param input The parsed header we want to fully check.
	 * 
	 * @return True if the header conforms, false if not.
	 */
	public static boolean checkHeader(byte [] input){
		boolean output = true;
		//Check to see if anything is being submitted.
		if (input == null){
			LOG.error("No data submitted!");
			output = false;
			return output;
		}
		// Returns early because the checks below read offsets up to 11.
		if (input.length < FACIAL_HEADER_LENGTH){
			LOG.error("Incomplete facial header!");
			output = false;
			return output;
		}
		//Check to see if the format identifier matches.
		if (input[0] != 70 || input[1] != 65 || input[2] != 67 || input[3] != 0){ //no facial identifier
			// No return here, so a length mismatch is logged as well.
			LOG.error("Not a facial record!");
			output = false;
		}
		//Check to see if the full buffer length matches the record length.
		byte [] all_length = {input[8], input[9], input[10], input[11]};
		int all_length_int = new BigInteger(all_length).intValue();
		if (all_length_int != input.length){
			LOG.error("Referential Integrity: Record Length Mismatch: Coded(" + all_length_int + ") vs Real(" + input.length + ")");
			output = false;
		}
		return output;
	}

	/**
	 * Converts the ISO data stream into a set of images we can use.
	 * 
	 * @param input A properly formatted ISO facial stream.
	 * 
	 * @return A Vector of the images passed, at a byte array, format and width/height level.
	 */
	public static Vector<ImageStruct> getImagesFromPackage(byte [] input) throws Exception{
		return getImagesFromPackage(input, true);
	}

	/**
	 * Converts the ISO data stream into a set of images we can use.
	 * 
	 * @param input A properly formatted ISO facial stream.
	 * @param strict True to reject records whose coded length differs from the real length.
	 * 
	 * @return A Vector of the images passed, at a byte array, format and width/height level.
	 */
	public static Vector<ImageStruct> getImagesFromPackage(byte [] input, boolean strict) throws Exception{
		//Make sure some data is being passed.
		if (input == null){
			throw new Exception("No data passed to parse!");
		} else {//then log the faces as parsed (just for completeness).
			// inspectHeader runs before any field is read here. It throws on null, on fewer than
			// 14 bytes and on any image record out of bounds, so the reads below need no further
			// length checks.
			LOG.info("FaceHeader:\n" + inspectHeader(input));
		}

		Vector<ImageStruct> output = new Vector<ImageStruct>();

		//Make sure this is a facial stream.
		if (input[0] == 70 && input[1] == 65 && input[2] == 67 && input[3] == 0){
			//Get the record length bytes from the array (offset 8-11).
			byte [] all_length = {input[8], input[9], input[10], input[11]};
			int all_length_int = new BigInteger(all_length).intValue();
			LOG.info("Code Full Record Length: " + all_length_int + " vs Real: " + input.length);

			//Check for length integrity.
			if (strict && all_length_int != input.length) {
				// Only the coded total is compared. With strict false a mismatched record is still
				// parsed, each image record bounded by the real array length.
				throw new Exception("Referential Integrity: record length mismatch.");
			}

			//Get the image count bytes from the array(offset 12-13).
			byte [] face_count = {input[12], input[13]};
			int face_count_int = new BigInteger(face_count).intValue(); //The primary or main image count.

			//Loop through record as best as we can (accomodate multiple images).
			int j = FACIAL_HEADER_LENGTH;
			for (int i=0;i<face_count_int;i++){ //j = 14 for primary image.
				//Get the image size from the array (offset 0-3).
				byte [] tmp_image_size = {input[j++], input[j++], input[j++], input[j++]};
				int tmp_image_size_int = new BigInteger(tmp_image_size).intValue();

				LOG.info("Image Record Size: " + tmp_image_size_int);

				//Get the feature points size from the array (offset 4-5, [LS 16bit] to allow up to ~65.3k points).
				byte [] tmp_face_pts = {input[j++], input[j++]};
				// After these two bytes j is 6 past the start of the image record, which is why
				// the bounds check below receives j - 6.
				int tmp_face_pts_int = new BigInteger(tmp_face_pts).intValue();
				LOG.info("Facial Points: " + tmp_face_pts_int);

				//Make sure the image record lies within the facial record.
				checkImageRecord(input, j - 6, tmp_image_size_int, tmp_face_pts_int);

				//Calculate the image field size.
				int image_data_size = tmp_image_size_int - IMAGE_HEADER_LENGTH - FACIAL_POINT_LENGTH * tmp_face_pts_int;

				//Create an new image buffer array using the image field size.
				byte [] tmp_image = new byte[image_data_size];

				//Skip the remaining 14 bytes before the facial points (offset 6-19).
				j = j + IMAGE_HEADER_LENGTH - 18;

				//Add for facial points next location value.
				j = j + (FACIAL_POINT_LENGTH * tmp_face_pts_int);

				//Skip over the image type byte.
				j++;

				//Read the image data type byte.
				byte [] img_type = {input[j++]};
				// j was moved from offset 6 of the image record to offset 20 (6 + 32 - 18), then
				// past 8 bytes per facial point and the image type byte, so this byte is the image
				// data type; with 2 points it sits at offset 37.
				int img_type_int = new BigInteger(img_type).intValue();
				LOG.info("Face file type code: " + img_type_int);
				// The struct receives the value from CBEFFFace.encodeFileType, not the raw byte
				// logged above.
				img_type_int = CBEFFFace.encodeFileType(img_type_int);

				byte [] tmp_width = {input[j++], input[j++]};
				int tmp_width_int = new BigInteger(tmp_width).intValue();
				byte [] tmp_height = {input[j++], input[j++]};
				int tmp_height_int = new BigInteger(tmp_height).intValue();
				// Skips color space, source type, device type (2) and quality (2), leaving j at
				// offset 32 past the points, where the image data begins.
				j = j + 6; //Add six skipping over uneccessary info.

				//Grab the image bytes.
				int y=0;
				// Copies exactly image_data_size bytes. The bounds check keeps them inside the
				// array even when strict is false.
				while (y < image_data_size){
					tmp_image[y] = input[j];
					y++;
					j++;
				}

				//Add the ImageStruct to the Vector to return..
				ImageStruct tmp_is = new ImageStruct(tmp_image, img_type_int, tmp_width_int, tmp_height_int);
				output.add(tmp_is);
			} // End of image loop.
		} else {
			throw new Exception("Not a facial record!");
		} // End facial record test
		return output; //returns a vector of images
	} // End of getImagesFromPackage

	/**
	 * Verifies that an image record with the given size and point count fits within the facial record.
	 */
	private static void checkImageRecord(byte [] input, int start, int record_size, int point_count) throws Exception {
		// Rejects a negative point count, a record too short for its 32-byte header plus 8 bytes
		// per point, and a record running past the buffer. Comparing with input.length - start
		// avoids overflow in start + record_size. A signed two-byte count is at most 32767, so 8 *
		// count fits in an int. Passing keeps image_data_size non-negative and every read of the
		// record in bounds.
		if (point_count < 0 || record_size < IMAGE_HEADER_LENGTH + FACIAL_POINT_LENGTH * point_count
				|| record_size > input.length - start) {
			throw new Exception("Image record exceeds facial record bounds!");
		}
	}

	/**
	 * Packs relavent image data into an ISO facial data header
	 * for inclusion in a facial image ISO data structure.
	 * 
	 * @param image_size The size of the image to be packaged in bytes.
	 * @param file_type The type of image found in image.
	 * @param width The width of the image found in image.
	 * @param height The height of the image found in image.
	 * 
	 * @return Properly formatted 32 Byte facial header field image block. 
	 */
	protected static byte[] getImageHeader(int image_size, int file_type, int width, int height){
		byte[] output = new byte[IMAGE_HEADER_LENGTH];
		//Set the image length (offset 0 through 3).
		byte [] length = Utility.intToByteArray((image_size + IMAGE_HEADER_LENGTH), 4);
		output[0] = length[0];
		output[1] = length[1];
		output[2] = length[2];
		output[3] = length[3];
		//Set feature point count at zero, there are no feature points (offset 4 through 5).
		output[4] = 0;
		// This header holds no point entries, so the count at offsets 4-5 must stay zero, or
		// parsers would carve 8 bytes per point out of the image data.
		output[5] = 0;
		//Set the gender feature nibble (offset 6).
		output[6] = 0;
		//Set the eye color feature nibble (offset 7).
		output[7] = 0;
		//Set the hair color feature nibble (offset 8).
		output[8] = 0;
		//Set properties mask to zero, no pose or expression information (offset 9 through 11)
		output[9] = 0;
		output[10] = 0;
		output[11] = 0;
		//Set the expression (offset 12 through 13)
		output[12] = 0;
		output[13] = 0;
		//Set pose angle to zero, no pose information (offset 14 through 16)
		output[14] = 0;
		output[15] = 0;
		output[16] = 0;
		//Set pose angle uncertainty to zero, no pose information (offset 17 through 19)
		output[17] = 0;
		output[18] = 0;
		output[19] = 0;
		//Zero point feature block (offset start after 19, end after facial point array)
		//Set image type (offset 20)
		output[20] = 0;
		//Set image_data_type (offset 21)
		output[21] = Utility.smallIntToByte(file_type);
		//Set width (offset 22 through 23)
		byte[] wid = Utility.intToByteArray(width, 2);
		output[22] = wid[0];
		output[23] = wid[1];
		//Set height (offset 24 through 25)
		byte[] het = Utility.intToByteArray(height, 2);
		output[24] = het[0];
		output[25] = het[1];
		//Set the image color space (offset 26)
		output[26] = 0;
		//Set the source type of the image (offset 27)
		output[27] = 0;
		//Set the device type (offset 28 through 29)
		output[28] = 0;
		output[29] = 0;
		//Set the image quality (offset 30 through 31)
		output[30] = 0;
		output[31] = 0;
		return output;
	} // End header method

	/**
	 * Action method for parsing images out of ISO Facial images from the command line.
	 * 
	 * @param args Command line arguments: 1st file to parse and optional file type for parse.
	 */
	public static void main(String[] args) {
		//Make sure invocation conforms to expections.
		if (args.length < 1) {
			System.out.println("Invalid Arguments: Must specify a file to parse w/ optional second argument file extension!");
			System.exit(-1);
		}

		//Get the file extension requested.
		String type = new String("jp2");
		// The type only sets the output file suffix. Image bytes are written as stored.
		if (args.length > 1) {
			type = new String(args[1]);
		}

		//Attempt to read the file submitted.
		byte [] image = null;
		Vector<ImageStruct> images = null;
		File input = null;
		try {
			input = new File(args[0]);
			image = Utility.getImageByteArray(input);
		} catch (Exception e) {
			System.out.println("Reading image file failed!");
			e.printStackTrace();
			System.exit(-2);
		}

		//Parse out the images from the file submitted.
		try {
			// Parsing runs in strict mode, so a coded length that differs from the file size ends
			// with exit code -3.
			images = getImagesFromPackage(image);
		} catch (Exception e){
			System.out.println("Parsing image stream failed!");
			e.printStackTrace();
			System.exit(-3);
		}

		//Write the images returned to disk.
		try {
			new File("output").mkdirs();
			// Files land in the output directory as name.N.parsed.type, numbered from 1, e.g.
			// face.iso.1.parsed.jp2.
			for (int i=0;i<images.size();i++){
				byte [] tmp_img = images.elementAt(i).getImage();
				Utility.writeBytesToFile(tmp_img, "output", input.getName() + "." + (i+1) + ".parsed." + type);
			}
		} catch (Exception e){
			System.out.println("Writing parsed image failed!");
			e.printStackTrace();
			System.exit(-4);
		}
	} //end main method

} //End FacialISO class
