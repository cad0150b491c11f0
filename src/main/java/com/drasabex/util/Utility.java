/*
 * Static helpers for the package: a log4j logger, a compact UTC timestamp formatter, Base64
 * conversion, reading files, CLOBs and streams into byte arrays, and writing strings and bytes to
 * files. They also convert between integers, big-endian byte arrays and arrays of bit values. The
 * stream reader gathers fixed-size chunks, which trim and assembleByteArray (sized by getSize)
 * join into one array. getBitArray, getInt and getLong turn bytes into bit arrays and back into
 * numbers, a round trip that main exercises.
 */
package com.drasabex.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.sql.Clob;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

public class Utility {
	
	public static final Logger LOG = Logger.getLogger("com.drasabex.util.Utility.class");
	/**
	 * Shared by parseDate and formatDate, which are synchronized because SimpleDateFormat keeps
	 * mutable state. The pattern is year, month, day, a literal T, then hours, minutes and seconds
	 * and a literal Z, all in UTC as set by the static block.
	 */
	public static final SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
	static { format.setTimeZone(TimeZone.getTimeZone("UTC")); }
	public static final String pathSeparator = new String(System.getProperty ("file.separator"));
   
    /**
     * Splits milliseconds into carried units. 3723004 becomes 3723 s and 4 ms, then 62 min and 3
     * s, then 1 h and 2 min, printed as '0d 1h 2m 3s 4ms'.
     */
    public static String getElapsedString(long elapse) {
        long spare_mili = elapse % 1000;
        long secs = elapse / 1000;
        long spare_secs = secs % 60;
        long mins = secs / 60;
        long spare_mins = mins % 60;
        long hours = mins / 60;
        long spare_hours = hours % 24;
        long days = hours / 24;

        return "" + days + "d " + spare_hours + "h " + spare_mins + "m " + spare_secs + "s " + spare_mili + "ms";
    }
    
    /**
     * Joins each element's toString with single spaces and no trailing space; an empty enumeration
     * gives an empty string.
     */
    public static String expand ( Enumeration keys ) {
    	StringBuffer output = new StringBuffer ( );
    	boolean first = true;
    	while ( keys.hasMoreElements() ) {
    			if (first) {
    				output.append( keys.nextElement().toString() );
    				first = false;
    			} else {
    				output.append ( " " + keys.nextElement().toString() );
    			}
    	}
    	return output.toString();
    }

   public static byte[] convertFromBase64 ( String input ) { return convertFromBase64(input.getBytes()); }
   /**
    * Null or empty input returns null rather than an empty array; convertToBase64 behaves the same
    * way.
    */
   public static byte[] convertFromBase64 ( byte[] input ) {
      byte[] result = null;
      if ( input != null && input.length > 0 ) {
         result = Base64.decodeBase64( input );
      }
      return result;
   }//EO:convertBase64 

   public static byte[] convertToBase64 ( byte[] input ) {
      byte[] result = null;
      if ( input != null && input.length > 0 ) {
         result = Base64.encodeBase64( input );
      }
      return result;
   }// EO:convertToBase64

   /**
    * Copies the CLOB's ASCII stream one byte at a time until read returns -1. The stream is closed
    * even if reading fails.
    */
   public static byte[] convertClobToByteArray ( Clob input ) throws Exception { 
      BufferedInputStream bin = new BufferedInputStream(input.getAsciiStream());
      ByteArrayOutputStream bout = new ByteArrayOutputStream ( );
      try {
         int i = bin.read();
         while ( i != -1 ) {
            bout.write ( i );
            i = bin.read ();
         }
      } finally {
         bin.close();
      }
      return bout.toByteArray();
   }//EO:conv

   /**
    * Both null input and text that does not fit the format yield null.
    */
   public static synchronized Date parseDate ( String input ) {
   	if ( input != null ){ 
   		try {
   			return format.parse(input);
   		} catch ( Exception e ) {
   			// We can return including null
   			return null;
   		}
   	} else {
   		return null;
   	}
   }
   
