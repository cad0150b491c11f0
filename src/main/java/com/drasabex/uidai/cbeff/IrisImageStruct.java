/*
 * Carries one iris image through ImageStruct's image bytes, format, size and view fields, and adds
 * six iris property codes that getImagesFromPackage decodes from the record header. The shorter
 * constructors leave these codes at the field defaults. The thirteen-argument constructor first
 * delegates to the seven-argument one and then overwrites all six through the setters.
 */
package com.drasabex.uidai.cbeff;

public class IrisImageStruct extends ImageStruct {

	/**
	 * Defaults come from the IrisISO code constants. Field initializers run after the superclass
	 * constructor and before any constructor body here, so values set by the setters always
	 * replace them.
	 */
	private int _horizontal_orientation = IrisISO.ORIENTATION_BASE;
	private int _vertical_orientation = IrisISO.ORIENTATION_BASE;
	private int _scan_type = IrisISO.SCAN_TYPE_CORRECTED;
	private int _occlusions = IrisISO.IROCC_UNDEF;
	private int _occlusion_filling = IrisISO.IROCC_ZEROFILL;
	private int _boundary_extraction = IrisISO.IRBNDY_UNDEF;

	public IrisImageStruct(byte[] input) {
		super(input);
	}

	public IrisImageStruct(byte[] input, int image_type) {
		super(input, image_type);
	}

	public IrisImageStruct(byte[] input, int image_type, int width, int height) {
		super(input, image_type, width, height);
	}

	public IrisImageStruct(byte[] input, int image_type, int width, int height, int position, int view_ct, int view_no) {
		super(input, image_type, width, height, position, view_ct, view_no);
	}

	public IrisImageStruct(byte[] input,
	                       int image_type,
	                       int width,
	                       int height,
	                       int position,
	                       int view_ct,
	                       int view_no,
	                       int horizontal_orientation,
	                       int vertical_orientation,
	                       int scan_type,
	                       int occlusions,
	                       int occlusion_filling,
	                       int boundary_extraction) {
		this(input, image_type, width, height, position, view_ct, view_no);
		this.setHorizontalOrientation(horizontal_orientation);
		this.setVerticalOrientation(vertical_orientation);
		this.setScanType(scan_type);
		this.setOcclusions(occlusions);
		this.setOcclusionFilling(occlusion_filling);
		this.setBoundaryExtraction(boundary_extraction);
	}

	public int getHorizontalOrientation() {
		return _horizontal_orientation;
	}

	public int getVerticalOrientation() {
		return _vertical_orientation;
	}

	public int getScanType() {
		return _scan_type;
	}

	public int getOcclusions() {
		return _occlusions;
	}

	public int getOcclusionFilling() {
		return _occlusion_filling;
	}

	public int getBoundaryExtraction() {
		return _boundary_extraction;
	}

	/**
	 * The setters store any int without checking it against the IrisISO codes.
	 */
	public void setHorizontalOrientation(int input) {
		_horizontal_orientation = input;
	}

	public void setVerticalOrientation(int input) {
		_vertical_orientation = input;
	}

	public void setScanType(int input) {
		_scan_type = input;
	}

	public void setOcclusions(int input) {
		_occlusions = input;
	}

	public void setOcclusionFilling(int input) {
		_occlusion_filling = input;
	}

	public void setBoundaryExtraction(int input) {
		_boundary_extraction = input;
	}

}
