/*
 * Runs the disclosure search form. The custom keyboard is shown for the security code field. Each
 * edit to that field sends a paged security search, and the results fill the list in place of the
 * form. Leaving the field or pressing done looks up the plates that the code belongs to, which
 * fills the category chooser. `items` is shared by the result list and the plate choices, and the
 * checked* fields hold the chosen security. Tapping search bundles the filled-in criteria and
 * opens DisclosureSearchResultListScreen.
 */
package org.sytavik.wbpalmstar.widgetone.uex11324063.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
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
import java.util.Date;
import java.util.List;

import org.sytavik.wbpalmstar.widgetone.uex11324063.Constants;
import org.sytavik.wbpalmstar.widgetone.uex11324063.R;
import org.sytavik.wbpalmstar.widgetone.uex11324063.dto.biz.SecDTO;
import org.sytavik.wbpalmstar.widgetone.uex11324063.remote.Page;
import org.sytavik.wbpalmstar.widgetone.uex11324063.remote.Response;
import org.sytavik.wbpalmstar.widgetone.uex11324063.remote.service.biz.SecRemoteService;
import org.sytavik.wbpalmstar.widgetone.uex11324063.ui.adapter.DisclosureSearchListAdapter;
import org.sytavik.wbpalmstar.widgetone.uex11324063.ui.view.CustomScrollView;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.KeyboardUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.StringUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.UIUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.http.AsyncCallBack;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.xlist.XListView;

import roboguice.inject.InjectView;

