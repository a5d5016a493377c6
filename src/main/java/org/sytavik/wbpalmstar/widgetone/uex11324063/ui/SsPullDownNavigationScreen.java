/*
 * Shows the user's categories in a draggable top grid and the unused base categories in a lower
 * grid, and lets the user reorder, add and remove entries and save the chosen list. initData
 * builds both lists from the saved comma-joined category string, or from Constants.Base.CATEGORY
 * when nothing is saved. Clicks, long clicks and drag callbacks change dragGridViewDataList and
 * gridViewDataList in place and notify their adapters, while isShowDelete switches the top grid
 * between navigation and edit mode. On back, the top list is joined again and saved through
 * saveData only if it differs from the string loaded at start.
 */
package org.sytavik.wbpalmstar.widgetone.uex11324063.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.sytavik.wbpalmstar.widgetone.uex11324063.App;
import org.sytavik.wbpalmstar.widgetone.uex11324063.Constants;
import org.sytavik.wbpalmstar.widgetone.uex11324063.R;
import org.sytavik.wbpalmstar.widgetone.uex11324063.remote.Response;
import org.sytavik.wbpalmstar.widgetone.uex11324063.remote.service.base.AccountRemoteService;
import org.sytavik.wbpalmstar.widgetone.uex11324063.ui.adapter.SsGridViewAdapter;
import org.sytavik.wbpalmstar.widgetone.uex11324063.ui.view.DragGridView;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.StringUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.UIUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.http.AsyncCallBack;

import roboguice.inject.InjectView;

public class SsPullDownNavigationScreen extends Screen implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, DragGridView.OnChanageListener {
	/**
	 * 下拉菜单dragGridView和gridView
	 */
	@InjectView(R.id.drag_grid_view_ss_screen_pull_down_navigation)
	private DragGridView dragGridView;
	private SsGridViewAdapter dragGridViewAdapter;
	@InjectView(R.id.grid_view_ss_screen_pull_down_navigation)
	private GridView gridView;
	private SsGridViewAdapter gridViewAdapter;
	/**
	 * title textview和完成textview
	 */
	@InjectView(R.id.text_view_ss_screen_pull_down_navigation_title)
	private TextView titleTextView;
	@InjectView(R.id.text_view_ss_screen_pull_down_navigation_complete)
	private TextView completeTextView;

	/***
	 * dragGridView数据源
	 */
	private List<String> dragGridViewDataList = new ArrayList<String>();
	/***
	 * gridView数据源
	 */
	private List<String> gridViewDataList = new ArrayList<String>();

	/**
	 * True while the top grid is in edit mode: taps remove entries instead of navigating, and the
	 * complete button is visible.
	 */
	private boolean isShowDelete = false;

