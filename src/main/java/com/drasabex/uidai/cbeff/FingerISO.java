package com.drasabex.uidai.cbeff;

import com.drasabex.util.Utility;

import java.io.File;
import java.math.BigInteger;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Builds and parses finger records: a 32-byte general header, then for each finger a 14-byte image
 * header followed by that finger's image data. Multi-byte fields are read back big-endian through
 * BigInteger.
 */
public abstract class FingerISO
    {
	public static final int HEADER_SIZE = 32;
	public static final int IMAGE_HEADER_SIZE = 14;
	
	private static final Logger LOG=Logger.getLogger( FingerISO.class.getName() );	
	
	/**
	 * Packages a single fingerprint image into a Finger Record
	 * 
	 * @param image byte array of image data
	 * @param file_type the identifying type of the image
	 * @param position identifier of the digit in position
	 * @param width width of the image in pixels
	 * @param height height of the image in pixels
	 * @return a byte array of the Finger File Record
	 */
	public static byte[] packageImage( byte[] image, int file_type, int position, int width, int height )
	    {
			// Total size is the image plus both headers. For example, a 1000-byte image gives 1000
			// + 32 + 14 = 1046 bytes, which is the same record length getHeader writes into bytes
			// 8-13.
			byte[] output = new byte[ image.length + HEADER_SIZE + IMAGE_HEADER_SIZE ];

			// The file type code ends up in byte 29 of the general header. The finger position
			// ends up in byte 4 of the image header.
			byte[] head = getHeader( image.length, file_type, width, height );
			byte[] imghead = getImageHeader( image.length, position, width, height );

			// copy header
			int i1 = 0;
			// The order of the three copies is the record layout: general header, then image
			// header, then image data. Reordering them breaks every parser in this class.
			for( int i = 0; i < head.length; i++ )
			    {
				output[ i1++ ] = head[ i ];
			    }

			// copy image header
			for( int i = 0; i < imghead.length; i++ )
			    {
				output[ i1++ ] = imghead[ i ];
			    }

			// copy image data
			for( int i = 0; i < image.length; i++ )
			    {
				output[ i1++ ] = image[ i ];
			    }

			return output;
	    }

	/**
	 * Parses a Finger Record header and produces a textual representation
	 * @param input byte array of the Finger File Record (at least HEADER_SIZE bytes)
	 * @return String of textual representation of header fields
	 * @throws Exception
	 */
	public static String inspectHeader( byte[] input ) throws Exception
	    {
			if( input == null )
			    {
				throw new Exception( "No data passed to parse!" );
			    }
			if( input.length < HEADER_SIZE )
			    {
				throw new Exception( "Incomplete finger header!" );
			    }

			String details = new String( "" );
			details += "{actual_size=\"" + input.length + "\",";
			// Bytes are concatenated as signed decimal numbers, not as characters. A valid "FIR\0"
			// identifier prints as "7073820".
			details += "format=\"" + input[ 0 ] + input[ 1 ] + input[ 2 ] + input[ 3 ] + "\",";
			details += "version=\"" + input[ 4 ] + input[ 5 ] + input[ 6 ] + input[ 7 ] + "\",";
			byte[] all_length =
			    {
					input[ 8 ], input[ 9 ], input[ 10 ], input[ 11 ], input[ 12 ], input[ 13 ]
			    };
			// BigInteger reads the bytes as big-endian two's complement, so a set top bit gives a
			// negative value. For example, 00 00 00 00 04 16 reads as 1046.
			long all_length_long = new java.math.BigInteger( all_length ).longValue();
			details += "length=\"" + all_length_long + "\",";
			details += "dev_id=\"" + input[ 14 ] + input[ 15 ] + "\",";
			details += "img_acq_lev=\"" + input[ 16 ] + input[ 17 ] + "\",";
			byte[] finger_count =
			    {
				input[ 18 ]
			    };
			// A single byte reads signed. A count byte of 0x80 or above becomes negative, and the
			// finger loop below then runs zero times.
			int finger_count_int = new java.math.BigInteger( finger_count ).intValue();
			details += "finger_ct=\"" + finger_count_int + "\",";
			byte[] scale_units =
			    {
				input[ 19 ]
			    };
			int scale_units_int = new java.math.BigInteger( scale_units ).intValue();
			details += "scale_units=\"" + scale_units_int + "\",";
			byte[] h_scan_rez =
			    {
					input[ 20 ], input[ 21 ]
			    };
			int h_scan_rez_int = new java.math.BigInteger( h_scan_rez ).intValue();
			details += "h_scan_rez=\"" + h_scan_rez_int + "\",";
			byte[] v_scan_rez =
			    {
					input[ 22 ], input[ 23 ]
			    };
			int v_scan_rez_int = new java.math.BigInteger( v_scan_rez ).intValue();
			details += "v_scan_rez=\"" + v_scan_rez_int + "\",";
			byte[] h_img_rez =
			    {
					input[ 24 ], input[ 25 ]
			    };
			int h_img_rez_int = new java.math.BigInteger( h_img_rez ).intValue();
			details += "h_img_rez=\"" + h_img_rez_int + "\",";
			byte[] v_img_rez =
			    {
					input[ 26 ], input[ 27 ]
			    };
			int v_img_rez_int = new java.math.BigInteger( v_img_rez ).intValue();
			details += "v_img_rez=\"" + v_img_rez_int + "\",";
			byte[] pix_depth =
			    {
				input[ 28 ]
			    };
			int pix_depth_int = new java.math.BigInteger( pix_depth ).intValue();
			details += "pix_depth=\"" + pix_depth_int + "\",";
			byte[] img_type =
			    {
				input[ 29 ]
			    };
			int img_type_int = new java.math.BigInteger( img_type ).intValue();
			details += "img_type=\"" + img_type_int + "\",";
			details += "reserved=\"" + input[ 30 ] + input[ 31 ] + "\"::";

			// j is the read cursor. It starts right after the general header and must land on each
			// image header in turn.
			int j = HEADER_SIZE;
			for( int i = 0; i < finger_count_int; i++ )
			    {
				details += "(Finger#" + ( i + 1 ) + ":";
				// Makes sure all 14 image-header bytes exist before the input[j++] reads below.
				if( input.length - j < IMAGE_HEADER_SIZE )
				    {
					throw new Exception( "Referential Integrity: image length exceeds record length." );
				    }
				byte[] tmp_image_size = new byte[]
				    {
						input[ j++ ], input[ j++ ], input[ j++ ], input[ j++ ]
				    };
				int tmp_image_size_int = new java.math.BigInteger( tmp_image_size ).intValue();
				details += "img_size=\"" + tmp_image_size_int + "\",";
				// The coded size includes its own 14-byte header and is measured from the start of
				// that header, which is j - 4 after the four size bytes. Negative sizes fail the
				// lower bound.
				if( tmp_image_size_int < IMAGE_HEADER_SIZE || tmp_image_size_int > input.length - (j - 4) )
				    {
					throw new Exception( "Referential Integrity: image length exceeds record length." );
				    }
				int image_data_size = tmp_image_size_int - IMAGE_HEADER_SIZE;

				byte[] tmp_pos = new byte[]
				    {
					input[ j++ ]
				    };
				int tmp_pos_int = new java.math.BigInteger( tmp_pos ).intValue();
				details += "pos_code=\"" + tmp_pos_int + "\",";
				byte[] tmp_view_ct = new byte[]
				    {
					input[ j++ ]
				    };
				int tmp_view_ct_int = new java.math.BigInteger( tmp_view_ct ).intValue();
				details += "view_ct=\"" + tmp_view_ct_int + "\",";
				byte[] tmp_view_no = new byte[]
				    {
					input[ j++ ]
				    };
				int tmp_view_no_int = new java.math.BigInteger( tmp_view_no ).intValue();
				details += "view_no=\"" + tmp_view_no_int + "\",";
				byte[] tmp_img_qual = new byte[]
				    {
					input[ j++ ]
				    };
				int tmp_img_qual_int = new java.math.BigInteger( tmp_img_qual ).intValue();
				details += "img_qual=\"" + tmp_img_qual_int + "\",";
				byte[] tmp_imp_type = new byte[]
				    {
					input[ j++ ]
				    };
				int tmp_imp_type_int = new java.math.BigInteger( tmp_imp_type ).intValue();
				details += "imp_type=\"" + tmp_imp_type_int + "\",";
				byte[] tmp_width = new byte[]
				    {
						input[ j++ ], input[ j++ ]
				    };
				int tmp_width_int = new java.math.BigInteger( tmp_width ).intValue();
				details += "width=\"" + tmp_width_int + "\",";
				byte[] tmp_height = new byte[]
				    {
						input[ j++ ], input[ j++ ]
				    };
				int tmp_height_int = new java.math.BigInteger( tmp_height ).intValue();
				details += "height=\"" + tmp_height_int + "\",";
				details += "reserved=\"" + input[ j++ ] + "\")";

				// Skips the image data so the cursor lands on the next image header.
				j += image_data_size;
			    }

			details += "}";
			return details;
	    }

	/**
	 * Checks a Finger Record for basic validity and report the test results
	 * @param input byte array of the Finger File Record
	 * @return boolean where true is valid and false is not
	 */
	public static boolean checkHeader( byte[] input )
	{
		boolean output = true;
		
		if( input == null )
		{
			LOG.error( "No data submitted!" );
			output = false;
			return output;
		}
		if( input.length < HEADER_SIZE )
		{
			LOG.error( "Incomplete finger header!" );
			output = false;
			return output;
		}
		
		/* FIRC */
		if( !( (input[ 0 ] == 70) && (input[ 1 ] == 73) && (input[ 2 ] == 82) && (input[ 3 ] == 0 ) ) )// FIR\0
		{
			LOG.error( "Not a finger record!" );
			output = false;
		}
		
		byte[] all_length = new byte[]
                                {
                                    input[ 8 ], input[ 9 ], input[ 10 ], input[ 11 ], input[ 12 ], input[ 13 ]
                                };
		long all_length_long = new java.math.BigInteger( all_length ).longValue();
		if( all_length_long != input.length )
		{
			LOG.error( "Referential Integrity: Record Length Mismatch: Coded(" + all_length_long + ") vs Real(" + input.length + ")" );
			output = false;
		}
		
		return output;
	}
	
	/**
	 * Parses a Finger Record and returns a vector of the images contained
	 * @param input byte array of a Finger Record
	 * @return Vector of ImageStruct classes holding image data and meta data
	 * @throws Exception
	 */
	public static Vector< ImageStruct > getImagesFromPackage( byte[] input ) throws Exception
	    {
			return getImagesFromPackage( input, true );
	    }

	/**
	 * Parses a Finger Record and returns a vector of the images contained
	 * @param input byte array of a Finger Record
	 * @param strict boolean controlling testing of overall record length vs reality
	 * @return Vector of ImageStruct classes holding image data and meta data
	 * @throws Exception
	 */
	public static Vector< ImageStruct > getImagesFromPackage( byte[] input, boolean strict ) throws Exception
	    {
			if( input == null )
			    {
				throw new Exception( "No data passed to parse!" );
			    }
			
			// Besides logging, this call throws for null, short or inconsistent records before the
			// header bytes are indexed below. Because of it, strict = false relaxes only the
			// total-length check.
			LOG.info( "FingerHeader:\n" + inspectHeader( input ) );

			Vector< ImageStruct > output = new Vector< ImageStruct >();
			/* check for valid finger header */
			if( (input[ 0 ] == 70) && (input[ 1 ] == 73) && (input[ 2 ] == 82) && (input[ 3 ] == 0) )
			    {
				byte[] all_length =
				    {
						input[ 8 ], input[ 9 ], input[ 10 ], input[ 11 ], input[ 12 ], input[ 13 ]
				    };
				long all_length_long = new java.math.BigInteger( all_length ).longValue();
				LOG.info( "Code Full Record Length: " + all_length_long + " vs Real: " + input.length );
				/* check length of record */
				if( strict && (all_length_long != input.length) )
				    {
					throw new Exception( "Referential Integrity: record length mismatch." );
				    }

				/* pull finger count code */
				byte[] finger_count =
				    {
					input[ 18 ]
				    };
				// Read signed, like in inspectHeader. A count byte of 0x80 or above yields an
				// empty vector, not an error.
				int finger_count_int = new java.math.BigInteger( finger_count ).intValue();
				
				/* pull file type code */
				byte[] img_type =
				    {
					input[ 29 ]
				    };
				int img_type_int = new java.math.BigInteger( img_type ).intValue();
				LOG.info( "Finger file type code: " + img_type_int );
				
				// One format code, taken from byte 29 of the general header, is applied to every
				// image in the record.
				int img_fmt_code = CBEFFFinger.encodeFileType( img_type_int );

				int j = HEADER_SIZE;
				
				for( int i = 0; i < finger_count_int; i++ )
				    {
					if( input.length - j < IMAGE_HEADER_SIZE )
					    {
						throw new Exception( "Referential Integrity: image length exceeds record length." );
					    }
					/* pull image size/length */
					byte[] tmp_image_size = new byte[]
					    {
							input[ j++ ], input[ j++ ], input[ j++ ], input[ j++ ]
					    };
					int tmp_image_size_int = new java.math.BigInteger( tmp_image_size ).intValue();
					LOG.info( "Image Size: " + tmp_image_size_int );
					if( tmp_image_size_int < IMAGE_HEADER_SIZE || tmp_image_size_int > input.length - (j - 4) )
					    {
						throw new Exception( "Referential Integrity: image length exceeds record length." );
					    }
					int image_data_size = tmp_image_size_int - IMAGE_HEADER_SIZE;
					// image_data_size is never negative here, because sizes below
					// IMAGE_HEADER_SIZE were rejected above.
					byte[] tmp_image = new byte[ Math.max( 0, image_data_size ) ];
					
					/* pull finger position code */
					byte[] tmp_pos = new byte[]
					    {
						input[ j++ ]
					    };
					int tmp_pos_int = new java.math.BigInteger( tmp_pos ).intValue();
					LOG.info( "Finger position code: " + tmp_pos_int );
					
					/* pull view count */
					byte[] tmp_view_ct = new byte[]
					    {
						input[ j++ ]
					    };
					int tmp_view_ct_int = new java.math.BigInteger( tmp_view_ct ).intValue();
					
					/* pull view number */
					byte[] tmp_view_no = new byte[]
					    {
						input[ j++ ]
					    };
					int tmp_view_no_int = new java.math.BigInteger( tmp_view_no ).intValue();
					
					/* pull image quality */
					/* NOTE: ignore image quality */
					j++;
					
					/* pull impression type code */
					byte[] tmp_imp_type = new byte[]
					    {
						input[ j++ ]
					    };
					int tmp_imp_type_int = new java.math.BigInteger( tmp_imp_type ).intValue();
					LOG.info( "Finger impression type code: " + tmp_imp_type_int );
					
					/* pull image width */
					byte[] tmp_width = new byte[]
					    {
							input[ j++ ], input[ j++ ]
					    };
					int tmp_width_int = new java.math.BigInteger( tmp_width ).intValue();
					
					/* pull image height */
					byte[] tmp_height = new byte[]
					    {
							input[ j++ ], input[ j++ ]
					    };
					int tmp_height_int = new java.math.BigInteger( tmp_height ).intValue();
					
					/* skip reserved byte for compliance */
					j++;
					
					/* finish reading finger header */

					/* read image data */
					for( int y = 0; y < image_data_size; y++ )
					    {
						// Stays within input because the size check above caps the image at the
						// bytes remaining.
						tmp_image[ y ] = input[ j ];
						j++;
					    }

					/* create new image class, add to list */

					ImageStruct tmp_is = new ImageStruct( tmp_image, img_fmt_code, tmp_width_int, tmp_height_int, tmp_pos_int, tmp_view_ct_int, tmp_view_no_int, tmp_imp_type_int );
					output.add( tmp_is );
				    } // end of image for loop

				return output;
			    }
			else
			/* invalid finger header -> throw */
			{
				throw new Exception( "Not a finger record!" );
			}
	    }

	/**
	 * Generates a Finger File Record header based on the parameters given
	 * @param image_size byte size of the image data
	 * @param img_fmt the file type code of the image
	 * @param width width of the image in pixels
	 * @param height height of the image in pixels
	 * @return byte array of the Finger File Record header
	 */
	public static byte[] getHeader( int image_size, int img_fmt, int width, int height )
	    {
			byte[] output = new byte[ HEADER_SIZE ];
			/* format identifier "FIR\0" */
			output[ 0 ] = 70;
			output[ 1 ] = 73;
			output[ 2 ] = 82;
			output[ 3 ] = 0;
			/* format version "010\0" */
			output[ 4 ] = 48;
			output[ 5 ] = 49;
			output[ 6 ] = 48;
			output[ 7 ] = 0;
			/* record length */
			byte[] len = Utility.longToByteArray( image_size + HEADER_SIZE + IMAGE_HEADER_SIZE, 6 );
			output[ 8 ] = len[ 0 ];
			output[ 9 ] = len[ 1 ];
			output[ 10 ] = len[ 2 ];
			output[ 11 ] = len[ 3 ];
			output[ 12 ] = len[ 4 ];
			output[ 13 ] = len[ 5 ];
			/* unused device id */
			output[ 14 ] = 0x00;
			output[ 15 ] = 0x00;
			/* unused image acquisition level */
			output[ 16 ] = 0x00;
			output[ 17 ] = 0x00;
			/* finger count byte */
			output[ 18 ] = Utility.smallIntToByte( 1 );
			/* scale units setting */
			output[ 19 ] = 0x00; // 0 - none given
			/* unused scanning resolution dimensions */
			output[ 20 ] = 0x00;
			output[ 21 ] = 0x00;
			output[ 22 ] = 0x00;
			output[ 23 ] = 0x00;
			/* unused image resolution dimensions */
			output[ 24 ] = 0x00;
			output[ 25 ] = 0x00;
			output[ 26 ] = 0x00;
			output[ 27 ] = 0x00;
			/* unused scanning pixel depth */
			output[ 28 ] = 0x00;
			/* image type */
			output[ 29 ] = Utility.smallIntToByte( img_fmt );
			/* reserved bytes for compliance */
			output[ 30 ] = 0x00;
			output[ 31 ] = 0x00;

			return output;
	    }

	/**
	 * Generates a Finger File Record image header based on the parameters given
	 * @param image_length byte size of the image data
	 * @param position identifier of the digit in position
	 * @param width width of the image in pixels
	 * @param height height of the image in pixels
	 * @return byte array of the Finger File Record image header
	 */
	public static byte[] getImageHeader( int image_length, int position, int width, int height )
	    {
			byte[] output = new byte[ IMAGE_HEADER_SIZE ];
			// The length field counts the 14 header bytes too. For example, a 1000-byte image is
			// coded as 1014, and the parser subtracts 14 again.
			byte[] len = Utility.intToByteArray( image_length + IMAGE_HEADER_SIZE, 4 );
			output[ 0 ] = len[ 0 ];
			output[ 1 ] = len[ 1 ];
			output[ 2 ] = len[ 2 ];
			output[ 3 ] = len[ 3 ];
			/* image position */
			output[ 4 ] = Utility.smallIntToByte( position );
			/* unused view count byte */
			output[ 5 ] = 0x00;
			/* unused view number byte */
			output[ 6 ] = 0x00;
			/* unused image quality byte */
			output[ 7 ] = 0x00;
			/* unused impression type byte */
			output[ 8 ] = 0x00;
			/* image width */
			byte[] tmp_wid = Utility.intToByteArray( width, 2 );
			// Parsers read these 2 bytes signed. A width of 32768 or more comes back negative, and
			// the same holds for height.
			output[ 9 ] = tmp_wid[ 0 ];
			output[ 10 ] = tmp_wid[ 1 ];
			/* image height */
			byte[] tmp_het = Utility.intToByteArray( height, 2 );
			output[ 11 ] = tmp_het[ 0 ];
			output[ 12 ] = tmp_het[ 1 ];
			/* reserved byte for compliance */
			output[ 13 ] = 0x00;

			return output;
	    }
	
	/**
	 * Simple implementation example, used for testing
	 *
	 * @param args the command line arguments
	 */
	@SuppressWarnings("null")
	public static void main( String[] args )
	    {
			// Exit codes: -1 for bad arguments, -2 for a read failure, -3 for a parse failure, -4
			// for a write failure.
			if( args.length < 1 )
			    {
				System.out.println( "Invalid Arguments: Must specify a file to parse w/ optional second argument file extension!" );
				System.exit( -1 );
			    }

			// The extension only names the output files. Image bytes are written unchanged,
			// without conversion.
			String type = new String( "jp2" );
			if( args.length > 1 )
			    {
				type = new String( args[ 1 ] );
			    }

			byte[] image = null;
			Vector< ImageStruct > images = null;
			File input = null;
			try
			    {
				input = new File( args[ 0 ] );
				image = Utility.getImageByteArray( input );
			    }
			catch( Exception e )
			    {
				System.out.println( "Reading image file failed!" );
				e.printStackTrace();
				System.exit( -2 );
			    }

			try
			    {
				// Uses strict parsing, so a record whose coded length differs from the file size
				// exits with -3.
				images = FingerISO.getImagesFromPackage( image );
			    }
			catch( Exception e )
			    {
				System.out.println( "Parsing image stream failed!" );
				e.printStackTrace();
				System.exit( -3 );
			    }

			try
			    {
				(new File( "output" )).mkdirs();
				for( int i = 0; i < images.size(); i++ )
				    {
					byte[] tmp_img = images.elementAt( i ).getImage();
					// Each image goes to output/<input name>.<index from 1>.parsed.<type>, for
					// example "scan.fir.1.parsed.jp2".
					Utility.writeBytesToFile( tmp_img, "output", input.getName() + "." + (i + 1) + ".parsed." + type );
				    }
			    }
			catch( Exception e )
			    {
				System.out.println( "Writing parsed image failed!" );
				e.printStackTrace();
				System.exit( -4 );
			    }
	    }
    }
