/*
 * Binds disclosure search results to list rows and wires each row's taps: opening or downloading
 * the attached file, liking, favoriting, sharing and asking a question about it. onBindViewHolder
 * fills the static text, then initDisclosureInfo resets every widget and hands off to helpers that
 * pick the click listener matching the item's current state. Listeners and network callbacks
 * change the shared DisclosureDTO (down flag, like count and time, favorite time), so a later
 * rebind draws the row from that state. Rows are reused, so long-running download callbacks first
 * compare the disclosure id stored in the progress bar container's tag before touching a row. Like
 * and favorite listeners replace themselves with their opposite after each server success.
 */
package org.sytavik.wbpalmstar.widgetone.uex11324063.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.Date;

import org.sytavik.wbpalmstar.widgetone.uex11324063.App;
import org.sytavik.wbpalmstar.widgetone.uex11324063.Constants;
import org.sytavik.wbpalmstar.widgetone.uex11324063.R;
import org.sytavik.wbpalmstar.widgetone.uex11324063.dto.biz.DisclosureDTO;
import org.sytavik.wbpalmstar.widgetone.uex11324063.remote.Response;
import org.sytavik.wbpalmstar.widgetone.uex11324063.remote.service.biz.DisclosureRemoteService;
import org.sytavik.wbpalmstar.widgetone.uex11324063.ui.InteractAddScreen;
import org.sytavik.wbpalmstar.widgetone.uex11324063.ui.LoginScreen;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.FileUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.RedFileUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.StringUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.UIUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.XLog;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.http.AscHttp;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.http.AsyncCallBack;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.http.HttpHandler;

/**
 * Adapts DisclosureDTO items into Holder rows. It needs an Activity rather than a plain Context
 * because its listeners start activities and read colors from its resources.
 */
public class DisclosureSearchResultListAdapter extends HolderAdapter<DisclosureDTO, DisclosureSearchResultListAdapter.Holder> {

    /**
     * Finds each subview of a row once, when the row is inflated, so binding only sets values and
     * listeners on the cached references.
     */
    static class Holder extends ViewHolder{
        private LinearLayout linearLayoutSummary;
        public FrameLayout frameLayoutTitle;
        public TextView textViewTime;
        public TextView textViewTitle;
        public LinearLayout linearLayoutAsk;
        public View viewUnderline;
        public ImageView imageViewHasSummary;
        public TextView textViewFIle;
        public TextView textViewBravo;//点赞
        public TextView textViewShare;//分享
        public TextView textViewFavorite;//收藏
        public TextView textViewAsk;//问
        /**
         * Despite its name this is a ProgressBar; it shows download progress as a whole percent
         * from 0 to 100.
         */
        public ProgressBar seekBar;
        public TextView textViewPercent;
        public Button buttonCancelDown;
        /**
         * Holds the progress bar, percent text and cancel button. Its tag carries the id of the
         * disclosure the row currently shows.
         */
        public LinearLayout linearLayoutBarLayout;


        public Holder(View view) {
            super(view);
            frameLayoutTitle = (FrameLayout) view.findViewById(R.id.frame_layout_disclosure_list_item_fragment_title);
            linearLayoutSummary = (LinearLayout) view.findViewById(R.id.linear_layout_disclosure_list_item_has_summary);
            textViewTime = (TextView) view.findViewById(R.id.text_view_disclosure_search_result_list_item_time);
            textViewTitle = (TextView) view.findViewById(R.id.text_view_disclosure_list_item_fragment_title);
            linearLayoutAsk = (LinearLayout) view.findViewById(R.id.linear_layout_disclosure_list_item_ask);
            viewUnderline = view.findViewById(R.id.view_disclosure_list_item_underline);
            imageViewHasSummary = (ImageView) view.findViewById(R.id.image_view_disclosure_list_item_has_summary);
            textViewFIle = (TextView) view.findViewById(R.id.text_view_disclosure_list_item_fragment_file);
            textViewBravo = (TextView) view.findViewById(R.id.text_view_disclosure_list_item_fragment_bravo);
            buttonCancelDown = (Button) view.findViewById(R.id.button_disclosure_list_item_cancel_down);
            textViewShare = (TextView) view.findViewById(R.id.text_view_disclosure_list_item_fragment_share);
            textViewFavorite = (TextView) view.findViewById(R.id.text_view_disclosure_list_item_fragment_favorite);
            textViewAsk = (TextView) view.findViewById(R.id.text_view_disclosure_list_item_fragment_ask);
            seekBar =(ProgressBar) view.findViewById(R.id.progress_bar_disclosure_list_item);
            textViewPercent = (TextView) view.findViewById(R.id.text_view_disclosure_list_item_percent);
            linearLayoutBarLayout = (LinearLayout) view.findViewById(R.id.linear_layout_disclosure_list_item_layout);
        }
    }

