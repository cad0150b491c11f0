/*
 * Launches CBEFFGen as a separate JVM and checks what it does from outside. It packs one UIDAI
 * folder (-d), packs every subfolder of a folder (-D), and rebuilds through the parser path
 * (-dgp). It stamps creation dates in UTC, stops on Ctrl-C with exit code -9, and refuses starts
 * with a bad config or no input option. Each test first copies the shipped properties file into a
 * fresh working folder, because CBEFFGen reads its config from there.
 */
package com.drasabex.uidai;

import static com.drasabex.Programs.*;
import static org.junit.Assert.*;

import com.drasabex.uidai.cbeff.CBEFF;
import com.drasabex.util.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CBEFFGenTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File dir;

	@Before
	public void setUp() throws Exception {
		dir = tmp.getRoot();
		// This runs before every test, so each run of CBEFFGen finds etc/cbeffgen.properties in
		// its own temporary working folder.
		config(dir);
	}

	@Test
	public void packsOneFolder() throws Exception {
		File in = uidaiFolder(new File(dir, "P1"));
		Run r = run(dir, null, "com.drasabex.uidai.CBEFFGen", "-d", "P1");
		assertEquals(r.out, 0, r.code);
		assertTrue(r.out, r.out.contains("1 CBEFF files generated."));
		// packed lists the expected face, irises and fingers in CBEFF order, so the XML written
		// under output/ must decode to exactly the input image bytes in that order.
		assertEquals(packed(in), describe(read(new File(dir, "output/P1.xml"))));
	}

	@Test
	public void stampsItsCreationDateInUTCWhereverItRuns() throws Exception {
		uidaiFolder(new File(dir, "P1"));
		// The -D option goes before the class name, so it sets the child JVM's time zone. Kolkata
		// is 5.5 hours ahead of UTC, so a date stamped in local time would miss the 10-minute
		// window checked below by hours.
		assertEquals(0, run(dir, null, "-Duser.timezone=Asia/Kolkata", "com.drasabex.uidai.CBEFFGen", "-d", "P1").code);
		Matcher date = Pattern.compile("creation-date=\"([^\"]*)\"").matcher(new String(Utility.getImageByteArray(new File(dir, "output/P1.xml"))));
		assertTrue(date.find());
		SimpleDateFormat utc = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		assertTrue(date.group(1), Math.abs(utc.parse(date.group(1)).getTime() - System.currentTimeMillis()) < 10 * 60 * 1000);
	}

	@Test
	public void genParserBuildReadsBackAlike() throws Exception {
		File in = uidaiFolder(new File(dir, "P1"));
		assertEquals(0, run(dir, null, "com.drasabex.uidai.CBEFFGen", "-d", "P1").code);
		// The -o option points the -dgp run at "gp". Its file must pass the ISO header check, hold
		// the input images, and read back the same as the -d file written from the same folder.
		Run r = run(dir, null, "com.drasabex.uidai.CBEFFGen", "-dgp", "P1", "-o", "gp");
		assertEquals(r.out, 0, r.code);
		File gp = new File(dir, "gp/P1.xml");
		assertTrue(CBEFF.checkISOHeaders(Utility.getImageByteArray(gp)));
		assertEquals(packed(in), describe(read(gp)));
		assertEquals(describe(read(new File(dir, "output/P1.xml"))), describe(read(gp)));
	}

	@Test
	public void packsEachSubfolderOnWorkerThreads() throws Exception {
		File in = uidaiFolder(new File(dir, "ALL/S1"));
		uidaiFolder(new File(dir, "ALL/S2"));
		// The two subfolders S1 and S2 are named for the two XML files the run must write under
		// "out".
		Run r = run(dir, null, "com.drasabex.uidai.CBEFFGen", "-D", "ALL", "-o", "out");
		assertEquals(r.out, 0, r.code);
		assertTrue(r.out, r.out.contains("2 CBEFF files generated."));
		assertEquals(packed(in), describe(read(new File(dir, "out/S1.xml"))));
		assertEquals(packed(in), describe(read(new File(dir, "out/S2.xml"))));
	}

	@Test
	public void ctrlCStopsTheWorkersAndExitsMinusNine() throws Exception {
		for (int i = 1; i <= 3; i++) {
			new File(dir, "SLOW/S" + i).mkdirs();
			// Each of the three face files is extended to 60L << 20 = 62,914,560 bytes. This keeps
			// the workers busy long enough for the signal to arrive while they are still running.
			try (RandomAccessFile big = new RandomAccessFile(new File(dir, "SLOW/S" + i + "/" + FACE), "rw")) {
				big.setLength(60L << 20);
			}
		}
		ProcessBuilder pb = command(dir, "com.drasabex.uidai.CBEFFGen", "-D", "SLOW", "-o", "out");
		// The command is prefixed with "env --default-signal=INT", which starts the JVM with
		// SIGINT at its default handling. A SIGINT ignored by the test's parent process therefore
		// cannot carry over and swallow the kill below.
		pb.command().add(0, "--default-signal=INT");
		pb.command().add(0, "env");
		Process p = pb.start();
		BufferedReader lines = new BufferedReader(new InputStreamReader(p.getInputStream()));
		String line = lines.readLine();
		// The test reads until the start banner appears, so the interrupt lands mid-run and not
		// before the work begins. If the stream ends first, line is null and assertNotNull fails.
		while (line != null && !line.contains("Beginning the CBEFF generation process")) {
			line = lines.readLine();
		}
		assertNotNull(line);
		new ProcessBuilder("kill", "-INT", "" + p.pid()).start().waitFor();
		StringBuilder rest = new StringBuilder();
		for (line = lines.readLine(); line != null; line = lines.readLine()) {
			rest.append(line).append('\n');
		}
		// A process exit status is read as an unsigned byte, so System.exit(-9) arrives as 256 - 9
		// = 247. The final count line must not appear, because the run was cut short.
		assertEquals(rest.toString(), 256 - 9, p.waitFor());
		assertFalse(rest.toString().contains("CBEFF files generated"));
	}

	@Test
	public void refusesBadStarts() throws Exception {
		uidaiFolder(new File(dir, "P1"));
		Run missing = run(dir, null, "com.drasabex.uidai.CBEFFGen", "-c", "nowhere.properties", "-d", "P1");
		// A config path that does not exist must end with -2 (seen as 254) before anything is
		// written to output/.
		assertEquals(256 - 2, missing.code);
		assertFalse(new File(dir, "output/P1.xml").exists());

		Run no_dir = run(dir, null, "com.drasabex.uidai.CBEFFGen", "-o", "out");
		// Leaving out all of -d, -dgp and -D must give -1 (seen as 255) and print the message and
		// the usage text.
		assertEquals(256 - 1, no_dir.code);
		assertTrue(no_dir.out, no_dir.out.contains("You must include either -d, -dgp or -D!"));
		assertTrue(no_dir.out, no_dir.out.contains("Usage:"));
	}
}
