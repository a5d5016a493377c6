/*
 * Shows a row of plate tabs above a ViewPager of list pages, plus a pull-down panel where the user
 * chooses and orders those plates. initData reads the saved plate string of comma-separated keys,
 * taken from the account when one is set and from App otherwise. From it the code builds the tab
 * radio buttons, the pager pages and the panel's two grids: chosen plates, which can be dragged
 * and removed, and the remaining plates, which can be added. The radio group and the pager keep
 * each other in step through their listeners. Pressing complete saves a changed selection and, on
 * success, calls initPlate again so the tabs are rebuilt.
 */
package org.sytavik.wbpalmstar.widgetone.uex11324063.ui.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.sytavik.wbpalmstar.widgetone.uex11324063.App;
import org.sytavik.wbpalmstar.widgetone.uex11324063.Constants;
import org.sytavik.wbpalmstar.widgetone.uex11324063.R;
import org.sytavik.wbpalmstar.widgetone.uex11324063.dto.PairDTO;
import org.sytavik.wbpalmstar.widgetone.uex11324063.remote.Response;
import org.sytavik.wbpalmstar.widgetone.uex11324063.remote.service.base.AccountRemoteService;
import org.sytavik.wbpalmstar.widgetone.uex11324063.ui.DisclosureSearchScreen;
import org.sytavik.wbpalmstar.widgetone.uex11324063.ui.adapter.DisclosureGridViewAdapter;
import org.sytavik.wbpalmstar.widgetone.uex11324063.ui.view.DragGridView;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.StringUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.UIUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.http.AsyncCallBack;

import roboguice.inject.InjectView;

