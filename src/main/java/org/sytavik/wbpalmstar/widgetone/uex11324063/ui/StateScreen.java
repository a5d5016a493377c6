/*
 * Base screen that overlays either a loading view or a result message on the layout with id
 * state_layout. Each overlay view is inflated once on first use and then reused: the show methods
 * set its text and re-add it at full size, and the dismiss methods remove it.
 */
package org.sytavik.wbpalmstar.widgetone.uex11324063.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.sytavik.wbpalmstar.widgetone.uex11324063.R;

public class StateScreen extends Screen {

    private RelativeLayout stateLayout;

    public final int TYPE_INIT = 0;
    public final int TYPE_RELOAD = 1;
    public final int TYPE_NEXT = 2;
    public final int TYPE_SYNC = 3;

    public final int RESULT_NODATA = 0;//无数据
    public final int RESULT_ERROR = 1;//异常

    private View mLoadingView;
    private View mResultView;

    @Override
    protected void initView() {
        // findViewById needs the content view already set, so a subclass sets its layout before
        // calling super.initView, as SsListScreen does.
        stateLayout = (RelativeLayout) findViewById(R.id.state_layout);
        super.initView();

    }

    public void showLoadingView() {
        showLoadingView(getString(R.string.loading));
    }

    public void showLoadingView(String msg) {
        if (mLoadingView == null) {
            mLoadingView = LayoutInflater.from(this).inflate(R.layout.common_loading_view, null);
        }

        TextView txt = (TextView) mLoadingView.findViewById(R.id.loading_txt);
        txt.setText(msg);
        // Removing first keeps the reused view from being added while it still has a parent, which
        // addView rejects. It also makes the view the last child, drawn over the others.
        stateLayout.removeView(mLoadingView);
        stateLayout.addView(mLoadingView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void showResultView(final int type, String msg,
                               View.OnClickListener clickListener) {
        if (mResultView == null) {
            mResultView = LayoutInflater.from(this).inflate(
                    R.layout.common_result_view, null);
        }
        TextView txt = (TextView) mResultView.findViewById(R.id.result_txt);
        txt.setText(msg);
        stateLayout.removeView(mResultView);
        stateLayout.addView(mResultView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The listener goes on the message text, so only a tap on that text, not on the whole
        // overlay, triggers it.
        txt.setOnClickListener(clickListener);
    }

    public void showNoDataView(View.OnClickListener clickListener) {
        showResultView(RESULT_NODATA, "无数据", clickListener);
    }

    public void showNoDataView(String msg,
                               View.OnClickListener clickListener) {
        showResultView(RESULT_NODATA, msg, clickListener);
    }

    public void showErrorView(String msg, View.OnClickListener clickListener) {
        showResultView(RESULT_ERROR, msg, clickListener);
    }

    public void showErrorView(View.OnClickListener clickListener) {
        showResultView(RESULT_ERROR, "数据异常", clickListener);
    }

    public void dismissLoadingView() {
        // Dismissing before the view was ever shown does nothing.
        if (mLoadingView != null) {
            stateLayout.removeView(mLoadingView);
        }
    }

    public void dismissResultView() {
        if (mResultView != null) {
            stateLayout.removeView(mResultView);
        }
    }
}