   public static synchronized String formatDate ( Date input ) {
   	if ( input != null ) {
   		return format.format(input);
   	} else {
   		return "";
   	}
   }
   
   public static byte[] getImageByteArray ( String filename ) throws Exception {
      return getImageByteArray(new File(filename),null);
   }
   public static byte[] getImageByteArray ( File imagefile ) throws Exception {
      return getImageByteArray(imagefile,null);
   }
   /**
    * Sizes the buffer from available() and fills it with a single read. If that read returns fewer
    * bytes, the timer is ended and an IOException names the file. The stream is closed in every
    * case.
    */
   public static byte[] getImageByteArray ( File imagefile, Timing timer ) throws Exception {

      if ( timer != null ) {
         timer.setStart();
      }

      FileInputStream stream = null;
      byte[] image = null;
      try {
         stream = new FileInputStream(imagefile);
         image = new byte[stream.available()];
         if ( stream.read(image,0,image.length) != image.length ) {
            if (timer != null ) {
               timer.setEnd();
            }
            throw new IOException("Could not read image file '" + imagefile.getAbsolutePath() + "'.");
         }
      } finally {
         if ( stream != null ) {
            stream.close();
         }
      }

      if ( timer != null ) {
         timer.setEnd();
      }
      
      return image;
   }
   /**
    * Reads chunks of BUFFER bytes until read returns -1 or an EOFException is thrown. Each short
    * chunk is cut down with trim, and the chunks are then joined. When nothing was read it logs an
    * error and returns null. The timer is ended only when no exception escapes.
    */
   public static byte[] getImageByteArray ( DataInputStream stream, int BUFFER, Timing timer ) throws Exception { 

      if ( timer != null ) {
         timer.setStart();
      }
      
      Utility.LOG.info("Starting reading data stream.");

      byte[] image = null;
      Vector<byte[]> inputs = new Vector<byte[]>();
      byte[] tmp_image = null;
      
     
         // EOFException is caught before IOException, so a stream that ends this way counts as
         // finished rather than failed. Any other IOException is logged and rethrown.
         try {
            while ( true ) {
               tmp_image = new byte[BUFFER];
               int red = stream.read(tmp_image,0,tmp_image.length);
               if ( red == -1 ) {
                  Utility.LOG.info("Finished reading data stream.");
                  break;
               }
               if ( red != tmp_image.length ) {
                  Utility.LOG.trace("Partial read from data stream: READ=\"" + red + "\" EXPECTED=\"" + tmp_image.length + "\"");
                  tmp_image = Utility.trim(tmp_image,red);
               }
               inputs.add(tmp_image);
            }
         } catch ( EOFException eofe ) {
            Utility.LOG.info("Finished reading data stream.");
         } catch ( IOException e) {
            Utility.LOG.error("Failure reading data stream.",e);
            throw e;
         } finally {
            stream.close();
         }
      

      // Put the stream back together again 
      if ( inputs != null && inputs.size() > 0 ) {
        image = Utility.assembleByteArray(inputs);
      } else {
         Utility.LOG.error("No data retrieved from DataInputStream!");
      }

      if ( timer != null ) {
         timer.setEnd();
      }

      return image;
   }

   /**
    * Returns input unchanged when it is shorter than len. Otherwise it returns a new array of the
    * first len bytes, so len 3 of a 5-byte array copies bytes 0 to 2.
    */
   public static byte[] trim ( byte[] input, int len ) {
      if (input.length < len ){ return input; }
      byte[] output = new byte[len]; 
      for ( int i = 0; i < len; i++ ) {
         output[i] = input[i];
      }
      return output;
   }


