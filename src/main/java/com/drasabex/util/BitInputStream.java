package com.drasabex.util;

import java.io.IOException;
import java.io.InputStream;

/** ****************************************
 *                   BitInputStream
 * <D>Reads a stream one bit at a time, each
 *  byte from its least significant bit to
 *  its most significant bit</D>
 *
 *****************************************/

public class BitInputStream {

   private InputStream _in;

   private int _byte = 0;

   private int _bits_left = 0;

   public BitInputStream ( InputStream input ) { _in = input; }

   public int readBit ( ) throws IOException {
      if (_bits_left == 0) {
         _byte = _in.read();
         if (_byte == -1) { return -1; }
         _bits_left = 8;
      }
      // Bits come least significant first: byte 0x06 yields 0, 1, 1, then five zeros. -1 comes
      // back only when a new byte is needed and none is left.
      int output = _byte & 1;
      _byte >>= 1;
      _bits_left--;
      return output;
   }

   public void close ( ) throws IOException { _in.close(); }

}//EO:class

/*====EOF:BitInputStream.java====*/