public class DisclosureFragment extends StateFragment implements View.OnClickListener,
		ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, DragGridView.OnChanageListener {
	@InjectView(R.id.radio_group_disclosure_fragment)
	private RadioGroup radioGroup;
	@InjectView(R.id.image_view_disclosure_fragment_plate_setting)
	private ImageView imageViewPlateSetting;
	@InjectView(R.id.image_view_disclosure_fragment_search)
	private ImageView imageViewSearch;
	@InjectView(R.id.image_view_disclosure_screen_pull_down_navigation_arrow)
	private ImageView imageViewUp;
	@InjectView(R.id.view_pager_disclosure_fragment)
	public ViewPager viewPager;
	@InjectView(R.id.linear_layout_disclosure_screen_pull_down_navigation_container)
	public LinearLayout linearLayoutTagContent;
	@InjectView(R.id.scroll_view_disclosure_fragment)
	private HorizontalScrollView scrollView;
	@InjectView(R.id.drag_grid_view_disclosure_screen_pull_down_navigation)
	private DragGridView dragGridView;
	@InjectView(R.id.grid_view_disclosure_screen_pull_down_navigation)
	private GridView gridView;

	@InjectView(R.id.text_view_disclosure_screen_pull_down_navigation_complete)
	private TextView completeTextView;
	@InjectView(R.id.text_view_disclosure_screen_pull_down_navigation_title)
	private TextView titleTextView;
	@InjectView(R.id.linear_layout_disclosure_screen_pull_down_navigation)
	private LinearLayout linearLayoutDownGridview;

	private FragmentActivity fragmentActivity;
	/**
	 * Width of one tab slot in pixels, recomputed on each tab change; with scrollX it gives the
	 * offset the runnable scrolls the tab strip to.
	 */
	private int indicatorWidth;
	private int currentIndicatorLeft = 0;
	private int scrollX;
	private TextView textViewTitleTime;

	private Animation animEnter = null;
	private Animation animExit = null;
	private DisclosurePageAdapter adapter;
	private String plate;
	private List<PairDTO> tabTitles;
	private Fragment[] fragments;
	/**
	 * Adapter for the chosen plates; it receives the handler below, which acts on DELETE_CODE
	 * messages to remove an entry.
	 */
	private DisclosureGridViewAdapter dragGridViewAdapter;
	private DisclosureGridViewAdapter gridViewAdapter;
	/**
	 * Chosen plates, in tab order; the lists are filled by initTag, edited in place by the panel
	 * and emptied by clearTempTag.
	 */
	private List<PairDTO> dragGridViewDataList = new ArrayList<PairDTO>();
	/**
	 * Plates not yet chosen, shown in the lower grid of the panel.
	 */
	private List<PairDTO> gridViewDataList = new ArrayList<PairDTO>();

	/**
	 * True while the panel is in edit mode, where chosen items show delete marks and plain clicks
	 * on them do nothing.
	 */
	private boolean isShowDelete = false;
	public static final int DELETE_CODE = 111000;

	/**
	 * The activity passed here is the only way fragmentActivity gets set; initView finishes the
	 * host when it is missing.
	 */
	public static DisclosureFragment newInstance(FragmentActivity fragmentActivity) {
		DisclosureFragment f = new DisclosureFragment();
		f.setFragmentActivity(fragmentActivity);
		return f;
	}

	public void setFragmentActivity(FragmentActivity fragmentActivity) {
		this.fragmentActivity = fragmentActivity;
	}

	@Override
	protected int getContentView() {
		return R.layout.disclosure_fragment;
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		// A fragment built without newInstance, such as one the framework recreates with the
		// no-arg constructor, has no fragmentActivity and closes its host.
		if (fragmentActivity == null) {
			getActivity().finish();
			return;
		}

		// Looked up in the host activity rather than this fragment's view, so setTextViewTitleTime
		// depends on the activity layout containing this id.
		textViewTitleTime = (TextView) getActivity().findViewById(R.id.text_view_disclosure_fragment_title_title);
		viewPager.setOnPageChangeListener(this);
		radioGroup.setOnCheckedChangeListener(this);
		imageViewPlateSetting.setOnClickListener(this);
		imageViewSearch.setOnClickListener(this);
		imageViewUp.setOnClickListener(this);
		completeTextView.setOnClickListener(this);

		dragGridView.setOnChangeListener(this);
		dragGridView.setOnItemClickListener(this);
		dragGridView.setOnItemLongClickListener(this);
		gridView.setOnItemClickListener(this);

		animEnter = AnimationUtils.loadAnimation(getActivity(), R.anim.wangyi_tag_in);
		animExit = AnimationUtils.loadAnimation(getActivity(), R.anim.wangyi_tag_out);
		// Swallow touches so they don't reach the views behind the tag panel
		linearLayoutTagContent.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		// Emptied first because initTag appends to the lists instead of replacing them.
		clearTempTag();
		initPlate();
		initTag();
	}

	/**
	 * Works out the tab list from the saved plate string and rebuilds the tabs and pager. Keys are
	 * split on commas and trimmed, and each display name comes from the plate map. For example,
	 * "a, b" gives keys "a" and "b" with map.get("a") and map.get("b") as names. An empty plate,
	 * or any exception while parsing, falls back to the default plate list.
	 */
	public void initPlate() {
		plate = "";
		if (App.getAccount() == null) {
			plate = App.getPlate();
		} else {
			plate = App.getAccount().getPlate();
		}
		if (StringUtil.isEmpty(plate)) {
			tabTitles = Constants.Base.getPlateList();
		} else {
			try {
				if (tabTitles != null) {
					tabTitles.clear();
				}
				tabTitles = new ArrayList<PairDTO>();
				Map<String, String> map = Constants.Base.getPlateMap();
				String[] plateArray = plate.split(",");
				for (int i = 0; i < plateArray.length; i++) {
					tabTitles.add(new PairDTO(plateArray[i].trim(), map.get(plateArray[i].trim())));
				}
			} catch (Exception e) {
				tabTitles = Constants.Base.getPlateList();
			}
		}
		radioGroup.clearCheck();
		radioGroup.removeAllViews();
		// A new array of nulls sized to the tab count, so the adapter builds each page again for
		// the new tab list.
		fragments = new Fragment[tabTitles.size()];
		for (int i = 0; i < tabTitles.size(); i++) {
			RadioButton radioButton = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.ss_fragment_tab_radio, null);
			// Each button's id equals its tab index, which onCheckedChanged relies on to pick the
			// page and the scroll offset.
			radioButton.setId(i);
			radioButton.setText(tabTitles.get(i).getValue());
			if (i == 0) {
				radioButton.setChecked(true);
			}
			// Zero width with weight 1 gives every tab an equal share of the group's width.
			RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
					0, RadioGroup.LayoutParams.WRAP_CONTENT, 1);
			radioGroup.addView(radioButton, layoutParams);
		}

		// The adapter is created once and reused; later calls only signal that the page count and
		// pages changed.
		if (adapter == null) {
			adapter = new DisclosurePageAdapter(getChildFragmentManager());
		} else {
			adapter.notifyDataSetChanged();
		}

		viewPager.setAdapter(adapter);
		viewPager.setPageTransformer(true, new ObfuscationTransformer());
	}

	/**
	 * Fills the panel grids from plate. When plate is empty, every default plate becomes chosen
	 * and plate is set to their joined keys. Otherwise the chosen list follows the plate string's
	 * order, and each default plate whose key does not occur anywhere in the plate string goes to
	 * the lower grid.
	 */
	private void initTag() {
		if (StringUtil.isEmpty(plate)) {
			dragGridViewDataList = Constants.Base.getPlateList();
			List<String> plateList = new ArrayList<>();
			for (PairDTO pair : dragGridViewDataList) {
				plateList.add(pair.getKey());
			}
			plate = StringUtil.listToString(plateList);
		} else {
			try {
				String[] plateArray = plate.split(",");
				Map<String, String> map = Constants.Base.getPlateMap();
				for (int i = 0; i < plateArray.length; i++) {
					dragGridViewDataList.add(new PairDTO(plateArray[i], map.get(plateArray[i])));
				}
				List<PairDTO> pairList = Constants.Base.getPlateList();
				for (PairDTO pair : pairList) {
					if (!plate.contains(pair.getKey())) {
						gridViewDataList.add(pair);
					}
				}
			} catch (Exception e) {
				dragGridViewDataList = Constants.Base.getPlateList();
			}
		}
		dragGridViewAdapter = new DisclosureGridViewAdapter(getActivity(), dragGridViewDataList);
		dragGridViewAdapter.setHandler(handler);
		dragGridView.setAdapter(dragGridViewAdapter);
		gridViewAdapter = new DisclosureGridViewAdapter(getActivity(), gridViewDataList);
		gridView.setAdapter(gridViewAdapter);
	}

	public void setPageSelected(int selectId) {
		viewPager.setCurrentItem(selectId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.image_view_disclosure_fragment_search:
				startActivity(new Intent(getActivity(), DisclosureSearchScreen.class));
				break;
			// Rebuilds the panel lists only when the chosen list no longer matches the saved plate
			// string, such as after the arrow has cleared them, so unsaved reordering is otherwise
			// kept.
			case R.id.image_view_disclosure_fragment_plate_setting:
				boolean isPlateChanged = true;
				List<String> plateList = new ArrayList<>();
				for (PairDTO pair : dragGridViewDataList) {
					plateList.add(pair.getKey());
				}
				String tempPlate = StringUtil.listToString(plateList);
				if (tempPlate.equals(plate)) {
					isPlateChanged = false;
				}
				if (isPlateChanged) {
					clearTempTag();
					initTag();
				}
				linearLayoutDownGridview.setVisibility(View.VISIBLE);
				performAnimateOn();
				break;
			// Leaves edit mode and saves only if the chosen order differs from the saved one, then
			// restores the long-press handling that dragging had removed.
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
				// Closing with the arrow drops unsaved edits and leaves edit mode.
				isShowDelete = false;
				titleTextView.setText("点击跳转栏目");
				linearLayoutDownGridview.setVisibility(View.VISIBLE);
				dragGridViewAdapter.setIsShowDelete(isShowDelete);
				// Empties both lists so the next opening of the panel rebuilds them from the saved
				// plate string.
				clearTempTag();
				completeTextView.setVisibility(View.GONE);
				performAnimateOff();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
			case R.id.drag_grid_view_disclosure_screen_pull_down_navigation:
				// In edit mode a tap on a chosen item is ignored; outside it the tap closes the
				// panel and opens the page at the same position, since tabs and chosen items both
				// follow the plate string's order.
				if (isShowDelete) {
				} else {
					performAnimateOff();
					setPageSelected(position);
				}
				break;
			// Tapping an unchosen plate appends it to the chosen list and switches to edit mode,
			// so complete must be pressed to save it.
			case R.id.grid_view_disclosure_screen_pull_down_navigation:
				isShowDelete = true;
				titleTextView.setText("拖动排序");
				completeTextView.setVisibility(View.VISIBLE);
				dragGridViewAdapter.setIsShowDelete(isShowDelete);
				dragGridViewDataList.add(gridViewDataList.get(position));
				gridViewDataList.remove(position);
				dragGridViewAdapter.notifyDataSetChanged();
				gridViewAdapter.notifyDataSetChanged();
				break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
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
		}
		return true;
	}

	public class ObfuscationTransformer implements ViewPager.PageTransformer {
		@Override
		@TargetApi(11)
		public void transformPage(View view, float position) {
			if (position < -1) {
				ViewHelper.setAlpha(view, 1);
			} else if (position <= 0) {
				ViewHelper.setAlpha(view, position + 1);
			} else if (position <= 1) {
				ViewHelper.setAlpha(view, 1 - position);
			} else {
				ViewHelper.setAlpha(view, 1);
			}
		}
	}

	class DisclosurePageAdapter extends FragmentStatePagerAdapter {

		public DisclosurePageAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Pages are cached in fragments so each tab's list fragment is created only once per tab
		 * list; pos must be below fragments.length, which is also the page count.
		 */
		@Override
		public Fragment getItem(int pos) {
			if (fragments.length == 0) {
				return null;
			}
			if (fragments[pos] == null) {
				fragments[pos] = DisclosureListFragment.newInstance(
						getActivity(), tabTitles.get(pos).getKey());
			}
			return fragments[pos];
		}

		@Override
		public int getCount() {
			return fragments.length;
		}
	}

	/**
	 * Shows the text when it is non-empty and hides the view otherwise, touching visibility only
	 * when it actually changes.
	 */
	public void setTextViewTitleTime(String titleTime) {
		textViewTitleTime.requestLayout();
		if (!"".equals(titleTime)) {
			if (textViewTitleTime.getVisibility() == View.GONE) {
				textViewTitleTime.setVisibility(View.VISIBLE);
			}
			textViewTitleTime.setText(titleTime);
		} else {
			if (textViewTitleTime.getVisibility() == View.VISIBLE) {
				textViewTitleTime.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		// Slots are a fifth of the screen width less 50 pixels: a 1080-pixel screen gives (1080 -
		// 50) / 5 = 206, so checking tab 3 scrolls the strip to x = 618.
		indicatorWidth = (App.getApp().screenWidth - 50) / 5;
		// Switches the page without animation; the pager's onPageSelected then checks the same
		// button again, which ends the loop.
		viewPager.setCurrentItem(checkedId, false);
		this.currentIndicatorLeft = indicatorWidth * checkedId;
		scrollX = checkedId > 0 ? this.currentIndicatorLeft : 0;
		// Posted so the scroll runs after the pending layout pass instead of inside this callback.
		scrollView.post(runnable);
	}

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			scrollView.smoothScrollTo(scrollX, 0);
		}
	};

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int pos) {
		RadioButton radioButton = (RadioButton) radioGroup.getChildAt(pos);
		if (radioButton != null) {
			radioButton.setChecked(true);
		}
	}

	@Override
	public void onRefresh() {

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Handles removal from the chosen list, where msg.obj holds the item index as text. The
		// last remaining plate cannot be removed: a toast asks to keep at least one, and the moved
		// item goes back to the lower grid only when more than one remains.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case DELETE_CODE:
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
			}
		}
	};

	private void saveData() {
		List<String> plateList = new ArrayList<>();
		for (PairDTO pair : dragGridViewDataList) {
			plateList.add(pair.getKey());
		}
		// Shadows the field; the field is refreshed only when initPlate reads the stored value
		// back after a successful save.
		final String plate = StringUtil.listToString(plateList);
		// Without an account the string is stored locally and takes effect at once; with one it is
		// sent to the server and the tabs are rebuilt only in onSuccess.
		if (App.getAccount() == null) {
			App.setPlate(plate);
			UIUtil.toastLong("保存成功");
			initPlate();
		} else {
			UIUtil.showLoadingDialog(getActivity());
			AccountRemoteService.getInstance().updatePlate(plate, new AsyncCallBack<Response<?>>() {
				@Override
				public void onSuccess(Response<?> response) {
					super.onSuccess(response);
					UIUtil.dismissLoadingDialog();
					// Stores the new plate on the current account and saves that account again, so
					// the next initPlate reads the updated value.
					App.getAccount().setPlate(plate);
					App.setAccount(App.getAccount());
					UIUtil.toastLong("保存成功");
					initPlate();
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String message) {
					super.onFailure(t, errorNo, message);
					UIUtil.dismissLoadingDialog();
					// On failure the local account and tabs stay unchanged, and the server's
					// message is shown.
					UIUtil.alert(getActivity(), message);
				}
			});
		}
	}

	/**
	 * Saves only when the chosen keys, joined in order, differ from the saved plate string, so an
	 * unchanged order makes no request.
	 */
	private void proSaveData() {
		boolean isPlateChanged = true;
		List<String> plateList = new ArrayList<>();
		for (PairDTO pair : dragGridViewDataList) {
			plateList.add(pair.getKey());
		}
		String plateListStr = StringUtil.listToString(plateList);
		if (plateListStr.equals(plate)) {
			isPlateChanged = false;
		}
		if (isPlateChanged) {
			saveData();
		}
	}

	private void initDragGridView() {
		dragGridView.setDragResponseMS(1000);
		dragGridView.setOnItemLongClickListener(this);
	}

	@Override
	public void onChange(int from, int to) {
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

	private void clearTempTag() {
		if (dragGridViewDataList.size() > 0) {
			dragGridViewDataList.clear();
		}
		if (gridViewDataList.size() > 0) {
			gridViewDataList.clear();
		}
	}

	/**
	 * The animation is attached and started before the panel becomes visible, so the entrance
	 * plays on the first frame; hiding works the same way with the exit animation.
	 */
	private void performAnimateOn() {
		linearLayoutTagContent.setAnimation(animEnter);
		animEnter.start();
		linearLayoutTagContent.setVisibility(View.VISIBLE);
	}

	private void performAnimateOff() {
		linearLayoutTagContent.setAnimation(animExit);
		animExit.start();
		linearLayoutTagContent.setVisibility(View.GONE);
		// Closing the panel always turns dragging off and restores the long-press handler, even if
		// complete was never pressed.
		dragGridView.setIsDrag(false);
		initDragGridView();
	}
}
