package com.drasabex.uidai.cbeff;

/**
 * Adds no fields or behaviour. Every constructor forwards to ImageStruct, so its copying and
 * image-type fallback rules apply unchanged.
 */
public class FingerImageStruct extends ImageStruct
    {
	/**
	* Constructor for extended ImageStruct class
	*/
	public FingerImageStruct( byte[] input )
	    {
			super( input );
	    }

	/**
	* Constructor for extended ImageStruct class
	* 
	* @param image_type the file type code of the image
	*/
	public FingerImageStruct( byte[] input, int image_type )
	    {
			super( input, image_type );
	    }

	/**
	* Constructor for extended ImageStruct class
	* 
	* @param image_type the file type code of the image
	* @param width width of the image in pixels
	* @param height height of the image in pixels
	*/
	public FingerImageStruct( byte[] input, int image_type, int width, int height )
	    {
			super( input, image_type, width, height);
	    }
    }
