/*
 * Shows disclosure search results for criteria passed in the launching intent, one page of the
 * remote search at a time. initView registers the list and return-button listeners; initData reads
 * the criteria, fills the header and starts the first load. A fresh load (first open,
 * pull-to-refresh or retry) requests page 1 and replaces the list. Load-more requests nextPage and
 * appends the results. nextPage and items are shared by every callback, and each callback ends in
 * onRefreshComplete to clear the list indicators and loading views.
 */
package org.sytavik.wbpalmstar.widgetone.uex11324063.ui;

import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.sytavik.wbpalmstar.widgetone.uex11324063.App;
import org.sytavik.wbpalmstar.widgetone.uex11324063.R;
import org.sytavik.wbpalmstar.widgetone.uex11324063.dto.biz.DisclosureDTO;
import org.sytavik.wbpalmstar.widgetone.uex11324063.remote.Page;
import org.sytavik.wbpalmstar.widgetone.uex11324063.remote.Response;
import org.sytavik.wbpalmstar.widgetone.uex11324063.remote.service.biz.DisclosureRemoteService;
import org.sytavik.wbpalmstar.widgetone.uex11324063.ui.adapter.DisclosureSearchResultListAdapter;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.StringUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.UIUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.http.AsyncCallBack;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.xlist.XListView;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.xlist.XListView.IXListViewListener;

import roboguice.inject.InjectView;