   /**
    * Concatenates the chunks in order into one array sized by getSize; null or empty input gives
    * null.
    */
   public static byte[] assembleByteArray ( Vector<byte[]> inputs ) {
     Utility.LOG.info("Assembling byte array vector of size " + ( inputs != null ? "" + inputs.size() : "0" ) );
     byte[] output = null;
     if ( inputs != null && inputs.size() > 0 ) {
       int new_size = getSize(inputs);
       Utility.LOG.info("Newly assembled array will be of size " + new_size );
       output = new byte[new_size];

      byte [] tmp_array = null; 
      int j = 0;
      for ( int i = 0, k = 0; i < inputs.size(); i++ ){
         tmp_array = inputs.elementAt(i);
         for( j = 0; j < tmp_array.length; j++, k++ ) {
            output[k] = tmp_array[j];
         }
      }
    }
    return output;
   }

  public static int getSize( Vector<byte[]> input ) {
   int output = 0;
   if ( input != null && input.size() > 0 ) {
      for ( int i = 0; i < input.size(); i++ ) {
         output += input.elementAt(i).length;
      }
   }
   return output;
  }

  /**
   * Joins path and filename with the platform separator and writes in the default charset, closing
   * the writer even if writing fails.
   */
  public static void writeStringToFile( String data, String path, String filename ) throws Exception {
     BufferedWriter bout = new BufferedWriter ( new FileWriter ( path + pathSeparator + filename ) );
     try {
        bout.write(data,0,data.length());
     } finally {
        bout.close();
     }
  }

  public static void writeBytesToFile( byte[] data, String path, String filename ) throws Exception {
     BufferedOutputStream bout = new BufferedOutputStream ( new FileOutputStream ( path + pathSeparator + filename ) );
     try {
        bout.write(data,0,data.length);
     } finally {
        bout.close();
     }
  }
  public static void writeBytesToFile( byte[] data, File output ) throws Exception {
     BufferedOutputStream bout = new BufferedOutputStream ( new FileOutputStream ( output ) );
     try {
        bout.write(data,0,data.length);
     } finally {
        bout.close();
     }
  }

  /**
   * Produces the shortest big-endian two's-complement form, including the sign byte. 255 has 24
   * leading zeros, so (40-24)/8 gives 2 bytes, 00 FF. 127 needs 1 byte, and -1, through ~(-1)=0,
   * gives the single byte FF.
   */
  public static byte[] intToByteArray ( int integer ) {
    int byteNum = (40 - Integer.numberOfLeadingZeros (integer < 0 ? ~integer : integer))
  	      / 8;
  	    byte[] byteArray = new byte[byteNum];
  	 
  	    for (int n = 0; n < byteNum; n++)
  	        byteArray[byteNum - n - 1] = (byte) (integer >>> (n * 8));
  	 
  	    return (byteArray);
  }
  
  /**
   * Writes the int big-endian into exactly width bytes. The low four bytes come from the value and
   * any further leading bytes are zero, not sign-extended. 275352 is 0x43398, so width 6 gives 00
   * 00 00 04 33 98; a width below 4 keeps only the low bytes.
   */
  public static byte[] intToByteArray ( int integer, int width ) {
	    byte[] byteArray = new byte[width];
	    for ( int n = 0; n < width; n++ ) {
	      if ( n > 3 ) {
	    	  byteArray[(width - n - 1)] = 0; 
	      } else {
	    	  byteArray[(width - n - 1)] = (byte) (integer >>> (n * 8));
	      }
	    }
	    return (byteArray);
 
  }
  
  /**
   * Uses the same layout for a long, taking up to eight bytes from the value and padding with
   * zeros above them.
   */
  public static byte[] longToByteArray ( long input, int width ) {
	    byte[] byteArray = new byte[width];
	    for ( int n = 0; n < width; n++ ) {
	      if ( n > 7 ) {
	    	  byteArray[(width - n - 1)] = 0; 
	      } else {
	    	  byteArray[(width - n - 1)] = (byte)(input >>> (n * 8));
	      }
	    }
	    return (byteArray);
  }
  
