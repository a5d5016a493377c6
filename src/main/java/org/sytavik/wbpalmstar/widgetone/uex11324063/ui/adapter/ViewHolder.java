package org.sytavik.wbpalmstar.widgetone.uex11324063.ui.adapter;

import android.view.View;

/**
 * Base of the adapters' row holders. It stores itself as the row view's tag, so adapters get it
 * back from a recycled view with getTag().
 */
public class ViewHolder {

	private View view;

	public ViewHolder(View view) {
		this.view = view;
		view.setTag(this);
	}

	public View getView() {
		return view;
	}
}
