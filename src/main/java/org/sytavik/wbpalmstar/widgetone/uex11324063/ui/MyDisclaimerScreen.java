package org.sytavik.wbpalmstar.widgetone.uex11324063.ui;

import org.sytavik.wbpalmstar.widgetone.uex11324063.R;

/**
 * Disclaimer page (免责声明), opened from the settings list.
 */
public class MyDisclaimerScreen extends Screen {

	@Override
	protected void initView() {

		super.initView();
		setContentView(R.layout.my_screen_dsclaimer);
		registerTitleBack();
	}
}
