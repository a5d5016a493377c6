package org.sytavik.wbpalmstar.widgetone.uex11324063.util.http;

/**
 * Callback of an AscHttp request. Every method runs on the main thread: onStart before the request
 * is sent, onLoading while a download with progress enabled runs, then onSuccess or onFailure.
 */
public abstract class AsyncCallBack<T> {

	boolean	progress	= false;
	int		rate		= 1000;

	public AsyncCallBack() {
	}

	/**
	 * Turns onLoading on or off; it is called at most once every rate milliseconds and once when
	 * the download ends.
	 */
	public AsyncCallBack<T> progress(boolean progress, int rate) {
		this.progress = progress;
		this.rate = rate;
		return this;
	}

	public void onStart() {
	}

	/**
	 * count = total bytes of the file, current = bytes the file holds so far.
	 */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	/**
	 * errorNo is the HTTP status and strMsg the error body, or 0 and the exception's message when
	 * the request itself failed.
	 */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
