package com.drasabex;

import com.drasabex.uidai.cbeff.CBEFF;
import com.drasabex.uidai.cbeff.CBEFFFace;
import com.drasabex.uidai.cbeff.CBEFFFinger;
import com.drasabex.uidai.cbeff.CBEFFIris;
import com.drasabex.util.Utility;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

/** Starts the programs in child JVMs and makes the small inputs that the tests feed them. */
public final class Programs {

	public static final String FACE = "AB_0008_00_X_20100416144354625.jp2";
	public static final String LEFT_IRIS = "AB_0009_02_X_20100416144354626.jpg";
	public static final String RIGHT_IRIS = "AB_0009_01_X_20100416144354627.png";
	public static final String RIGHT_SLAP = "AB_0007_13_X_20100416144354628.png";
	public static final String RIGHT_THUMB = "AB_0007_01_X_20100416144354629.jp2";

	public static class Run {
		public final int code;
		public final String out;

		Run(int code, String out) {
			this.code = code;
			this.out = out;
		}
	}

	public static ProcessBuilder command(File dir, String... args) {
		// The child runs on this JVM's class path. Arguments go after it as given, so JVM options
		// such as -D can come before the class name.
		List<String> cmd = new ArrayList<String>(List.of("java", "-cp", System.getProperty("java.class.path")));
		cmd.addAll(List.of(args));
		// Standard error is merged into the output, so a child's failure text shows up in
		// assertion messages.
		return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true);
	}

	/** Runs a program's main (args[0] is its class) in dir, with stdin as its standard input. */
	public static Run run(File dir, String stdin, String... args) throws Exception {
		Process p = command(dir, args).start();
		// A null stdin sends nothing. Closing the stream at once lets a program that reads lines
		// see the end of its input.
		p.getOutputStream().write(stdin == null ? new byte[0] : stdin.getBytes(StandardCharsets.UTF_8));
		p.getOutputStream().close();
		// All output is read before waitFor, so a child that fills the pipe cannot stall waiting
		// for it to drain.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return new Run(p.waitFor(), out);
	}

	/** Writes an 8x6 RGB image with a gradient in the given ImageIO format. */
	public static void image(File file, String format) throws Exception {
		BufferedImage img = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 6; y++) {
			for (int x = 0; x < 8; x++) {
				// Every channel stays under 256. For example, pixel (7, 5) has red 210, green 200
				// and blue 7.
				img.setRGB(x, y, (x * 30) << 16 | (y * 40) << 8 | 7);
			}
		}
		// Parent folders are made so that names with a folder in them, such as "sub/b.png", can be
		// written.
		file.getParentFile().mkdirs();
		ImageIO.write(img, format, file);
	}

	/** A folder of UIDAI-named images: a face, both irises, the right slap and the right thumb. */
	public static File uidaiFolder(File dir) throws Exception {
		// The "jpeg2000" format needs a JPEG 2000 ImageIO plug-in on the test class path, because
		// the JDK ships no writer for it.
		image(new File(dir, FACE), "jpeg2000");
		image(new File(dir, LEFT_IRIS), "jpg");
		image(new File(dir, RIGHT_IRIS), "png");
		image(new File(dir, RIGHT_SLAP), "png");
		image(new File(dir, RIGHT_THUMB), "jpeg2000");
		return dir;
	}

	/** What uidaiFolder packs, as describe gives it back in CBEFF order. */
	public static List<String> packed(File dir) throws Exception {
		// The face subtype prints as "null". Irises come left then right, whatever order the files
		// are in.
		return List.of("face null " + b64(dir, FACE), "iris left " + b64(dir, LEFT_IRIS),
			"iris right " + b64(dir, RIGHT_IRIS), "finger " + CBEFFFinger.RIGHT_SLAP + " " + b64(dir, RIGHT_SLAP),
			"finger " + CBEFFFinger.RIGHT_THUMB + " " + b64(dir, RIGHT_THUMB));
	}

	public static List<String> describe(CBEFF cbeff) {
		List<String> output = new ArrayList<String>();
		for (CBEFFFace face : cbeff.getFaces()) {
			output.add("face " + face.getSubType() + " " + Base64.getEncoder().encodeToString(face.getImage()));
		}
		for (CBEFFIris iris : cbeff.getIrisses()) {
			output.add("iris " + iris.getSubType() + " " + Base64.getEncoder().encodeToString(iris.getImage()));
		}
		for (CBEFFFinger finger : cbeff.getFingers()) {
			output.add("finger " + finger.getSlapSubType() + " " + Base64.getEncoder().encodeToString(finger.getImage()));
		}
		return output;
	}

	public static CBEFF read(File xml) throws Exception {
		return new CBEFF(Utility.getImageByteArray(xml), true, false, false);
	}

	/** Copies the shipped etc/cbeffgen.properties into dir/etc, as CBEFFGen reads it from its working folder. */
	public static void config(File dir) throws Exception {
		new File(dir, "etc").mkdirs();
		// The source path is resolved against the test JVM's working folder. Files.copy throws if
		// the target already exists.
		Files.copy(new File("etc/cbeffgen.properties").toPath(), new File(dir, "etc/cbeffgen.properties").toPath());
	}

	private static String b64(File dir, String name) throws Exception {
		return Base64.getEncoder().encodeToString(Files.readAllBytes(new File(dir, name).toPath()));
	}

	private Programs() {
	}
}
