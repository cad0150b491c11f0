/*
 * A command-line tool that reads CBEFF files, parses each into a CBEFF object and logs one summary
 * line per file to the logger named output, listing every face, iris and finger with its subtype.
 * Given a file path as the first argument, it handles that one file. Given -l, it reads one path
 * per line from standard input until end of input. Diagnostic messages and stack traces go to a
 * second logger, so the output logger carries only the catalog lines.
 */
package com.drasabex.uidai.cbeff;

import com.drasabex.util.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Vector;

import org.apache.log4j.Logger;

public class CatalogCBEFF{

	public static void main(String[] args){

		Logger LOG_OUT = Logger.getLogger("output");
		Logger LOG = Logger.getLogger("com.drasabex.uidai.cbeff.CatalogCBEFF.class");

		// Exit codes are -1 with no arguments, -2 when the single file cannot be read, and -4 when
		// it cannot be parsed or when list mode fails outside the per-file handling.
		if(args.length < 1){
			LOG.info("Invalid Arguments: Must specify a CBEFF file to parse or -l to read list of files from STDIN!");
			System.exit(-1);
		}else if(args[0].equalsIgnoreCase("-l")){

			// A failure reading or parsing one listed file is caught inside the loop and logged as
			// that file's FAILED line. Any error outside those two blocks, such as one from
			// readLine, reaches the outer catch and ends the run.
			try{
				BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));

				String fname = null;
				File input = null;

				fname = stdin.readLine();
				while(fname!=null){

					// Each catalog line has the form ,File: "path",ITEM,ITEM, with a leading comma
					// and a trailing comma after the last item.
					String log_info = new String(",File: \""+fname+"\",");
					byte[] cbeff_file_data = null;

					try{
						LOG.info("Attempting to read file \""+fname+"\" at "+new Date().getTime());
						input = new File(fname);
						LOG.info("'Real' file name \""+input.getAbsolutePath()+"\"");
						cbeff_file_data = Utility.getImageByteArray(input);
						LOG.info("Length of data: "+cbeff_file_data.length);
						LOG.info("File read by "+new Date().getTime());
					}catch(Exception e){
						LOG.error("Reading CBEFF file failed!",e);
						LOG_OUT.error(log_info+"FAILED_TO_READ");
						// The next path must be read before continue; otherwise the loop would
						// retry the same file forever.
						fname = stdin.readLine();
						continue;
					}

					try{
						LOG.info("Attempting to parse read data at "+new Date().getTime());
						CBEFF my_cbeff = new CBEFF(cbeff_file_data,true,false,false);
						LOG.info("Completed parsing read data at "+new Date().getTime());

						Vector<CBEFFFace> faces = my_cbeff.getFaces();
						for(int i=0;i<faces.size();i++){
							CBEFFFace tmp_image = faces.elementAt(i);
							String subtype = tmp_image.getSubType();
							// Entries are numbered from 1 within each kind, so two faces give
							// FACE#(1)-... and FACE#(2)-....
							log_info += "FACE#("+(i+1)+")-type("+subtype+"),";
						}

						Vector<CBEFFIris> irisses = my_cbeff.getIrisses();
						for(int i=0;i<irisses.size();i++){
							CBEFFIris tmp_image = irisses.elementAt(i);
							String subtype = tmp_image.getSubType();
							int hflip = tmp_image.getHorizontalOrientation();
							int vflip = tmp_image.getVerticalOrientation();
							log_info += "IRIS#("+(i+1)+")-type("+subtype+")-hflip("+hflip+")-vflip("+vflip+"),";
						}

						Vector<CBEFFFinger> fingers = my_cbeff.getFingers();
						for(int i=0;i<fingers.size();i++){
							CBEFFFinger tmp_image = fingers.elementAt(i);
							String subtype = tmp_image.getSubType();
							String slap_sub = tmp_image.getSlapSubType();
							log_info += "FINGER#("+(i+1)+")-ISOtype("+subtype+")-CBEFFtype("+slap_sub+"),";
						}
					}catch(Exception e){
						// log_info already holds any entries appended before the exception, so a
						// FAILED_TO_PARSE line can list some images before the failure marker.
						LOG.error("Extracting images failed!",e);
						LOG_OUT.error(log_info+"FAILED_TO_PARSE");
						fname = stdin.readLine();
						continue;
					}

					// Reached only when both reading and parsing succeeded for this file.
					LOG_OUT.info(log_info);

					fname = stdin.readLine();
				}//END: while(fname!=null){
			}catch(Exception e){
				LOG.error("Cataloging CBEFFs failed!",e);
				System.exit(-4);
			}//END: try-catch

		}else{

			byte[] cbeff_file_data = null;
			File input = null;
			String log_info = new String(",File: \""+args[0]+"\",");

			try{
				input = new File(args[0]);
				cbeff_file_data = Utility.getImageByteArray(input);
				LOG.info("Length of data: "+cbeff_file_data.length);
			}catch(Exception e){
				LOG.error("Reading CBEFF file failed!",e);
				LOG_OUT.error(log_info+"FAILED_TO_READ");
				System.exit(-2);
			}

			// Single-file mode logs the same kinds of entries but leaves out the iris orientation
			// flags and the finger ISO subtype, writing FINGER#(n)-type(...) with the slap subtype
			// alone.
			try{
				CBEFF my_cbeff = new CBEFF(cbeff_file_data,true,false,false);

				Vector<CBEFFFace> faces = my_cbeff.getFaces();
				for(int i=0;i<faces.size();i++){
					CBEFFFace tmp_image = faces.elementAt(i);
					String subtype = tmp_image.getSubType();
					log_info += "FACE#("+(i+1)+")-type("+subtype+"),";
				}

				Vector<CBEFFIris> irisses = my_cbeff.getIrisses();
				for(int i=0;i<irisses.size();i++){
					CBEFFIris tmp_image = irisses.elementAt(i);
					String subtype = tmp_image.getSubType();
					log_info += "IRIS#("+(i+1)+")-type("+subtype+"),";
				}

				Vector<CBEFFFinger> fingers = my_cbeff.getFingers();
				for(int i=0;i<fingers.size();i++){
					CBEFFFinger tmp_image = fingers.elementAt(i);
					String slap_sub = tmp_image.getSlapSubType();
					log_info += "FINGER#("+(i+1)+")-type("+slap_sub+"),";
				}

				LOG_OUT.info(log_info);
			}catch(Exception e){
				LOG.error("Extracting images failed!",e);
				LOG_OUT.error(log_info+"FAILED_TO_PARSE");
				System.exit(-4);
			}
		}
	}
}
