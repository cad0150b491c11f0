/*
 * Fingerprint form of a biometric record, covering single fingers, four-finger slaps and the
 * two-thumb capture, each named by a subtype string such as "left ring-finger". It maps those
 * strings to numeric position codes and back: right fingers are 1-5, left fingers 6-10 and the
 * groups 13-15. It also maps its file-type codes to and from ImageStruct codes and works out, from
 * a slap subtype, the position codes of the fingers it leaves out. Segment objects attached to the
 * record are nested inside bdb-info by both serialisers. compareTo ranks subtypes with the list
 * that buildComparator fills, and every constructor calls it.
 */
package com.drasabex.uidai.cbeff;

import java.util.StringTokenizer;
import java.util.Vector;

import net.damango.pub.genparser.Branch;

import org.apache.log4j.Logger;

public class CBEFFFinger extends CBEFFBiometric implements Comparable
{
	/**
	 * Group and single-finger subtype strings. A slap string is the hand word followed by
	 * space-separated finger words, which buildMissingFingers splits into tokens.
	 */
	public static final String LEFT_SLAP = new String("left pointer-finger middle-finger ring-finger little-finger");
	public static final String RIGHT_SLAP = new String("right pointer-finger middle-finger ring-finger little-finger");
	public static final String THUMBS = new String("left right thumb");
	public static final String LEFT_LITTLE = new String("left little-finger");
	public static final String LEFT_RING = new String("left ring-finger");
	public static final String LEFT_MIDDLE = new String("left middle-finger");
	public static final String LEFT_INDEX = new String("left pointer-finger");
	public static final String LEFT_THUMB = new String("left thumb");
	public static final String RIGHT_LITTLE = new String("right little-finger");
	public static final String RIGHT_RING = new String("right ring-finger");
	public static final String RIGHT_MIDDLE = new String("right middle-finger");
	public static final String RIGHT_INDEX = new String("right pointer-finger");
	public static final String RIGHT_THUMB = new String("right thumb");

	/**
	 * Hand selectors for the two-argument decodePosition.
	 */
	public static final int RIGHT = 1;
	public static final int LEFT = 2;

	/**
	 * Single words that the subtype strings are built from and split into.
	 */
	public static final String LEFT_STR = new String("left");
	public static final String RIGHT_STR = new String("right");
	public static final String LITTLE = new String("little-finger");
	public static final String RING = new String("ring-finger");
	public static final String MIDDLE = new String("middle-finger");
	public static final String INDEX = new String("pointer-finger");
	public static final String THUMB = new String("thumb");

	/**
	 * Local file-type codes held in _fileType and named by translateImageType.
	 */
	public static final int RAW = 0;
	public static final int RAW_BIT_PACK = 1;
	public static final int WSQ = 2;
	public static final int JPEG = 3;
	public static final int JPEG_2000 = 4;
	public static final int PNG = 5;

    protected final Logger LOG = Logger.getLogger(this.getClass().getName());

	/**
	 * Subtype ranking used by compareTo. It is filled by buildComparator, and a subtype's index in
	 * this list is its sort position.
	 */
	protected Vector<String> _subtypes = new Vector<String>();
	protected Vector<CBEFFFingerSegment> _segments = new Vector<CBEFFFingerSegment>();
	/**
	 * Describes which fingers a slap capture contains. Setting it recomputes _missingFingers.
	 */
	protected String _slap_subtype = null;
	/**
	 * Position codes of the fingers that _slap_subtype does not name.
	 */
	protected Vector<Integer> _missingFingers = new Vector<Integer>();

	public CBEFFFinger()
	{
		super();

		setType(FINGER);
		_segments = new Vector<CBEFFFingerSegment>();

		buildComparator();
	}

	public CBEFFFinger(String new_subtype, byte[] new_image)
	{
		super();

		setType(FINGER);
		setSubType(new_subtype);
		setImage(new_image);
		_segments = new Vector<CBEFFFingerSegment>();

		buildComparator();
	}

	public CBEFFFinger(String new_subtype, byte[] new_image, Vector<CBEFFFingerSegment> new_segments)
	{
		super();

		setType(FINGER);
		setSubType(new_subtype);
		setImage(new_image);
		// Vector.clone is shallow, so the list is new but the segment objects are shared with the
		// caller.
		_segments = (Vector<CBEFFFingerSegment>)new_segments.clone();

		buildComparator();
	}

	public String getSlapSubType()
	{
		return _slap_subtype;
	}

	public void addSegment(CBEFFFingerSegment new_segment)
	{
		if(new_segment != null)
		{
			if(_segments == null)
			{
				_segments = new Vector<CBEFFFingerSegment>();
			}

			_segments.add(new_segment);
		}
	}

