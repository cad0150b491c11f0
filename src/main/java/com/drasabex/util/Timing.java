/*
 * Records a start and an end time in milliseconds and keeps their difference, which it can report
 * as a string running from days down to milliseconds.
 */
package com.drasabex.util;

import java.io.Serializable;

/** ***********************************************
 *                  Timing
 * <D> Class to handle output timing functions
 * 
 *************************************************/

public class Timing implements Serializable {

   private long _start = 0;
   private long _end = 0;
   private long _duration = 0;

   public void setStart ( ) { setStart(System.currentTimeMillis()); }
   /**
    * Starting also moves the end to the start and zeroes the duration, so a restarted timer
    * reports zero until setEnd is called.
    */
   public void setStart ( long input ) { 
      _start = input;
      _end = input;
      _duration = 0;
   }
   public void setEnd ( ) { setEnd(System.currentTimeMillis()); }
   public void setEnd ( long input ) {
      _end = input;
      _duration = _end - _start;
   }

   public long getStart ( ) { return _start; }
   public long getEnd ( ) { return _end; }
   public long getDuration ( ) { return _duration; }
   /**
    * Uses the duration stored by the last setEnd. For example, 90061001 ms yields '1d 1h 1m 1s
    * 1ms'.
    */
   public String getElapsedString ( ) {
        long spare_mili = _duration % 1000;
        long secs = _duration / 1000;
        long spare_secs = secs % 60;
        long mins = secs / 60;
        long spare_mins = mins % 60;
        long hours = mins / 60;
        long spare_hours = hours % 24;
        long days = hours / 24;

        return "" + days + "d " + spare_hours + "h " + spare_mins + "m " + spare_secs + "s " + spare_mili + "ms";
   }


}//EO:Class

/*====EOF:Timing.java====*/
