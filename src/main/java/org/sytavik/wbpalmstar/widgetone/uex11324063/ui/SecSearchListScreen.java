/*
 * Securities search screen: text entered in the search field, by the custom keyboard from
 * KeyboardUtil or by the prefix buttons, starts a paged remote list request, and the results
 * collect in items and show in an XListView with pull-to-refresh and load-more. While the field is
 * empty, the search history from App is shown instead. loadData's type selects the mode: 0 is a
 * new search with a loading view, 1 is a pull refresh and 2 is load-more from nextPage.
 * LoadCallback ignores any response whose search text no longer matches the field, so only the
 * latest search fills the list. The system soft keyboard is suppressed, and scrollView is shown
 * and hidden along with the custom keyboard.
 */
package org.sytavik.wbpalmstar.widgetone.uex11324063.ui;

import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.sytavik.wbpalmstar.widgetone.uex11324063.App;
import org.sytavik.wbpalmstar.widgetone.uex11324063.Constants;
import org.sytavik.wbpalmstar.widgetone.uex11324063.R;
import org.sytavik.wbpalmstar.widgetone.uex11324063.dto.biz.SecDTO;
import org.sytavik.wbpalmstar.widgetone.uex11324063.remote.Page;
import org.sytavik.wbpalmstar.widgetone.uex11324063.remote.Response;
import org.sytavik.wbpalmstar.widgetone.uex11324063.remote.service.biz.SecRemoteService;
import org.sytavik.wbpalmstar.widgetone.uex11324063.ui.adapter.SecAutoSearchAdapter;
import org.sytavik.wbpalmstar.widgetone.uex11324063.ui.adapter.SecSearchListAdapter;
import org.sytavik.wbpalmstar.widgetone.uex11324063.ui.view.CustomScrollView;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.KeyboardUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.StringUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.UIUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.http.AsyncCallBack;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.xlist.XListView;

import roboguice.inject.InjectView;