public class DisclosureSearchResultListScreen extends StateScreen implements
		OnClickListener, IXListViewListener {

	@InjectView(R.id.image_view_disclosure_search_result_screen_return)
	private ImageView imageViewReturn;
	@InjectView(R.id.list_view_disclosure_search_result_screen)
	private XListView listView;
	@InjectView(R.id.text_view_disclosure_search_result_screen_plate_type)
	private TextView textViewPlateType;

	private String secCodeOrName;
	private String secCode;
	private String plate;
	private String keyWord;
	private String startTime;
	private String endTime;
	private Long secId;

	private DisclosureSearchResultListAdapter adapter;

	/**
	 * Number of results requested per call.
	 */
	private int PAGE_SIZE = 20;
	/**
	 * Page the next load-more asks for. After a successful fresh load it is 2.
	 */
	private int nextPage = 1;
	/**
	 * All results loaded so far. The adapter is refreshed with this same list.
	 */
	private List<DisclosureDTO> items = new ArrayList<DisclosureDTO>();

	@Override
	protected void initView() {
		setContentView(R.layout.disclosure_search_result_list_screen);
		listView.setXListViewListener(this);
		// Without this the list never calls onLoadMore.
		listView.setPullLoadEnable(true);
		imageViewReturn.setOnClickListener(this);
		super.initView();
	}

	@Override
	protected void initData() {
		super.initData();
		secCodeOrName = getIntent().getStringExtra(
				"key_disclosure_search_sec_code_or_name");
		secCode = getIntent().getStringExtra(
				"key_disclosure_search_sec_code");
		plate = getIntent().getStringExtra(
				"key_disclosure_search_plate_code");
		keyWord = getIntent().getStringExtra(
				"key_disclosure_search_key_word");
		startTime = getIntent().getStringExtra(
				"key_disclosure_search_start_time");
		endTime = getIntent().getStringExtra(
				"key_disclosure_search_end_time");
		// -1 when the extra is absent, and that value is then passed to the search as is.
		secId =  getIntent().getLongExtra("key_disclosure_search_sec_id", -1L);
		if (StringUtil.isNotEmpty(keyWord)) {
			textViewPlateType.setText("关键字：" + keyWord);
		} else if (StringUtil.isNotEmpty(secCodeOrName)
				&& StringUtil.isNotEmpty(secCode)) {
			textViewPlateType.setText(secCode + "  " + secCodeOrName);
			if (App.getAccount() != null) {
				// The map is keyed by the id as a string, so secId 42 is looked up as "42".
				if (App.getAccount().getSecMap().containsKey(secId + "")) {
					textViewPlateType.setCompoundDrawablesWithIntrinsicBounds(
							0, 0, R.drawable.sec_button_add_s, 0);
				} else {
					textViewPlateType.setCompoundDrawablesWithIntrinsicBounds(
							0, 0, 0, 0);
				}
			} else {
				// With no account, App.getSs() is read as comma-separated ids. Padding both sides
				// with commas stops partial matches: ",14,42," contains ",42," but not ",4,".
				if (("," + App.getSs() + ",").contains("," + secId + ",")) {
					textViewPlateType.setCompoundDrawablesWithIntrinsicBounds(
							0, 0, R.drawable.sec_button_add_s, 0);
				} else {
					textViewPlateType.setCompoundDrawablesWithIntrinsicBounds(
							0, 0, 0, 0);
				}
			}
		} else {
			// No header when there is no keyword and code and name are not both present.
			textViewPlateType.setVisibility(View.GONE);
		}
		loadData(TYPE_INIT);
	}

	/**
	 * type picks the page: TYPE_INIT always asks for page 1, and TYPE_NEXT asks for nextPage.
	 */
	private void loadData(final int type) {
		if (type == TYPE_INIT) {
			// Posted rather than run inline, so the view switch happens after this call returns.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					dismissResultView();
					showLoadingView();
				}
			});
		}

		int page = 1;
		if (type == TYPE_NEXT) {
			page = nextPage;
		}

		DisclosureRemoteService.getInstance().searchList(page, PAGE_SIZE,
				plate, secId, keyWord, startTime, endTime,
				new AsyncCallBack<Response<Page<DisclosureDTO>>>() {
					@Override
					public void onSuccess(Response<Page<DisclosureDTO>> response) {
						super.onSuccess(response);
						if (response.getData() != null
								&& response.getData().getData().size() > 0) {
							// a fresh load replaces the list instead of appending page 1 again
							if (type == TYPE_INIT) {
								nextPage = 1;
								items.clear();
							}
							// Fresh load: 1 becomes 2. A load-more that then fetches page 2 leaves
							// it at 3.
							nextPage++;
							List<DisclosureDTO> list = response.getData()
									.getData();
							items.addAll(list);
							// Created only on the first non-empty result.
							if (adapter == null) {
								adapter = new DisclosureSearchResultListAdapter(
										DisclosureSearchResultListScreen.this);
								listView.setAdapter(adapter);
							}
							adapter.refreshList(items);
							if (nextPage == 2) {
								listView.scrollTo(0, 1);
							}
						} else if (type == TYPE_INIT || items == null || items.size() == 0) {
							// A fresh load that finds nothing also empties the list shown.
							if (adapter != null) {
								// The adapter exists only if an earlier load succeeded, so stale
								// rows are cleared only then.
								items.clear();
								adapter.refreshList(items);
							}
							showNoDataView(new OnClickListener() {
								@Override
								public void onClick(View v) {
									loadData(TYPE_INIT);
								}
							});
						}
						// Runs on every success. An empty load-more with rows already shown only
						// stops the indicators and keeps the list.
						onRefreshComplete();
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// A 400 on a fresh load counts as "no results". Other failures show the
						// error view. Both retry from page 1.
						if (type == TYPE_INIT && errorNo == 400) {
							showNoDataView("无搜索结果", new OnClickListener() {
								@Override
								public void onClick(View v) {
									loadData(TYPE_INIT);
								}
							});
						} else {
							showErrorView(new OnClickListener() {
								@Override
								public void onClick(View v) {
									loadData(TYPE_INIT);
								}
							});
						}
						onRefreshComplete();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the return button is registered with this listener.
		case R.id.image_view_disclosure_search_result_screen_return:
			this.finish();
			break;
		}
	}

	@Override
	public void onRefresh() {
		nextPage = 1;
		// A fresh load resets nextPage itself on a non-empty result.
		loadData(TYPE_INIT);
	}

	@Override
	public void onLoadMore() {
		loadData(TYPE_NEXT);
	}

	/**
	 * Stops both pull indicators and dismisses both the inline loading view and the loading
	 * dialog. Whichever of them is active gets cleared.
	 */
	private void onRefreshComplete() {
		listView.stopRefresh();
		listView.stopLoadMore();
		dismissLoadingView();
		UIUtil.dismissLoadingDialog();
	}
}
