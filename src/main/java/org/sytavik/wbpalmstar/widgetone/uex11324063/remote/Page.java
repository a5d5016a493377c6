package org.sytavik.wbpalmstar.widgetone.uex11324063.remote;

import java.util.List;

/**
 * One page of a paged list: {"data":[...]}.
 */
public class Page<T> {

	private List<T>	data;

	public List<T> getData() {
		return data;
	}

}