	/**
	 * Category string as loaded in initData. onBackPressed compares the current joined list with
	 * it to decide whether a save is needed.
	 */
	private String category = "";

	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.ss_screen_pull_down_navigation);
		// 设置窗口半透明
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.width = App.getApp().screenWidth; // 设置宽度
		lp.height = App.getApp().screenHeight; // 设置高度
		lp.alpha = 0.8f; // 设置本身透明度
		this.getWindow().setAttributes(lp);
		dragGridView.setOnChangeListener(this);
		dragGridView.setOnItemClickListener(this);
		dragGridView.setOnItemLongClickListener(this);
		gridView.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
		if (App.getAccount() == null) {// 游客
			category = App.getCategory();
		} else {
			category = App.getAccount().getCategory();
		}

		// With nothing saved, every base category goes to the top grid and the lower grid stays
		// empty. category is rebuilt from that list, so the back check sees no change unless the
		// user edits.
		if (StringUtil.isEmpty(category)) {// 首次
			for (int i = 0; i < Constants.Base.CATEGORY.length; i++) {
				dragGridViewDataList.add(Constants.Base.CATEGORY[i]);
			}
			List<String> categoryList = new ArrayList<String>();
			for (String s : dragGridViewDataList) {
				categoryList.add(s);
			}
			category = StringUtil.listToString(categoryList);
		} else {
			try {
				// The saved string is split on commas for the top grid. A base category goes to
				// the lower grid only when the saved string does not contain it as a substring.
				String[] ss = category.split(",");
				for (int i = 0; i < ss.length; i++) {
					dragGridViewDataList.add(ss[i]);
				}
				String[] baseCategorys = Constants.Base.CATEGORY;
				for (int i = 0; i < baseCategorys.length; i++) {
					if (!category.contains(baseCategorys[i])){
						gridViewDataList.add(baseCategorys[i]);
					}
				}
			} catch (Exception e) {
				// If parsing throws, the top grid falls back to the base categories, added after
				// any entries already appended.
				for (int i = 0; i < Constants.Base.CATEGORY.length; i++) {
					dragGridViewDataList.add(Constants.Base.CATEGORY[i]);
				}
			}
		}

		dragGridViewAdapter = new SsGridViewAdapter(this, dragGridViewDataList);
		dragGridView.setAdapter(dragGridViewAdapter);

		gridViewAdapter = new SsGridViewAdapter(this, gridViewDataList);
		gridView.setAdapter(gridViewAdapter);
	}

	private void saveData(){
		List<String> categoryList = new ArrayList<String>();
		for (String s : dragGridViewDataList) {
			categoryList.add(s);
		}
		final String newCategory = StringUtil.listToString(categoryList);

		// Guests store the new string through App.setCategory. Signed-in users send it to
		// AccountRemoteService, and the account copy is updated only after success, so a failed
		// request leaves the account unchanged and the screen open.
		if (App.getAccount() == null) {
			App.setCategory(newCategory);
			UIUtil.toastLong("保存成功");
			setResult(5);
			finish();
		} else {
			UIUtil.showLoadingDialog(SsPullDownNavigationScreen.this);
			AccountRemoteService.getInstance().updateCategory(newCategory,
					new AsyncCallBack<Response<?>>() {
						@Override
						public void onSuccess(Response<?> response) {
							super.onSuccess(response);
							UIUtil.dismissLoadingDialog();
							App.getAccount().setCategory(newCategory);
							UIUtil.toastLong("保存成功");
							setResult(5);
							finish();
						}

						@Override
						public void onFailure(Throwable throwable, int errorNo,
								String strMsg) {
							super.onFailure(throwable, errorNo, strMsg);
							UIUtil.dismissLoadingDialog();
							UIUtil.alert(SsPullDownNavigationScreen.this, strMsg);
						}
					});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Back first leaves edit mode; only a back press outside edit mode closes the screen.
		if (isShowDelete) {
			isShowDelete = false;
			titleTextView.setText("点击跳转栏目");
			completeTextView.setVisibility(View.GONE);
			dragGridViewAdapter.setIsShowDelete(isShowDelete);
		}else{
			// 返回继续保存
			List<String> categoryList = new ArrayList<String>();
			for (String s : dragGridViewDataList) {
				categoryList.add(s);
			}
			String categoryListStr = StringUtil.listToString(categoryList);
			if (categoryListStr.equals(category)) {
				finish();
			} else {
				saveData();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.drag_grid_view_ss_screen_pull_down_navigation:
			if (isShowDelete) {
				// The top grid must keep at least one entry. A removed entry is appended to the
				// end of the lower grid.
				if (dragGridViewDataList.size() > 1) {
					gridViewDataList.add(dragGridViewDataList.get(position));
					dragGridViewDataList.remove(position);
				} else {
					UIUtil.toastShort(this, "至少保留一个");
				}
				dragGridViewAdapter.notifyDataSetChanged();
				gridViewAdapter.notifyDataSetChanged();
			} else {
				Bundle bundle = new Bundle();
				Intent intent = new Intent();
				// Outside edit mode, a tap returns the tapped position under key_ss_page_select_id
				// with result code 4, without saving.
				bundle.putInt("key_ss_page_select_id", position);
				intent.putExtras(bundle);
				setResult(4, intent);
				finish();
			}
			break;
		case R.id.grid_view_ss_screen_pull_down_navigation:
			// Tapping a lower-grid entry turns on edit mode and appends that entry to the end of
			// the top grid.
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
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		switch (parent.getId()) {
		case R.id.drag_grid_view_ss_screen_pull_down_navigation:
			isShowDelete = true;
			titleTextView.setText("拖动排序");
			completeTextView.setVisibility(View.VISIBLE);
			dragGridViewAdapter.setIsShowDelete(isShowDelete);
			break;
		default:
			break;
		}
		// Returning true marks the long press as handled, so it does not also fire an item click.
		return true;
	}

	@Override
	public void onChange(int from, int to) {
		// Moves the dragged entry from index from to index to by adjacent swaps, shifting the
		// entries between them by one. For example, [A, B, C, D] with from 1 and to 3 becomes [A,
		// C, D, B]. Equal indices leave the list unchanged.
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

}
