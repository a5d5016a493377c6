/*
 * Shows a tabbed screen whose tabs come from a comma-separated category list. The list is read
 * from the logged-in account or, with no account, from the app-wide setting, and
 * Constants.Base.CATEGORY is used when it is empty. initData clears the edit lists, builds the
 * radio buttons and pager pages in initCategory, and then fills the two grids of a pull-down panel
 * in initTag. The radio group and ViewPager keep each other in step through onCheckedChanged and
 * onPageSelected. In the panel the user moves categories between the chosen drag grid and the
 * unchosen grid, reorders them and deletes them, and the complete button saves the new list and
 * rebuilds the tabs. While the 行情 tab is checked, a self-restarting CountDownTimer reloads the
 * market list at an interval picked from the network type and refresh settings.
 */
package org.sytavik.wbpalmstar.widgetone.uex11324063.ui.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.sytavik.wbpalmstar.widgetone.uex11324063.App;
import org.sytavik.wbpalmstar.widgetone.uex11324063.Constants;
import org.sytavik.wbpalmstar.widgetone.uex11324063.R;
import org.sytavik.wbpalmstar.widgetone.uex11324063.remote.Response;
import org.sytavik.wbpalmstar.widgetone.uex11324063.remote.service.base.AccountRemoteService;
import org.sytavik.wbpalmstar.widgetone.uex11324063.ui.MainScreen;
import org.sytavik.wbpalmstar.widgetone.uex11324063.ui.SecSearchListScreen;
import org.sytavik.wbpalmstar.widgetone.uex11324063.ui.SsListScreen;
import org.sytavik.wbpalmstar.widgetone.uex11324063.ui.adapter.SsGridViewAdapter;
import org.sytavik.wbpalmstar.widgetone.uex11324063.ui.view.DragGridView;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.StringUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.UIUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.http.AsyncCallBack;

import roboguice.inject.InjectView;

/**
 * One instance handles clicks, pager and radio changes, grid clicks and drag-reorder callbacks;
 * handlers shared by several views switch on the view id.
 */
