package org.sytavik.wbpalmstar.widgetone.uex11324063.util.http;

/**
 * Handle of a running download. After stop() the transfer ends at its next chunk, the partial file
 * is kept for a resume and the callback receives nothing more.
 */
public class HttpHandler<T> {

	private volatile boolean	cancelled;

	public void stop() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
