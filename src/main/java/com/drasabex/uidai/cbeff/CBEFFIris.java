package com.drasabex.uidai.cbeff;

import net.damango.pub.genparser.Branch;

import org.apache.log4j.Logger;

/**
 *
 * Raw CBEFF BIO-PROFILE BIR Definition:
 *<pre>
 *{@code
 *	<bir>		<!-- REQUIRED: exactly-one-occurrence + MULTIPLE -->
 * 		<bir-info integrity="false" creation-date="XSD DataTime" attempt="int" />
 * 		<bdb-info format-owner="257" format-type="9"/>
 *		<bdb> <!-- XSD Hex Binary Encoded ISO Iris Record --> </bdb>
 * </bir>
 * <!-- EACH IRIS IS REPRESENTED BY EXACTLY ONE BIR -->
 * <!-- # -->
 *}
 *</pre>
 * @see CBEFFFace
 * @see CBEFFFinger
 *
 */
public class CBEFFIris extends CBEFFBiometric implements Comparable{

	/**
	 * Subtype values read by decodePosition(String). Each is a distinct String instance, so they
	 * are compared with equals.
	 */
	public final static String UNDEF = new String("");
	public final static String RIGHT = new String("right");
	public final static String LEFT = new String("left");

	/**
	 * ISO iris image type codes. Each mono code is 2 below its colour counterpart, for example
	 * JPEG_MONO 6 and JPEG 8.
	 */
	public final static int RAW_MONO=2;
	public final static int RAW=4;
	public final static int JPEG_MONO=6;
	public final static int JPEG=8;
	public final static int JPEG_LS_MONO=10;
	public final static int JPEG_LS=12;
	public final static int JPEG_2000_MONO=14;
	public final static int JPEG_2000=16;

	protected final Logger LOG = Logger.getLogger(getClass().getName());

	/**
	 * Orientation defaults to 1 and the other image properties to 0. The setters store any int
	 * without checks.
	 */
	protected int _horizontal_orientation = 1;
	protected int _vertical_orientation = 1;
	protected int _scan_type = 0;
	protected int _occlusions = 0;
	protected int _occlusion_filling = 0;
	protected int _boundary_extraction = 0;

	/**
	 * Both constructors fix the type to IRIS.
	 */
	public CBEFFIris(){
		super();
		setType(IRIS);
	}

	public CBEFFIris( String subtype, byte[] image ){
		super();
		setType(IRIS);
		setSubType(subtype);
		setImage(image);
	}

	public int getHorizontalOrientation(){ return _horizontal_orientation; }

	public int getVerticalOrientation(){ return _vertical_orientation; }

	public int getScanType(){ return _scan_type; }

	public int getOcclusions(){ return _occlusions; }

	public int getOcclusionFilling(){ return _occlusion_filling; }

	public int getBoundaryExtraction(){ return _boundary_extraction; }

	public void setHorizontalOrientation( int input ){ _horizontal_orientation = input; }

	public void setVerticalOrientation( int input ){ _vertical_orientation = input; }

	public void setScanType( int input ){ _scan_type = input; }

	public void setOcclusions( int input ){ _occlusions = input; }

	public void setOcclusionFilling( int input ){ _occlusion_filling = input; }

	public void setBoundaryExtraction( int input ){ _boundary_extraction = input; }

	@Override
	public byte[] packageImage( byte[] input ){
		// The subtype is reduced to an eye code: "right" gives 1, "left" gives 2, anything else
		// gives 0. It must not be null.
		LOG.info("Packaging Iris with file type: "+getFileType()+" SubType: "+getSubType());

		byte[] output = IrisISO.packageImage(input,getFileType(),decodePosition(getSubType()),0,0);

		return output;
	}

	/**
	 * Maps an ImageStruct image type code to the ISO iris image type constants of this class.
	 * Unknown codes map to JPEG_2000_MONO.
	 */
	public static int decodeFileType( int input ){
		// Colour and mono codes collapse to mono, so decoding then encoding is not a round trip.
		// ImageStruct.JPEG gives JPEG_MONO, which encodes back to ImageStruct.JPEG_MONO.
		switch(input){
			case ImageStruct.JPEG:
			case ImageStruct.JPEG_MONO:		return JPEG_MONO;
			case ImageStruct.JPEG_LS:
			case ImageStruct.JPEG_LS_MONO:	return JPEG_LS_MONO;
			case ImageStruct.RAW:
			case ImageStruct.RAW_MONO:
			case ImageStruct.RAW_BIT_PACK:	return RAW_MONO;
			default:
			case 14:		return JPEG_2000_MONO;
		}
	}

	/**
	 * Maps one of the ISO iris image type constants of this class to its ImageStruct image type code.
	 */
	public static int encodeFileType( int input ){
		// Anything not listed, including JPEG_2000_MONO itself, takes the default.
		switch(input){
			case RAW_MONO: 		return ImageStruct.RAW_MONO;
			case RAW: 			return ImageStruct.RAW;
			case JPEG_MONO: 	return ImageStruct.JPEG_MONO;
			case JPEG: 			return ImageStruct.JPEG;
			case JPEG_LS_MONO: 	return ImageStruct.JPEG_LS_MONO;
			case JPEG_LS: 		return ImageStruct.JPEG_LS;
			case JPEG_2000: 	return ImageStruct.JPEG_2000;
			default:			return ImageStruct.JPEG_2000_MONO;
		}
	}

