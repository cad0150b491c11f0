/*
 * An iris record type whose constructors forward subtype and image bytes unchanged to CBEFFIris.
 */
package com.drasabex.uidai.cbeff;

import org.apache.log4j.Logger;

public class CBEFFISOIris extends CBEFFIris{

	protected final Logger LOG = Logger.getLogger(getClass().getName());

	public CBEFFISOIris(){
		super();
	}

	public CBEFFISOIris( String subtype, byte[] image ){
		super(subtype,image);
	}
}