  /**
   * Returns the low byte for values up to 256 and 0 above that. For example, 200 becomes the byte
   * -56 and 256 becomes 0.
   */
  public static byte smallIntToByte ( int integer ) { 
     if ( integer <= 256 ) {
        byte[] output = intToByteArray(integer,1);
        return output[0];
     }
     return (0);
  }

  /**
   * Produces eight ints per input byte. Within each byte's group of eight slots, the first readBit
   * call fills the last slot and the eighth fills the first. Null or empty input returns null.
   */
  public static int[] getBitArray ( byte[] input ) throws Exception {

     if ( input != null && input.length > 0 ) {
        
     	
        int[] output = new int[(input.length * 8)];
        BitInputStream bin = new BitInputStream(new ByteArrayInputStream(input));
        int i = 0, l = 0;
        while ( i < input.length ) {
           int j = 7, k = 0;
           while ( k < 8 ) {
              output[(l+j)] = bin.readBit();
              k++;j--;
           }
           i++;l += 8;
        }
        bin.close();
        Utility.LOG.debug("Generated Int Bit Array \"" + Utility.intArrayToString(output) + "\"");
        return output;
     }
     return null;
  }

  /**
   * Reads the array as binary digits with the most significant first: the last element has weight
   * 1, the one before it 2, and so on, so [1,0,1] gives 5. Math.toIntExact throws when the sum
   * leaves int range, and that is rethrown with the input in the message. Null or empty input
   * gives 0.
   */
  public static int getInt(int... input) throws Exception {
     if ( input != null && input.length > 0 ) {
        int output = 0;
        try {
           for( int i = (input.length-1), j = 0; i > -1; i--, j++) {
              output = Math.toIntExact(output + (input[i]*((long)Math.pow(2,j))));
           }
        } catch ( Exception e ) {
           throw new Exception ( "Input \"" + Utility.intArrayToString(input) + "\" too many bits for storage in \'int\'!", e);
        }
        return output;
     }
     return 0;
 }

  /**
   * Applies the same weighting into a long, so [1,1,0] gives 6; null or empty input gives 0.
   */
  public static long getLong(int... input) throws Exception {
	     if ( input != null && input.length > 0 ) {
	        long output = 0;
	        try {
	           for( int i = (input.length-1), j = 0; i > -1; i--, j++) {
	              output += ((long)input[i]*((long)Math.pow(2,j)));
	           }
	        } catch ( Exception e ) {
	           throw new Exception ( "Input \"" + Utility.intArrayToString(input) + "\" too many bits for storage in \'int\'!", e);
	        }
	        return output;
	     }
	     return 0;
	 }
  
  /**
   * Writes the values with no separator between them, so [1,0,1] becomes '[101]'. Null or empty
   * input gives an empty string, not '[]'.
   */
  public static String intArrayToString(int... input) {
     String output = "[";
     if ( input != null && input.length > 0 ) {
        for( int i = 0; i < input.length; i++ ) {
           output += (""+input[i]);
           if ( i==(input.length-1) ) { output += "]"; }
        }
     }else { return ""; }
     return output;
  }
  
  /**
   * Demonstrates the round trip: 275352 goes to six bytes, then to 48 bit values, back to an int,
   * and through BigInteger. The zero leading bytes keep BigInteger's reading positive.
   */
  public static void main ( String[] args ) { 
	  
	  try {
		  System.out.println("Testing int->byte converter with 275352 width 6...");
		  byte[] ours = Utility.intToByteArray(275352,6);
		  int[] ours_bits = Utility.getBitArray(ours);
		  System.out.println("Bits: " +  Utility.intArrayToString(ours_bits));
		  System.out.println("Int: " + Utility.getInt(ours_bits));
		  System.out.println("BigInt: " + new BigInteger(ours).intValue());
		  System.out.println("BigLong: " + new BigInteger(ours).longValue());
		  
	  } catch ( Exception e ) {
		System.out.println("Something failed...");  
	    e.printStackTrace();
	  }
  }
}

/*====EOF:Utility.java====*/
