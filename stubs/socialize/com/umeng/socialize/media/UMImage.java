// Stand-in for the share/sign-in SDK (com.umeng.socialize): only what this app uses.
package com.umeng.socialize.media;

import android.content.Context;

/**
 * An image given by its address; the app passes the page or file it shares.
 */
public class UMImage implements UMediaObject {

	private final String url;

	public UMImage(Context context, String url) {
		this.url = url;
	}

	public String toUrl() {
		return url;
	}
}
