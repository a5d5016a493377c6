// Stand-in for the share/sign-in SDK (com.umeng.socialize): only what this app uses. It shares
// nothing and signs in nowhere: the share board is a plain chooser that records the pick, and
// sign-in hands back a fixed user id per platform.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class UMSocialService {

	/**
	 * The platform user id doOauthVerify hands back for each platform; a test may replace one.
	 */
	public static final Map<SHARE_MEDIA, String> AUTH_IDS = new EnumMap<SHARE_MEDIA, String>(SHARE_MEDIA.class);

	static {
		AUTH_IDS.put(SHARE_MEDIA.SINA, "sina_uid_10001");
		AUTH_IDS.put(SHARE_MEDIA.WEIXIN, "weixin_uid_10001");
		AUTH_IDS.put(SHARE_MEDIA.QQ, "qq_uid_10001");
	}

	/**
	 * The last share picked on any board: the platform, its text and its image address (null
	 * when none was set). Null until something is shared.
	 */
	public static SHARE_MEDIA sharedPlatform;
	public static String sharedContent;
	public static String sharedImageUrl;

	private final SocializeConfig config = new SocializeConfig();
	private final Map<SHARE_MEDIA, BaseShareContent> platformContents = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);
	private String shareContent;
	private UMImage shareImage;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	/**
	 * The text shared to a platform that has no content of its own.
	 */
	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	/**
	 * An image becomes the general image; a platform's content replaces that platform's earlier
	 * content. Both stay set for later shares through this controller.
	 */
	public void setShareMedia(UMediaObject media) {
		if (media instanceof BaseShareContent) {
			BaseShareContent content = (BaseShareContent) media;
			platformContents.put(content.getTargetPlatform(), content);
		} else if (media instanceof UMImage) {
			shareImage = (UMImage) media;
		}
	}

	/**
	 * Shows the share board: a chooser listing the platforms not removed. Picking one records the
	 * share in sharedPlatform, sharedContent and sharedImageUrl.
	 */
	public void openShare(final Activity activity, boolean forceLogin) {
		final List<SHARE_MEDIA> platforms = config.getPlatforms();
		String[] names = new String[platforms.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = platforms.get(i).getShowWord();
		}
		new AlertDialog.Builder(activity)
				.setTitle("分享到")
				.setItems(names, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						SHARE_MEDIA platform = platforms.get(which);
						BaseShareContent content = platformContents.get(platform);
						String text = shareContent;
						UMImage image = shareImage;
						if (content != null) {
							if (content.getShareContent() != null) {
								text = content.getShareContent();
							}
							if (content.getShareMedia() != null) {
								image = content.getShareMedia();
							}
						}
						sharedPlatform = platform;
						sharedContent = text;
						sharedImageUrl = image == null ? null : image.toUrl();
						Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
					}
				})
				.show();
	}

	/**
	 * Sign-in with a platform: hands the platform's user id (AUTH_IDS) to the listener under
	 * "uid", at once.
	 */
	public void doOauthVerify(Context context, SHARE_MEDIA platform, UMAuthListener listener) {
		Bundle value = new Bundle();
		value.putString("uid", AUTH_IDS.get(platform));
		listener.onComplete(value, platform);
	}
}
