// Stand-in for the share/sign-in SDK (com.umeng.socialize): only what this app uses.
package com.umeng.socialize.bean;

/**
 * The platforms of the share board, in board order, with the name the board shows.
 */
public enum SHARE_MEDIA {

	WEIXIN("微信"),
	WEIXIN_CIRCLE("微信朋友圈"),
	QQ("QQ"),
	SINA("新浪微博"),
	QZONE("QQ空间"),
	TENCENT("腾讯微博");

	private final String showWord;

	SHARE_MEDIA(String showWord) {
		this.showWord = showWord;
	}

	public String getShowWord() {
		return showWord;
	}
}
