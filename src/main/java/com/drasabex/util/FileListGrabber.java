package com.drasabex.util;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/** ****************************************
 *                   FileListGrabber
 * <D>This file is a gross over-engineered
 *  object for returning a list of files
 *  for consideration</D>
 *
 *****************************************/

public class FileListGrabber {

    private File _baseDirectory;

    private String _patterns;

    private boolean _match;

    private int _numPatterns;

   public FileListGrabber ( String baseDirName, String filePattern ) { this(new File ( baseDirName ), filePattern); }
   /**
    * A lone "*" leaves _patterns null, so the filter built later has no patterns and accepts every
    * file.
    */
   public FileListGrabber ( File baseDir, String filePattern ) { 
      _baseDirectory = baseDir; 
      if (filePattern.equals("*")) { 
         _match = false;
      }
      else {
         _match = true;
         _patterns = filePattern;
         _numPatterns = new StringTokenizer ( filePattern ).countTokens();
      } 
   }




   public Vector<String> getList () { return getList(true); }
   /**
    * Patterns are split on whitespace. With narrowing true a file must match every pattern; with
    * false, any one of them.
    */
   public Vector<String> getList (boolean narrowing) {

      Vector<String> patterns = new Vector<String> ( );
      DynamicFilenameFilter filter = new DynamicFilenameFilter(narrowing);
      // Set the patterns
      if (_patterns != null) {
         StringTokenizer tokens = new StringTokenizer ( _patterns );
         while ( tokens.hasMoreTokens() ) {
            patterns.addElement( tokens.nextToken() );
         }
      }
      filter.setPatterns( patterns );

      Vector<String> output = descendFS ( _baseDirectory, filter );
      return output;
   }


   /**
    * Returns canonical paths of the files under path that pass the filter. A path that is itself a
    * file is returned without being filtered. Recursion goes one level per directory.
    */
   public Vector<String> descendFS ( File path, FilenameFilter filter ) {

      String pathName = new String ( "" );
      String pathSeparator = new String ( System.getProperty ( "file.separator" ) );

      try {
         pathName = path.getCanonicalPath ( );
      } catch ( IOException e ) {}

      // Create result objects each pass
      Vector<String> output = new Vector<> ( );

      // We could get lucky
      if (path.isFile()) {
         output.addElement ( pathName );
      }
      // Descend further
      else {
         // Get the list
         String[] children = path.list(filter);

         // Missing or unreadable directories yield no entries
         if (children != null) {
            for (int i = 0; i < children.length; i++ ) {
               // list() gives bare names, so each one is joined to the canonical parent path
               // before descending.
               append ( output, descendFS(new File( pathName + pathSeparator + children[i] ), filter ));
            }
         }
      }
      // Now return what we have
      return output;
   }//EO:descFS

   public Vector<File> getFileList () { return getFileList(true); }


   /**
    * Same walk as getList, but it returns File objects and prints the base directory and patterns
    * to stdout.
    */
   public Vector<File> getFileList (boolean narrowing) {

      Vector<String> patterns = new Vector<> ( );
      DynamicFilenameFilter filter = new DynamicFilenameFilter(narrowing);
      // Set the patterns
      if (_patterns != null) {
         StringTokenizer tokens = new StringTokenizer ( _patterns );
         while ( tokens.hasMoreTokens() ) {
            patterns.addElement( tokens.nextToken() );
         }
      }
      filter.setPatterns( patterns );
      System.out.println("Descending: " + _baseDirectory + " filter: " + filter);
      Vector<File> output = descendFileFS ( _baseDirectory, filter );
      return output;
   }


   public Vector<File> descendFileFS ( File path, FilenameFilter filter ) {

      String pathName = new String ( "" );
      String pathSeparator = new String ( System.getProperty ( "file.separator" ) );

      try {
         pathName = path.getCanonicalPath ( );
      } catch ( IOException e ) {}

      // Create result objects each pass
      Vector<File> output = new Vector<> ( );

      // We could get lucky
      if (path.isFile()) {
         // This adds the File as it was built, not its canonical path as descendFS does.
         output.addElement ( path );
      }
      // Descend further
      else {
         // Get the list
         String[] children = path.list(filter);

         // Missing or unreadable directories yield no entries
         if (children != null) {
            for (int i = 0; i < children.length; i++ ) {
               append ( output, descendFileFS(new File( pathName + pathSeparator + children[i] ), filter ));
            }
         }
      }
      // Now return what we have
      return output;
   }//EO:descFS

   // Simple routine for helping
   public void append ( Vector base, Vector extension ) {
      for (int i = 0; i < extension.size(); i++ ) {
         base.addElement ( extension.elementAt(i) );
      }
   }//EO:app

public static void main( String[] args ) {
   String dir = new String ( "D:\\temp\\Demo_Drive\\TEP_Images" );
   if (args.length == 1 ) {
      dir = new String ( args[0] );
   }
   FileListGrabber grabber = new FileListGrabber ( dir, "*.wsq *.jpg *.tif *.jp2 *.png *.jpeg *.raw *.bpi *.jls" );
   // false ORs the patterns so a file matching any one extension is listed; with true, no name
   // could end in all of them.
   Vector files = grabber.getList(false);
   for (int i = 0;  i < files.size(); i++) {
      System.out.println( "" + i + ": " + files.elementAt(i));
   }
   System.exit(0);
}

}//EO:class

/*====EOF:FileListGrabber.java====*/
