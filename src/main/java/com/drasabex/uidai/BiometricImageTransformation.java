package com.drasabex.uidai;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Date;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

/**
 * BiometricImageTransformation
 * 
 * This class is primarily used as a command line image file converter, although
 * its methods are available to pretty much anyone might find use for the functionality.
 * 
 */
public class BiometricImageTransformation {
	
	/**
	 * The platform's name separator, used to rebuild output paths next to the input.
	 */
	public final static String pathSeparator = new String(System.getProperty("file.separator"));
	/**
	 * main uses the same logger name, so both write to one logger.
	 */
	public static final Logger LOG = Logger.getLogger("com.drasabex.uidai.cbeff.BiometricImageTransformation.class");
	
	public final static int HORIZONTAL = 0x01;
	public final static int VERTICAL = 0x02;
	
	/**
	 * Inserts "flipped." before the extension and swaps left for right. For example,
	 * /scans/thumb_left.jp2 becomes /scans/thumb_right.flipped.jp2.
	 */
	public static File getFlippedFile(File input) throws Exception {
		File output = null;
		String path = input.getParent();
		String filename = input.getName();
		String ext = BiometricImageTransformation.getExtFromFilename(filename);
		// String.replace rewrites every occurrence of the extension text, not only the trailing
		// one.
		filename = filename.replace(ext, "flipped."+ext);
		// When both words appear, only "left" is swapped. "right" is changed only when "left" is
		// absent, and every occurrence is replaced.
		if (filename.contains("left")){
			filename = filename.replace("left", "right");
		} else {
			filename = filename.replace("right", "left");
		}
		// a bare filename has no parent; keep the output next to the input
		output = (path == null) ? new File(filename) : new File(path+pathSeparator+filename);
		LOG.info("Changed filename from \""+input.getAbsolutePath()+"\" to \""+output.getAbsolutePath()+"\"");
		return output;
	}
	/**
	 * Returns the text after the last dot, so "a.b.png" gives "png". With no dot the whole name is
	 * returned.
	 */
	public static String getExtFromFilename(String filename){
		String output = filename.substring(filename.lastIndexOf(".")+1);
		return output;
	}
	/*
	 * This method simply returns the I/O Format Specifier used 
	 * by the ImageIO class based upon the passed in 
	 * filename extension, or an empty string for an unknown extension.
	 */
	public static String getFormatNameFromExtension(String ext){
		// Matching ignores case. pbm, ppm and pgm all map to the one "pnm" format name.
		if (ext.equalsIgnoreCase("tif")){ return "tif"; }
		if (ext.equalsIgnoreCase("jpeg")){ return "jpeg"; }
		if (ext.equalsIgnoreCase("pbm")){ return "pnm"; }
		if (ext.equalsIgnoreCase("bmp")){ return "bmp"; }
		if (ext.equalsIgnoreCase("jpg")){ return "jpg"; }
		if (ext.equalsIgnoreCase("wbmp")){ return "wbmp"; }
		if (ext.equalsIgnoreCase("ppm")){ return "pnm"; }
		if (ext.equalsIgnoreCase("png")){ return "png"; }
		if (ext.equalsIgnoreCase("jp2")){ return "jpeg2000"; }
		if (ext.equalsIgnoreCase("pgm")){ return "pnm"; }
		if (ext.equalsIgnoreCase("gif")){ return "gif"; }
		if (ext.equalsIgnoreCase("tiff")){ return "tiff"; }
		return "";
	}
	/**
	 * rotate
	 * 
	 * This static method will rotate an image by the given angle, and return the rotated image.
	 * 
	 * @param img - The BufferedImage image object to transform.
	 * @param angle - The rotational angle of the image (in degrees).
	 * @return BufferedImage - The rotated image, or null if img is null.
	 * @throws Exception
	 */
	public static BufferedImage rotate(BufferedImage img, int angle) throws Exception {
		if (img == null){
			LOG.error("Cannot process null image!");
			return null;
		}
		int w = img.getWidth();
		int h = img.getHeight();

		BufferedImage dimg;
		
		// The canvas has the same size and color model as the source. 180 degrees fits exactly,
		// but other angles can clip whatever turns outside the w by h canvas.
		dimg = new BufferedImage(img.getColorModel(), img.getColorModel().createCompatibleWritableRaster(w, h), img.isAlphaPremultiplied(), null);

		Graphics2D g = dimg.createGraphics();

		// Turns about the centre, so a 640x480 image turns about (320.0, 240.0).
		g.rotate(Math.toRadians(angle), w/2.0, h/2.0);
		g.drawImage(img, null, 0, 0);
		return dimg; 
	}
	/**
	 * flipHorizontal
	 * 
	 * This static method will flip an image horizontally, and return the flipped image.
	 * 
	 * @param img - The image (BufferedImage) to flip horizontally.
	 * @return BufferedImage - The horizontally flipped image.
	 */
	public static BufferedImage flipHorizontal(BufferedImage img){
		return BiometricImageTransformation.flip(img, BiometricImageTransformation.HORIZONTAL);
	}
	/**
	 * flipVertical
	 * 
	 * This static method will flip an image vertically, and return the flipped image.
	 * 
	 * @param img - The image (BufferedImage) to flip vertically.
	 * @return BufferedImage - The vertically flipped image.
	 */
	public static BufferedImage flipVertical(BufferedImage img){
		return BiometricImageTransformation.flip(img, BiometricImageTransformation.VERTICAL);
	}
	/**
	 * flip
	 * 
	 * This static method implements the image flipping functionality
	 * which is exposed by either the flipHorizontal or flipVertical
	 * methods.  Any direction other than HORIZONTAL flips vertically.
	 * 
	 * @param img - The image to flip.
	 * @param direction - The direction (HORIZONTAL vs VERTICAL) to flip the passed-in image.
	 * @return BufferedImage - The flipped image.
	 */
	public static BufferedImage flip(BufferedImage img, int direction){
		BufferedImage output = null;
		AffineTransform tx = null;
		switch (direction){
		case BiometricImageTransformation.HORIZONTAL:
			// Scale then translate maps x to w - x, so with width 100, column 0 lands in column
			// 99.
			tx = AffineTransform.getScaleInstance(-1, 1);
            tx.translate(-img.getWidth(null), 0);
			break;
		default:
			// The same mapping on y: row r ends up at row h - 1 - r.
			tx = AffineTransform.getScaleInstance(1, -1);
            tx.translate(0, -img.getHeight(null));
			break;
		}
		// Nearest neighbour copies pixels without blending, so flipped values match the source
		// exactly.
		AffineTransformOp op = new AffineTransformOp(tx,
                AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
        // A null destination makes filter allocate a new compatible image, and the input image is
        // left as is.
        output = op.filter(img, null);
		return output;
	}
	/**
	 * rotateWriteImage
	 * 
	 * This method will read an image file, rotate it 180-degrees and then write
	 * out the rotated image to a file in jp2 format (specifically to format "jpeg2000").
	 * If the file exists it will be overwritten.
	 * 
	 * @param input - The source file to retrieve the original image from. 
	 * @param output - The destination file to which the rotated image will be written.
	 * @throws Exception
	 */
	public static void rotateWriteImage(File input, File output) throws Exception {
		rotateWriteImage(input, output, "jp2", 180);
	}
	/**
	 * rotateWriteImage
	 * 
	 * Overloaded convenience method for rotateWriteImage(File input, File output, String form, int angle)
	 * 
	 * This method passes a default value, 180-degrees, for the angle of rotation of the image.
	 * 
	 * @param input - The source file to retrieve the original image from.
	 * @param output - The destination file to which the rotated image will be written.
	 * @param form - The format (file extension) of the output file.
	 * @throws Exception
	 */
	public static void rotateWriteImage(File input, File output, String form) throws Exception {
		rotateWriteImage(input, output, form, 180);
	}
	/**
     * rotateWriteImage
     * 
     * This method will read an image file, rotate it by the given angle and then write
     * out the rotated image to a file in the given format.  If the file exists it will
     * be overwritten.
     * 
     * @param input - The source file to retrieve the original image from. 
     * @param output - The destination file to which the rotated image will be written.
     * @param form - The format (file extension) of the output file.
     * @param angle - The angle by which to rotate the image.
     * @throws Exception
     */
	public static void rotateWriteImage(File input, File output, String form, int angle) throws Exception {
		// ImageIO.read returns null when no reader accepts the file, and the toString call below
		// then throws.
		BufferedImage buff_img = ImageIO.read(input);
		LOG.info("Read: \""+buff_img.toString()+"\"");
		
		BufferedImage rot_img = BiometricImageTransformation.rotate(buff_img, angle);
		LOG.info("After rotation: \""+rot_img.toString()+"\"");

		String format_name = BiometricImageTransformation.getFormatNameFromExtension(form);
		LOG.info("Writing file with ext \""+form+"\" as format \""+format_name+"\"");
		// An unknown extension gives an empty format name. Like any format without a registered
		// writer, that makes write return false.
		if (!ImageIO.write(rot_img, format_name, output)){
			throw new Exception("No image writer for format \""+format_name+"\"");
		}
	}
	
	public static void flipWriteImage(File input, File output) throws Exception {
		flipWriteImage(input, output, "jp2", BiometricImageTransformation.VERTICAL);
	}
	
	public static void flipWriteImage(File input, File output, String form) throws Exception {
		flipWriteImage(input, output, form, BiometricImageTransformation.VERTICAL);
	}
	
	public static void flipWriteImage(File input, File output, String form, int direction) throws Exception {
		BufferedImage buff_img = ImageIO.read(input);
		LOG.info("Read: \""+buff_img.toString()+"\"");
		
		BufferedImage flip_img = BiometricImageTransformation.flip(buff_img, direction);
		LOG.info("After flip: \""+flip_img.toString()+"\"");

		String format_name = BiometricImageTransformation.getFormatNameFromExtension(form);
		LOG.info("Writing file with ext \""+form+"\" as format \""+format_name+"\"");
		if (!ImageIO.write(flip_img, format_name, output)){
			throw new Exception("No image writer for format \""+format_name+"\"");
		}
	}
	
	/**
	 * Defaults are jp2 output and 180 degrees.
	 */
	public static byte[] rotateImage(byte[] input) throws Exception {
		return rotateImage(input, "jp2", 180);
	}
	
	public static byte[] rotateImage(byte[] input, String form) throws Exception {
		return rotateImage(input, form, 180);
	}
	
	public static byte[] rotateImage(byte[] input, String form, int angle) throws Exception {
		// input must not be null, since its length is read first.
		LOG.info("Rotating image of size="+input.length+" form="+form+" by angle="+angle);
		byte[] output = null;
		BufferedImage buff_img = ImageIO.read(new ByteArrayInputStream(input));
		LOG.info("Read: \""+buff_img.toString()+"\"");
		
		BufferedImage rot_img = BiometricImageTransformation.rotate(buff_img, angle);
		LOG.info("After rotation: \""+rot_img.toString()+"\"");

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		String format_name = BiometricImageTransformation.getFormatNameFromExtension(form);
		LOG.info("Writing file with ext \""+form+"\" as format \""+format_name+"\"");
		if (!ImageIO.write(rot_img, format_name, baos)){
			throw new Exception("No image writer for format \""+format_name+"\"");
		}
		output = baos.toByteArray();
		
		return output;
	}
	
	/**
	 * The 180 here is passed as the direction. It is not HORIZONTAL, so these overloads flip
	 * vertically.
	 */
	public static byte[] flipImage(byte[] input) throws Exception {
		return flipImage(input, "jp2", 180);
	}
	
	public static byte[] flipImage(byte[] input, String form) throws Exception {
		return flipImage(input, form, 180);
	}
	
	public static byte[] flipImage(byte[] input, String form, int direction) throws Exception {
		LOG.info("Fipping image of size="+input.length+" form="+form+" by dir="+direction);
		byte[] output = null;
		BufferedImage buff_img = ImageIO.read(new ByteArrayInputStream(input));
		LOG.info("Read: \""+buff_img.toString()+"\"");
		
		BufferedImage flip_img = BiometricImageTransformation.flip(buff_img, direction);
		LOG.info("After flip: \""+flip_img.toString()+"\"");

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		String format_name = BiometricImageTransformation.getFormatNameFromExtension(form);
		LOG.info("Writing file with ext \""+form+"\" as format \""+format_name+"\"");
		if (!ImageIO.write(flip_img, format_name, baos)){
			throw new Exception("No image writer for format \""+format_name+"\"");
		}
		output = baos.toByteArray();
		
		return output;
	}
	
	/*
	 * Some static usage help
	 */
	public static void usage(){
		System.out.println("UIDAI Image Transformer");
		System.out.println("Usage:");
		System.out.println("  < file list> | java com.drasabex.uidai.cbeff.BiometricImageTransformation <arg?>");
		System.out.println("  Take list of files to process and pass in through STDIN");
		System.out.println("  with single optional argument specifying operation to perform.");
		System.out.println("  <arg>: ");
		System.out.println("     --help = Print this message and exit.");
		System.out.println("     -r     = (OPT) Rotate images 180 degrees. (Default Operation)");
		System.out.println("     -fh    = (OPT) Flip images horizontally.");
		System.out.println("     -fv    = (OPT) Flip images vertically.");
	}
	
	public static void main(String[] args){
		// Usage is shown for --help or for more than one argument. A single unknown argument is
		// only caught later, per file.
		if ((args.length > 0) && (args[0].equalsIgnoreCase("--help")) || (args.length > 1)){
			BiometricImageTransformation.usage();
			System.exit(-9);
		}
		// This has the same name as LOG, so it is the same logger.
		Logger MAIN_LOG = Logger.getLogger("com.drasabex.uidai.cbeff.BiometricImageTransformation.class");
		// Logs the formats and suffixes this runtime can read, for example "Readers(png:jpg:)".
		String readers_str = new String("Readers(");
		for (String reader : ImageIO.getReaderFormatNames()){
			readers_str += reader+":";
		}
		readers_str += ")";
		MAIN_LOG.info(readers_str);
		readers_str = new String("ReaderExtensions(");
		for (String reader : ImageIO.getReaderFileSuffixes()){
			readers_str += reader+":";
		}
		readers_str += ")";
		MAIN_LOG.info(readers_str);
		
		try {
			BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
			String fname = null;
			File input_file = null;
			File new_file = null;
			// Input is one file path per line, and the loop ends at end of input.
			fname = stdin.readLine();

			while(fname != null){
				MAIN_LOG.info("Attempting to read file \""+fname+"\" at "+(new Date()).getTime());
				try {
					input_file = new File(fname);
					// The output name is computed before the operation is chosen. An invalid
					// argument therefore exits at the first line, before any file is read or
					// deleted.
					new_file = getFlippedFile(input_file);
					
					if (args.length == 1){
						if (args[0].equalsIgnoreCase("-fh")){
							BiometricImageTransformation.flipWriteImage(input_file, new_file, getExtFromFilename(fname), BiometricImageTransformation.HORIZONTAL);
						} else if (args[0].equalsIgnoreCase("-fv")){
							BiometricImageTransformation.flipWriteImage(input_file, new_file, getExtFromFilename(fname), BiometricImageTransformation.VERTICAL);
						} else if (args[0].equalsIgnoreCase("-r")){
							BiometricImageTransformation.rotateWriteImage(input_file, new_file, getExtFromFilename(fname), 180);
						} else {
							usage();
							System.exit(-9);
						}
					} else {
						// With no argument, the default 180-degree rotation is applied.
						BiometricImageTransformation.rotateWriteImage(input_file, new_file, getExtFromFilename(fname), 180);
					}
					// The input is deleted only after the write returned without exception. A
					// failed transform jumps to the catch and keeps the original.
					boolean succ = input_file.delete();
					if (succ){
						MAIN_LOG.info("Completed processing input file \""+input_file.getAbsolutePath()+"\".");
					} else {
						MAIN_LOG.error("Failed to remove original image file \""+input_file.getAbsolutePath()+"\"!");
					}
				} catch (Exception e){
					// A failure on one file is logged, and processing moves on to the next line.
					MAIN_LOG.error("Processing of imagefile \""+fname+"\" failed!", e);
				}
				fname = stdin.readLine();
			}
		} catch (Exception e){
			// Only a failure reading STDIN itself ends the program, with exit status -1.
			MAIN_LOG.error("Failed to process input from STDIN!", e);
			System.exit(-1);
		}
	}
}