	public void addSegments(Vector<CBEFFFingerSegment> new_segments)
	{
		// Null or empty input does nothing. A non-empty current list is appended to; otherwise it
		// is replaced by a shallow clone, so the caller's Vector is not stored.
		if((new_segments != null) && (new_segments.size() > 0))
		{
			if((_segments != null) && (_segments.size() >= 1))
			{
				for(CBEFFFingerSegment tmp_seg : new_segments)
				{
					_segments.add(tmp_seg);
				}
			}
			else
			{
				_segments = (Vector<CBEFFFingerSegment>)new_segments.clone();
			}
		}
	}

	public Vector<CBEFFFingerSegment> getSegments()
	{
		// Returns the live list, so changes the caller makes to it show up in later serialisation.
		if(_segments == null)
		{
			_segments = new Vector<CBEFFFingerSegment>();
		}

		return _segments;
	}

	public void setSlapSubtype(String new_slap_subtype)
	{
		if((new_slap_subtype != null) && (!new_slap_subtype.equals("")))
		{
			_slap_subtype = new String(new_slap_subtype);

			buildMissingFingers();
		}
	}

	public Vector<Integer> getMissingFingers()
	{
		if(_missingFingers == null)
		{
			_missingFingers = new Vector<Integer>();
		}

		return _missingFingers;
	}

	/**
	 * Rebuilds the list from scratch. A single thumb marks the other thumb as missing, and THUMBS
	 * marks none; THUMBS is tested before the prefix branches because it also begins with "left".
	 * For other subtypes the code starts from the four non-thumb fingers, removes each finger
	 * named and records the rest with that hand's codes. For example, "left ring-finger
	 * little-finger" leaves middle and pointer, giving [8, 7].
	 */
	public void buildMissingFingers()
	{
		if((_slap_subtype == null) || (_slap_subtype.equals("")))
		{
			return;
		}

		_missingFingers = new Vector<Integer>();

		if(_slap_subtype.trim().equals(LEFT_THUMB))
		{
			_missingFingers.add(new Integer(decodePosition(RIGHT_THUMB)));
		}
		else if(_slap_subtype.trim().equals(RIGHT_THUMB))
		{
			_missingFingers.add(new Integer(decodePosition(LEFT_THUMB)));
		}
		else if(_slap_subtype.trim().equals(THUMBS))
		{
			//No missing fingers
		}
		else if(_slap_subtype.startsWith(LEFT_STR))
		{
			Vector<String> total_fing = buildFingerVector();
			// replace strips the hand word, leaving finger words as tokens. Vector.remove ignores
			// any token that is not one of the four fingers.
			StringTokenizer tok = new StringTokenizer(_slap_subtype.replace(LEFT_STR+ " ",""), " ");

			while(tok.hasMoreTokens())
			{
				total_fing.remove(tok.nextToken());
			}

			for(int i=0;i<total_fing.size();i++)
			{
				_missingFingers.add(new Integer(decodePosition(total_fing.elementAt(i), LEFT)));
			}
		}
		else if(_slap_subtype.startsWith(RIGHT_STR))
		{
			Vector<String> total_fing = buildFingerVector();
			StringTokenizer tok = new StringTokenizer(_slap_subtype.replace(RIGHT_STR+ " ",""), " ");

			while(tok.hasMoreTokens())
			{
				total_fing.remove(tok.nextToken());
			}

			for(int i=0;i<total_fing.size();i++)
			{
				_missingFingers.add(new Integer(decodePosition(total_fing.elementAt(i), RIGHT)));
			}
		}
	}

	public Vector<String> buildFingerVector()
	{
		// A new list on each call, in the order little, ring, middle, pointer, which becomes the
		// order of _missingFingers.
		Vector<String> output = new Vector<String>();
		output.add(LITTLE);
		output.add(RING);
		output.add(MIDDLE);
		output.add(INDEX);
		return output;
	}

	public void buildComparator()
	{
		// Fixed ranking: left slap, right slap, both thumbs, then the right hand from thumb to
		// little finger, then the left hand the same way.
		_subtypes = new Vector<String>();
		_subtypes.add(LEFT_SLAP);
		_subtypes.add(RIGHT_SLAP);
		_subtypes.add(THUMBS);
		_subtypes.add(RIGHT_THUMB);
		_subtypes.add(RIGHT_INDEX);
		_subtypes.add(RIGHT_MIDDLE);
		_subtypes.add(RIGHT_RING);
		_subtypes.add(RIGHT_LITTLE);
		_subtypes.add(LEFT_THUMB);
		_subtypes.add(LEFT_INDEX);
		_subtypes.add(LEFT_MIDDLE);
		_subtypes.add(LEFT_RING);
		_subtypes.add(LEFT_LITTLE);
	}

