/*
 * A face record type that adds nothing beyond CBEFFFace; any image bytes go straight to its
 * constructor.
 */
package com.drasabex.uidai.cbeff;

import org.apache.log4j.Logger;

public class CBEFFISOFace extends CBEFFFace{

	protected final Logger LOG = Logger.getLogger(getClass().getName());

	public CBEFFISOFace(){
		super();
	}

	public CBEFFISOFace( byte[] image ){
		super(image);
	}
}
