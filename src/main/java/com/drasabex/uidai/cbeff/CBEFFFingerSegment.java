/*
 * Holds one fingerprint segment of a CBEFF BIR as text fields and writes it out either as a
 * GenParser Branch tree or as indented XML-style text that follows the layout in the class
 * comment. Each value is stored as a String exactly as given. The setters, which the full
 * constructor calls in turn, replace null or empty input with a default, so the finger position is
 * the only getter that can return null. getGPBranch and toCBEFFString read the same fields: the
 * six box values are nested under a box element, and the confidence and quality values come after
 * it.
 */
package com.drasabex.uidai.cbeff;

import net.damango.pub.genparser.Branch;

import org.apache.log4j.Logger;

/**
 *
 * Raw CBEFF BIO-PROFILE Segment Definition:
 *<pre>
 *{@code
 *	<segment>				<!-- REQUIRED: Fingerprint Segment -->
 *   <position>             <!-- REQUIRED: Zero or one-occurence + POSSIBLY MULTIPLE -->
 *   							<!-- If missing or blank = undefined segment. -->
 *     enumeration "right thumb" "right pointer-finger" "right ring-finger" "right middle-finger" "right little-finger"  
 *     enumeration "left thumb" "left pointer-finger" "left ring-finger" "left middle-finger" "left little-finger"
 *   </position>
 *   <box>                  <!-- Zero or one occurence. -->
 *     <xCentre>int</xCentre>
 *     <yCentre>int</yCentre>
 *     <width>int</width>
 *     <height>int</height>
 *     <angle>decimal</angle
 *     <orientation>                  <!-- If missing or blank = "ORIENTED" -->
 *     	enumeration: "UNORIENTED" "ORIENTED"
 *     </orientation>
 *   </box>
 *   <seg-confidence>      <!-- Zero or one occurence --> <!-- # --> (int)CONFIDENCE / (int)MAXIMUM-CONFIDENCE
 *     int
 *   </seg-confidence>
 *   <quality>         <!-- Zero or one occurence -->  <!-- # -->
 *     int
 *   </quality>
 *   <quality-alg-owner>    <!-- Zero or one occurence -->
 *     int
 *   </quality-alg-owner>
 *   <quality-alg-type>    <!-- Zero or one occurence -->
 *     int
 *   </quality-alg-type>
 * </segment>
 * <!-- # -->
 *}
 *</pre>
 * @see CBEFFFinger
 */
public class CBEFFFingerSegment{

	private final Logger LOG = Logger.getLogger(getClass().getName());

	/**
	 * These position strings match the enumeration in the class comment, but setFingerPosition
	 * accepts any text. Each constant is its own String instance, so callers must compare against
	 * it with equals rather than ==.
	 */
	public final static String RIGHT_THUMB    = new String("right thumb");
	public final static String RIGHT_INDEX    = new String("right pointer-finger");
	public final static String RIGHT_RING     = new String("right ring-finger");
	public final static String RIGHT_MIDDLE   = new String("right middle-finger");
	public final static String RIGHT_LITTLE   = new String("right little-finger");

	public final static String LEFT_THUMB     = new String("left thumb");
	public final static String LEFT_INDEX     = new String("left pointer-finger");
	public final static String LEFT_MIDDLE    = new String("left middle-finger");
	public final static String LEFT_RING      = new String("left ring-finger");
	public final static String LEFT_LITTLE    = new String("left little-finger");

	/**
	 * Null means an undefined segment; toCBEFFString writes it as an empty position element.
	 */
	private String _finger_position = null;

	/**
	 * These defaults are the same values the matching setters restore on null or empty input, so a
	 * new object and one reset through the setters print identically.
	 */
	private String _xCentre = "0";
	private String _yCentre = "0";
	private String _width = "0";
	private String _height = "0";
	private String _angle = "0.0";
	/**
	 * Orientation defaults to ORIENTED, the value the format gives a missing or blank orientation.
	 */
	private String _orientation = "ORIENTED";

	private String _seg_confidence = "0";
	private String _quality = "0";
	private String _quality_alg_owner = "0";
	private String _quality_alg_type = "0";

	public CBEFFFingerSegment(){
	}

	/**
	 * Every argument passes through its setter, so a null or empty argument gets the same default
	 * as the no-argument constructor. Nothing is parsed, so a non-numeric width is stored and
	 * written out exactly as given.
	 */
	public CBEFFFingerSegment(
		String finger_position, String xCentre,		String yCentre,
		String width,			String height,		String angle,
		String orientation,		String seg_confidence,	String quality,
		String quality_alg_owner, String quality_alg_type ){

		setFingerPosition(finger_position);
		setXCentre(xCentre);
		setYCentre(yCentre);
		setWidth(width);
		setHeight(height);
		setAngle(angle);
		setOrientation(orientation);
		setSegConfidence(seg_confidence);
		setQuality(quality);
		setQualityAlgOwner(quality_alg_owner);
		setQualityAlgType(quality_alg_type);
	}

	/* Get */

	public String getFingerPosition(){ return _finger_position; }

	public String getXCentre(){ return _xCentre; }

	public String getYCentre(){ return _yCentre; }

	public String getWidth(){ return _width; }

	public String getHeight(){ return _height; }

	public String getAngle(){ return _angle; }

	public String getOrientation(){ return _orientation; }

	public String getSegConfidence(){ return _seg_confidence; }

	public String getQuality(){ return _quality; }

	public String getQualityAlgOwner(){ return _quality_alg_owner; }

	public String getQualityAlgType(){ return _quality_alg_type; }

	/* Set: null or empty input restores the default value */

