/*
 * Pay models that decide how preActivatePlugin treats an app.
 */
package com.taldetec.ngs.apprunner;

public enum PayOption {
	PayPerUse, 
	
	Free, 
	
	PayPerLicense
}
