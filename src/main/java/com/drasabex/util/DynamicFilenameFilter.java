/*
 * Decides which directory entries a listing keeps by matching each plain file's name against a
 * list of string patterns. setPatterns fills the list. accept then runs every pattern through
 * containsModified and combines the results: with the narrowing flag set at construction every
 * pattern must match, otherwise any one is enough. Entries that are not plain files are always
 * kept.
 */
package com.drasabex.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Vector;

/** ****************************************
 *                   DynamicFilenameFilter
 * <D>This file is a gross over-engineered
 *  object for doing a dynamic filename filter</D>
 *
 *****************************************/

public class DynamicFilenameFilter implements FilenameFilter {

    /**
     * Pattern strings, combined in list order; accept casts each element to String.
     */
    private Vector _patterns;

    /**
     * True combines pattern results with AND, so every pattern must match; false combines them
     * with OR, so one match suffices.
     */
    private boolean _narrowing = true;

   public DynamicFilenameFilter ( ) { this(true); }
   public DynamicFilenameFilter (boolean narrowing ) {
      _patterns = new Vector ( );
      _narrowing = narrowing;
   }

   /**
    * Copies the elements into a fresh Vector, so later changes to the caller's Vector do not alter
    * the filter.
    */
   public void setPatterns ( Vector newPatterns ) {
      _patterns = new Vector ( );
      // Make the assignment
      for (int i = 0; i < newPatterns.size(); i++) {
         _patterns.addElement ( newPatterns.elementAt(i) );
      }
   }

   private boolean contains ( String pool, String search ) {
      if (pool.indexOf(search) == -1) { return false; }
      return true;
   }

   /**
    * A leading '!' inverts the result of the rest of the pattern. '=x' means the name equals x,
    * '*x*' that it contains x, '*x' that it ends with x, 'x*' that it starts with x, and anything
    * else that it contains the pattern. For example, '!*.tmp' rejects 'a.tmp' and accepts 'a.txt'.
    */
   private boolean containsModified ( String name, String currentPattern ) {
      if (currentPattern.startsWith("!")) {
         currentPattern = currentPattern.substring(1);
         if (currentPattern.startsWith("=")) {
            currentPattern = currentPattern.substring(1);
            if (name.equals(currentPattern)) { return false; }
            return true;
         }
         if (currentPattern.startsWith("*")) {
            // The length check keeps a lone '*' out of this branch, since substring(1, 0) would
            // throw. '!*' falls to the suffix test instead, where the empty suffix matches every
            // name.
            if (currentPattern.length() > 1 && currentPattern.endsWith("*")) {
               if (contains(name,currentPattern.substring(1,currentPattern.length() -1) )) {
                  return false;
               }
               return true;
            }
            if ( name.endsWith(currentPattern.substring(1))) {
               return false;
            }
            return true;
         }
         if (currentPattern.endsWith("*")) {
            if (name.startsWith(currentPattern.substring(0,currentPattern.length() - 1))) {
               return false;
            }
            return true;
         }
         if (contains(name,currentPattern)) { return false; }
         return true;
      }
      if (currentPattern.startsWith("=")) {
         currentPattern = currentPattern.substring(1);
         if (name.equals(currentPattern)) { return true; }
         return false;
      }
      if (currentPattern.startsWith("*")) {
         if (currentPattern.length() > 1 && currentPattern.endsWith("*")) {
            if (contains(name,currentPattern.substring(1,currentPattern.length() -1) )) {
               return true;
            }
            return false;
         }
         if ( name.endsWith(currentPattern.substring(1))) {
            return true;
         }
         return false;
      }
      if (currentPattern.endsWith("*")) {
         if (name.startsWith(currentPattern.substring(0,currentPattern.length() - 1))) {
            return true;
         }
         return false;
      }

      if (contains(name,currentPattern)) { return true; }
      return false;
   }

   public boolean accept ( File dir, String name ) {
      File test_dir = null;
      try {
         // The canonical directory path plus the name locates the entry to test.
         test_dir = new File ( dir.getCanonicalPath() + File.separator + name);
      }
      catch (Exception e) {
         e.printStackTrace();
      }
      // Directories, and names that are not existing plain files, are accepted without consulting
      // the patterns.
      if (!test_dir.isFile()) { return true; }
      String currentPattern = new String("");
      // An empty list keeps every file. A first pattern of exactly '*' also keeps every file,
      // whatever the later patterns say.
      boolean response = true;
      // Default
      if (_patterns.isEmpty()) { return true; }
      // Easy case
      if ("*".equals(_patterns.elementAt(0))) { return true; }
      // Difficult case
      for (int i = 0; i < _patterns.size(); i++) {
         // The first pattern sets the response and each later one is ANDed or ORed in, with no
         // early exit. Take patterns '*.txt' and '!=notes.txt' with narrowing on: 'a.txt' gives
         // true and true and is kept, while 'notes.txt' gives true and false and is rejected.
         currentPattern = new String ( (String ) _patterns.elementAt(i) );
         boolean new_resp = containsModified (name,currentPattern);
         if (i == 0) {
            response = new_resp;
         }
         else { if (_narrowing) {
            response &= new_resp; 
         }
         else {
            response |= new_resp; 
         }
         }
      }
      return response;
   }


   @Override
   public String toString( ) {
      // Concatenates the patterns with no separator, so '*.txt' and '*.log' print as '*.txt*.log'.
      String buffer = new String("");
      for (int i = 0; i < _patterns.size(); i++) {
         buffer += _patterns.elementAt(i);
      }
      return buffer;
   }

}
