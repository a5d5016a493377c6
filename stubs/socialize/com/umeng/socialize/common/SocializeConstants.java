// Stand-in for the share/sign-in SDK (com.umeng.socialize): only what this app uses.
package com.umeng.socialize.common;

public class SocializeConstants {

	/**
	 * Debug flag of the SDK; App sets it on start. The stand-in only keeps the value.
	 */
	public static boolean SHOW_ERROR_CODE = false;
}