	@Override
	public String translateImageType( int input ){
		// Mono and colour variants share a file extension, and unknown codes fall back to "jp2".
		switch(input){
			case RAW_MONO: 		return "raw";
			case RAW: 			return "raw";
			case JPEG_MONO: 	return "jpg";
			case JPEG: 			return "jpg";
			case JPEG_LS_MONO: 	return "jls";
			case JPEG_LS: 		return "jls";
			case JPEG_2000_MONO:return "jp2";
			case JPEG_2000: 	return "jp2";
			default:			return "jp2";
		}
	}

	/**
	 *
	 * @param input One of the String Constants LEFT or RIGHT.
	 * @return 1 for the right eye, 2 for the left eye, 0 otherwise.
	 */
	public static int decodePosition( String input ){
		// Input must not be null. Matching is case-sensitive, so "Right" or UNDEF yields 0.
		if(input.equals(RIGHT)){ return 1; }
		else if(input.equals(LEFT)){ return 2; }
		return 0;
	}


	/**
	 *
	 * @param input 1 for the right eye, 2 for the left eye.
	 * @return "right", "left" or an empty string.
	 */
	public static String decodePosition( int input ){

		// Inverse of decodePosition(String) for 1 and 2. The returned strings equal RIGHT and
		// LEFT, so equals-based checks accept them.
		switch(input){
			case 1:		return "right";
			case 2:		return "left";
			default:	return "";
		}
	}

	/**
     * @see Comparable
	 */
	@Override
	public int compareTo( Object input ){

		//if ANY THING IS UNEQUAL, THEN NOT-EQUAL.
		int supcomp = super.compareTo(input);
		// The base class ordering wins, and subtype and date only break its ties. Once the base
		// comparison reports equal, input must be a CBEFFIris or the cast throws
		// ClassCastException.
		if(supcomp!=0){
			return supcomp;
		}

		//SPECIFIC TO THIS OBJECT
		String tmp_sub = ((CBEFFIris)input).getSubType();
		String tmp_cap = ((CBEFFIris)input).getCaptureDate();

		// Same eye: compare capture dates; otherwise left sorts before right.
		if(this._subtype.equals(tmp_sub)){
			// Dates compare as strings, so the order is chronological only when both use the same
			// fixed-width format, such as XSD dateTime.
			return this._captureDate.compareTo(tmp_cap);
		}else if(this._subtype.equals(LEFT)){
			return -1; //Left = -1
		}else{
			return 1;
		}
	}

	/**
	 * Returns the name of the GenParser branch representing an Iris BIR.
	 * @return branch name
	 */
	public String getBranchName(){
		return "bir";
	}

	/**
	 * This function returns a GenParser Branch object
	 * representing Iris Bir.
	 * @see Branch
	 * @return GenParser Branch representing Iris Bir.
	 */
    public Branch getGPBranch(){

		// Attributes must match toCBEFFString, which writes the same bir-info and bdb-info values
		// by hand.
		Branch img_bir = new Branch();
		Branch img_bir_info = new Branch();

		img_bir_info.setAttribute("integrity", "false");
		img_bir_info.setAttribute("creation-date", getCaptureDate());
		img_bir_info.setAttribute("attempt", ""+getAttempt());
		img_bir.addBranch("bir-info",img_bir_info);

		Branch img_bdb_info = new Branch();

		img_bdb_info.setAttribute("format-owner", "257");
		img_bdb_info.setAttribute("format-type", "9");
		img_bdb_info.setAttribute("encryption", "false");
		img_bdb_info.setAttribute("creation-date", getCaptureDate());

		img_bdb_info.setAttribute("subtype", getSubType());
		img_bdb_info.setAttribute("quality", getQuality());
		img_bdb_info.setAttribute("quality-alg-owner", getQualityAlgOwner());
		img_bdb_info.setAttribute("quality-alg-type", getQualityAlgType());

		img_bdb_info.setAttribute("manual-segmentation", ""+getManualSegmentation());

		img_bir.addBranch("bdb-info",img_bdb_info);

		img_bir.setInfo("bdb", new String(getImageISOBase64()));

    	return img_bir;
    }

    public String toCBEFFString(){
    	return toCBEFFString("");
    }

    /**
     * line_pre starts each output line. Attributes carried over with += continue the same line
     * without it.
     */
    public String toCBEFFString( String line_pre ){

    	String output = new String("");

    	output += line_pre + "<bir>\n";
    	output += line_pre + "\t<bir-info integrity=\"false\" creation-date=\""+getCaptureDate()+"\" ";
    	output += "attempt=\""+getAttempt()+"\" />\n";

    	output += line_pre + "\t<bdb-info format-owner=\"257\" format-type=\"9\" encryption=\"false\" ";

    	output += "creation-date=\""+getCaptureDate()+"\" subtype=\""+getSubType()+"\" quality=\""+getQuality();
    	output += "\" quality-alg-owner=\""+getQualityAlgOwner()+"\" quality-alg-type=\""+getQualityAlgType();
    	output += "\" manual-segmentation=\""+getManualSegmentation()+"\" />\n";

    	output += line_pre + "\t<bdb>"+new String(getImageISOBase64())+"</bdb>\n";

    	output += line_pre + "</bir>\n";

    	return output;
    }
}