	public void setFingerPosition( String input ){
		// Both checks are needed: null fails the first and "" fails the second. Whitespace-only
		// input such as " " passes both and is kept.
		if(input!=null && !input.equals("")){
			// A fresh copy is stored rather than the caller's reference.
			_finger_position = new String(input);
		}else{ _finger_position = null; }
	}

	public void setXCentre( String input ){
		if(input!=null && !input.equals("")){
			_xCentre = new String(input);
		}else{ _xCentre = new String("0"); }
	}

	public void setYCentre( String input ){
		if(input!=null && !input.equals("")){
			_yCentre = new String(input);
		}else{ _yCentre = new String("0"); }
	}

	public void setWidth( String input ){
		if(input!=null && !input.equals("")){
			_width = new String(input);
		}else{ _width = new String("0"); }
	}

	public void setHeight( String input ){
		if(input!=null && !input.equals("")){
			_height = new String(input);
		}else{ _height = new String("0"); }
	}

	public void setAngle( String input ){
		if(input!=null && !input.equals("")){
			// Angle resets to 0.0 rather than 0, matching the decimal type the format declares for
			// it.
			_angle = new String(input);
		}else{ _angle = new String("0.0"); }
	}

	public void setOrientation( String input ){
		if(input!=null && !input.equals("")){
			// Any non-empty text is kept, including values other than ORIENTED and UNORIENTED.
			_orientation = new String(input);
		}else{ _orientation = new String("ORIENTED"); }
	}

	public void setSegConfidence( String input ){
		if(input!=null && !input.equals("")){
			_seg_confidence = new String(input);
		}else{ _seg_confidence = new String("0"); }
	}

	public void setQuality( String input ){
		if(input!=null && !input.equals("")){
			_quality = new String(input);
		}else{ _quality = new String("0"); }
	}

	public void setQualityAlgOwner( String input ){
		if(input!=null && !input.equals("")){
			_quality_alg_owner = new String(input);
		}else{ _quality_alg_owner = new String("0"); }
	}

	public void setQualityAlgType( String input ){
		if(input!=null && !input.equals("")){
			_quality_alg_type = new String(input);
		}else{ _quality_alg_type = new String("0"); }
	}

	/**
	 * This is the element name under which a parent places this segment; getGPBranch itself does
	 * not set it on the branch it builds.
	 */
	public String getBranchName(){
		return "segment";
	}

	/**
	 * This function returns a GenParser Branch object
	 * representing finger segment.
	 * @see Branch
	 * @return GenParser Branch representing finger segment
	 */
    public Branch getGPBranch(){
    	// The top-level branch holds the position and the four score values as info entries, with
    	// the box geometry as a child branch named box.
    	Branch output = new Branch();

    	// The position may be null here, whereas toCBEFFString substitutes an empty string for it.
    	output.setInfo("position", _finger_position);

    	Branch box = new Branch();

    	box.setInfo("xCentre", _xCentre);
    	box.setInfo("yCentre", _yCentre);
    	box.setInfo("width", _width);
    	box.setInfo("height", _height);
    	box.setInfo("angle", _angle);
    	box.setInfo("orientation", _orientation);

    	output.addBranch("box", box);

    	output.setInfo("seg-confidence", _seg_confidence);
    	output.setInfo("quality", _quality);
    	output.setInfo("quality-alg-owner", _quality_alg_owner);
    	output.setInfo("quality-alg-type", _quality_alg_type);

    	return output;
    }

    public String toCBEFFString(){
    	// Uses an empty prefix, so the segment element starts at column zero.
    	return toCBEFFString("");
    }

    /**
     * line_pre goes before every line, and each nesting level adds one tab. For example, with
     * line_pre "\t\t" and default values, the width line is three tabs followed by
     * <width>0</width>.
     */
    public String toCBEFFString( String line_pre ){
    	String output = new String("");

    	output += line_pre + "<segment>\n";
    	// A null position becomes an empty element, which the format reads as an undefined
    	// segment.
    	output += line_pre + "\t<position>"+((_finger_position == null) ? "" : _finger_position)+"</position>\n";

    	output += line_pre + "\t<box>\n";

    	output += line_pre + "\t\t<xCentre>"+_xCentre+"</xCentre>\n";
    	output += line_pre + "\t\t<yCentre>"+_yCentre+"</yCentre>\n";
    	output += line_pre + "\t\t<width>"+_width+"</width>\n";
    	output += line_pre + "\t\t<height>"+_height+"</height>\n";
    	output += line_pre + "\t\t<angle>"+_angle+"</angle>\n";
    	output += line_pre + "\t\t<orientation>"+_orientation+"</orientation>\n";

    	output += line_pre + "\t</box>\n";

    	output += line_pre + "\t<seg-confidence>"+_seg_confidence+"</seg-confidence>\n";
    	output += line_pre + "\t<quality>"+_quality+"</quality>\n";
    	output += line_pre + "\t<quality-alg-owner>"+_quality_alg_owner+"</quality-alg-owner>\n";
    	output += line_pre + "\t<quality-alg-type>"+_quality_alg_type+"</quality-alg-type>\n";

    	output += line_pre + "</segment>\n";

    	return output;
    }

    /**
     * Returns a short description of the finger segment object.
     * @return short description of the finger segment object
     */
	@Override
	public String toString(){

		// Builds a one-line summary of dash-separated fields; orientation, confidence and the two
		// algorithm fields are left out. For example, position "left thumb" with default values
		// gives SEG:(left thumb-X:0-Y:0-W:0-H:0-A:0.0-Q0). A null position prints as the text
		// null.
		String output = new String("");

		output += "SEG:("+_finger_position+"-X:"+_xCentre+"-Y:"+_yCentre;
		output += "-W:"+_width+"-H:"+_height+"-A:"+_angle+"-Q"+_quality+")";

		return output;
	}
}
