/*
 * Command-line validator that reads whole files and reports whether CBEFF.checkISOHeaders accepts
 * each one. With one file argument it checks that file; with -l it checks each file named on a
 * line of standard input until the input ends. Both outcomes are logged at error level.
 */
package com.drasabex.uidai.cbeff;

import com.drasabex.util.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Date;

import org.apache.log4j.Logger;

public class ValidateCBEFF {

	public static void main(String[] args) {
		Logger LOG = Logger.getLogger("com.drasabex.uidai.cbeff.ValidateCBEFF.class");

		// Exactly one argument is required; -l is matched case-insensitively.
		if (args.length < 1 || args.length > 1) {
			LOG.error("Invalid Arguments: Must specify a single CBEFF file to parse\nor -l to read a list of files from STDIN!");
			System.exit(-1);
		}
		if(args[0].equalsIgnoreCase("-l")){
			try{
				BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
				String fname = null;
				File input = null;
				fname = stdin.readLine();
				// A read or validation failure on any listed file ends the whole run with -2, so
				// later names are not checked. Errors reading standard input itself exit with -3.
				while(fname != null){
		        	//read raw file
					byte[] cbeff_file_data = null;
		        	try{
		        		System.out.println("Attempting to read file \"" + fname + "\" at " + new Date().getTime());
		        		input = new File(fname);
		        		System.out.println("'Real' file name \"" + input.getAbsolutePath() + "\"");
		        		cbeff_file_data = Utility.getImageByteArray(input);
		        	}catch(Exception e){
		        		LOG.error("Reading CBEFF file \"" + fname + "\" failed!",e);
		        		System.exit(-2);
		        	}
					//attempt validation
		        	try{
				    	if(CBEFF.checkISOHeaders(cbeff_file_data)){
				    		LOG.error("CBEFF file \"" + fname + "\" is VALID");
				    	}else{
				    		LOG.error("CBEFF file \"" + fname + "\" is NOT VALID");
				    	}
					}catch(Exception e){
						LOG.error("Validating CBEFF file \"" + fname + "\" failed!",e);
						System.exit(-2);
					}
					fname = stdin.readLine();
				}
			}catch(Exception e){
				LOG.error("Validating CBEFF files failed!",e);
				System.exit(-3);
			}
		}else{
        	//read raw file
			byte[] cbeff_file_data = null;
			File input = null;
			try{
				input = new File(args[0]);
				cbeff_file_data = Utility.getImageByteArray(input);
			}catch(Exception e){
				LOG.error("Reading CBEFF file failed!",e);
				System.exit(-2);
			}
			//attempt validation
			try{
				if(CBEFF.checkISOHeaders(cbeff_file_data)){
					LOG.error("CBEFF file \"" + args[0] + "\" is VALID");
				}else{
					LOG.error("CBEFF file \"" + args[0] + "\" is NOT VALID");
				}
			}catch(Exception e){
				LOG.error("Validating CBEFF file \"" + args[0] + "\" failed!",e);
				System.exit(-2);
			}
		}
	}

}
