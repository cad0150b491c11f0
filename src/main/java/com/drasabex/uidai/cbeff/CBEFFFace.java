/*
 * Face form of a biometric record: it fixes the type to the face constant and maps its own
 * file-type codes to and from ImageStruct codes. It serialises itself as a CBEFF "bir" element,
 * either as a Branch tree (getGPBranch) or as indented XML text (toCBEFFString). Both forms write
 * the same attributes, and both embed the image after packageImage has wrapped it and it has been
 * Base64 encoded.
 */
package com.drasabex.uidai.cbeff;

import net.damango.pub.genparser.Branch;

import org.apache.log4j.Logger;

public class CBEFFFace extends CBEFFBiometric implements Comparable
{
	/**
	 * Local file-type codes held in _fileType. DEFAULT covers every ImageStruct code other than
	 * the two JPEG kinds, and translateImageType names it "raw".
	 */
	public static final int JPEG = 0;
	public static final int JPEG_2000 = 1;
    public static final int DEFAULT = 2;

    protected final Logger LOG = Logger.getLogger(this.getClass().getName());

	public CBEFFFace()
	{
		super();

		setType(FACE);
	}

	public CBEFFFace(byte[] new_image)
	{
		super();

		setType(FACE);
		setImage(new_image);
	}

	public byte[] packageImage(byte[] new_image)
	{
        LOG.info("Packaging Face with file type: " + this.getFileType());
        // Hands FacialISO the stored local file-type code together with two zero values.
        byte[] output = FacialISO.packageImage(new_image,getFileType(),0,0);
		return output;
	}

	public static int decodeFileType(int biometric_type)
	{
		// Any ImageStruct code other than JPEG or JPEG 2000 becomes DEFAULT.
		switch(biometric_type)
		{
			case ImageStruct.JPEG_2000:
				return JPEG_2000;
			case ImageStruct.JPEG:
				return JPEG;
		}

		return DEFAULT;
	}

	public static int encodeFileType(int biometric_type)
	{
		// DEFAULT and any unknown local code become ImageStruct.RAW. So decoding an unknown
		// ImageStruct code and encoding it again yields RAW.
		switch(biometric_type)
		{
			case JPEG:
				return ImageStruct.JPEG;
			case JPEG_2000:
				return ImageStruct.JPEG_2000;
		}

		return ImageStruct.RAW;
	}

	public String translateImageType(int value)
	{
		switch(value)
		{
			case JPEG:
				return "jpg";
			case JPEG_2000:
				return "jp2";
		}

		return "raw";
	}

	public int compareTo(Object o)
	{
		// Among faces, which the superclass returns 0 for, the order comes from comparing
		// capture-date strings lexically.
		int supcomp = super.compareTo(o);

		if(supcomp != 0)
		{
			return supcomp;
		}

		String tmp_cap = ((CBEFFFace)o).getCaptureDate();

		return _captureDate.compareTo(tmp_cap);
	}

    public String getBranchName()
    {
        return "bir";
    }

    /**
     * Builds a bir branch holding bir-info and bdb-info children plus the packaged Base64 image as
     * the bdb info. The bdb-info here uses format-type 8 and has no subtype attribute.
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
        img_bdb_info.setAttribute("format-type", "8");
        img_bdb_info.setAttribute("encryption", "false");
        img_bdb_info.setAttribute("creation-date", this.getCaptureDate());
        img_bdb_info.setAttribute("quality", this.getQuality());
        img_bdb_info.setAttribute("quality-alg-owner", this.getQualityAlgOwner());
        img_bdb_info.setAttribute("quality-alg-type", this.getQualityAlgType());
        img_bdb_info.setAttribute("manual-segmentation", "" + this.getManualSegmentation());
        img_bir.addBranch("bdb-info", img_bdb_info);

        img_bir.setInfo("bdb", new String(this.getImageISOBase64()));

        return img_bir;
    }

	public String toCBEFFString()
	{
		return toCBEFFString("");
	}

	/**
	 * Every line starts with pre, and child lines get one extra tab, so a caller can nest the
	 * output. The attributes match those written by getGPBranch.
	 */
	public String toCBEFFString(String pre)
	{
		String output = new String("");

		output +=	(pre + "<bir>\n");
		output +=	(pre + "\t<bir-info integrity=\"false\" creation-date=\"" + this.getCaptureDate() + "\" ");
		output +=	("attempt=\"" + this.getAttempt() + "\" />\n");
		output +=	(pre + "\t<bdb-info format-owner=\"257\" format-type=\"8\" encryption=\"false\" ");
        output +=    ("creation-date=\"" + this.getCaptureDate() + "\" quality=\"" + this.getQuality() + "\" quality-alg-owner=\"");

        output +=    (this.getQualityAlgOwner() + "\" quality-alg-type=\"" + this.getQualityAlgType());

        output +=    ("\" manual-segmentation=\"" + this.getManualSegmentation() + "\" />\n");

		output +=	(pre + "\t<bdb>" + new String(this.getImageISOBase64()) + "</bdb>\n");
        output +=	(pre + "</bir>\n");

		return output;
	}
}