    /**
     * Kept as an Activity so that listeners can call startActivity and dialogs can attach to it.
     */
    private Activity context;
    /**
     * Used to inflate the content of the download hint dialog; rows are inflated in
     * onCreateViewHolder.
     */
    private LayoutInflater mLayoutInflater;

    public DisclosureSearchResultListAdapter(Activity ctx) {
        super(ctx);
        this.context = ctx;
        mLayoutInflater = LayoutInflater.from(context);
    }


    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.disclosure_search_result_list_item, null));
    }

    @Override
    protected void onBindViewHolder(final Holder holder, final int position) {
        // The publish time is formatted with the shared year-month-day formatter. Every row in
        // this adapter hides the underline view.
        final DisclosureDTO item = getItem(position);
        holder.textViewTime.setText(Constants.SDF_YMD.format(item.getPubTime()));
        holder.viewUnderline.setVisibility(View.GONE);
        initDisclosureInfo(holder, item);
    }

    /**
     * Every widget gets an explicit state in both branches of each check, because the holder may
     * still show a previous item. Any new widget state added here must also be reset in the
     * opposite branch, or a recycled row keeps it.
     */
    private void initDisclosureInfo(final Holder holder, final DisclosureDTO item){
        holder.textViewTitle.setText(item.getTitle());
        if(StringUtil.isNotEmpty(item.getSummary())){
            holder.imageViewHasSummary.setVisibility(View.VISIBLE);
        } else {
            holder.imageViewHasSummary.setVisibility(View.GONE);
        }
        // The row's disclosure id: a download still running checks it before it writes to the row.
        holder.linearLayoutBarLayout.setTag(item.getId());
        // The file line and its tap behaviour apply only when a file type is given and the size is
        // positive. Otherwise the progress bar is hidden and the title click is cleared, so
        // tapping the title does nothing.
        if(StringUtil.isNotEmpty(item.getFileType()) && item.getFileSize() > 0){
            holder.textViewFIle.setVisibility(View.VISIBLE);
            holder.textViewFIle.setText(UIUtil.formatFileSize(item.getFileSize()));
            // File types are compared in upper case, so "pdf" and "PDF" get the same icon. Other
            // types get none.
            holder.textViewFIle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            if(item.getFileType().toUpperCase().equals("PDF")){
                holder.textViewFIle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_file_pdf, 0, 0, 0);
            }else if (item.getFileType().toUpperCase().equals("DOCX")) {
                holder.textViewFIle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_file_docx, 0, 0, 0);
            }
            // "DOC" cannot equal "PDF" or "DOCX", so this separate check never overrides an icon
            // set above.
            if(item.getFileType().toUpperCase().equals("DOC")){
                holder.textViewFIle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_file_doc, 0, 0, 0);
            }
            // Decides whether a tap on the title opens a local copy, resumes with a progress bar
            // shown, or starts a download.
            checkFileExist(holder, item);
        } else {
            holder.textViewFIle.setVisibility(View.GONE);
            holder.linearLayoutBarLayout.setVisibility(View.GONE);
            holder.frameLayoutTitle.setOnClickListener(null);
        }

        // The item must carry a sec object. The ask row is shown only for the four plate codes
        // listed; an empty or any other code hides it.
        String plate = item.getSec().getPlateCode();
        if(StringUtil.isNotEmpty(plate)
                && (plate.equals("DISCLOSURE_SZ")
                || plate.equals("012002")
                || plate.equals("012015")
                || plate.equals("012003"))){
            holder.linearLayoutAsk.setVisibility(View.VISIBLE);
        } else {
            holder.linearLayoutAsk.setVisibility(View.GONE);
        }
        // The like and favorite helpers both depend on whether an account is signed in, so a row
        // bound while logged out gets the login-prompt listeners until it is bound again.
        setTextViewSpace(holder);
        checkBravoState(holder, item);
        checkFavoriteState(holder, item);
        setShareListener(holder, item);
        setAskListener(holder, item);
    }

    private void setTextViewSpace(final Holder holder){
        holder.frameLayoutTitle.post(new Runnable() {
            @Override
            public void run() {
                // The last line is at index lineCount - 1, so a one-line title uses index 0.
                int titleBottomWidth = (int) holder.textViewTitle.getLayout().getLineWidth(holder.textViewTitle.getLineCount() - 1);//标题最后一行的宽度
                int summaryWidth = holder.linearLayoutSummary.getWidth();
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                //标题最后一行放不下"摘要"时，将其移到标题下方靠右
                if(titleBottomWidth + summaryWidth > App.getApp().screenWidth - UIUtil.dipToPixels(context, 25)){
                    // A top margin equal to the title's height puts the summary block under the
                    // title text.
                    lp.setMargins(0, holder.textViewTitle.getHeight(), 0, 0);
                    lp.gravity = Gravity.RIGHT;
                } else {
                    lp.setMargins(0, 0, 0, 0);
                    // When it fits, the summary sits in the frame's bottom-right corner, next to
                    // the end of the title's last line.
                    lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                }
                holder.linearLayoutSummary.setLayoutParams(lp);
            }
        });
    }

    /**
     * Shares the disclosure title as the message text, with fixed dialog title and subject
     * strings.
     */
    private void setShareListener(final Holder holder, final DisclosureDTO item){
        holder.textViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtil.shareMsg(context, "分享提示", "巨潮资讯", item.getTitle());
            }
        });
    }

    /**
     * Opens the question screen prefilled with the title, the security's name and code, and the
     * disclosure id. The keys are plain strings, so renaming one here changes what that screen
     * receives.
     */
    private void setAskListener(final Holder holder, final DisclosureDTO item){
        holder.textViewAsk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, InteractAddScreen.class);
                Bundle bundle = new Bundle();
                bundle.putString("key_interact_add_content", item.getTitle());
                bundle.putString("key_interact_add_sec_name", item.getSec().getSecName());
                bundle.putString("key_interact_add_sec_code", item.getSec().getSecCode());
                bundle.putLong("key_interact_add_disclosure_id", item.getId());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    /**
     * 检测是否已经下载了此公告 如果存在就点击打开，否则点击下载
     * @param disclosure
     */
    private void checkFileExist(final Holder holder, final DisclosureDTO disclosure){
        // Builds the local path from the download folder and the url with every slash removed, so
        // "a/b/c.pdf" becomes DOWN_FILE_PATH + "/abc.pdf". downFile builds the same path, and the
        // two must stay identical. The size on disk is compared directly with getFileSize, so both
        // must be in the same unit.
        final String fileName = Constants.DOWN_FILE_PATH + "/" + disclosure.getUrl().replace("/", "");
        final int size = disclosure.getFileSize();
        double downedSize = FileUtil.getAutoFileOrFilesSize(fileName);
        if(FileUtil.isExists(fileName)){
            // This is the partial-download case: the file is non-empty, more than 1 short of the
            // expected size, and not marked finished. Example: size 200, 50 on disk gives 50.0 /
            // 200 * 100 = 25, shown as "下载25%". Size is positive here, because initDisclosureInfo
            // calls this only when getFileSize() > 0.
            if(size - downedSize > 1 && downedSize > 0 && !disclosure.getDown()){
                int mProgress = (int) (downedSize  / size * 100);
                holder.linearLayoutBarLayout.setVisibility(View.VISIBLE);
                holder.seekBar.setProgress(mProgress);
                holder.textViewPercent.setText("下载" + mProgress + "%");
                holder.frameLayoutTitle.setOnClickListener(new DownFileListener(holder, disclosure));
            } else if(Math.round(size - downedSize) < 2) {
                holder.frameLayoutTitle.setOnClickListener(new OpenLocalFileListener(fileName));
                holder.linearLayoutBarLayout.setVisibility(View.GONE);
            } else {
                holder.linearLayoutBarLayout.setVisibility(View.GONE);
                holder.frameLayoutTitle.setOnClickListener(new DownFileListener(holder, disclosure));
            }
        } else {
            holder.linearLayoutBarLayout.setVisibility(View.GONE);
            holder.frameLayoutTitle.setOnClickListener(new DownFileListener(holder, disclosure));
        }
    }

    /**
     * Completeness is checked again at tap time, so a file that finished after the row was bound
     * opens instead of downloading again.
     */
    private void downFile(final Holder holder, final DisclosureDTO disclosure){
        final String fileName = Constants.DOWN_FILE_PATH + "/" + disclosure.getUrl().replace("/", "");
        final int size = disclosure.getFileSize();
        double downedSize = FileUtil.getAutoFileOrFilesSize(fileName);
        if(FileUtil.isExists(fileName) && Math.round(size - downedSize) < 2) {
            openDownFile(fileName);
        } else {
            // The remote address is a fixed site root followed by the disclosure's relative url.
            // The same url names the local file.
            String url = "http://www.cninfo.com.cn/" + disclosure.getUrl();
            AscHttp ascHttp = new AscHttp();
            final HttpHandler<File> client = ascHttp.download(url, fileName, true, new AsyncCallBack<File>() {

                @Override
                public void onStart() {
                    super.onStart();
                    progress(true, 1000);
                    try {
                        // The download folder is created if it is missing. A failure to create it
                        // is only printed, and the download still goes ahead.
                        File dir = new File(Constants.DOWN_FILE_PATH);
                        if (!dir.exists()) {
                            if (!dir.mkdirs()) {
                                throw new Exception(Constants.DOWN_FILE_PATH + "创建失败");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Marks the file as not finished, so a rebind during the download takes the
                    // partial branch of checkFileExist and shows the bar.
                    disclosure.setDown(false);
                    holder.linearLayoutBarLayout.setVisibility(View.VISIBLE);
                    // While it runs, a tap on the title starts no second download of the file.
                    holder.frameLayoutTitle.setOnClickListener(null);
                }

                @Override
                public void onLoading(long count, long current) {
                    super.onLoading(count, current);
                    disclosure.setDown(false);
                    // A row that shows another disclosure by now is left alone.
                    if (!disclosure.getId().equals(holder.linearLayoutBarLayout.getTag())) {
                        return;
                    }
                    // The cast to double keeps the division from truncating to zero. Example: 300
                    // of 1200 gives 0.25 * 100 = 25.
                    int mProgress = (int) ((double) current / count * 100);
                    holder.seekBar.setProgress(mProgress);
                    holder.textViewPercent.setText("下载" + mProgress + "%");
                }

                @Override
                public void onSuccess(File f) {
                    super.onSuccess(f);
                    // openDownFile opens the file only when an app can view its type.
                    openDownFile(fileName);
                    UIUtil.toastShort(context, "下载完成");
                    // Marking the item finished keeps checkFileExist's partial branch from
                    // matching it after a rebind.
                    disclosure.setDown(true);
                    if (disclosure.getId().equals(holder.linearLayoutBarLayout.getTag())) {
                        holder.linearLayoutBarLayout.setVisibility(View.GONE);
                        holder.frameLayoutTitle.setOnClickListener(new OpenLocalFileListener(fileName));
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    XLog.d("down_pdf_flied" + strMsg);
                    UIUtil.toastShort(context, "下载失败");
                    // The item stays unfinished, and a row still showing it gets a title tap that
                    // starts a new download.
                    disclosure.setDown(false);
                    if (disclosure.getId().equals(holder.linearLayoutBarLayout.getTag())) {
                        holder.linearLayoutBarLayout.setVisibility(View.GONE);
                        holder.frameLayoutTitle.setOnClickListener(new DownFileListener(holder, disclosure));
                    }
                }

            });
            // The cancel button is wired only after a download starts, and it holds this
            // download's handler. Cancelling hides the bar and re-arms the title to start a fresh
            // download; on a row that shows another disclosure by now it does nothing.
            holder.buttonCancelDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!disclosure.getId().equals(holder.linearLayoutBarLayout.getTag())) {
                        return;
                    }
                    client.stop();
                    disclosure.setDown(false);
                    holder.linearLayoutBarLayout.setVisibility(View.GONE);
                    holder.frameLayoutTitle.setOnClickListener(new DownFileListener(holder, disclosure));
                }
            });
        }
    }

    /**
     * Keeps the path given when the row was bound, so the tap opens that file even if the item's
     * url changes later.
     */
    private class OpenLocalFileListener implements View.OnClickListener{

        String fileName;
        OpenLocalFileListener(String fileName){
            this.fileName = fileName;
        }
        @Override
        public void onClick(View v) {
            openDownFile(fileName);
        }
    }

    private void openDownFile(String fileName){
        // The extension is matched case-insensitively. Files other than PDF, DOC, DOCX and HTML
        // get no intent, so the tap does nothing, as it does when no app can view the type.
        String name = fileName.toUpperCase();
        Intent intent = null;
        if (name.endsWith(".PDF")) {
            intent = RedFileUtil.getPdfFileIntent(fileName);
        } else if (name.endsWith(".DOC")) {
            intent = RedFileUtil.getWordDocFileIntent(fileName);
        } else if (name.endsWith(".DOCX")) {
            intent = RedFileUtil.getWordDocxFileIntent(fileName);
        } else if (name.endsWith(".HTML")) {
            intent = RedFileUtil.getHtmlFileIntent(fileName);
        }
        if (intent != null && UIUtil.isIntentAvailable(context, intent)) {
            context.startActivity(intent);
        }
    }

    /**
     * 展示下载提示对话框，可勾选不再提示
     */
    private void showDownHintDialog(Context ctx, final Holder holder, final DisclosureDTO disclosure) {
        // Builds the confirm dialog around a layout holding a "no more hints" checkbox. Confirm
        // starts downFile for this row; cancel only dismisses.
        LinearLayout layout = (LinearLayout)mLayoutInflater.inflate(R.layout.common_no_more_hit_dialog, null);
        final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.checkBox_common_no_more_hit_dialog_btn);
        UIUtil.confirmAndContentLayout(ctx, "提示", null, layout, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                downFile(holder, disclosure);
            }
        }, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The preference is written as soon as the box is toggled, so it sticks even if the dialog
        // is then cancelled.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox.isChecked()) {
                    App.setDownNoHint(true);
                } else {
                    App.setDownNoHint(false);
                }
            }
        });
    }

    /**
     * Shows the hint dialog first unless the user turned it off through the checkbox, then
     * downloads. Both paths reach downFile with the same holder and item.
     */
    private class DownFileListener implements View.OnClickListener{
        Holder holder;
        DisclosureDTO disclosure;
        DownFileListener(Holder holder, DisclosureDTO disclosure){
            this.holder = holder;
            this.disclosure = disclosure;
        }
        @Override
        public void onClick(View v) {
            if(!App.getDownNoHint()){
                showDownHintDialog(context, holder, disclosure);
            } else {
                downFile(holder, disclosure);
            }
        }

    }

    /**
     * Sends favoriteAdd for this disclosure. On success it sets favoriteTime to now, which
     * checkFavoriteState reads on rebind as "favorited", switches to the selected look and
     * installs RemoveFavorite. On failure it only shows the server message, and the state stays
     * unchanged.
     */
    private class AddFavoriteListener implements View.OnClickListener{
        Holder holder;
        DisclosureDTO disclosure;
        AddFavoriteListener(Holder holder, DisclosureDTO disclosure){
            this.holder = holder;
            this.disclosure = disclosure;
        }
        @Override
        public void onClick(View v) {
            DisclosureRemoteService.getInstance().favoriteAdd(disclosure.getId(), new AsyncCallBack<Response<?>>() {
                @Override
                public void onSuccess(Response<?> dto) {
                    super.onSuccess(dto);
                    UIUtil.toastShort(context, "成功收藏");
                    disclosure.setFavoriteTime(new Date(System.currentTimeMillis()));
                    holder.textViewFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_favorite_s, 0, 0, 0);
                    holder.textViewFavorite.setTextColor(context.getResources().getColor(R.color.blue));
                    holder.textViewFavorite.setOnClickListener(new RemoveFavorite(holder, disclosure));
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    UIUtil.toastShort(context, strMsg);
                }
            });
        }
    }

    /**
     * Mirrors AddFavoriteListener. A successful favoriteRemove clears favoriteTime, restores the
     * grey look and re-arms AddFavoriteListener.
     */
    private class RemoveFavorite implements View.OnClickListener{
        Holder holder;
        DisclosureDTO disclosure;
        RemoveFavorite(Holder holder, DisclosureDTO disclosure){
            this.holder = holder;
            this.disclosure = disclosure;
        }
        @Override
        public void onClick(View v) {
            DisclosureRemoteService.getInstance().favoriteRemove(disclosure.getId(), new AsyncCallBack<Response<?>>() {
                @Override
                public void onSuccess(Response<?> dto) {
                    super.onSuccess(dto);
                    UIUtil.toastShort(context, "取消成功");
                    disclosure.setFavoriteTime(null);
                    holder.textViewFavorite.setOnClickListener(new AddFavoriteListener(holder, disclosure));
                    holder.textViewFavorite.setTextColor(context.getResources().getColor(R.color.text_grey_second));
                    holder.textViewFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_favorite, 0, 0, 0);
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    UIUtil.toastShort(context, strMsg);
                }
            });
        }
    }

    /**
     * A successful bravoRemove clears bravoTime and decrements the count, treating null as 0. The
     * result is clamped at 0, which shows empty text. Example: 3 becomes 2 and shows "2"; 1 or
     * null ends as 0 and shows "".
     */
    private class RemoveBravoListener implements View.OnClickListener{
        Holder holder;
        DisclosureDTO disclosure;
        RemoveBravoListener(Holder holder, DisclosureDTO disclosure){
            this.holder = holder;
            this.disclosure = disclosure;
        }
        @Override
        public void onClick(View v) {
            DisclosureRemoteService.getInstance().bravoRemove(disclosure.getId(), new AsyncCallBack<Response<?>>() {
                @Override
                public void onSuccess(Response<?> dto) {
                    super.onSuccess(dto);

                    UIUtil.toastShort(context, "取消成功");
                    disclosure.setBravoTime(null);
                    int bravo = disclosure.getBravo() == null ? 0 : disclosure.getBravo();
                    bravo--;
                    if (bravo <= 0) {
                        disclosure.setBravo(0);
                        holder.textViewBravo.setText("");
                    } else {
                        disclosure.setBravo(bravo);
                        holder.textViewBravo.setText(String.valueOf(disclosure.getBravo()));
                    }
                    holder.textViewBravo.setOnClickListener(new AddBravoListener(holder, disclosure));
                    holder.textViewBravo.setTextColor(context.getResources().getColor(R.color.text_grey_second));
                    holder.textViewBravo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_bravo, 0, 0, 0);
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    UIUtil.toastShort(context, strMsg);
                }
            });
        }
    }

    /**
     * A successful bravoAdd sets bravoTime to now and increments the count, treating null as 0, so
     * null becomes 1 and shows "1". It then switches to the red look and installs
     * RemoveBravoListener.
     */
    private class AddBravoListener implements View.OnClickListener{
        Holder holder;
        DisclosureDTO disclosure;
        AddBravoListener(Holder holder, DisclosureDTO disclosure){
            this.holder = holder;
            this.disclosure = disclosure;
        }
        @Override
        public void onClick(View v) {
            DisclosureRemoteService.getInstance().bravoAdd(disclosure.getId(), new AsyncCallBack<Response<?>>() {
                @Override
                public void onSuccess(Response<?> dto) {
                    super.onSuccess(dto);
                    UIUtil.toastShort(context, "点赞成功");
                    disclosure.setBravoTime(new Date(System.currentTimeMillis()));
                    int bravo = disclosure.getBravo() == null ? 0 : disclosure.getBravo();
                    bravo++;
                    disclosure.setBravo(bravo);
                    holder.textViewBravo.setOnClickListener(new RemoveBravoListener(holder, disclosure));
                    holder.textViewBravo.setText(String.valueOf(disclosure.getBravo()));
                    holder.textViewBravo.setTextColor(context.getResources().getColor(R.color.red));
                    holder.textViewBravo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_bravo_s, 0, 0, 0);
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    UIUtil.toastShort(context, strMsg);
                }
            });
        }
    }

    /**
     * 根据收藏时间设置收藏按钮的样式和监听
     */
    private void checkFavoriteState(final Holder holder, final DisclosureDTO disclosure){
        // A non-null account means the user is signed in. A null favoriteTime means the item is
        // not favorited, so the tap adds it; otherwise the tap removes it. When signed out, the
        // tap only prompts for login.
        if(App.getAccount() != null){
            if(disclosure.getFavoriteTime() == null){
                holder.textViewFavorite.setOnClickListener(new AddFavoriteListener(holder, disclosure));
                holder.textViewFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_favorite, 0, 0, 0);
                holder.textViewFavorite.setTextColor(context.getResources().getColor(R.color.text_grey_second));
            } else {
                holder.textViewFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_favorite_s, 0, 0, 0);
                holder.textViewFavorite.setOnClickListener(new RemoveFavorite(holder, disclosure));
                holder.textViewFavorite.setTextColor(context.getResources().getColor(R.color.blue));
            }
        } else {
            holder.textViewFavorite.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showDailog("收藏需要您先登录");
                }
            });
        }

    }

    /**
     * A null count shows as empty text; any other count shows as its number. A null bravoTime
     * means not yet liked, so the tap adds a like. When signed out, the tap prompts for login
     * instead.
     */
    private void checkBravoState(final Holder holder, final DisclosureDTO disclosure){
        if(disclosure.getBravo() != null){
            holder.textViewBravo.setText("" + disclosure.getBravo());
        } else {
            holder.textViewBravo.setText("");
        }
        if(App.getAccount() != null){
            if(disclosure.getBravoTime() == null){
                holder.textViewBravo.setOnClickListener(new AddBravoListener(holder, disclosure));
                holder.textViewBravo.setTextColor(context.getResources().getColor(R.color.text_grey_second));
                holder.textViewBravo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_bravo, 0, 0, 0);
            } else {
                holder.textViewBravo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_bravo_s, 0, 0, 0);
                holder.textViewBravo.setTextColor(context.getResources().getColor(R.color.red));
                holder.textViewBravo.setOnClickListener(new RemoveBravoListener(holder, disclosure));
            }
        } else {
            holder.textViewBravo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showDailog("点赞需要您先登录");
                }
            });
        }
    }

    /**
     * Confirming starts the login screen; the row itself is not rebound here, so its state changes
     * only on a later bind.
     */
    private void showDailog(String msg){
        UIUtil.confirm(context, "提示", msg, "登录",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        context.startActivity(new Intent(context, LoginScreen.class));
                    }
                },
                "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }
}
