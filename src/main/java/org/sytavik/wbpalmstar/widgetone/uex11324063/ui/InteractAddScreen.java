/*
 * Lets the user send a question to a listed company: they pick a security by typing into a code
 * field served by a custom keyboard (KeyboardUtil) or by tapping a saved history entry, write up
 * to 200 characters of content, and submit it through InteractRemoteService.ask. Each change to
 * the code field starts a paged SecRemoteService.list search whose LoadCallback fills the shared
 * items list and shows the XListView in place of the content layout. The SHOW_SEC_LIST flag stops
 * a search when the field is filled by picking an entry. A successful submit saves the returned
 * security into a history of at most three entries stored through App. initData uses the views
 * that initView inflates, so it relies on initView having run first.
 */
package org.sytavik.wbpalmstar.widgetone.uex11324063.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.TextView;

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
import org.sytavik.wbpalmstar.widgetone.uex11324063.remote.service.biz.InteractRemoteService;
import org.sytavik.wbpalmstar.widgetone.uex11324063.remote.service.biz.SecRemoteService;
import org.sytavik.wbpalmstar.widgetone.uex11324063.ui.adapter.DisclosureSearchListAdapter;
import org.sytavik.wbpalmstar.widgetone.uex11324063.ui.adapter.InteractAddSecAdapter;
import org.sytavik.wbpalmstar.widgetone.uex11324063.ui.view.CustomScrollView;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.KeyboardUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.StringUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.UIUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.http.AsyncCallBack;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.xlist.XListView;

import roboguice.inject.InjectView;

/**
 * List-item clicks are handled by the listeners installed in showHistory and LoadCallback, not by
 * this class's own onItemClick.
 */
public class InteractAddScreen extends StateScreen implements View.OnClickListener,View.OnTouchListener, XListView.IXListViewListener, AdapterView.OnItemClickListener{
	
	@InjectView(R.id.text_view_interact_add_screen_submit)private TextView textViewSubmit;
	@InjectView(R.id.edit_text_question_screen_content) private EditText editTextContent;
	@InjectView(R.id.text_text_question_screen_content_count)private TextView textViewContentCount;
	@InjectView(R.id.scroll_view_question_screen)private CustomScrollView scrollView;
	@InjectView(R.id.edit_text_question_screen_code)private EditText editTextCode;
	@InjectView(R.id.image_view_question_screen_keyboard_up_arrow) private ImageView keyboardUpArrow;
	@InjectView(R.id.image_view_question_screen_keyboard_down_arrow) private ImageView keyboardDownArrow;
	@InjectView(R.id.linear_layout_question_screen_content_layout)private LinearLayout linearLayoutContent;
	@InjectView(R.id.list_view_interact_add_screen) private XListView listView;
	private KeyboardUtil keyboardUtil;
	/**
	 * secCode and secName come from the launching intent; when secCode is set it is sent on submit
	 * instead of the field text, which then shows the name.
	 */
	private String content,secCode,secName;//提问内容,股票代码
	/**
	 * Null when the intent carried no id, because the -1 default is mapped to null in initData.
	 */
	private Long disclosureId;//公告id
	private int PAGE_SIZE = 20;
	/**
	 * Page to request on load-more; reset to 1 for init and reload searches and incremented after
	 * each non-empty page.
	 */
	private int nextPage = 1;
    private DisclosureSearchListAdapter listAdapter;
    /**
     * Replaced by App's stored list in showHistory; putHistory keeps it at no more than three
     * entries.
     */
    private List<SecDTO> historyList = new ArrayList<SecDTO>();
    private InteractAddSecAdapter historyAdapter;
    /**
     * Search results gathered across pages; shared by the adapter, LoadCallback and the result
     * click listener.
     */
    private List<SecDTO> items = new ArrayList<SecDTO>();;
    /**
     * Cleared when an entry is picked, so that setting the chosen name in the field does not start
     * a new search; set back to true when the field is emptied.
     */
    private boolean SHOW_SEC_LIST = true;
    
	protected void initView() {
		// The layout is set first so the injected views exist before listeners are attached to
		// them.
		setContentView(R.layout.interact_add_screen);
		super.initView();
		registerTitleBack();
		editTextCode.setOnTouchListener(this);
		editTextContent.setOnTouchListener(this);
		textViewSubmit.setOnClickListener(this);
		// The keyboard arrows show when the scroll view reaches its top and hide while it is
		// scrolling.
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
		// Pull-to-refresh and load-more are routed to onRefresh and onLoadMore.
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		
	}
	