	public byte[] packageImage(byte[] new_image)
	{
        LOG.info("Packaging Finger with file type: " + this.getFileType() + " SubType: " + this.getSubType());
        // The subtype string is turned into a position code before packaging, so "left thumb"
        // passes 6 and "right slap" passes 13.
        byte[] output = FingerISO.packageImage(new_image,getFileType(),decodePosition(this.getSubType()),0,0);
		return output;
	}

	public static int decodeFileType(int biometric_type)
	{
		// Every ImageStruct code not listed here, not only JPEG 2000, decodes to JPEG_2000.
		switch(biometric_type)
		{
			case ImageStruct.JPEG:
				return JPEG;
			case ImageStruct.WSQ:
				return WSQ;
			case ImageStruct.PNG:
				return PNG;
			case ImageStruct.RAW:
				return RAW;
			case ImageStruct.RAW_BIT_PACK:
				return RAW_BIT_PACK;
		}

		return JPEG_2000;
	}

	public static int encodeFileType(int biometric_type)
	{
		// Any unknown local code encodes to ImageStruct.JPEG_2000, matching translateImageType's
		// "jp2" fallback.
		switch(biometric_type)
		{
			case RAW:
				return ImageStruct.RAW;
			case RAW_BIT_PACK:
				return ImageStruct.RAW_BIT_PACK;
			case WSQ:
				return ImageStruct.WSQ;
			case JPEG:
				return ImageStruct.JPEG;
			case PNG:
				return ImageStruct.PNG;
		}

		return ImageStruct.JPEG_2000;
	}

	public String translateImageType(int value)
	{
		switch(value)
		{
			case RAW:
				return "raw";
			case RAW_BIT_PACK:
				return "bpi";
			case WSQ:
				return "wsq";
			case JPEG:
				return "jpg";
			case PNG:
				return "png";
		}

		return "jp2";
	}

	public static String decodePosition(int biometric_position)
	{
		// Codes outside 1-10 and 13-15, including 11 and 12, give the empty string.
		switch(biometric_position)
		{
			case 1:
				return RIGHT_THUMB;
			case 2:
				return RIGHT_INDEX;
			case 3:
				return RIGHT_MIDDLE;
			case 4:
				return RIGHT_RING;
			case 5:
				return RIGHT_LITTLE;
			case 13:
				return RIGHT_SLAP;
			case 6:
				return LEFT_THUMB;
			case 7:
				return LEFT_INDEX;
			case 8:
				return LEFT_MIDDLE;
			case 9:
				return LEFT_RING;
			case 10:
				return LEFT_LITTLE;
			case 14:
				return LEFT_SLAP;
			case 15:
				return THUMBS;
		}

		return "";
	}

	public static int decodePosition(String biometric_position)
	{
		// Exact subtype matches are tried first. After that, any string starting with "right" or
		// "left" counts as that hand's slap, so "right ring-finger little-finger" gives 13, and
		// anything else gives 0.
		if(biometric_position.equals(RIGHT_THUMB))
		{
			return 1;
		}

		if(biometric_position.equals(RIGHT_INDEX))
		{
			return 2;
		}

		if(biometric_position.equals(RIGHT_MIDDLE))
		{
			return 3;
		}

		if(biometric_position.equals(RIGHT_RING))
		{
			return 4;
		}

		if(biometric_position.equals(RIGHT_LITTLE))
		{
			return 5;
		}

		if(biometric_position.equals(LEFT_THUMB))
		{
			return 6;
		}

		if(biometric_position.equals(LEFT_INDEX))
		{
			return 7;
		}

		if(biometric_position.equals(LEFT_MIDDLE))
		{
			return 8;
		}

		if(biometric_position.equals(LEFT_RING))
		{
			return 9;
		}

		if(biometric_position.equals(LEFT_LITTLE))
		{
			return 10;
		}

		if(biometric_position.equals(RIGHT_SLAP))
		{
			return 13;
		}

		if(biometric_position.equals(LEFT_SLAP))
		{
			return 14;
		}

		if(biometric_position.equals(THUMBS))
		{
			return 15;
		}

		if(biometric_position.startsWith("right"))
		{
			return 13;
		}

		if(biometric_position.startsWith("left"))
		{
			return 14;
		}

		return 0;
	}

	public static int decodePosition(String biometric_position, int hand)
	{
		// Matches a bare finger word within one hand: right gives 1-5 and left gives 6-10, from
		// thumb to little finger. For example, ("middle-finger", LEFT) gives 8, and an unknown
		// word or hand gives 0.
		if(hand == RIGHT)
		{
			if(biometric_position.equals(THUMB))
			{
				return 1;
			}

			if(biometric_position.equals(INDEX))
			{
				return 2;
			}

			if(biometric_position.equals(MIDDLE))
			{
				return 3;
			}

			if(biometric_position.equals(RING))
			{
				return 4;
			}

			if(biometric_position.equals(LITTLE))
			{
				return 5;
			}

			return 0;
		}

		if(hand == LEFT)
		{
			if(biometric_position.equals(THUMB))
			{
				return 6;
			}

			if(biometric_position.equals(INDEX))
			{
				return 7;
			}

			if(biometric_position.equals(MIDDLE))
			{
				return 8;
			}

			if(biometric_position.equals(RING))
			{
				return 9;
			}

			if(biometric_position.equals(LITTLE))
			{
				return 10;
			}

			return 0;
		}

		return 0;
	}

