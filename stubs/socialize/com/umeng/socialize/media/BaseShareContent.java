// Stand-in for the share/sign-in SDK (com.umeng.socialize): only what this app uses.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Text and image meant for one platform; it takes the place of the general share text and image
 * when that platform is picked on the board.
 */
public abstract class BaseShareContent implements UMediaObject {

	private String shareContent;
	private UMImage shareImage;

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setShareMedia(UMImage shareImage) {
		this.shareImage = shareImage;
	}

	public UMImage getShareMedia() {
		return shareImage;
	}

	public abstract SHARE_MEDIA getTargetPlatform();
}
