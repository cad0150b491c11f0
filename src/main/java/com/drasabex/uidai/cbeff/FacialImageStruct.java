package com.drasabex.uidai.cbeff;

/**
 * Image structure holding facial image data.
 */
public class FacialImageStruct extends ImageStruct{

/**
 * Each constructor only hands its arguments to the matching ImageStruct constructor.
 */
public FacialImageStruct(byte[] input) {
		super(input);
	}

	public FacialImageStruct(byte[] input, int image_type) {
		super(input, image_type);
	}

	public FacialImageStruct(byte[] input, int image_type, int width, int height) {
		super(input, image_type, width, height);
	}

} //End FacialImageStruct class