public class SsFragment extends StateFragment implements View.OnClickListener,
		ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		DragGridView.OnChanageListener {
	/**
	 * Codes returned by getNetworkType, where 0 means no active network or an unclassified one.
	 */
	public static final int NETTYPE_WIFI = 0x0001;
	public static final int NETTYPE_CMWAP = 0x0002;
	public static final int NETTYPE_CMNET = 0x0003;

	/**
	 * 删除code
	 */
	public static final int DELETE_CODE = 111001;
	/**
	 * 我的栏目category
	 */
	private String category;
	@InjectView(R.id.image_view_ss_fragment_setting)
	private ImageView imageViewSetting;
	@InjectView(R.id.image_view_ss_fragment_search)
	private ImageView imageViewSearch;
	@InjectView(R.id.image_view_ss_fragment_category_setting)
	private ImageView imageViewCategorySetting;
	@InjectView(R.id.radio_group_ss_fragment)
	private RadioGroup radioGroup;
	@InjectView(R.id.view_pager_ss_fragment)
	private ViewPager viewPager;
	/**
	 * The pull-down panel; its touch listener consumes every touch so none reach the pager beneath
	 * it.
	 */
	@InjectView(R.id.linear_layout_disclosure_screen_pull_down_navigation_container)
	private LinearLayout linearLayoutTagContent;

	@InjectView(R.id.image_view_disclosure_screen_pull_down_navigation_arrow)
	private ImageView imageViewUp; // 收起
	// 完成textView
	@InjectView(R.id.text_view_disclosure_screen_pull_down_navigation_complete)
	private TextView completeTextView; // 完成
	// 拖动的栏目
	@InjectView(R.id.drag_grid_view_disclosure_screen_pull_down_navigation)
	private DragGridView dragGridView;
	// 未选中的栏目
	@InjectView(R.id.grid_view_disclosure_screen_pull_down_navigation)
	private GridView gridView;
	@InjectView(R.id.linear_layout_disclosure_screen_pull_down_navigation)
	private LinearLayout linearLayoutDownGridview;
	@InjectView(R.id.text_view_disclosure_screen_pull_down_navigation_title)
	private TextView titleTextView; // 标题

	private FragmentActivity fragmentActivity;
	/**
	 * One slot per tab, filled lazily by SsPageAdapter.getItem; each initCategory replaces it with
	 * an array of nulls whose length is the page count.
	 */
	private Fragment[] fragments;
	/**
	 * Index i here is also radio button id i and pager position i.
	 */
	private List<String> tabTitles = new ArrayList<String>();
	/**
	 * The most recent 行情 page the adapter created; TimeCount reloads it.
	 */
	private SsMarketListFragment ssMarketListFragment = null;
	private SsPageAdapter ssPageAdapter;
	private Animation animEnter = null;
	private Animation animExit = null;
	// 正在拖动的栏目
	private List<String> dragGridViewDataList = new ArrayList<String>();
	// 未选中的栏目
	private List<String> gridViewDataList = new ArrayList<String>();
	// 正在拖动的栏目的Adapter
	private SsGridViewAdapter dragGridViewAdapter;
	// 未选中的栏目的Adapter
	private SsGridViewAdapter gridViewAdapter;
	/**
	 * True while the panel is in edit mode, which stops drag-grid clicks from jumping to a page.
	 */
	private boolean isShowDelete = false;
	private TimeCount time;
	/**
	 * Id of the checked radio button, which is -1 after clearCheck.
	 */
	private int position;

	/**
	 * The activity is kept in a field; if this factory was not used, initView finishes the host
	 * activity.
	 */
	public static SsFragment newInstance(FragmentActivity fragmentActivity) {
		SsFragment f = new SsFragment();
		f.setFragmentActivity(fragmentActivity);
		return f;
	}

	public void setFragmentActivity(FragmentActivity fragmentActivity) {
		this.fragmentActivity = fragmentActivity;
	}

	@Override
	protected int getContentView() {
		return R.layout.ss_fragment;
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		if (fragmentActivity == null) {
			getActivity().finish();
		} else {
			viewPager.setOnPageChangeListener(this);
			radioGroup.setOnCheckedChangeListener(this);
			imageViewCategorySetting.setOnClickListener(this);
			imageViewSearch.setOnClickListener(this);
			imageViewSetting.setOnClickListener(this);
			imageViewUp.setOnClickListener(this);
			completeTextView.setOnClickListener(this);
			dragGridView.setOnChangeListener(this);
			dragGridView.setOnItemClickListener(this);
			dragGridView.setOnItemLongClickListener(this);
			gridView.setOnItemClickListener(this);
			animEnter = AnimationUtils.loadAnimation(getActivity(),
					R.anim.wangyi_tag_in);
			animExit = AnimationUtils.loadAnimation(getActivity(),
					R.anim.wangyi_tag_out);
			linearLayoutTagContent.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		}
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		// Clearing first keeps repeated runs from appending to the old lists; initCategory must
		// run before initTag because initTag reads the category it sets.
		clearTempTag();
		initCategory();
		initTag();
	}

	/** 判断网络是否连接 */
	public boolean isNetworkConnected() {
		// Returns true while a network is still connecting, not only once it is connected.
		ConnectivityManager cm = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}

	/** 获取当前网络类型 */
	public int getNetworkType() {
		int netType = 0;
		ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null) {
			return netType;
		}
		// On mobile, an extra info of "cmnet" in any case gives NETTYPE_CMNET and any other
		// non-empty value gives NETTYPE_CMWAP; empty info and non-mobile, non-wifi types leave 0,
		// e.g. "CMNET" lowercases to "cmnet" and yields 3.
		int nType = networkInfo.getType();
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			String extraInfo = networkInfo.getExtraInfo();
			if (StringUtil.isNotEmpty(extraInfo)) {
				if (extraInfo.toLowerCase().equals("cmnet")) {
					netType = NETTYPE_CMNET;
				} else {
					netType = NETTYPE_CMWAP;
				}
			}
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = NETTYPE_WIFI;
		}
		return netType;
	}

	public void startTiming() {
		// The timer runs only while the checked tab is "行情" and a network is up. The guard on
		// position matters because clearCheck in initCategory reports -1 to onCheckedChanged.
		// A timer already running is replaced.
		stopTiming();
		if (position >= 0
				&& tabTitles.get(position).trim().equals("行情")
				&& isNetworkConnected()) {
			// A type of 0 matches neither branch below, so no timer starts.
			int type = getNetworkType();
			if (type == NETTYPE_CMNET || type == NETTYPE_CMWAP) {
				if (App.getWapConjunctureRefresh() == Constants.Base.WAP_CONJUNCTURE_REFRESH_5S) {
					// On mobile, settings 1 to 4 give periods of 5 s, 15 s, 30 s and 60 s, and
					// only the 5 s one passes true. Setting 0 leaves no timer running.
					time = new TimeCount(5000, 1000, true);
					time.start();
				} else if (App.getWapConjunctureRefresh() == Constants.Base.WAP_CONJUNCTURE_REFRESH_15S) {
					time = new TimeCount(15000, 1000, false);
					time.start();
				} else if (App.getWapConjunctureRefresh() == Constants.Base.WAP_CONJUNCTURE_REFRESH_30S) {
					time = new TimeCount(30000, 1000, false);
					time.start();
				} else if (App.getWapConjunctureRefresh() == Constants.Base.WAP_CONJUNCTURE_REFRESH_60S) {
					time = new TimeCount(60000, 1000, false);
					time.start();
				} else if (App.getWapConjunctureRefresh() == Constants.Base.WAP_CONJUNCTURE_REFRESH_NONE) {
					if (time != null) {
						time.cancel();
					}
				}
			} else if (type == NETTYPE_WIFI) {
				// Wifi offers only the 5 s and 30 s choices; any other setting starts nothing,
				// because stopTiming has already cancelled the old timer.
				if (App.getWifiConjunctureRefresh() == Constants.Base.WIFI_CONJUNCTURE_REFRESH_5S) {
					time = new TimeCount(5000, 1000, true);
					time.start();
				} else if (App.getWifiConjunctureRefresh() == Constants.Base.WIFI_CONJUNCTURE_REFRESH_30S) {
					time = new TimeCount(30000, 1000, false);
					time.start();
				} else if (App.getWifiConjunctureRefresh() == Constants.Base.WIFI_CONJUNCTURE_REFRESH_NONE) {
					if (time != null) {
						time.cancel();
					}
				}
			}
		}
	}

	/**
	 * Cancels the timer but keeps the reference; startTiming replaces it with a new TimeCount.
	 */
	public void stopTiming() {
		if (time != null) {
			time.cancel();
		}
	}

	public void initCategory() {
		// 获取我的栏目
		category = "";
		// A guest uses the app-wide category and a logged-in user the account's.
		if (App.getAccount() == null) {
			category = App.getCategory();
		} else {
			category = App.getAccount().getCategory();
		}
		if (StringUtil.isEmpty(category)) {
			for (int i = 0; i < Constants.Base.CATEGORY.length; i++) {
				tabTitles.add(Constants.Base.CATEGORY[i]);
			}
		} else {
			try {
				if (tabTitles != null) {
					tabTitles.clear();
				}
				// Splits on commas and trims each title, e.g. "行情, 公告" becomes the tabs 行情 and 公告.
				String[] categorys = category.split(",");
				for (int i = 0; i < categorys.length; i++) {
					tabTitles.add(categorys[i].trim());
				}
			} catch (Exception e) {
				for (int i = 0; i < Constants.Base.CATEGORY.length; i++) {
					tabTitles.add(Constants.Base.CATEGORY[i]);
				}
			}
		}
		// clearCheck reports -1 to onCheckedChanged, which stops the timer before the buttons are
		// rebuilt.
		radioGroup.clearCheck();
		radioGroup.removeAllViews();
		// A fresh array of nulls forces the adapter to create new pages for the new tab list.
		fragments = new Fragment[tabTitles.size()];
		for (int i = 0; i < tabTitles.size(); i++) {
			RadioButton radioButton = (RadioButton) LayoutInflater.from(
					getActivity()).inflate(R.layout.ss_fragment_tab_radio, null);
			// Using the index as id lets onCheckedChanged use checkedId directly as a list and
			// pager index.
			radioButton.setId(i);
			radioButton.setText(tabTitles.get(i));
			// Width is a fifth of the screen less 100 px, e.g. 1080 gives 196.
			radioButton.setWidth((App.getApp().screenWidth - 100) / 5);
			// The first button starts checked, so tab 0 is selected after each rebuild.
			if (i == 0) {
				radioButton.setChecked(true);
			}
			RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(0,
					RadioGroup.LayoutParams.WRAP_CONTENT, 1.0F);
			radioGroup.addView(radioButton, layoutParams);
			radioButton.setTag(fragments[i]);
		}
		// The adapter is reused; notifyDataSetChanged makes it pick up the new fragments length.
		if (ssPageAdapter == null) {
			ssPageAdapter = new SsPageAdapter(getChildFragmentManager());
		} else {
			ssPageAdapter.notifyDataSetChanged();
		}
		viewPager.setAdapter(ssPageAdapter);
		viewPager.setPageTransformer(true, new ObfuscationTransformer());
	}

	/** 初始化子栏目 */
	private void initTag() {
		// With no saved list, every default goes into the drag list, the unchosen grid stays
		// empty, and category becomes the joined defaults so later comparisons see no edit.
		if (StringUtil.isEmpty(category)) {
			for (int i = 0; i < Constants.Base.CATEGORY.length; i++) {
				dragGridViewDataList.add(Constants.Base.CATEGORY[i]);
			}
			List<String> categoryList = new ArrayList<String>();
			for (String category : dragGridViewDataList) {
				categoryList.add(category);
			}
			category = StringUtil.listToString(categoryList);
		} else {
			try {
				// Unlike tabTitles, these entries are not trimmed.
				String[] categorys = category.split(",");
				for (int i = 0; i < categorys.length; i++) {
					dragGridViewDataList.add(categorys[i]);
				}
				String[] baseCategorys = Constants.Base.CATEGORY;
				for (int i = 0; i < baseCategorys.length; i++) {
					// A substring test on the joined string keeps base categories that are already
					// chosen out of the unchosen grid.
					if (!category.contains(baseCategorys[i])) {
						gridViewDataList.add(baseCategorys[i]);
					}
				}
			} catch (Exception e) {
				for (int i = 0; i < Constants.Base.CATEGORY.length; i++) {
					dragGridViewDataList.add(Constants.Base.CATEGORY[i]);
				}
			}
		}
		dragGridViewAdapter = new SsGridViewAdapter(getActivity(),
				dragGridViewDataList);
		// Only the drag adapter gets the handler, because deletes come from that grid.
		dragGridViewAdapter.setHandler(handler);
		dragGridView.setAdapter(dragGridViewAdapter);
		gridViewAdapter = new SsGridViewAdapter(getActivity(), gridViewDataList);
		gridView.setAdapter(gridViewAdapter);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stopping the timer here keeps reloads from running while the fragment is paused.
		stopTiming();
	}

	/**
	 * The page change calls onPageSelected, which checks the matching radio button and so reaches
	 * onCheckedChanged.
	 */
	public void setPageSelected(int selectId) {
		viewPager.setCurrentItem(selectId);
	}

	/**
	 * Fades pages as they slide: a page at -0.25 gets alpha 0.75, one at 0.5 gets 0.5, and pages
	 * beyond one width either way are fully opaque; ViewHelper sets alpha on older platforms too.
	 */
	public class ObfuscationTransformer implements ViewPager.PageTransformer {

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public void transformPage(View view, float position) {
			if (position < -1) { // [-Infinity,-1)
				// This page is way off-screen to the left.
				ViewHelper.setAlpha(view, 1);

			} else if (position <= 0) { // (-1,0]
				// Fade the page in.
				ViewHelper.setAlpha(view, 1 + position);

			} else if (position <= 1) { // (0,1]
				// Fade the page out.
				ViewHelper.setAlpha(view, 1 - position);

			} else { // (1,+Infinity]
				// This page is way off-screen to the right.
				ViewHelper.setAlpha(view, 1);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Leaves edit mode, saves only when the list changed, and restores the slow long-press
		// behaviour of the drag grid.
		case R.id.text_view_disclosure_screen_pull_down_navigation_complete:
			isShowDelete = false;
			titleTextView.setText("点击跳转栏目");
			completeTextView.setVisibility(View.GONE);
			linearLayoutDownGridview.setVisibility(View.VISIBLE);
			dragGridViewAdapter.setIsShowDelete(isShowDelete);
			proSaveData();
			initDragGridView();
			break;

		case R.id.image_view_disclosure_screen_pull_down_navigation_arrow:
			// This discards both working lists and leaves edit mode. The next open then rebuilds
			// them from category.
			isShowDelete = false;
			titleTextView.setText("点击跳转栏目");
			linearLayoutDownGridview.setVisibility(View.VISIBLE);
			dragGridViewAdapter.setIsShowDelete(isShowDelete);
			clearTempTag();
			completeTextView.setVisibility(View.GONE);
			performAnimateOff();
			break;
		// The settings and search screens are both started with request code 0.
		case R.id.image_view_ss_fragment_setting:
			Intent settingIntent = new Intent(getActivity(),
					SsListScreen.class);
			startActivityForResult(settingIntent, 0);
			break;
		case R.id.image_view_ss_fragment_search:
			Intent secSearchIntent = new Intent(getActivity(),
					SecSearchListScreen.class);
			startActivityForResult(secSearchIntent, 0);
			break;
		// If the working list no longer matches the saved category, both lists are rebuilt from it
		// so the panel opens on the saved state.
		case R.id.image_view_ss_fragment_category_setting:
			List<String> categoryList = new ArrayList<String>();
			for (String category : dragGridViewDataList) {
				categoryList.add(category);
			}
			String editedCategory = StringUtil.listToString(categoryList);
			if (!editedCategory.equals(category)) {
				clearTempTag();
				initTag();
			}
			linearLayoutDownGridview.setVisibility(View.VISIBLE);
			performAnimateOn();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> view, View v, int position, long id) {
		switch (view.getId()) {
		case R.id.drag_grid_view_disclosure_screen_pull_down_navigation:
			// Clicks are ignored in edit mode; otherwise the panel closes and the pager jumps to
			// the tab with the same index.
			if (!isShowDelete) {
				performAnimateOff();
				setPageSelected(position);
			}
			break;
		case R.id.grid_view_disclosure_screen_pull_down_navigation:
			// Picking an unchosen category enters edit mode and appends it to the end of the drag
			// list.
			isShowDelete = true;
			titleTextView.setText("拖动排序");
			completeTextView.setVisibility(View.VISIBLE);
			dragGridViewAdapter.setIsShowDelete(isShowDelete);
			dragGridViewDataList.add(gridViewDataList.get(position));
			gridViewDataList.remove(position);
			dragGridViewAdapter.notifyDataSetChanged();
			gridViewAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> view, View v, int position,
			long id) {
		switch (view.getId()) {
		// Long-press enters edit mode, hides the unchosen grid, enables dragging with a 200 ms
		// response and drops this listener; initDragGridView restores 1000 ms and the listener.
		case R.id.drag_grid_view_disclosure_screen_pull_down_navigation:
			isShowDelete = true;
			titleTextView.setText("拖动排序");
			completeTextView.setVisibility(View.VISIBLE);
			linearLayoutDownGridview.setVisibility(View.GONE);
			dragGridViewAdapter.setIsShowDelete(isShowDelete);
			dragGridView.setIsDrag(true);
			dragGridView.setDragResponseMS(200);
			dragGridView.setOnItemLongClickListener(null);
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		// Radio ids equal tab indexes, so the id also picks the title that decides whether the
		// timer runs.
		position = checkedId;
		// The cast requires the host activity to be a MainScreen.
		MainScreen mainScreen = (MainScreen) getActivity();
		mainScreen.showMainTab(true);
		if (position < 0
				|| !tabTitles.get(position).trim().equals("行情")) {
			stopTiming();
		} else {
			startTiming();
		}
		viewPager.setCurrentItem(checkedId, true);
	}

	@Override
	public void onPageScrollStateChanged(int pos) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

		// Child index equals radio id; the null check covers positions with no button.
		RadioButton radioButton = (RadioButton) radioGroup.getChildAt(position);
		if (radioButton != null) {
			radioButton.setChecked(true);
		}
	}

	/**
	 * Picks the page class from the trimmed tab title; unknown titles get a blank Fragment. Each
	 * page is cached in fragments, so the same instance is returned until initCategory replaces
	 * the array.
	 */
	class SsPageAdapter extends FragmentStatePagerAdapter {

		public SsPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pos) {
			// An empty tab list gives a null page, and getCount then reports 0.
			if (fragments.length == 0) {
				return null;
			} else if (tabTitles.get(pos).trim().equals("行情")) {
				if (fragments[pos] == null) {
					ssMarketListFragment = SsMarketListFragment.newInstance(getActivity());
					fragments[pos] = ssMarketListFragment;
				}
				return fragments[pos];
			} else if (tabTitles.get(pos).trim().equals("提示")) {
				if (fragments[pos] == null) {
					fragments[pos] = SsPromptListFragment
							.newInstance(getActivity());
				}
				return fragments[pos];
			} else if (tabTitles.get(pos).trim().equals("公告")) {
				if (fragments[pos] == null) {
					fragments[pos] = SsDisclosureListFragment.newInstance(
							getActivity(), Constants.Base.DISCLOSURE_TYPE_DISCLOSURE);
				}
				return fragments[pos];
			} else if (tabTitles.get(pos).trim().equals("调研")) {
				if (fragments[pos] == null) {
					fragments[pos] = SsDisclosureListFragment.newInstance(
							getActivity(), Constants.Base.DISCLOSURE_TYPE_RESEARCH);
				}
				return fragments[pos];
			} else if (tabTitles.get(pos).trim().equals("互动")) {
				if (fragments[pos] == null) {
					fragments[pos] = SsInteractListFragment
							.newInstance(getActivity());
				}
				return fragments[pos];
			} else {
				if (fragments[pos] == null) {
					fragments[pos] = new Fragment();
				}
				return fragments[pos];
			}
		}

		@Override
		public int getCount() {
			return fragments.length;
		}
	}

	/** 刷新获取最新数据 */
	@Override
	public void onRefresh() {
		// Pages not yet created are null and fail the instanceof test, so only existing
		// StateFragment pages are refreshed.
		for (int i = 0; i < fragments.length; i++) {
			Fragment fragment = fragments[i];
			if (fragment instanceof StateFragment) {
				((StateFragment) fragment).onRefresh();
			}
		}
	}

	/**
	 * A guest's list is stored at once and the tabs rebuilt. A logged-in user's list goes to the
	 * server behind a loading dialog; success updates and stores the account and rebuilds, while
	 * failure only shows the message, so category keeps the old value.
	 */
	private void saveData() {
		List<String> categoryList = new ArrayList<String>();
		for (String category : dragGridViewDataList) {
			categoryList.add(category);
		}
		// The local final copy shadows the field so the callback can capture it.
		final String category = StringUtil.listToString(categoryList);
		if (App.getAccount() == null) {
			App.setCategory(category);
			UIUtil.toastLong("保存成功");
			initCategory();
		} else {
			UIUtil.showLoadingDialog(getActivity());
			AccountRemoteService.getInstance().updateCategory(category,
					new AsyncCallBack<Response<?>>() {

						@Override
						public void onSuccess(Response<?> response) {
							super.onSuccess(response);
							UIUtil.dismissLoadingDialog();
							App.getAccount().setCategory(category);
							App.setAccount(App.getAccount());
							UIUtil.toastLong("保存成功");
							initCategory();
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String message) {
							super.onFailure(t, errorNo, message);
							UIUtil.dismissLoadingDialog();
							UIUtil.alert(SsFragment.this.getActivity(), message);
						}
					});
		}
	}

	@Override
	public void onChange(int from, int to) {
		// Moves the item at from to to by adjacent swaps, shifting the items between, e.g. from 1
		// to 3 on [A,B,C,D] gives [A,C,B,D] and then [A,C,D,B].
		if (from < to) {
			for (int i = from; i < to; i++) {
				Collections.swap(dragGridViewDataList, i, i + 1);
			}
		} else if (from > to) {
			for (int i = from; i > to; i--) {
				Collections.swap(dragGridViewDataList, i, i - 1);
			}
		}
		dragGridViewAdapter.notifyDataSetChanged();
	}

	private void proSaveData() {
		List<String> categoryList = new ArrayList<String>();
		for (String category : dragGridViewDataList) {
			categoryList.add(category);
		}
		String categoryListStr = StringUtil.listToString(categoryList);
		// Saving happens only when the joined drag list differs from the stored category.
		if (!categoryListStr.equals(category)) {
			saveData();
		}
	}

	private void clearTempTag() {
		if (dragGridViewDataList.size() > 0) {
			dragGridViewDataList.clear();
		}
		if (gridViewDataList.size() > 0) {
			gridViewDataList.clear();
		}
	}

	private void performAnimateOn() { // 显示子栏目布局
		// The animation is attached before the panel becomes visible, so the panel shows with it.
		linearLayoutTagContent.setAnimation(animEnter);
		animEnter.start();
		linearLayoutTagContent.setVisibility(View.VISIBLE);
	}

	private void performAnimateOff() { // 收起子栏目布局
		linearLayoutTagContent.setAnimation(animExit);
		animExit.start();
		linearLayoutTagContent.setVisibility(View.GONE);
		// Closing the panel also turns dragging off and restores the long-press setup.
		dragGridView.setIsDrag(false);
		initDragGridView();
	}

	private void initDragGridView() {
		dragGridView.setDragResponseMS(1000);
		dragGridView.setOnItemLongClickListener(this);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DELETE_CODE:
				// Moves the item at index from the drag list to the end of the unchosen list
				// unless it is the last one, e.g. [A,B] with index 0 leaves [B] and adds A to the
				// unchosen list.
				int index = Integer.parseInt(msg.obj.toString());
				if (dragGridViewDataList.size() > 1) {
					gridViewDataList.add(dragGridViewDataList.get(index));
					dragGridViewDataList.remove(index);
				} else {
					UIUtil.toastShort(getActivity(), "至少保留一个");
				}
				dragGridViewAdapter.notifyDataSetChanged();
				gridViewAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * A one-shot countdown used as a repeating timer: onTick does nothing and onFinish reloads the
	 * market list with loadData(3) when keepItems is set, otherwise loadData(0).
	 */
	class TimeCount extends CountDownTimer {
		boolean keepItems;

		public TimeCount(long millisInFuture, long countDownInterval,
				boolean keepItems) {
			super(millisInFuture, countDownInterval);
			this.keepItems = keepItems;
		}

		@Override
		public void onFinish() {
			if (keepItems) {
				ssMarketListFragment.loadData(3);
			} else {
				ssMarketListFragment.loadData(0);
			}
			// Restarts the timer held in the field, which keeps the loop going until stopTiming
			// cancels it.
			time.start();
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

}
