package org.sytavik.wbpalmstar.widgetone.uex11324063.ui;

import org.sytavik.wbpalmstar.widgetone.uex11324063.R;

/**
 * About page (关于我们), opened from the settings list.
 */
public class MyAboutScreen extends Screen {

	@Override
	protected void initView() {

		super.initView();
		setContentView(R.layout.my_screen_about_us);
		registerTitleBack();
	}
}
