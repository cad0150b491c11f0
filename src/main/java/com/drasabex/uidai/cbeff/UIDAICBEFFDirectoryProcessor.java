/*
 * Lists a two-level directory tree. process maps the name of each non-file entry under a base
 * directory to the canonical paths of the regular files directly inside it, and processFolder does
 * the per-entry listing. Files at the base level and anything nested deeper than one level are
 * left out. The static helpers pull an extension or a compact timestamp out of a file name.
 */
package com.drasabex.uidai.cbeff;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class UIDAICBEFFDirectoryProcessor {

	public static final String pathSeparator = new String(System.getProperty("file.separator"));

	private File _base = null;

	public UIDAICBEFFDirectoryProcessor() throws Exception {
		this(".");
	}

	public UIDAICBEFFDirectoryProcessor(String path) throws Exception {
		this.setBase(path);
	}

	/**
	 * Only an existing regular file is rejected. A missing path passes this check, but File.list
	 * then returns null and process fails with NullPointerException.
	 */
	public void setBase(String path) throws Exception {
		_base = new File(path);
		if (_base.isFile()) {
			throw new Exception("Base path must be a directory!");
		}
	}

	public Hashtable<String, Vector<String>> process() throws Exception {
		return this.process(null);
	}

	public Hashtable<String, Vector<String>> process(String path) throws Exception {
		if (path != null) {
			this.setBase(path);
		}
		Hashtable<String, Vector<String>> output = new Hashtable<String, Vector<String>>();
		String pathName = new String("");
		// If canonicalization fails, pathName stays empty and each child path is built as the
		// separator plus the entry name.
		try {
			pathName = _base.getCanonicalPath();
		}
		catch (IOException e) {}
		String[] folders = _base.list();
		for (int i = 0; i < folders.length; i++) {
			File tmp_fldr = new File(pathName + UIDAICBEFFDirectoryProcessor.pathSeparator + folders[i]);
			// Anything that is not a regular file, including a subdirectory, becomes a key; names
			// within one listing are distinct, so no entry overwrites another.
			if (!tmp_fldr.isFile()) {
				output.put(folders[i], processFolder(tmp_fldr));
			}
		}
		return output;
	}

	public Vector<String> processFolder(File path) throws Exception {
		Vector<String> output = new Vector<String>();
		String pathName = new String("");
		try {
			pathName = path.getCanonicalPath();
		}
		catch (IOException e) {}
		String[] files = path.list();
		for (int i = 0; i < files.length; i++) {
			String file_name = pathName + UIDAICBEFFDirectoryProcessor.pathSeparator + files[i];
			File tmp_fl = new File(file_name);
			if (tmp_fl.isFile()) {
				output.addElement(file_name);
			}
		}
		return output;
	}

	/**
	 * Strips every occurrence of the listed extensions, takes the text after the last underscore
	 * and formats its first 14 characters as 8 characters, 'T', 6 characters and 'Z'; anything
	 * past the 14th character is dropped. Example: the last segment 12345678901234567 gives
	 * 12345678T901234Z. A segment shorter than 14 characters throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String getDateFromFilename(String filename) {
		String tmp_name = filename.replace(".jp2", "");
		tmp_name = tmp_name.replace(".wsq", "");
		tmp_name = tmp_name.replace(".jpg", "");
		tmp_name = tmp_name.replace(".png", "");
		tmp_name = tmp_name.replace(".gif", "");
		tmp_name = tmp_name.replace(".bmp", "");
		tmp_name = tmp_name.replace(".jpeg", "");
		tmp_name = tmp_name.replace(".bpi", "");
		tmp_name = tmp_name.replace(".raw", "");
		tmp_name = tmp_name.replace(".jls", "");
		String[] parts = tmp_name.split("_");
		String date = parts[parts.length - 1];
		String output = date.substring(0, 8) + "T" + date.substring(8, 14) + "Z";
		return output;
	}

	/**
	 * With no dot, lastIndexOf returns -1 and the whole name is returned.
	 */
	public static String getExtFromFilename(String filename) {
		String output = filename.substring(filename.lastIndexOf(".") + 1);
		return output;
	}

	public static void main(String[] args) {
		System.out.println("daDate: " + UIDAICBEFFDirectoryProcessor.getDateFromFilename("00KC_GUB14132526001-1_0009_02_R000_01_20100416144354625.jp2"));
		if (args.length != 1) {
			System.out.println("You must specify a path to process!");
			System.exit(-1);
		}
		try {
			UIDAICBEFFDirectoryProcessor tmp_proc = new UIDAICBEFFDirectoryProcessor(args[0]);
			Hashtable<String, Vector<String>> tmp_out = tmp_proc.process();
			System.out.println("Directory Contents: " + tmp_out.toString());
			System.exit(0);
		}
		catch (Exception e) {
			System.out.println("Processing failed with error " + e.toString());
			System.exit(-2);
		}
	}

}
