package com.drasabex.uidai.cbeff;

/**
 * Holds one image's bytes plus its metadata. The bytes are copied when stored and again when
 * returned, so callers never share the internal array.
 */
public class ImageStruct
    {
	/**
	 * Only codes 0-10 are kept by setImageType. Any other code is stored as JPEG_2000.
	 */
	public static final int JPEG_2000 = 0;
	public static final int JPEG_2000_MONO = 1;
	public static final int JPEG = 2;
	public static final int JPEG_MONO = 3;
	public static final int JPEG_LS = 4;
	public static final int JPEG_LS_MONO = 5;
	public static final int WSQ = 6;
	public static final int PNG = 7;
	public static final int RAW = 8;
	public static final int RAW_MONO = 9;
	public static final int RAW_BIT_PACK = 10;

	/**
	 * Stays null when a constructor receives null, and getImage then returns null.
	 */
	protected byte[] _image 		= null;
	protected int _width 			= 0;
	protected int _height 			= 0;
	/**
	 * Defaults to 0, which is JPEG_2000, for instances built without a type.
	 */
	protected int _image_type 	= 0;
	protected int _position 		= 0;
	protected int _view_ct 			= 0;
	protected int _view_no 			= 0;
	protected int _imp_type 		= 0;
	
	/**
	 * Constructor for the ImageStruct class
	 * @param input byte array of binary fingerprint wavelet/image data
	 */
	public ImageStruct( byte[] input )
	    {
			// keep a private copy of the array
			if( input != null )
				this._image = input.clone();
	    }
	
	/**
	 * Constructor for the ImageStruct class
	 * @param input byte array of binary fingerprint wavelet/image data
	 * @param image_type the file type code of the image
	 */
	public ImageStruct( byte[] input, int image_type )
	    {
			this(input);
			setImageType(image_type);
	    }
	
	/**
	 * Constructor for the ImageStruct class
	 * -allows pixel width/height to be defined
	 * @param input byte array of binary fingerprint wavelet/image data
	 * @param image_type the file type code of the image
	 * @param width width of the image in pixels
	 * @param height height of the image in pixels
	 */
	public ImageStruct( byte[] input, int image_type, int width, int height )
	    {
			this(input, image_type);
			this._width = width;
			this._height = height;
	    }
	
	/**
	 * Constructor for the ImageStruct class
	 * -allows pixel width/height, position code, view number, view count to be defined
	 * @param input byte array of binary fingerprint wavelet/image data
	 * @param image_type the file type code of the image
	 * @param width width of the image in pixels
	 * @param height height of the image in pixels
	 * @param position identifier of the digit in position
	 * @param view_ct the number of views of the image
	 * @param view_no the view number of this image
	 */
	public ImageStruct( byte[] input, int image_type, int width, int height, int position, int view_ct, int view_no )
	    {
			this(input, image_type, width, height);
			this._position = position;
			this._view_ct = view_ct;
			this._view_no = view_no;
	    }
	
	/**
	 * Constructor for the ImageStruct class
	 * -allows pixel width/height, position code, view number, view count, impression type to be defined
	 * @param input byte array of binary fingerprint wavelet/image data
	 * @param image_type the file type code of the image
	 * @param width width of the image in pixels
	 * @param height height of the image in pixels
	 * @param position identifier of the digit in position
	 * @param view_ct the number of views of the image
	 * @param view_no the view number of this image
	 * @param imp_type the type code of the impression of the image
	 */
	public ImageStruct( byte[] input, int image_type, int width, int height, int position, int view_ct, int view_no, int imp_type )
	    {
			this(input, image_type, width, height, position, view_ct, view_no);
			this._imp_type = imp_type;
	    }
	
	/*
	 * Sets the image type, falling back to JPEG_2000 for unknown codes
	 */
	private void setImageType(int input)
	    {
			// An unknown code, such as 42 or -1, is silently stored as JPEG_2000 rather than
			// rejected.
			if( input==JPEG_2000 ||
							input==JPEG_2000_MONO ||
							input==JPEG_LS ||
							input==JPEG_LS_MONO ||
							input==JPEG ||
							input==JPEG_MONO ||
							input==WSQ ||
							input==PNG ||
							input==RAW ||
							input==RAW_MONO ||
							input==RAW_BIT_PACK )
				_image_type = input;
			else
				_image_type = JPEG_2000;
	    }
	
	/**
	 * Standardized function to take a valid internal coded image format ID and return the implied textual file
	 * extension.
	 * 
	 * @param input coded image format number enumeration
	 * @return textual three-letter filename extension
	 */

	public static String translateImageType(int input){
		// Mono and colour variants share an extension, so the mapping does not round-trip. For
		// example, JPEG_MONO gives "jpg", which translateFileExtension turns into JPEG.
		switch (input){
			case JPEG:					return "jpg";
			case JPEG_MONO:				return "jpg";
			case JPEG_LS:				return "jls";
			case JPEG_LS_MONO:			return "jls";
			case WSQ:					return "wsq";
			case PNG:					return "png";
			case RAW:					return "raw";
			case RAW_BIT_PACK:			return "bpi";
			case RAW_MONO:				return "raw";
			case JPEG_2000_MONO:		return "jp2";
			case JPEG_2000:
			default:					return "jp2";
		}
	}
	
	/**
	 * Standardized function to take a valid textual image file extension and return the implied internal 
	 * coded image format enumeration number. (Case-insensitive)
	 * 
	 * @param input textual three-letter filename extension
	 * @return coded image format enumeration number
	 */
	public static int translateFileExtension(String input){
		// A null argument throws NullPointerException. Unrecognised extensions give JPEG_2000, and
		// no mono code is ever returned.
		if( input.equalsIgnoreCase( "jp2" ) )
			return JPEG_2000;
		if( input.equalsIgnoreCase( "jpg" ) )
			return JPEG;							
		if( input.equalsIgnoreCase( "jls" ) )
			return JPEG_LS;
		if( input.equalsIgnoreCase( "wsq" ) )
			return WSQ;
		if( input.equalsIgnoreCase( "png" ) ) 
			return PNG;
		if( input.equalsIgnoreCase( "raw" ) ) 
			return RAW;
		if( input.equalsIgnoreCase( "bpi" ) ) 
			return RAW_BIT_PACK;
		return JPEG_2000;
	}
	
	/**
	 * 
	 * @return byte array of the image
	 */
	public byte[] getImage()
	    {
			// Returns a fresh copy each call, so changes to the returned array do not reach the
			// stored image.
			return (_image == null) ? null : _image.clone();
	    }
	
	/**
	 * 
	 * @return width of the image in pixels
	 */
	public int getWidth()
	    {
			return _width;
	    }
	
	/**
	 * 
	 * @return height of the image in pixels
	 */
	public int getHeight()
	    {
			return _height;
	    }
	
	/**
	 * 
	 * @return image file type code
	 */
	public int getImageType()
	    {
			return _image_type;
	    }
	
	/**
	 * 
	 * @return code of the position of the digit associated with the image
	 */
	public int getPosition()
	    {
			return _position;
	    }
	
	/**
	 * 
	 * @return number of views of the image
	 */
	public int getViewCount()
	    {
			return _view_ct;
	    }
	
	/**
	 * 
	 * @return view number of the image
	 */
	public int getViewNumber()
	    {
			return _view_no;
	    }
	
	/**
	 * 
	 * @return impression type code of the image
	 */
	public int getImpType()
	    {
			return _imp_type;
	    }
    }
