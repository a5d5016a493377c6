// Stand-in for the share/sign-in SDK (com.umeng.socialize): only what this app uses.
package com.umeng.socialize.bean;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Which platforms the share board lists. A removed platform stays removed for this controller.
 */
public class SocializeConfig {

	private final Set<SHARE_MEDIA> removed = EnumSet.noneOf(SHARE_MEDIA.class);

	public void removePlatform(SHARE_MEDIA... platforms) {
		for (SHARE_MEDIA platform : platforms) {
			removed.add(platform);
		}
	}

	/**
	 * The platforms the board lists: every SHARE_MEDIA not removed, in declaration order.
	 */
	public List<SHARE_MEDIA> getPlatforms() {
		List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();
		for (SHARE_MEDIA platform : SHARE_MEDIA.values()) {
			if (!removed.contains(platform)) {
				platforms.add(platform);
			}
		}
		return platforms;
	}
}
