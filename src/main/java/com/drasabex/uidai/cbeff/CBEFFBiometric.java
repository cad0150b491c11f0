/*
 * Holds one captured biometric image with its capture metadata (type, subtype, capture date,
 * file-type code, attempt number, quality fields, manual-segmentation flag) and sets the shared
 * ordering of biometric records. Subclasses supply packageImage, which wraps the stored bytes
 * before encoding, and translateImageType, which names a file-type code. getImageISOBase64 chains
 * the first into Base64, and toString uses the second. Setters copy what they are given; the type,
 * subtype, date and image setters ignore null, while the quality setters reset to "" and the
 * attempt setters reset to 1.
 */
package com.drasabex.uidai.cbeff;

import com.drasabex.util.Utility;

import java.util.Date;

public abstract class CBEFFBiometric implements Comparable
{
	/**
	 * Type names that compareTo ranks as face, then iris, then finger. They are matched with
	 * equals, so wrapping them in new String objects does not affect matching.
	 */
	public static final String FACE = new String("face");
	public final static String IRIS = new String("iris");
	public final static String FINGER = new String("finger");

	protected byte[] _image = null;
	protected String _type = null;
	protected String _subtype = null;
	protected String _captureDate = null;
	protected int _fileType = 0;
	/**
	 * Both setAttempt overloads keep this at 1 or more.
	 */
	protected int _attempt = 1;
	protected String _quality = "";
	protected String _quality_alg_own = "";
	protected String _quality_alg_type = "";
	protected boolean _manual_segmentation = false;


	public CBEFFBiometric()
	{
		_image = null;
		_type = null;
		_subtype = null;
		_captureDate = null;
		_fileType = 0;
		_attempt = 1;
		_quality = "";
		_quality_alg_own = "";
		_quality_alg_type = "";
		_manual_segmentation = false;
	}

	/**
	 * Goes through the null-skipping setters, so a null argument leaves that field null.
	 */
	public CBEFFBiometric(String biometric_type, String biometric_subtype, byte[] biometric_image)
	{
		setType(biometric_type);
		setSubType(biometric_subtype);
		setImage(biometric_image);
	}

	public byte[] getImage()
	{
		return _image;
	}

    public byte[] getImageBase64()
    {
        return Utility.convertToBase64(_image);
    }

    /**
     * Unlike getImageBase64, this passes the image through the subclass's packageImage before
     * Base64 encoding.
     */
    public byte[] getImageISOBase64()
    {
        return Utility.convertToBase64(this.packageImage(_image));
    }

	public String getType()
	{
		return _type;
	}

	public String getSubType()
	{
		return _subtype;
	}

	public String getCaptureDate()
	{
		return _captureDate;
	}

	public int getFileType()
	{
		return _fileType;
	}

	public int getAttempt()
	{
		return _attempt;
	}

	public String getQuality()
	{
		return _quality;
	}

	public String getQualityAlgOwner()
	{
		return _quality_alg_own;
	}

	public String getQualityAlgType()
	{
		return _quality_alg_type;
	}

	public boolean getManualSegmentation()
	{
		return _manual_segmentation;
	}

	public void setImage(byte[] new_image)
	{
		// Null leaves the current image in place. Otherwise the array is cloned, so later changes
		// made by the caller don't reach the stored image.
		if(new_image != null)
		{
			_image = new_image.clone();
		}
	}

	public abstract byte[] packageImage(byte[] new_image);

	public void setType(String new_type)
	{
		if(new_type != null)
		{
			_type = new String(new_type);
		}
	}

	public void setSubType(String new_sub_type)
	{
		if(new_sub_type != null)
		{
			_subtype = new String(new_sub_type);
		}
	}

	public void setCaptureDate(Date new_capture_date)
	{
		if(new_capture_date != null)
		{
			_captureDate = new String(Utility.formatDate(new_capture_date));
		}
	}

	public void setCaptureDate(String new_capture_date)
	{
		if(new_capture_date != null)
		{
			_captureDate = new String(new_capture_date);
		}
	}

	public void setFileType(int new_file_type)
	{
		_fileType = new_file_type;
	}

	public void setAttempt(int new_attempt)
	{
		// Non-positive values are clamped, so 0 and -3 both store 1.
		if(new_attempt > 0)
		{
			_attempt = new_attempt;
		}
		else
		{
			_attempt = 1;
		}
	}

	public void setAttempt(String new_attempt)
	{
		if((new_attempt != null) && (!new_attempt.equals("")))
		{
			try
			{
				// Parses decimal text. Any failure, such as "two", stores 1, and "0" reaches the
				// int overload, which also stores 1.
				setAttempt(new Integer(new_attempt).intValue());
			}
			catch(Exception e)
			{
				_attempt = 1;
			}
		}
		else
		{
			_attempt = 1;
		}
	}

	public void setQuality(String new_quality)
	{
		if((new_quality != null) && (!new_quality.equals("")))
		{
			_quality = new String(new_quality);
		}
		else
		{
			_quality = "";
		}
	}

	public void setQualityAlgOwner(String new_quality_alg_own)
	{
		if((new_quality_alg_own != null) && (!new_quality_alg_own.equals("")))
		{
			_quality_alg_own = new String(new_quality_alg_own);
		}
		else
		{
			_quality_alg_own = "";
		}
	}

	public void setQualityAlgType(String new_quality_alg_type)
	{
		if((new_quality_alg_type != null) && (!new_quality_alg_type.equals("")))
		{
			_quality_alg_type = new String(new_quality_alg_type);
		}
		else
		{
			_quality_alg_type = "";
		}
	}

	/**
	 * Boolean(String) is true only for "true" in any case, so "yes" stores false. Null or empty
	 * text leaves the flag unchanged.
	 */
	public void setManualSegmentation(String new_manual_segmentation)
	{
		if((new_manual_segmentation != null) && (!new_manual_segmentation.equals("")))
		{
			try
			{
				_manual_segmentation = new Boolean(new_manual_segmentation).booleanValue();
			}
			catch(Exception e)
			{
				_manual_segmentation = false;
			}
		}
	}

	public void setManualSegmentation(boolean new_manual_segmentation)
	{
		_manual_segmentation = new_manual_segmentation;
	}

	public abstract String translateImageType(int biometric_type);

	/**
	 * Orders by type only, and equal types return 0 so subclasses can break the tie. For example,
	 * iris against face gives 1 and iris against finger gives -1. A finger sorts after any
	 * different type, and an argument that is not a biometric gives -1.
	 */
	public int compareTo(Object o)
	{
		if(o instanceof CBEFFBiometric)
		{
			String tmp_type = ((CBEFFBiometric)o).getType();

			if(_type.equals(tmp_type))
			{
				return 0;
			}

			if(_type.equals(FACE))
			{
				return -1;
			}

			if(_type.equals(IRIS))
			{
				if(tmp_type.equals(FACE))
				{
					return 1;
				}

				return -1;
			}

			if(_type.equals(FINGER))
			{
				return 1;
			}

			return 1;
		}

		return -1;
	}

	public String toString()
	{
		String output = "(";

		output += "Type: ";
		output += _type;
		output += " SubType: " + _subtype;
		output += " Date: " + _captureDate;
		// The subclass turns the numeric file-type code into a name.
		output += " FileType: " + translateImageType(_fileType);

		output += ")";
		return output;
	}
}
