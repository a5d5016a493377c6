/*
 * Shows a paged list of disclosures of one `disclosureType` from `DisclosureRemoteService.list`,
 * bound through `SsDisclosureListAdapter`. Before any request, `loadData` checks the session: with
 * no followed securities (no account and an empty `App.getSs()`, or an account whose securities
 * list is empty), it hides the list and shows an add button that opens `SecSearchListScreen`.
 * Pull-to-refresh, load-more and retries all go through `loadData` with a type code, and they
 * share `items`, `adapter` and `nextPage`. For the disclosure type, a touch listener on the list
 * also hides or shows the main tab of the `MainScreen` host as the user scrolls.
 */
package org.sytavik.wbpalmstar.widgetone.uex11324063.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.sytavik.wbpalmstar.widgetone.uex11324063.App;
import org.sytavik.wbpalmstar.widgetone.uex11324063.Constants;
import org.sytavik.wbpalmstar.widgetone.uex11324063.R;
import org.sytavik.wbpalmstar.widgetone.uex11324063.dto.biz.DisclosureDTO;
import org.sytavik.wbpalmstar.widgetone.uex11324063.remote.Page;
import org.sytavik.wbpalmstar.widgetone.uex11324063.remote.Response;
import org.sytavik.wbpalmstar.widgetone.uex11324063.remote.service.biz.DisclosureRemoteService;
import org.sytavik.wbpalmstar.widgetone.uex11324063.ui.MainScreen;
import org.sytavik.wbpalmstar.widgetone.uex11324063.ui.SecSearchListScreen;
import org.sytavik.wbpalmstar.widgetone.uex11324063.ui.adapter.SsDisclosureListAdapter;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.StringUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.UIUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.http.AsyncCallBack;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.xlist.XListView;

import roboguice.inject.InjectView;

