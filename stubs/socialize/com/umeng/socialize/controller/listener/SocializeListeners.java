// Stand-in for the share/sign-in SDK (com.umeng.socialize): only what this app uses.
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SocializeListeners {

	/**
	 * Told the result of UMSocialService.doOauthVerify: value holds the platform user id under
	 * "uid".
	 */
	public interface UMAuthListener {

		void onComplete(Bundle value, SHARE_MEDIA platform);
	}
}
