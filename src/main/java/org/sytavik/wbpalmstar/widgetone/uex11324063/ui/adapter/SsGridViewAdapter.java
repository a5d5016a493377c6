/*
 * Shows a list of strings as grid cells, each with a delete icon whose visibility is set through
 * setIsShowDelete, which also redraws the grid. A delete click does not change the list. Instead,
 * it sends a message to the Handler given in setHandler, with what set to SsFragment.DELETE_CODE
 * and obj set to the cell's position. This means setHandler must be called before any delete icon
 * can be clicked.
 */
package org.sytavik.wbpalmstar.widgetone.uex11324063.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.sytavik.wbpalmstar.widgetone.uex11324063.R;
import org.sytavik.wbpalmstar.widgetone.uex11324063.ui.fragment.SsFragment;

public class SsGridViewAdapter extends BaseAdapter{

    private Context mContext;
    private List<String> datas;
    private TextView contentText;
    private ImageView deleteIcon;
    private Handler handler;
    private boolean isShowDelete;

    public SsGridViewAdapter(Context context,List<String> datas) {
        this.mContext=context;
        this.datas=datas;
    }

    public void setIsShowDelete(boolean isShowDelete){
        this.isShowDelete=isShowDelete;
        this.notifyDataSetChanged();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call; contentText and deleteIcon end up referring to
        // the most recently built cell.
        convertView=LayoutInflater.from(mContext).inflate(R.layout.common_pull_down_navigation_grid_item, null);
        contentText=(TextView) convertView.findViewById(R.id.text_view_pull_down_navigation_text);
        deleteIcon=(ImageView) convertView.findViewById(R.id.text_view_pull_down_navigation_delete_icon);
        deleteIcon.setVisibility(isShowDelete==true?View.VISIBLE:View.GONE);
        // Each cell's listener records the position it was bound at.
        deleteIcon.setOnClickListener(new DeleteListener(position));
        contentText.setText(datas.get(position));
        return convertView;
    }

    public class DeleteListener implements View.OnClickListener{
        private int index;
        public DeleteListener(int index){
            this.index=index;
        }

        @Override
        public void onClick(View v) {
            Message msg = handler.obtainMessage();
            msg.what = SsFragment.DELETE_CODE;
            // The position is boxed as an Integer, so the handler must cast obj back to read the
            // index.
            msg.obj = index;
            handler.sendMessage(msg);
        }

    }


}
