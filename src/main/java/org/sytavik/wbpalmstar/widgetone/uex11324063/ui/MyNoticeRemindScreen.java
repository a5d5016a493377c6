package org.sytavik.wbpalmstar.widgetone.uex11324063.ui;

import org.sytavik.wbpalmstar.widgetone.uex11324063.R;

/**
 * Notice reminder page (通知提醒), opened from the settings list.
 */
public class MyNoticeRemindScreen extends Screen {

	@Override
	protected void initView() {

		super.initView();
		setContentView(R.layout.my_screen_notice_remind);
		registerTitleBack();
	}
}
