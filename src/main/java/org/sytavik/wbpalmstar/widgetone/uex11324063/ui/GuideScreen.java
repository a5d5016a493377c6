/*
 * Shows a swipeable guide of four images followed by a login page, and marks the guide as seen.
 * When the launching intent carries "key_if_from_setting", the login page's button is hidden and
 * the back key works normally. Without that extra, a first back press is swallowed.
 */
package org.sytavik.wbpalmstar.widgetone.uex11324063.ui;

import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;

import org.sytavik.wbpalmstar.widgetone.uex11324063.R;
import org.sytavik.wbpalmstar.widgetone.uex11324063.ui.view.GuideView;
import org.sytavik.wbpalmstar.widgetone.uex11324063.ui.view.LoginPreLayout;
import org.sytavik.wbpalmstar.widgetone.uex11324063.ui.view.PageView;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.PreferencesUtil;

public class GuideScreen extends Screen {

	private PageView pageView;
	private ArrayList<View> viewList;
	/**
	 * -1 means the extra was absent.
	 */
	private int FROM_TYPE = -1;

	@Override
	protected void initView() {
		setContentView(R.layout.guide_screen);
		pageView = (PageView) findViewById(R.id.page_view_guide_screen);
		// Written as soon as the view is built, so the guide counts as seen even if the user
		// leaves early.
		PreferencesUtil.putBoolean("key_is_guided", true);
	}

	@Override
	protected void initData() {
		FROM_TYPE = getIntent().getIntExtra("key_if_from_setting", -1);
		viewList = new ArrayList<View>();

		// Pages appear in the order they are added below: guide_1, guide_3, guide_4, guide_5, then
		// the login page.
		GuideView gv3 = new GuideView(this, null);
		gv3.findViewById(R.id.image_view_guide_view).setBackgroundResource(
				R.drawable.guide_1);

		GuideView gv4 = new GuideView(this, null);
		gv4.findViewById(R.id.image_view_guide_view).setBackgroundResource(
				R.drawable.guide_3);

		GuideView gv5 = new GuideView(this, null);
		gv5.findViewById(R.id.image_view_guide_view).setBackgroundResource(
				R.drawable.guide_4);
		GuideView gv6 = new GuideView(this, null);
		gv6.findViewById(R.id.image_view_guide_view).setBackgroundResource(
				R.drawable.guide_5);

		LoginPreLayout loginPreLayout = new LoginPreLayout(this);
		if (FROM_TYPE != -1) {
			loginPreLayout.hideButton();
		}

		viewList.add(gv3);
		viewList.add(gv4);
		viewList.add(gv5);
		viewList.add(gv6);
		viewList.add(loginPreLayout);

		pageView.initViews(viewList);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Returns without calling super, so this screen's inherited back handling is skipped.
			if (FROM_TYPE == -1) {
				return false;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		// Other keys and repeated back events go to the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