	@Override
	protected void initData() {
		super.initData();
		content = getIntent().getStringExtra(
				"key_interact_add_content");
		secCode = this.getIntent().getStringExtra(
				"key_interact_add_sec_code");
		secName = this.getIntent().getStringExtra(
				"key_interact_add_sec_name");
		disclosureId = this.getIntent().getLongExtra(
				"key_interact_add_disclosure_id",-1);
		// -1 is the default passed to getLongExtra, so it means the intent carried no id.
		if(disclosureId == -1){
			disclosureId = null;
		}
		
		// With a preset security, the field shows its name and TYPE_NULL input blocks typing.
		// Preset content is wrapped in '#': "abc" becomes "#abc#", 5 characters, so the counter
		// shows 195 left.
		if(StringUtil.isNotEmpty(secName)){
			editTextCode.setText(secName);
			editTextCode.setInputType(InputType.TYPE_NULL);
			if(StringUtil.isNotEmpty(content)){
				editTextContent.setText("#"+content+"#");
				editTextContent.setFocusable(true);
				editTextContent.setFocusableInTouchMode(true);
				editTextContent.requestFocus();
				int length = editTextContent.getText().toString().length();
				textViewContentCount.setText("还可以输入"+
						(200 - length) +"字");
			}
		}
		// The watchers are added after the preset text is set, so filling in the preset name does
		// not start a search.
		editTextCode.addTextChangedListener(new watcher(editTextCode));
		editTextContent.addTextChangedListener(new watcher(editTextContent));
		initKeyBoard();
		
		showHistory();
	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_view_interact_add_screen_submit:
			if(editTextCode.getText().toString().equals("")){
				UIUtil.toastLong("请输入公司信息");
				return;
			}else if(editTextContent.getText().toString().equals("")){
				UIUtil.toastLong("请输入内容");
				return;
			}else{
				String code;
				if(StringUtil.isNotEmpty(secCode)){
					code = secCode;
				}else{
					code = editTextCode.getText().toString();
				}

				// The loading dialog is dismissed in both the success and failure callbacks.
				UIUtil.showLoadingDialog(this);
				
				InteractRemoteService.getInstance().ask(code,
						editTextContent.getText().toString(), disclosureId,
						new AsyncCallBack<Response<SecDTO>>() {
							@Override
							public void onSuccess(Response<SecDTO> response) {
								super.onSuccess(response);
                                UIUtil.dismissLoadingDialog();
								UIUtil.toastLong("提交成功");
                                // On success the returned security is added to history, RESULT_OK
                                // goes back to the caller and the screen closes.
                                putHistory(response.getData());
								setResult(Activity.RESULT_OK);
								finish();
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
                                UIUtil.dismissLoadingDialog();
								// On failure the server message is shown and the screen stays open
								// so the user can resubmit.
								UIUtil.toastLong(strMsg);
							}
						});
			}
			break;
		case R.id.text_view_question_screen_600:
			editTextCode.append("600");
			break;
		case R.id.text_view_question_screen_601:
			editTextCode.append("601");
			break;
		case R.id.text_view_question_screen_000:
			editTextCode.append("000");
			break;
		case R.id.text_view_question_screen_002:
			editTextCode.append("002");
			break;
		case R.id.text_view_question_screen_430:
			editTextCode.append("430");
			break;
		case R.id.text_view_question_screen_830:
			editTextCode.append("830");
			break;
		case R.id.text_view_question_screen_831:
			editTextCode.append("831");
			break;
		default:
			break;
		}
	}
	
	private void loadData(int type) {
		// 0初次加载，1初次后下啦，２下啦加载更多
		if (type == TYPE_INIT) {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					dismissResultView();
					showLoadingView();
				}
			});
		}
		// Only TYPE_NEXT uses nextPage; every other type asks for page 1 and resets the counter.
		int page = 1;
		if (type == TYPE_NEXT) {
			page = nextPage;
		} else {
			nextPage = 1;
		}

		// The current field text is the query; LoadCallback records the page, the type and that
		// same text.
		SecRemoteService.getInstance().list(page,
				PAGE_SIZE, editTextCode.getText().toString(), "", new LoadCallback(page, type));
	}
	
	@SuppressLint("NewApi")
	private void initKeyBoard(){
		// On API 10 and below, TYPE_NULL blocks the system keyboard. On newer versions the window
		// keeps soft input hidden, and setShowSoftInputOnFocus(false) is called by reflection so
		// the cursor still shows. A reflection failure is only printed, and setup goes on.
		if (android.os.Build.VERSION.SDK_INT <= 10) {
			editTextCode.setInputType(InputType.TYPE_NULL);
		} else {
			this.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			try {
				//3.0以上打开光标，但隐藏输入法
				Class<EditText> cls = EditText.class;
				Method setShowSoftInputOnFocus = cls.getMethod(
						"setShowSoftInputOnFocus", boolean.class);
				setShowSoftInputOnFocus.setAccessible(true);
				setShowSoftInputOnFocus.invoke(editTextCode, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The code field is focused and the custom keyboard is opened on it at startup.
		editTextCode.setFocusable(true);
		editTextCode.setFocusableInTouchMode(true);
		editTextCode.requestFocus();
		showKeyBoard(editTextCode);
	}
	
	public void showKeyBoard(final EditText editText) {
		// A new KeyboardUtil is built on every call and replaces the field. Its callback slides
		// the scroll view in on show, calls hideKeyBoard on hide, shows the view in number mode
		// and hides it in letter mode.
		keyboardUtil = new KeyboardUtil(this, this, editText,
				new KeyboardUtil.OnClickListener() {
					@Override
					public void onClick(int code) {
						switch (code) {
						case Constants.Base.KEYBOARD_SHOW:
							if (scrollView.getVisibility() == View.GONE
									|| scrollView.getVisibility() == View.INVISIBLE) {
								Animation anim = AnimationUtils.loadAnimation(
										InteractAddScreen.this, R.anim.bottom_in);
								scrollView.startAnimation(anim);
								scrollView.setVisibility(View.VISIBLE);
							}
							break;
						case Constants.Base.KEYBOARD_HIDE:
							hideKeyBoard();
							break;
						case Constants.Base.KEYBOARD_KEYCODE_MODE_CHANGE_NUMBER:
							scrollView.setVisibility(View.VISIBLE);
							break;
						case Constants.Base.KEYBOARD_KEYCODE_MODE_CHANGE_LETTER:
							scrollView.setVisibility(View.GONE);
							break;
						default:
							break;
						}
					}
				});
		keyboardUtil.showKeyboard();

		// If the scroll view is hidden after the keyboard opens, number mode shows it at once;
		// otherwise it slides in.
		if (scrollView.getVisibility() == View.GONE
				|| scrollView.getVisibility() == View.INVISIBLE) {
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
	
	public void hideKeyBoard() {
		// The view is set to GONE only when the slide-out animation ends, so the animation stays
		// visible; if the view is already hidden, nothing happens.
		if (scrollView.getVisibility() == View.VISIBLE) {
			Animation anim = AnimationUtils.loadAnimation(this,
					R.anim.bottom_out);
			scrollView.startAnimation(anim);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					scrollView.setVisibility(View.GONE);
				}
			});
		}
	}
	
	/**
	 * One watcher class serves both fields; it decides what to do from the id of the field it was
	 * built with.
	 */
	private class watcher implements TextWatcher{
		private EditText editText;
		watcher(EditText editText){
			this.editText = editText;
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if(editText.getId() == R.id.edit_text_question_screen_content){
				if(StringUtil.isNotEmpty(s)){
					String content = s.toString();
					int length = content.length();
					// Counter is 200 minus the length, e.g. 150 characters gives 50; past 200 the
					// counter is not updated.
					if(length <= 200){
						textViewContentCount.setText("还可以输入"+
								(200 - length) +"字");
					}
				}else{
					textViewContentCount.setText("还可以输入200字");
				}
			}else if(editText.getId() == R.id.edit_text_question_screen_code){
				// A non-empty code while searching is enabled clears the old results from the
				// adapter and starts a new initial search. An empty field turns searching back on
				// and hides the list.
				if(StringUtil.isNotEmpty(s) && SHOW_SEC_LIST){
					if(items.size()>0){
						items.clear();
						if(listAdapter != null){
							listAdapter.refreshList(items);
						}
					}
					loadData(TYPE_INIT);
				}else if(StringUtil.isEmpty(s)){
                    SHOW_SEC_LIST = true;
                    showSecList(false);
				}
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		@Override
		public void afterTextChanged(Editable s) {}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		// Touching the code field opens the custom keyboard and hides the system one. Touching the
		// content field hides the custom keyboard so the system one can serve it. keyboardUtil was
		// already created in initKeyBoard.
		case R.id.edit_text_question_screen_code:
			showKeyBoard(editTextCode);
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(v.getWindowToken(),0);
			break;
		case R.id.edit_text_question_screen_content:
			keyboardUtil.hideKeyboard();
			break;
		default:
			break;
		}
		// Returns false so the EditText still handles the touch itself, for focus and the cursor.
		return false;
	}

    //显示搜索历史
    private void showHistory(){
        // The list is shown only when saved history is non-empty. Picking an entry clears
        // SHOW_SEC_LIST before setText, so the watcher does not search.
        historyList = App.getInteractAddHistory();
        if(historyList != null && historyList.size() > 0){
            historyAdapter = new InteractAddSecAdapter(this,historyList);
            listView.setAdapter(historyAdapter);
            listView.setVisibility(View.VISIBLE);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    SHOW_SEC_LIST = false;
                    SecDTO sec = (SecDTO) listView.getItemAtPosition(position);
                    editTextCode.setText(sec.getSecName());
                    showSecList(false);
                }
            });
        }
    }
    //记录搜索历史
    private void putHistory(SecDTO sec){
        // Null and already-saved ids are ignored. With three or more entries, the oldest (index 0)
        // is dropped first: [A,B,C] plus D gives [B,C,D]. The list is then saved through App.
        if(sec != null){
            if(historyList != null){
                for(SecDTO saved : historyList){
                    if(saved.getId().equals(sec.getId())){
                        return;
                    }
                }
            }
            if(historyList != null && historyList.size() > 2){
                historyList.remove(0);
            }else if(historyList == null){
                historyList = new ArrayList<SecDTO>();
            }
            historyList.add(sec);
            App.setInteractAddHistory(historyList);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts the search from page 1 with the current field text.
        nextPage = 1;
        loadData(TYPE_RELOAD);
    }

    @Override
    public void onLoadMore() {
        loadData(TYPE_NEXT);
    }

    /**
     * The result list and the content layout are never shown at the same time.
     */
    private void showSecList(boolean show){
        if(show){
            listView.setVisibility(View.VISIBLE);
            linearLayoutContent.setVisibility(View.GONE);
        }else{
            listView.setVisibility(View.GONE);
            linearLayoutContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops both XListView indicators and every loading view or dialog, whatever started the
     * request.
     */
    private void onRefreshComplete() {
        listView.stopRefresh();
        listView.stopLoadMore();
        dismissLoadingView();
        UIUtil.dismissLoadingDialog();
    }
    class LoadCallback extends AsyncCallBack<Response<Page<SecDTO>>> {
        private int page;
        private int type;
        private String code;

        public LoadCallback(int page, int type) {
            this.page = page;
            this.type = type;
            // The query text is captured when the request is made, so it can be compared with the
            // field when the response arrives.
            this.code = editTextCode.getText().toString();
        }

        @Override
        public void onSuccess(Response<Page<SecDTO>> response) {
            super.onSuccess(response);


            // The system keyboard is hidden on every response.
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(editTextCode.getWindowToken(), 0);
            // A stale response is dropped but still ends the loading state.
            if (!code.equals(editTextCode.getText().toString())) {
                // The field has changed since this search started; the search for the new text,
                // if any, fills the list.
                onRefreshComplete();
                return;
            }
            // A non-empty page increments nextPage; page 1 replaces the items and later pages
            // append. E.g. page 1 with 20 rows sets nextPage to 2, then load-more appends page 2
            // for 40 rows and sets nextPage to 3. An empty page changes neither.
            if (response.getData() != null && response.getData().getData().size() > 0) {
                nextPage++;
                List<SecDTO> list = response.getData().getData();
                if (page == 1 && items.size() > 0) {
                    items.clear();
                }
                items.addAll(list);
                // The search adapter is created on first use and reinstalled when the history
                // adapter is still attached.
                if (listAdapter == null) {
                    listAdapter = new DisclosureSearchListAdapter(InteractAddScreen.this);
                    listView.setAdapter(listAdapter);
                }
                if (!listView.getAdapter().equals(listAdapter)) {
                    listView.setAdapter(listAdapter);
                }
                listAdapter.refreshList(items);
            }


            // Replaces the history click listener and reads the tapped entry from items by
            // position.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    SHOW_SEC_LIST = false;
                    SecDTO sec = items.get(position);
                    editTextCode.setText(sec.getSecName());
                    showSecList(false);
                }
            });

            // The list is shown only when there are results; otherwise the content layout stays as
            // it was.
            if(items.size()>0){
                showSecList(true);
            }
            onRefreshComplete();
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            // strMsg is parsed as a Response JSON to get its message; if parsing fails, a generic
            // network toast is shown.
            try {
                Response<?> base = new Gson().fromJson(strMsg,
                        Response.class);
                UIUtil.toastLong(base.getMessage());
            } catch (Exception e) {
                UIUtil.toastLong("请检查网络连接");
            }
            // Only the initial load shows an error view, whose retry runs the initial search
            // again; reloads and load-more just stop their indicators.
            if (type == TYPE_INIT) {
                showErrorView(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData(TYPE_INIT);
                    }
                });
            }
            onRefreshComplete();
        }
    }
}