public class SecSearchListScreen extends StateScreen implements XListView.IXListViewListener,
	View.OnTouchListener, View.OnClickListener {

    @InjectView(R.id.list_view_sec_search_list_screen_auto_search)
    private ListView mAutoListView;
    private SecAutoSearchAdapter mAutoSearchAdapter;

    @InjectView(R.id.title_back)
    private ImageView imageViewReturn;
    @InjectView(R.id.edit_text_sec_search_list_screen_search_data)
    private EditText editTextSearchData;

    @InjectView(R.id.linear_layout_sec_search_list_screen_history)
    private LinearLayout mHistoryLayout;

    @InjectView(R.id.list_view_sec_search_list_screen)
    private XListView listView;
    @InjectView(R.id.scroll_view_sec_search_list_screen)
    private CustomScrollView scrollView;
    @InjectView(R.id.image_view_sec_search_list_screen_keyboard_up_arrow)
    private ImageView keyboardUpArrow;
    @InjectView(R.id.image_view_sec_search_list_screen_keyboard_down_arrow)
    private ImageView keyboardDownArrow;

    /**
     * Rows asked for per request.
     */
    private int PAGE_SIZE = 20;
    /**
     * Page that load-more will request next. It becomes page + 1 after a non-empty page and goes
     * back to 1 on a new search or refresh.
     */
    private int nextPage = 1;
    private SecSearchListAdapter listAdapter;

    /**
     * Rows from every page loaded so far, handed whole to listAdapter after each successful load.
     */
    private List<SecDTO> items = new ArrayList<SecDTO>();
    private List<SecDTO> searchHistoryList = new ArrayList<SecDTO>();
    /**
     * Read from the intent extra and passed unchanged to every list request. It stays null if the
     * extra is absent.
     */
    private String plateCodeArray = null;

    @Override
    protected void initView() {
        setContentView(R.layout.sec_search_list_screen);
        registerTitleBack();
        setContent();
        super.initView();
    }

    @Override
    protected void initData() {
        super.initData();
        plateCodeArray = getIntent().getStringExtra(
                "key_plate_code_array");
    }

    public void setContent() {
	listView.setPullRefreshEnable(true);
	listView.setPullLoadEnable(true);
	listView.setXListViewListener(this);

	// On API 10 and below, TYPE_NULL keeps the system keyboard from opening. Newer versions hide
	// it at window level and also switch it off per field.
	if (Build.VERSION.SDK_INT <= 10) {
	    editTextSearchData.setInputType(InputType.TYPE_NULL);
	} else {
	    SecSearchListScreen.this.getWindow().setSoftInputMode(
		    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    try {
		// keep the system soft keyboard hidden; the custom keyboard is used instead
		Class<EditText> cls = EditText.class;
		Method setShowSoftInputOnFocus;
		// If the method is not found, the exception is only logged and the window-level hidden
		// state is left as the only suppression.
		setShowSoftInputOnFocus = cls.getMethod(
			"setShowSoftInputOnFocus", boolean.class);
		setShowSoftInputOnFocus.setAccessible(true);
		setShowSoftInputOnFocus.invoke(editTextSearchData, false);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
	// Every touch on the field runs showKeyBoard again and rebuilds the custom keyboard.
	editTextSearchData.setOnTouchListener(this);
	showKeyBoard();

	imageViewReturn.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		setResult(1);
		finish();
	    }
	});

	// The arrows are shown when the scroll view reaches its top and hidden while it scrolls.
	scrollView.setScrollTopListener(new CustomScrollView.ScrollTopListener() {
	    @Override
	    public void scrollTop() {
		keyboardUpArrow.setVisibility(View.VISIBLE);
		keyboardDownArrow.setVisibility(View.VISIBLE);
	    }
	});

	scrollView.setScrollingListener(new CustomScrollView.ScrollingListener() {
	    @Override
	    public void scrolling() {
		keyboardUpArrow.setVisibility(View.GONE);
		keyboardDownArrow.setVisibility(View.GONE);
	    }
	});
	mAutoSearchAdapter = new SecAutoSearchAdapter(this, this);
	// The history block is shown only if the adapter has at least one history entry.
	searchHistoryList = App.getSecSearchHistory();
	mAutoSearchAdapter.setSearchHistoryList(searchHistoryList);
	if (mAutoSearchAdapter.getCount() > 0) {
	    mHistoryLayout.setVisibility(View.VISIBLE);
	}
	mAutoListView.setAdapter(mAutoSearchAdapter);
	mAutoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view,
		    int position, long id) {
		SecDTO data = (SecDTO) mAutoSearchAdapter
			.getItem(position);
		// Putting the code into the field fires the text watcher below, which starts a search.
		// setSelection moves the cursor to the end.
		editTextSearchData.setText(data.getSecCode());
		editTextSearchData.setSelection(data.getSecCode().length());
	    }
	});
	editTextSearchData.addTextChangedListener(new TextWatcher() {
	    // This runs on every edit, so each keystroke on non-empty text starts a new page-1 search.
	    // Clearing the field reloads the history from App and shows the block only if it has
	    // entries.
	    public void onTextChanged(CharSequence s, int start, int before,
		    int count) {
		if (StringUtil.isNotEmpty(editTextSearchData.getText()
			.toString())) {
		    mHistoryLayout.setVisibility(View.GONE);
		    listView.setVisibility(View.VISIBLE);
		    new Handler().post(new Runnable() {
			public void run() {
			    dismissResultView();
			    showLoadingView();
			}
		    });
		    loadData(0);
		} else {
		    listView.setVisibility(View.GONE);
		    searchHistoryList = App.getSecSearchHistory();
		    mAutoSearchAdapter
			    .setSearchHistoryList(searchHistoryList);
		    mAutoSearchAdapter.notifyDataSetChanged();
		    if (mAutoSearchAdapter.getCount() > 0) {
			mHistoryLayout.setVisibility(View.VISIBLE);
		    } else {
			mHistoryLayout.setVisibility(View.GONE);
		    }
		}
	    }

	    public void beforeTextChanged(CharSequence s, int start, int count,
		    int after) {
	    }

	    public void afterTextChanged(Editable editable) {
	    }
	});
    }

    /**
     * Example: type 2 with nextPage 3 requests page 3. Types 0 and 1 reset nextPage to 1 and
     * request page 1. Only type 0 swaps in the loading view.
     */
    private void loadData(final int type) {
	if (type == 0) {
	    new Handler().post(new Runnable() {
		public void run() {
		    dismissResultView();
		    showLoadingView();
		}
	    });
	}
	int page = 1;
	if (type == 2) {
	    page = nextPage;
	} else {
	    nextPage = 1;
	}
	SecRemoteService.getInstance().list(page, PAGE_SIZE,
		editTextSearchData.getText().toString(), plateCodeArray,
		new LoadCallback(page, type));
    }

    /**
     * The constructor captures the page, the mode and the field text as they were when the request
     * was made; onSuccess compares the text against the field when the response arrives.
     */
    class LoadCallback extends AsyncCallBack<Response<Page<SecDTO>>> {
	private int page;
	private int type;
	private String searchText;

	public LoadCallback(int page, int type) {
	    this.page = page;
	    this.type = type;
	    this.searchText = editTextSearchData.getText().toString();
	}

	@Override
	public void onSuccess(Response<Page<SecDTO>> t) {
	    super.onSuccess(t);
	    dismissLoadingView();
	    UIUtil.dismissLoadingDialog();
	    InputMethodManager imm = (InputMethodManager) getSystemService(
		    INPUT_METHOD_SERVICE);
            // The system soft keyboard is hidden on every success, including responses that are
            // ignored.
            imm.hideSoftInputFromWindow(editTextSearchData.getWindowToken(), 0);

	    if (!searchText.equals(editTextSearchData.getText().toString())) {
		// The text has changed since this search started; the search for the new text fills
		// the list.
		onRefreshComplete();
		return;
	    }
	    // An empty or missing later page leaves both items and nextPage unchanged, so load-more
	    // keeps asking for the same page until it returns rows. An empty page 1 empties the list.
	    if (t.getData() != null && t.getData().getData().size() > 0) {
		nextPage = page + 1;
		List<SecDTO> list = t.getData().getData();
		// Page 1 replaces the list, while later pages append to it.
		if (page == 1) {
		    // 清除集合缓存，以防多次下拉刷新集合数据不断增长
		    if (items.size() > 0) {
			items.clear();
		    }
		}
		items.addAll(list);
		// The adapter is created on the first non-empty result.
		if (listAdapter == null) {
		    listAdapter = new SecSearchListAdapter(SecSearchListScreen.this);
		    listView.setAdapter(listAdapter);
		}
		listAdapter.refreshList(items);
	    } else if (page == 1 && items.size() > 0) {
		items.clear();
		listAdapter.refreshList(items);
	    }
	    onRefreshComplete();
	}

	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	    super.onFailure(t, errorNo, strMsg);
	    dismissLoadingView();
	    UIUtil.dismissLoadingDialog();
	    // strMsg is parsed as a Response to get the server's message. A body that fails to parse,
	    // or parses to null, throws, and the generic network toast is shown instead.
	    try {
		Response<?> response = new Gson().fromJson(strMsg,
			Response.class);
		UIUtil.toastLong(response.getMessage());
	    } catch (Exception e) {
		UIUtil.toastLong("请检查网络连接");
	    }
	    // Only a new search gets the retry error view. Refresh and load-more failures just stop
	    // the list indicators.
	    if (type == 0) {
		showErrorView(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			loadData(0);
		    }
		});
	    }
	    onRefreshComplete();
	}
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
	showKeyBoard();
	return false;
    }

    /**
     * A new KeyboardUtil is built on every call. Its callback passes back a result code for
     * keyboard show or hide, the done key and mode switches.
     */
    public void showKeyBoard() {
	KeyboardUtil keyboardUtil = new KeyboardUtil(
		SecSearchListScreen.this, SecSearchListScreen.this,
		editTextSearchData,
		new KeyboardUtil.OnClickListener() {
		    public void onClick(int resultCode) {
			switch (resultCode) {
			case Constants.Base.KEYBOARD_SHOW:// 显示键盘
			    // The view slides in only when it is not already shown, so a visible view does not
			    // replay the animation.
			    if (scrollView.getVisibility() == View.GONE
				    || scrollView.getVisibility() == View.INVISIBLE) {
				Animation anim = AnimationUtils.loadAnimation(
					SecSearchListScreen.this,
					R.anim.bottom_in);
				scrollView.startAnimation(anim);
				scrollView.setVisibility(View.VISIBLE);
			    }
			    break;
			case Constants.Base.KEYBOARD_HIDE:// 隐藏键盘
			    if (scrollView.getVisibility() == View.VISIBLE) {
				Animation anim = AnimationUtils.loadAnimation(
					SecSearchListScreen.this,
					R.anim.bottom_out);
				scrollView.startAnimation(anim);
				// The view is set to GONE only when the slide-out ends, so it stays on screen
				// while the animation runs.
				anim.setAnimationListener(new Animation.AnimationListener() {
				    @Override
				    public void onAnimationStart(
					    Animation animation) {
				    }

				    @Override
				    public void onAnimationRepeat(
					    Animation animation) {
				    }

				    @Override
				    public void onAnimationEnd(
					    Animation animation) {
					scrollView.setVisibility(View.GONE);
				    }
				});
			    }
			    break;
			// The done key starts a search, but only for non-empty text.
			case Constants.Base.KEYBOARD_KEYCODE_DONE:
			    // 加载列表
			    if (StringUtil.isNotEmpty(editTextSearchData
				    .getText().toString())) {
				new Handler().post(new Runnable() {
				    public void run() {
					dismissResultView();
					showLoadingView();
				    }
				});
				loadData(0);
			    }
			    break;
			case Constants.Base.KEYBOARD_KEYCODE_MODE_CHANGE_NUMBER: {
			    scrollView.setVisibility(View.VISIBLE);
			}
			    break;
			case Constants.Base.KEYBOARD_KEYCODE_MODE_CHANGE_LETTER: {
			    scrollView.setVisibility(View.GONE);
			}
			    break;
			}
		    }
		});
	keyboardUtil.showKeyboard();
	if (scrollView.getVisibility() == View.GONE
		|| scrollView.getVisibility() == View.INVISIBLE) {
	    // In numeric mode the view appears at once; otherwise it slides in.
	    if (keyboardUtil.isNum) {
		scrollView.setVisibility(View.VISIBLE);
	    } else {
		Animation anim = AnimationUtils.loadAnimation(this,
			R.anim.bottom_in);
		scrollView.startAnimation(anim);
		scrollView.setVisibility(View.VISIBLE);
	    }
	}

    }

    public void onRefresh() {
	nextPage = 1;
	loadData(1);
    }

    @Override
    public void onLoadMore() {
	loadData(2);
    }

    /**
     * Both indicators are stopped, whichever one was running.
     */
    private void onRefreshComplete() {
	listView.stopRefresh();
	listView.stopLoadMore();
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.title_back:
	    onBackPressed();
	    break;
	case R.id.text_view_sec_search_list_screen_clear_history:
	    // The screen's list and the list App returns are both cleared; then the adapter is
	    // refreshed and the history block hidden.
	    searchHistoryList.clear();
	    App.getSecSearchHistory().clear();
	    mAutoSearchAdapter.notifyDataSetChanged();
	    mHistoryLayout.setVisibility(View.GONE);
	    break;
	case R.id.text_view_sec_search_list_screen_600:
	    // Each prefix button appends to the field, which fires the text watcher and starts a
	    // search.
	    editTextSearchData.append("600");
	    break;
	case R.id.text_view_sec_search_list_screen_601:
	    editTextSearchData.append("601");
	    break;
	case R.id.text_view_sec_search_list_screen_000:
	    editTextSearchData.append("000");
	    break;
	case R.id.text_view_sec_search_list_screen_002:
	    editTextSearchData.append("002");
	    break;
	case R.id.text_view_sec_search_list_screen_430:
	    editTextSearchData.append("430");
	    break;
	case R.id.text_view_sec_search_list_screen_830:
	    editTextSearchData.append("830");
	    break;
	case R.id.text_view_sec_search_list_screen_831:
	    editTextSearchData.append("831");
	    break;
	default:
	    break;
	}
    }

    @Override
    public void onBackPressed() {
	// Returns result code 1, the same as the title back button.
	setResult(1);
	finish();
    }

}
