// Stand-in for the share/sign-in SDK (com.umeng.socialize): only what this app uses.
package com.umeng.socialize.media;

/**
 * What UMSocialService.setShareMedia accepts: an image, or the content for one platform.
 */
public interface UMediaObject {
}