//搜索页面
public class DisclosureSearchScreen extends StateScreen implements View.OnClickListener, View.OnFocusChangeListener,
        View.OnTouchListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {

    @InjectView(R.id.list_view_disclosure_search_screen)
    private XListView listView;
    @InjectView(R.id.image_view_disclosure_search_screen_return)
    private ImageView imageViewReturn;
    @InjectView(R.id.edit_text_disclosure_search_screen_sec_code)
    private EditText editTextSecCode;
    @InjectView(R.id.edit_text_disclosure_search_screen_key_word)
    private EditText editTextKeyWord;
    @InjectView(R.id.text_view_disclosure_search_screen_start_time)
    private TextView textViewStartTime;
    @InjectView(R.id.text_view__disclosure_search_screen_end_time)
    private TextView textViewEndTime;
    @InjectView(R.id.text_view_disclosure_search_screen_category_type)
    private TextView textViewCategory;
    @InjectView(R.id.linear_layout_disclosure_search_screen_search_layout)
    private LinearLayout linearLayoutSearch;
    @InjectView(R.id.scroll_view_disclosure_search_screen)
    private CustomScrollView scrollView;
    @InjectView(R.id.image_view_disclosure_search_screen_keyboard_up_arrow)
    private ImageView keyboardUpArrow;
    @InjectView(R.id.image_view_disclosure_search_screen_keyboard_down_arrow)
    private ImageView keyboardDownArrow;

    /**
     * Rows asked for per request, both for the paged list and for the plate lookup.
     */
    private int PAGE_SIZE = 20;
    /**
     * Page that the next load-more asks for. It is reset to 1 by every non-paging load.
     */
    private int nextPage = 1;
    /**
     * Shared by two uses: it holds the rows shown in the search list, and after a plate lookup it
     * holds the filtered plate entries that the category dialog indexes into.
     */
    private List<SecDTO> items = new ArrayList<SecDTO>();
    private DisclosureSearchListAdapter listAdapter;

    /**
     * Set to this in setContent. Anonymous listeners use it as the Context for dialogs.
     */
    private DisclosureSearchScreen instance;

    /**
     * Tracks focus of the code field, so the prefix shortcut buttons only append while that field
     * is active.
     */
    private boolean editTextSecCodeIsFocus = false;
    /**
     * The security picked from the list or the category dialog. checkSearch sends these in place
     * of the raw text only when name, plate code and id are all set.
     */
    private String checkedPlateCode, checkedSecCode, checkedSecName;
    private Long checkedSecId;
    /**
     * Labels shown by the category dialog, kept in the same order as items.
     */
    private String[] plateArray;

    private KeyboardUtil keyboardUtil;

    /**
     * Plate filter taken from the launching intent and passed to every list search. downData
     * deliberately passes null instead.
     */
    private String plateCodeArray = null;

    @Override
    protected void initView() {
        // RoboGuice injects the @InjectView fields when the content view is set, so setContent
        // must run after this or every view field is still null.
        setContentView(R.layout.disclosure_search_screen);
        setContent();
        super.initView();
    }

    @Override
    protected void initData() {
        super.initData();
        // Read from the "key_plate_code_array" extra. It stays null when the caller did not supply
        // it.
        plateCodeArray = getIntent().getStringExtra("key_plate_code_array");
    }

    private void setContent() {
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
        imageViewReturn.setOnClickListener(this);
        editTextSecCode.setOnFocusChangeListener(this);
        editTextSecCode.setOnTouchListener(this);
        editTextKeyWord.setOnFocusChangeListener(this);
        editTextKeyWord.setOnTouchListener(this);
        textViewCategory.setOnClickListener(this);

        linearLayoutSearch.setOnClickListener(this);
        textViewStartTime.setOnClickListener(this);
        textViewEndTime.setOnClickListener(this);

        // Kept for use as a Context inside the inner listener classes below.
        instance = this;

        // The arrow icons are shown once the scroll view reaches its top and hidden while it
        // scrolls.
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

        //屏蔽系统输入法，改用自定义键盘
        if (Build.VERSION.SDK_INT <= 10) {
            // Old platforms have no switch to stop the system keyboard on focus, so the field is
            // given no input type at all.
            editTextSecCode.setInputType(InputType.TYPE_NULL);
        } else {
            // Newer platforms keep the input type. They hide the window's soft input and reach
            // setShowSoftInputOnFocus(false) reflectively, so focus alone does not raise the
            // system keyboard.
            this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Class<EditText> cls = EditText.class;
                Method setShowSoftInputOnFocus;
                setShowSoftInputOnFocus = cls.getMethod(
                        "setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(editTextSecCode, false);
            } catch (Exception e) {
                // If the reflective call fails, the stack trace is only printed and the screen
                // carries on, so the system keyboard may still appear on focus.
                e.printStackTrace();
            }
        }

        // Requesting focus fires onFocusChange with hasFocus true. That sets
        // editTextSecCodeIsFocus and clears any earlier plate choice before the keyboard appears.
        editTextSecCode.setFocusable(true);
        editTextSecCode.setFocusableInTouchMode(true);
        editTextSecCode.requestFocus();

        // This also creates keyboardUtil. onTouch on the keyword field relies on it already being
        // non-null.
        showKeyBoard(editTextSecCode);

        editTextSecCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each change to a non-empty code starts a fresh page-1 search and swaps the form
                // for the result list. Clearing the field brings the form back.
                if (StringUtil.isNotEmpty(editTextSecCode.getText().toString())) {
                    listView.setVisibility(View.VISIBLE);
                    linearLayoutSearch.setVisibility(View.GONE);
                    // Posted to run after the current event, so the loading view is switched after
                    // the visibility changes above.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            dismissResultView();
                            showLoadingView();
                        }
                    });
                    loadData(TYPE_INIT);
                } else {
                    listView.setVisibility(View.GONE);
                    linearLayoutSearch.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Chooses the page from the load type, then sends the search for the current code text.
     * LoadCallback merges the response into items.
     */
    private void loadData(int type) {
        if (type == TYPE_INIT) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    dismissResultView();
                    showLoadingView();
                }
            });
        }
        // For example, after one successful page-1 load nextPage is 2. A TYPE_NEXT load then asks
        // for page 2, while TYPE_INIT or TYPE_RELOAD ask for page 1 and set nextPage back to 1.
        int page = 1;
        if (type == TYPE_NEXT) {
            // Only a non-empty response advances nextPage.
            page = nextPage;
        } else {
            nextPage = 1;
        }
        SecRemoteService
                .getInstance()
                .list(page, PAGE_SIZE, editTextSecCode.getText().toString(), plateCodeArray, new LoadCallback(page, type));
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads from page 1. Unlike TYPE_INIT, it does not replace the list with
        // the loading view.
        nextPage = 1;
        loadData(TYPE_RELOAD);
    }

    @Override
    public void onLoadMore() {
        // Pull-up paging appends the next page. The callback keeps the rows that are already
        // there.
        loadData(TYPE_NEXT);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (items != null) {
            SecDTO secDTO = items.get(position);
            // setText fires the text watcher, which shows the list again and starts another page-1
            // search for the security name.
            editTextSecCode.setText(secDTO.getSecName());
            checkedPlateCode = secDTO.getPlateCode();
            checkedSecCode = secDTO.getSecCode();
            checkedSecName = secDTO.getSecName();
            checkedSecId = secDTO.getId();
            // The form must be restored after setText, because the watcher has just made the list
            // visible and hidden the form.
            listView.setVisibility(View.GONE);
            linearLayoutSearch.setVisibility(View.VISIBLE);
        }
    }

    private void onRefreshComplete() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // This listener is attached to both edit texts. Only the code field updates the focus
        // flag, but the block below runs for either field.
        switch (view.getId()) {
            case R.id.edit_text_disclosure_search_screen_sec_code:
                if (hasFocus) {
                    editTextSecCodeIsFocus = true;
                } else {
                    editTextSecCodeIsFocus = false;
                }
                break;
        }
        String code = editTextSecCode.getText().toString();
        // A code of at least four characters, once a field loses focus, triggers a plate lookup.
        // Any other focus change hides the category and clears the plate, code and id.
        // checkedSecName is left as it was.
        if (!hasFocus && editTextSecCode.getText().toString().length() >= 4) {
            if (items.size() > 0) {
                items.clear();
            }
            downData(code);
        } else {
            textViewCategory.setVisibility(View.GONE);
            checkedPlateCode = "";
            checkedSecCode = "";
            checkedSecId = null;
        }
    }

    /**
     * Fetches the plates for a code without the plate filter, page 1. The first kept plate becomes
     * the default choice.
     */
    private void downData(String code) {
        SecRemoteService
                .getInstance()
                .list(1, PAGE_SIZE, code, null, new AsyncCallBack<Response<Page<SecDTO>>>() {
                    @Override
                    public void onSuccess(Response<Page<SecDTO>> secDTOResponse) {
                        super.onSuccess(secDTOResponse);
                        // A response with no data, or an empty page, clears the selection in the
                        // else branch.
                        if (secDTOResponse.getData() != null && secDTOResponse.getData().getData().size() > 0) {
                            List<SecDTO> list = secDTOResponse.getData().getData();
                            // The search that picking a row starts may have filled items since
                            // this lookup began; only the lookup's plates are offered.
                            items.clear();
                            checkPlateCode(list);
                            // The first kept plate becomes the default, so a single-plate code
                            // needs no dialog.
                            if (items.size() >= 1) {
                                textViewCategory.setVisibility(View.VISIBLE);
                                textViewCategory.setText(getPlateName(items.get(0).getPlateCode()));
                                checkedPlateCode = items.get(0).getPlateCode();
                                checkedSecCode = items.get(0).getSecCode();
                                checkedSecName = items.get(0).getSecName();
                                checkedSecId = items.get(0).getId();
                            }
                        } else {
                            textViewCategory.setVisibility(View.GONE);
                            checkedPlateCode = "";
                            checkedSecCode = "";
                            checkedSecName = "";
                            checkedSecId = null;
                        }
                    }
                });
    }

    //显示键盘
    public void showKeyBoard(EditText et) {
        // A new KeyboardUtil is built on every call, with a callback that maps keyboard codes to
        // layout changes.
        keyboardUtil = new KeyboardUtil(this, this, et, new KeyboardUtil.OnClickListener() {
            @Override
            public void onClick(int code) {
                switch (code) {
                    case Constants.Base.KEYBOARD_HIDE:
                        hideKeyBoard();
                        // Hiding the keyboard removes the list's bottom padding. hideKeyBoard also
                        // resets it once its animation ends.
                        listView.setPadding(0, 10, 0, 0);
                        break;
                    case Constants.Base.KEYBOARD_KEYCODE_DONE:
                        String secCode = et.getText().toString();
                        if (et.getId() == editTextSecCode.getId() && StringUtil.isNotEmpty(secCode)) {
                            // Done on the code field runs the same plate lookup as leaving the
                            // field with four or more characters, but it has no length check.
                            downData(secCode);
                        }
                        break;
                    case Constants.Base.KEYBOARD_KEYCODE_MODE_CHANGE_NUMBER:
                        scrollView.setVisibility(View.VISIBLE);
                        // Bottom padding equal to the keyboard area's height keeps the last rows
                        // of the list from being covered.
                        listView.setPadding(0, 10, 0, scrollView.getHeight());
                        break;
                    case Constants.Base.KEYBOARD_KEYCODE_MODE_CHANGE_LETTER:
                        scrollView.setVisibility(View.GONE);
                        listView.setPadding(0, 10, 0, 0);
                        break;
                    case Constants.Base.KEYBOARD_SHOW:
                        // The keyboard area only slides in when it is not already visible, so
                        // repeated show events do not restart the animation.
                        if (scrollView.getVisibility() == View.GONE || scrollView.getVisibility() == View.INVISIBLE) {
                            Animation translateAnimation = AnimationUtils.loadAnimation(DisclosureSearchScreen.this, R.anim.bottom_in);
                            scrollView.startAnimation(translateAnimation);
                            scrollView.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        });
        keyboardUtil.showKeyboard();
        listView.setPadding(0, 10, 0, scrollView.getHeight());
        if (scrollView.getVisibility() == View.GONE || scrollView.getVisibility() == View.INVISIBLE) {
            // In number mode the area appears without animation. In letter mode it slides in from
            // the bottom. Both then pad the list by its height.
            if (keyboardUtil.isNum) {
                scrollView.setVisibility(View.VISIBLE);
                listView.setPadding(0, 10, 0, scrollView.getHeight());
            } else {
                Animation translateAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
                scrollView.startAnimation(translateAnimation);
                scrollView.setVisibility(View.VISIBLE);
                listView.setPadding(0, 10, 0, scrollView.getHeight());
            }
        }
    }

    //隐藏键盘
    public void hideKeyBoard() {
        // The area is set to GONE only when the slide-out animation finishes, so the view stays
        // visible while it animates.
        if (scrollView.getVisibility() == View.VISIBLE) {
            Animation translateAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
            scrollView.startAnimation(translateAnimation);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    scrollView.setVisibility(View.GONE);
                    listView.setPadding(0, 10, 0, 0);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_view_disclosure_search_screen_return:
                finish();
                break;
            case R.id.text_view_disclosure_search_screen_start_time:
                // Both date fields store the picked date as text in SDF_YMD format. checkSearch
                // later sends that text as is.
                UIUtil.date(instance, null, new UIUtil.DateDialogSaveListener() {
                    @Override
                    public boolean save(Date date) {
                        textViewStartTime.setText(Constants.SDF_YMD.format(date));
                        return true;
                    }
                });
                break;
            case R.id.text_view__disclosure_search_screen_end_time:
                UIUtil.date(instance, null, new UIUtil.DateDialogSaveListener() {
                    @Override
                    public boolean save(Date date) {
                        textViewEndTime.setText(Constants.SDF_YMD.format(date));
                        return true;
                    }
                });
                break;
            case R.id.text_view_disclosure_search_screen_category_type:
                changeCategory();
                break;
            case R.id.linear_layout_disclosure_search_screen_search_layout:
                checkSearch();
                break;
            case R.id.text_view_disclosure_search_screen_600:
                // The prefix buttons append a fixed code prefix only while the code field has
                // focus. The append then fires the text watcher and a search.
                if (editTextSecCodeIsFocus) {
                    editTextSecCode.append("600");
                }
                break;
            case R.id.text_view_disclosure_search_screen_601:
                if (editTextSecCodeIsFocus) {
                    editTextSecCode.append("601");
                }
                break;
            case R.id.text_view_disclosure_search_screen_000:
                if (editTextSecCodeIsFocus) {
                    editTextSecCode.append("000");
                }
                break;
            case R.id.text_view_disclosure_search_screen_002:
                if (editTextSecCodeIsFocus) {
                    editTextSecCode.append("002");
                }
                break;
            case R.id.text_view_disclosure_search_screen_430:
                if (editTextSecCodeIsFocus) {
                    editTextSecCode.append("430");
                }
                break;
            case R.id.text_view_disclosure_search_screen_830:
                if (editTextSecCodeIsFocus) {
                    editTextSecCode.append("830");
                }
                break;
            case R.id.text_view_disclosure_search_screen_831:
                if (editTextSecCodeIsFocus) {
                    editTextSecCode.append("831");
                }
                break;
        }
    }

    private void changeCategory() {
        // The dialog is offered only when more than one plate was found. With a single plate, the
        // default chosen by downData stays.
        if (items.size() > 1) {
            UIUtil.singleChoice(instance,
                "请选择类型",
                null,
                "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        // Only a non-negative index from the confirm button updates the choice.
                        // Any other value just closes the dialog.
                        if (position >= 0) {
                            textViewCategory.setText(getPlateName(items.get(position).getPlateCode()));
                            checkedPlateCode = items.get(position).getPlateCode();
                            checkedSecCode = items.get(position).getSecCode();
                            checkedSecName = items.get(position).getSecName();
                            checkedSecId = items.get(position).getId();
                        }
                        dialog.dismiss();
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, plateArray, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Tapping a row in the list applies the choice at once and closes the
                        // dialog, without waiting for confirm.
                        textViewCategory.setText(getPlateName(items.get(which).getPlateCode()));
                        checkedPlateCode = items.get(which).getPlateCode();
                        checkedSecName = items.get(which).getSecName();
                        checkedSecCode = items.get(which).getSecCode();
                        checkedSecId = items.get(which).getId();
                        dialog.dismiss();
                    }
                });
        }
    }

    /**
     * Keeps only the eight plate codes that getPlateName can name, one entry per plate. For
     * example, plates 012002, 012002, 012001 give two items and the labels 深市主板 and 沪市主板.
     */
    private void checkPlateCode(List<SecDTO> list) {
        // Plates already kept are tracked as a comma-joined string. A repeat is detected when that
        // string already contains the code.
        StringBuffer stringBuffer = new StringBuffer();
        for (SecDTO temp : list) {
            String plateCode = temp.getPlateCode();
            if ((plateCode.equals("DISCLOSURE_SZ") || plateCode.equals("012002") || plateCode.equals("012001") || plateCode.equals("111111")
                    || plateCode.equals("222222") || plateCode.equals("SUMMARY_SZ") || plateCode.equals("SUMMARY_SH")
                    || plateCode.equals("RESEARCH_SZ")) && !stringBuffer.toString().contains(temp.getPlateCode())) {
                items.add(temp);
                stringBuffer.append(temp.getPlateCode() + ",");
            }
        }
        // When nothing is kept, plateArray keeps its earlier labels. changeCategory does not show
        // them because items then has fewer than two entries.
        if (items.size() > 0) {
            plateArray = new String[items.size()];
            for (int i = 0; i < items.size(); i++) {
                plateArray[i] = getPlateName(items.get(i).getPlateCode());
            }
        }
    }

    private void checkSearch() {
        // Counts the criteria that are filled in. For example, a keyword alone gives a count of 1
        // and a bundle holding only the keyword.
        int count = 0;
        Bundle bundle = new Bundle();
        String secCode = editTextSecCode.getText().toString();
        // A complete pick sends name, plate, code and id. Otherwise any typed text is sent on its
        // own as a code or name.
        if (StringUtil.isNotEmpty(checkedSecName) && StringUtil.isNotEmpty(checkedPlateCode) && checkedSecId != null) {
            bundle.putString("key_disclosure_search_sec_code_or_name", checkedSecName);
            bundle.putString("key_disclosure_search_plate_code", checkedPlateCode);
            bundle.putString("key_disclosure_search_sec_code", checkedSecCode);
            bundle.putLong("key_disclosure_search_sec_id", checkedSecId);
            count++;
        } else if (StringUtil.isNotEmpty(secCode)) {
            bundle.putString("key_disclosure_search_sec_code_or_name", secCode);
            count++;
        }
        String keyWord = editTextKeyWord.getText().toString();
        if (StringUtil.isNotEmpty(keyWord)) {
            bundle.putString("key_disclosure_search_key_word", keyWord);
            count++;
        }
        String startTime = textViewStartTime.getText().toString();
        if (StringUtil.isNotEmpty(startTime)) {
            bundle.putString("key_disclosure_search_start_time", startTime);
            count++;
        }
        String endTime = textViewEndTime.getText().toString();
        if (StringUtil.isNotEmpty(endTime)) {
            bundle.putString("key_disclosure_search_end_time", endTime);
            count++;
        }
        // With no criteria the user is asked to fill in at least one, and no screen is opened.
        if (count == 0) {
            UIUtil.toastLong("至少填一个信息");
        } else {
            Intent intent = new Intent(this, DisclosureSearchResultListScreen.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    private String getPlateName(String plateCode) {
        // Unknown codes map to null. checkPlateCode only keeps codes that are named here.
        return plateCode.equals("DISCLOSURE_SZ") ? "深市速递"
                : plateCode.equals("012002") ? "深市主板"
                : plateCode.equals("012001") ? "沪市主板"
                : plateCode.equals("111111") ? "深市债券"
                : plateCode.equals("222222") ? "沪市债券"
                : plateCode.equals("SUMMARY_SZ") ? "深市摘要"
                : plateCode.equals("SUMMARY_SH") ? "沪市摘要"
                : plateCode.equals("RESEARCH_SZ") ? "深市调研"
                : null;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Touching the code field rebuilds the custom keyboard and closes any system keyboard.
        // Touching the keyword field hides the custom keyboard so the system one can be used.
        switch (view.getId()) {
            case R.id.edit_text_disclosure_search_screen_sec_code:
                showKeyBoard(editTextSecCode);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                break;
            case R.id.edit_text_disclosure_search_screen_key_word:
                keyboardUtil.hideKeyboard();
                break;
        }
        // Returning false lets the edit text still handle the touch for focus and cursor
        // placement.
        return false;
    }

    /**
     * page, type and the searched code are captured when the request starts, so each response is
     * handled by the request that made it, even if several are in flight.
     */
    class LoadCallback extends AsyncCallBack<Response<Page<SecDTO>>> {

        private int page, type;
        private String code;

        public LoadCallback(int page, int type) {
            super();
            this.page = page;
            this.type = type;
            // The code is read when the request is built. onSuccess compares it with the field to
            // spot responses that are out of date.
            this.code = editTextSecCode.getText().toString();
        }

        @Override
        public void onSuccess(Response<Page<SecDTO>> secDTOResponse) {
            super.onSuccess(secDTOResponse);
            dismissLoadingView();
            UIUtil.dismissLoadingDialog();

            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // The system keyboard is closed after every response, including responses that are out
            // of date.
            imm.hideSoftInputFromWindow(editTextSecCode.getWindowToken(), 0);

            if (!code.equals(editTextSecCode.getText().toString())) {
                // The code has changed since this search started; the search for the new code
                // fills the list.
                onRefreshComplete();
                return;
            }
            if (secDTOResponse.getData() != null && secDTOResponse.getData().getData().size() > 0) {
                // Example: page 1 returns 20 rows, so nextPage goes from 1 to 2. An empty page
                // leaves it unchanged, so the next load-more asks for the same page again.
                nextPage++;
                List<SecDTO> list = secDTOResponse.getData().getData();
                // A page-1 response replaces the list. Later pages append to it.
                if (page == 1 && items.size() > 0) {
                    items.clear();
                }
                items.addAll(list);
                // The adapter is created on the first non-empty response and reused after that.
                if (listAdapter == null) {
                    listAdapter = new DisclosureSearchListAdapter(DisclosureSearchScreen.this);
                    listView.setAdapter(listAdapter);
                }
                listAdapter.refreshList(items);
                listView.setPadding(0, 10, 0, scrollView.getHeight());
            } else if (page == 1 && items.size() > 0) {
                // Nothing found: the previous code's rows go too.
                items.clear();
                if (listAdapter != null) {
                    listAdapter.refreshList(items);
                }
            }
            onRefreshComplete();
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            dismissLoadingView();
            UIUtil.dismissLoadingDialog();
            try {
                // The failure message is parsed as a Response JSON and its message is shown. If
                // parsing or reading it throws, the network message is shown instead.
                Response response = new Gson().fromJson(strMsg, Response.class);
                UIUtil.toastLong(response.getMessage());
            } catch (Exception e) {
                UIUtil.toastLong("请检查网络连接");
            }
            // Only the first load of a search replaces the screen with an error view, whose retry
            // runs TYPE_INIT again. Failed refreshes and pages just stop their indicators.
            if (type == TYPE_INIT) {
                showErrorView(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadData(TYPE_INIT);
                    }
                });
            }
            onRefreshComplete();
        }
    }
}
