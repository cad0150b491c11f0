/*
 * A finger record type that only forwards its constructors to CBEFFFinger, passing subtype, image
 * bytes and an optional vector of CBEFFFingerSegment through unchanged.
 */
package com.drasabex.uidai.cbeff;

import java.util.Vector;

import org.apache.log4j.Logger;

public class CBEFFISOFinger extends CBEFFFinger{

	protected final Logger LOG = Logger.getLogger(getClass().getName());

	public CBEFFISOFinger(){
		super();
	}

	public CBEFFISOFinger( String subtype, byte[] image ){
		super(subtype,image);
	}

	public CBEFFISOFinger( String subtype, byte[] image, Vector<CBEFFFingerSegment> segments ){
		super(subtype,image,segments);
	}
}
