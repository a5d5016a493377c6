package org.sytavik.wbpalmstar.widgetone.uex11324063.ui;

import android.widget.RadioGroup;

import org.sytavik.wbpalmstar.widgetone.uex11324063.App;
import org.sytavik.wbpalmstar.widgetone.uex11324063.Constants;
import org.sytavik.wbpalmstar.widgetone.uex11324063.R;

import roboguice.inject.InjectView;

/**
 * Colours of rises and falls in the market tab: red up and green down (default), or the reverse.
 * A change is saved for the current user and reported with result 7, so MySetUpScreen shows the
 * new label and MainScreen redraws the quotes.
 */
public class MyShowSetUpScreen extends Screen implements RadioGroup.OnCheckedChangeListener {

	@InjectView(R.id.radio_group_my_screen_show_set_up)
	private RadioGroup radioGroup;

	@Override
	protected void initView() {

		super.initView();
		setContentView(R.layout.my_screen_show_set_up);
		registerTitleBack();
	}

	@Override
	protected void initData() {

		super.initData();
		if (App.getShowSetup() == Constants.Base.SHOW_SET_UP_TYPE_RED) {

			radioGroup.check(R.id.radio_button_my_screen_show_set_up_red_rise_green_fall);
		} else {

			radioGroup.check(R.id.radio_button_my_screen_show_set_up_green_rise_red_fall);
		}
		radioGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		if (checkedId == R.id.radio_button_my_screen_show_set_up_red_rise_green_fall) {

			App.showSetUp(Constants.Base.SHOW_SET_UP_TYPE_RED);
		} else {

			App.showSetUp(Constants.Base.SHOW_SET_UP_TYPE_GREEN);
		}
		setResult(7);
	}
}