public class SsDisclosureListFragment extends StateFragment implements View.OnClickListener,
        XListView.IXListViewListener, View.OnTouchListener {

    private int PAGE_SIZE = 20;
    /**
     * Next page for load-more; it starts at 1 and only advances after a non-empty page.
     */
    private int nextPage = 1;

    @InjectView(R.id.list_view_ss_disclosure_list_fragment)
    private XListView listView;
    @InjectView(R.id.text_view_ss_disclosure_fragment_add)
    private TextView textViewAdd;

    private List<DisclosureDTO> items = new ArrayList<>();
    private SsDisclosureListAdapter adapter;
    private Integer disclosureType;
    private FragmentActivity fragmentActivity;
    /**
     * Whether the main tab is currently hidden by the scroll gesture; it flips each time `onTouch`
     * hides or shows the tab.
     */
    private boolean mIsTitleHide = false;
    /**
     * Pointer position from the previous touch event, so each move is measured against the last
     * event only.
     */
    private float lastX = 0;
    private float lastY = 0;
    private boolean isDown = false;
    private boolean isUp = false;

    public SsDisclosureListFragment() {
    }

    public static SsDisclosureListFragment newInstance(FragmentActivity fragmentActivity,
                                                       Integer disclosureType) {
        SsDisclosureListFragment f = new SsDisclosureListFragment();
        f.setFragmentActivity(fragmentActivity);
        f.setDisclosureType(disclosureType);
        return f;
    }

    public void setFragmentActivity(FragmentActivity fragmentActivity) {
        this.fragmentActivity = fragmentActivity;
    }

    public void setDisclosureType(Integer disclosureType) {
        this.disclosureType = disclosureType;
    }

    @Override
    protected int getContentView() {
        return R.layout.ss_disclosure_list_fragment;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        if (fragmentActivity == null)
            getActivity().finish();
        else {
            textViewAdd.setOnClickListener(this);
            listView.setPullLoadEnable(true);
            listView.setPullRefreshEnable(true);
            listView.setXListViewListener(this);
            // Only the disclosure type gets the tab-hiding scroll gesture; the host is then cast
            // to `MainScreen` in `onTouch`.
            if (disclosureType == Constants.Base.DISCLOSURE_TYPE_DISCLOSURE)
                listView.setOnTouchListener(this);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        loadData(0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_view_ss_disclosure_fragment_add:
                // The add button opens the securities search screen, using request code 0.
                startActivityForResult(new Intent(getActivity(), SecSearchListScreen.class), 0);
                break;
            default:
                break;
        }
    }

    /**
     * `type` 0 is a first load or retry with the loading view; `type` 1 is a pull refresh; `type`
     * 2 is load-more. Types 0 and 1 request page 1, and type 2 requests `nextPage`.
     */
    private void loadData(final int type) {
        dismissResultView(true);
        // A refresh empties the shown rows first, so an empty server response then leads to the
        // no-disclosure view.
        if (type == 1) {
            if (items != null && items.size() > 0)
                items.clear();
            nextPage = 1;
        }
        // When the user follows no securities, no request is sent: the list is hidden and only the
        // add button is offered.
        if ((App.getAccount() == null && StringUtil.isEmpty(App.getSs()))
                || (App.getAccount() != null && App.getAccount().getSecList().size() == 0)) {

            if (adapter != null)
                adapter.refreshList(items);
            listView.setVisibility(View.GONE);
            showNodataAddButton(true);
        } else {
            showNodataAddButton(false);
            // Only type 0 shows the loading view, queued on the looper so that it appears after
            // this call returns.
            if (type == 0)
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        showLoadingView(true);
                    }
                });
            // For example, after two non-empty pages `nextPage` is 3, so a load-more asks for page
            // 3.
            int page = 1;
            if (type == 2)
                page = nextPage;
            else
                nextPage = 1;
            DisclosureRemoteService.getInstance().list(disclosureType, page, PAGE_SIZE,
                    new AsyncCallBack<Response<Page<DisclosureDTO>>>() {
                        @Override
                        public void onSuccess(Response<Page<DisclosureDTO>> response) {
                            super.onSuccess(response);
                            if (response.getData() != null && response.getData().getData().size() > 0) {
                                nextPage += 1;
                                List<DisclosureDTO> list = response.getData().getData();
                                listView.setVisibility(View.VISIBLE);
                                // Load-more appends to the current rows. Other types replace the
                                // list with the response's list object.
                                if (type == 2) {
                                    if (items == null) {
                                        items = list;
                                    } else {
                                        items.addAll(list);
                                    }
                                } else {
                                    items = list;
                                }
                                // The adapter is created once and then receives the current rows
                                // on every non-empty response.
                                if (adapter == null) {
                                    adapter = new SsDisclosureListAdapter(getActivity(), items);
                                    listView.setAdapter(adapter);
                                }
                                adapter.refreshList(items);
                            } else {
                                // An empty page with nothing already shown hides the list and
                                // shows the no-disclosure view. Otherwise the existing rows stay.
                                if (items == null || items.size() == 0) {
                                    checkSs();
                                }
                                if (adapter != null)
                                    adapter.refreshList(items);
                            }
                            onRefreshComplete();
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            // Error code 400 shows the error view; any other failure shows the
                            // no-disclosure view. Both retry with a full reload.
                            if (errorNo == 400) {
                                showErrorView(true, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loadData(0);
                                    }
                                });
                            } else {
                                showNoDisclosure(true, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        loadData(0);
                                    }
                                });
                            }
                            onRefreshComplete();
                            UIUtil.toastLong(strMsg);
                        }
                    });
        }
    }

    private void checkSs() {
        listView.setVisibility(View.GONE);
        showNoDisclosure(true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData(0);
            }
        });
    }

    @Override
    public void onRefresh() {
        // The reset is repeated inside `loadData(1)`, so a refresh always starts from page 1.
        nextPage = 1;
        loadData(1);
    }

    @Override
    public void onLoadMore() {
        loadData(2);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void onRefreshComplete() {
        listView.stopRefresh();
        listView.stopLoadMore();
        dismissLoadingView();
        UIUtil.dismissLoadingDialog();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The handler only watches the gesture and lets the list handle the event normally.
        int action = motionEvent.getAction();
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                float dY = Math.abs(y - lastY);
                float dX = Math.abs(x - lastX);
                // Screen y grows downward, so `down` is true when the finger moves toward the
                // bottom.
                boolean down = y > lastY;
                lastX = x;
                lastY = y;
                // A mostly vertical move (more than 8 px vertically, under 8 px horizontally) toggles the main tab
                isUp = dX < 8
                        && dY > 8 && !mIsTitleHide && !down;
                isDown = dX < 8
                        && dY > 8 && mIsTitleHide && down;
                // This cast requires the host to be `MainScreen`; the listener is only installed
                // for the disclosure type.
                MainScreen mainScreen = (MainScreen) getActivity();
                // For example, a move from y=300 to y=288 with x shifting by 3 gives dY=12 and
                // dX=3 with `down` false; if the tab is shown, it gets hidden.
                if (isUp)
                    mainScreen.showMainTab(false);
                else if (isDown)
                    mainScreen.showMainTab(true);
                else
                    break;
                mIsTitleHide = !mIsTitleHide;

                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the list still scrolls and handles pull
        // gestures.
        return false;
    }

    /**
     * Shows the add button when the user follows no securities, and hides it once a request is
     * about to be made.
     */
    private void showNodataAddButton(boolean showButton) {
        if (showButton)
            textViewAdd.setVisibility(View.VISIBLE);
        else
            textViewAdd.setVisibility(View.GONE);
    }

}
