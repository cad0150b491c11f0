/*
 * Checks FileListGrabber's filename patterns, the ordering of the Queue, and that QuickSorter
 * keeps repeated values. All of it runs in-process against a temporary folder.
 */
package com.drasabex.util;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilRulesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The names are sorted, so the checks do not depend on the order the grabber finds files in.
	 * Subfolder paths drop to bare names, so sub/c.jp2 shows as c.jp2.
	 */
	private List<String> grab(String patterns, boolean narrowing) {
		List<String> output = new ArrayList<String>();
		for (String path : new FileListGrabber(tmp.getRoot(), patterns).getList(narrowing)) {
			output.add(new File(path).getName());
		}
		Collections.sort(output);
		return output;
	}

	@Test
	public void filenamePatterns() throws Exception {
		for (String name : new String[] { "a.jp2", "ab.txt", "b.png", "sub/c.jp2" }) {
			new File(tmp.getRoot(), name).getParentFile().mkdirs();
			new File(tmp.getRoot(), name).createNewFile();
		}
		assertEquals(List.of("a.jp2", "ab.txt", "b.png", "c.jp2"), grab("*", true));
		// The asserted results spell out the pattern rules. "=" matches a whole name, and "*" is a
		// wildcard. "!" excludes a pattern, where a bare "b" excludes any name that contains b.
		// Patterns separated by spaces must all match when narrowing is true, and any one is
		// enough when it is false.
		assertEquals(List.of("a.jp2"), grab("=a.jp2", true));
		assertEquals(List.of("a.jp2", "c.jp2"), grab("*.jp2", true));
		assertEquals(List.of("a.jp2", "ab.txt"), grab("a*", true));
		assertEquals(List.of("ab.txt", "b.png"), grab("*b*", true));
		assertEquals(List.of("a.jp2", "c.jp2"), grab("!b", true));
		assertEquals(List.of("a.jp2", "ab.txt", "c.jp2"), grab("!*.png", true));
		assertEquals(List.of("a.jp2"), grab("a* *.jp2", true));
		assertEquals(List.of("a.jp2", "ab.txt", "c.jp2"), grab("a* *.jp2", false));
		assertEquals(List.of("a.jp2", "ab.txt", "b.png", "c.jp2"), grab("*.png *", false));
		assertEquals(List.of(), grab("!*", true));
		FileListGrabber grabber = new FileListGrabber(tmp.getRoot(), "*.png");
		// Calling getList or getFileList twice must give equal results, so the first call must
		// leave nothing changed that alters the second.
		assertEquals(grabber.getList(), grabber.getList());
		assertEquals(grabber.getFileList(), grabber.getFileList());
	}

	@Test
	public void queueOrder() {
		Queue<String> queue = new Queue<String>();
		queue.push("a");
		queue.push("b");
		// bully puts z at the front. recycled_pop returns a, which is still counted, and a comes
		// out again after b, so it goes back to the end of the queue. Once the queue is empty, pop
		// gives null.
		queue.bully("z");
		assertEquals(3, queue.size());
		assertEquals("z", queue.pop());
		assertEquals("a", queue.recycled_pop());
		assertEquals("b", queue.pop());
		assertEquals("a", queue.pop());
		assertNull(queue.pop());
	}

	@Test
	public void quickSorterKeepsRepeatedValues() {
		Vector<Integer> values = new Vector<Integer>(List.of(3, 1, 3, 2, 1, 3, 2));
		// Three 3s, two 2s and two 1s must all survive the sort, so elements equal to the pivot
		// must not be dropped.
		assertEquals(List.of(1, 1, 2, 2, 3, 3, 3), new QuickSorter<Integer>(values).sort());
	}
}