	public int compareTo(Object o)
	{
		// A nonzero result means the types differ. Otherwise the argument is treated as a finger
		// record.
		int supcomp = super.compareTo(o);

		if(supcomp != 0)
		{
			return supcomp;
		}

		String tmp_sub = ((CBEFFFinger)o).getSubType();
		String tmp_cap = ((CBEFFFinger)o).getCaptureDate();

		// The same subtype is ordered by capture-date string.
		if(_subtype.equals(tmp_sub))
		{
			return _captureDate.compareTo(tmp_cap);
		}
		else
		{
			// indexOf returns -1 for a subtype not in the list, so unlisted subtypes sort before
			// listed ones, and two unlisted ones fall back to lexical order. For example, right
			// thumb (index 3) sorts before left thumb (index 8).
			int me_idx = _subtypes.indexOf(_subtype);
			int you_idx = _subtypes.indexOf(tmp_sub);

			if(me_idx < you_idx)
			{
				return -1;
			}
			else if(me_idx > you_idx)
			{
				return 1;
			}
			else
			{
				return _subtype.compareTo(tmp_sub);
			}
		}
	}

    public String getBranchName()
    {
        return "bir";
    }

	/**
	 * Same layout as the face record, but with format-type 7 and an added subtype attribute.
	 */
	public Branch getGPBranch()
    {
        Branch img_bir = new Branch();

        Branch img_bir_info = new Branch();
        img_bir_info.setAttribute("integrity", "false");
        img_bir_info.setAttribute("creation-date", this.getCaptureDate());
        img_bir_info.setAttribute("attempt", "" + this.getAttempt());
        img_bir.addBranch("bir-info", img_bir_info);

        Branch img_bdb_info = new Branch();
        img_bdb_info.setAttribute("format-owner", "257");
        img_bdb_info.setAttribute("format-type", "7");
        img_bdb_info.setAttribute("encryption", "false");
        img_bdb_info.setAttribute("creation-date", this.getCaptureDate());
        img_bdb_info.setAttribute("subtype", this.getSubType());
        img_bdb_info.setAttribute("quality", this.getQuality());
        img_bdb_info.setAttribute("quality-alg-owner", this.getQualityAlgOwner());
        img_bdb_info.setAttribute("quality-alg-type", this.getQualityAlgType());
        img_bdb_info.setAttribute("manual-segmentation", "" + this.getManualSegmentation());

        if((_segments != null) && (_segments.size() > 0))
		{
		    // Each segment adds its own branch under bdb-info, named by the segment, in list
		    // order.
		    for(CBEFFFingerSegment tmp_seg : _segments )
			{
				img_bdb_info.addBranch(tmp_seg.getBranchName(), tmp_seg.getGPBranch());
		    }
        }
        img_bir.addBranch("bdb-info", img_bdb_info);

        img_bir.setInfo("bdb", new String(this.getImageISOBase64()));

        return img_bir;
    }

	public String toCBEFFString()
	{
		return toCBEFFString("");
	}

	public String toCBEFFString(String pre)
	{
        String output = new String("");

        output +=	(pre + "<bir>\n");
        output +=	(pre + "\t<bir-info integrity=\"false\" creation-date=\"" + this.getCaptureDate() + "\" ");
        output +=	("attempt=\"" + this.getAttempt() + "\" />\n");
        output +=	(pre + "\t<bdb-info format-owner=\"257\" format-type=\"7\" encryption=\"false\" ");
        output +=    ("creation-date=\"" + this.getCaptureDate() + "\" subtype=\"" + this.getSubType() + "\" quality=\"" + this.getQuality() + "\" ");
        output +=    ("quality-alg-owner=\"" + this.getQualityAlgOwner() + "\" quality-alg-type=\"" + this.getQualityAlgType());
        output +=    ("\" manual-segmentation=\"" + this.getManualSegmentation() + "\" />\n");

		// Segment text is written between bdb-info and bdb with pre plus one tab, the same depth
		// as the bir-info line.
		if((_segments != null) && (_segments.size() > 0))
		{
			for(CBEFFFingerSegment tmp_seg : _segments )
		    {
                output +=	tmp_seg.toCBEFFString(pre + "\t");
            }
		}

        output +=	(pre + "\t<bdb>" + new String(this.getImageISOBase64()) + "</bdb>\n");
        output +=	(pre + "</bir>\n");

		return output;
	}
}
