/*
 * Binds a list of DisclosureDTO items into rows. Each row shows a security header for a group of
 * same-security rows, the date, the title, a summary marker and an optional file row with download
 * progress, plus ask, bravo, favorite and share actions. onBindViewHolder sets each part through
 * helper methods that attach listener objects. When tapped, those listeners call
 * DisclosureRemoteService or the download client and write the result back into both the DTO and
 * the holder's views. State shared across calls lives in the DTO (down flag, bravo and favorite
 * times and count), in the download bar's tag, and in App's account and no-hint settings. A
 * download runs DownFileListener, then the optional hint dialog, then downFile and its callbacks.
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

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.File;
import java.util.Date;
import java.util.List;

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
 * Each bound row reads its state from its DisclosureDTO, and taps write changes back into that
 * same object, so a later rebind of that position shows the toggled bravo, favorite or download
 * state.
 */
public class SsDisclosureListAdapter extends HolderAdapter<DisclosureDTO, SsDisclosureListAdapter.Holder> {

    /**
     * Held as an Activity because click handlers and download callbacks start screens and show
     * dialogs and toasts with it.
     */
    private Activity context;
    /**
     * Used only to inflate the download hint dialog's layout; rows are inflated in
     * onCreateViewHolder with the inflater inherited from the base adapter.
     */
    private LayoutInflater mLayoutInflater;

    public SsDisclosureListAdapter(Activity context, List<DisclosureDTO> list) {
        super(context, list);
        this.context = context;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Only forwards to the base adapter's refreshList and adds no behaviour of its own.
     */
    public void refreshList(List<DisclosureDTO> items) {
        super.refreshList(items);
    }

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the row root's layout params are not resolved against
        // the list.
        return new Holder(inflater.inflate(R.layout.ss_disclosure_list_item, null));
    }

    /**
     * Binds one row in a fixed order: header, underline, text, file row and ask button, then
     * spacing and the bravo, favorite and share handlers. Each branch sets visibility both ways,
     * because a recycled holder can still carry the previous row's state.
     */
    @Override
    protected void onBindViewHolder(final Holder holder, int position) {
        final DisclosureDTO item = getItem(position);
        // The header shows on the first row of each run of rows for the same security. For
        // example, rows A, A, B show it on rows 0 and 2. Every row except row 0 also shows the
        // divider line above the header.
        if (position == 0) {
            holder.linearLayoutTitle.setVisibility(View.VISIBLE);
            holder.titleLine.setVisibility(View.GONE);
        } else {
            final DisclosureDTO itemPre = getItem(position - 1);
            // Name and code must both match for rows to share a group, so a change in either
            // starts a new header. getSec() and both strings must be non-null here.
            if (itemPre.getSec().getSecName().equals(item.getSec().getSecName())
                    && itemPre.getSec().getSecCode().equals(item.getSec().getSecCode())) {
                holder.linearLayoutTitle.setVisibility(View.GONE);
            } else {
                holder.linearLayoutTitle.setVisibility(View.VISIBLE);
            }
            holder.titleLine.setVisibility(View.VISIBLE);
        }

        // The underline is drawn only when the next row belongs to the same security, so it
        // separates rows inside a group but not after a group's last row. Any exception while
        // reading or comparing the next item hides it.
        try {
            final DisclosureDTO itemNext = getItem(position + 1);
            if (itemNext.getSec().getSecName().equals(item.getSec().getSecName())
                    && itemNext.getSec().getSecCode().equals(item.getSec().getSecCode())) {
                holder.viewUnderline.setVisibility(View.VISIBLE);
            } else {
                holder.viewUnderline.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            holder.viewUnderline.setVisibility(View.GONE);
        }

        // Name and code are joined with two spaces, e.g. "X  600000".
        holder.textViewSec.setText(item.getSec().getSecName() + "  " + item.getSec().getSecCode());
        // getPubTime() must be non-null, since it is both formatted and turned into a string. A
        // formatted date that starts with "00" counts as absent and hides the date view.
        String pubTime = Constants.SDF_YMD.format(item.getPubTime());
        if (StringUtil.isNotEmpty(item.getPubTime().toString()) && !pubTime.startsWith("00")) {
            holder.textViewDate.setVisibility(View.VISIBLE);
            holder.textViewDate.setText(pubTime);
        } else {
            holder.textViewDate.setVisibility(View.GONE);
        }
        holder.textViewTitle.setText(item.getTitle());

        // The marker image shows only when the item has a non-empty summary; setTextViewSpace
        // later positions its container.
        if (StringUtil.isNotEmpty(item.getSummary())) {
            holder.imageViewHasSummary.setVisibility(View.VISIBLE);
        } else {
            holder.imageViewHasSummary.setVisibility(View.GONE);
        }
        // The row's disclosure id: a download still running checks it before it writes to the row.
        holder.linearLayoutBarLayout.setTag(item.getId());
        // The file row needs both a file type and a positive size. Icon matching ignores case;
        // other types get no icon.
        if (StringUtil.isNotEmpty(item.getFileType()) && item.getFileSize() > 0) {
            // The size text comes from UIUtil.formatFileSize on the server size. Drawables are
            // cleared first so a recycled row keeps no icon from an earlier file type.
            holder.textViewFIle.setVisibility(View.VISIBLE);
            holder.textViewFIle.setText(UIUtil.formatFileSize(item.getFileSize()));
            holder.textViewFIle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            if (item.getFileType().toUpperCase().equals("PDF")) {
                holder.textViewFIle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_file_pdf,
                        0, 0, 0);
            } else if (item.getFileType().toUpperCase().equals("DOCX")) {
                holder.textViewFIle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_file_docx, 0, 0, 0);
            }
            // This is a separate if, outside the else-if chain; since "DOC" and "DOCX" can never
            // both match, the result is the same.
            if (item.getFileType().toUpperCase().equals("DOC")) {
                holder.textViewFIle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_file_doc,
                        0, 0, 0);
            }
            // Picks the title tap action and the progress bar state from the local copy of the
            // file.
            checkFileExist(holder, item);

        } else {
            // Rows without a file get no title tap handler, and the bar is hidden in case the
            // recycled holder showed one.
            holder.textViewFIle.setVisibility(View.GONE);
            holder.linearLayoutBarLayout.setVisibility(View.GONE);
            holder.frameLayoutTitle.setOnClickListener(null);
        }
        final String plate = item.getSec().getPlateCode();
        final String typeCode = item.getSec().getTypeCode();
        // The ask button appears only for type 0 rows whose type code starts with "001" and whose
        // plate code is one of the three listed values. Both codes pass StringUtil.isNotEmpty
        // before startsWith or equals runs on them.
        if (item.getType() == 0 && StringUtil.isNotEmpty(plate) && StringUtil.isNotEmpty(typeCode)
                && typeCode.startsWith("001") && (plate.equals("012002") || plate.equals("012015") || plate.equals("012003"))) {
            holder.linearLayoutAsk.setVisibility(View.VISIBLE);
            setAskListener(holder, item);
        } else {
            holder.linearLayoutAsk.setVisibility(View.GONE);
        }

        // Runs after the title text is set, because the posted task measures the title's laid-out
        // last line.
        setTextViewSpace(holder);
        checkBravoState(holder, item);
        checkFavoriteState(holder, item);
        setShareListener(holder, item);
    }

    /**
     * Places the summary marker beside the title's last line or below the title. The work is
     * posted to the summary layout so it runs after a layout pass, when getLayout() and getWidth()
     * have values to read.
     */
    private void setTextViewSpace(final Holder holder) {
        holder.linearLayoutSummary.post(new Runnable() {
            @Override
            public void run() {
                int lastLineWidth = (int) holder.textViewTitle.getLayout().getLineWidth(
                        holder.textViewTitle.getLineCount() - 1);
                int summaryWidth = holder.linearLayoutSummary.getWidth();

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                if (lastLineWidth + summaryWidth > App.getApp().screenWidth - UIUtil.dipToPixels(context, 25)) {
                    lp.setMargins(0, holder.textViewTitle.getHeight(), 0, 0);
                    lp.gravity = Gravity.RIGHT;
                } else {
                    lp.setMargins(0, 0, 0, 0);
                    lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                }
                holder.linearLayoutSummary.setLayoutParams(lp);
            }
        });
    }

    /**
     * Each tap rebuilds content for WeChat, WeChat Moments, QQ and Sina Weibo from this row's
     * title and url. That content is stored on the shared Constants.Base.UM_SOCIAL_SERVICE_SHARE
     * service, so the panel shows the row tapped last.
     */
    private void setShareListener(Holder holder, final DisclosureDTO item) {
        holder.textViewShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UMServiceFactory.getUMSocialService("com.umeng.share");

                WeiXinShareContent weixinShareContent = new WeiXinShareContent();
                weixinShareContent.setShareContent(item.getTitle());

                // The image is loaded from the site base URL joined with the item's relative url;
                // QQ and Sina use the same address.
                weixinShareContent.setShareMedia(new UMImage(context,
                        "http://www.cninfo.com.cn/" + item.getUrl()));
                Constants.Base.UM_SOCIAL_SERVICE_SHARE
                        .setShareMedia(weixinShareContent);

                CircleShareContent circleMedia = new CircleShareContent();
                // Moments gets the title and full link as text on two lines, with no image set.
                circleMedia.setShareContent(item.getTitle()
                        + "\n"
                        + "http://www.cninfo.com.cn/" + item.getUrl());

                Constants.Base.UM_SOCIAL_SERVICE_SHARE.setShareMedia(circleMedia);

                QQShareContent qqShareContent = new QQShareContent();
                qqShareContent.setShareContent(item.getTitle());
                qqShareContent.setShareMedia(new UMImage(context,
                        "http://www.cninfo.com.cn/" + item.getUrl()));
                Constants.Base.UM_SOCIAL_SERVICE_SHARE.setShareMedia(qqShareContent);

                SinaShareContent sinaShareContent = new SinaShareContent();
                sinaShareContent.setShareContent(item.getTitle());
                sinaShareContent.setShareMedia(new UMImage(context,
                        "http://www.cninfo.com.cn/" + item.getUrl()));
                Constants.Base.UM_SOCIAL_SERVICE_SHARE.setShareMedia(sinaShareContent);
                // 隐藏qq空间和腾讯微博分享
                Constants.Base.UM_SOCIAL_SERVICE_SHARE.getConfig().removePlatform(
                        SHARE_MEDIA.QZONE, SHARE_MEDIA.TENCENT);
                // 是否只有已登录用户才能打开分享选择页
                Constants.Base.UM_SOCIAL_SERVICE_SHARE.openShare(context, false);
            }
        });
    }

    /**
     * Logged-in users go to InteractAddScreen with the title, security name, security code and
     * disclosure id in the bundle, under the key strings that screen reads. Logged-out users get
     * the login prompt.
     */
    private void setAskListener(Holder holder, final DisclosureDTO item) {
        holder.textViewAsk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (App.getAccount() != null) {
                    Intent intent = new Intent(context,
                            InteractAddScreen.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("key_interact_add_content", item.getTitle());
                    bundle.putString("key_interact_add_sec_name", item.getSec().getSecName());
                    bundle.putString("key_interact_add_sec_code", item.getSec().getSecCode());
                    // putLong unboxes getId(), so the id must be non-null here.
                    bundle.putLong("key_interact_add_disclosure_id", item.getId());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                } else {
                    showDailog("提问需要您先登录");
                }
            }
        });
    }

    /**
     * Chooses the title tap action by comparing the local copy's size with the server size. The
     * local name is DOWN_FILE_PATH, a slash, then the url with every slash removed; for example,
     * url a/b/c.pdf gives .../abc.pdf. downFile builds the same name, so the two must stay in
     * step.
     */
    private void checkFileExist(Holder holder, DisclosureDTO disclosure) {
        String localFilePath = Constants.DOWN_FILE_PATH + "/"
                + disclosure.getUrl().replace("/", "");
        int serviceFileSize = disclosure.getFileSize();
        double localFileSize = FileUtil.getAutoFileOrFilesSize(localFilePath);
        if (FileUtil.isExists(localFilePath)) {
            // A partial file is more than 1 unit short, non-empty, and has the down flag false,
            // which downFile sets while a transfer runs. Such a file shows its progress, and a tap
            // downloads again. Example: server 1000 and local 400 give 40%.
            if (serviceFileSize - localFileSize > 1 && localFileSize > 0 && !disclosure.getDown()) {
                int mProgress = (int) (localFileSize / serviceFileSize * 100);
                holder.linearLayoutBarLayout.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(mProgress);
                holder.textViewPercent.setText("下载" + mProgress + "%");
                holder.frameLayoutTitle.setOnClickListener(new DownFileListener(holder, disclosure));
            } else if (Math.round(serviceFileSize - localFileSize) < 2) {
                holder.frameLayoutTitle.setOnClickListener(new OpenLocalFileListener(localFilePath));
                holder.linearLayoutBarLayout.setVisibility(View.GONE);
            } else {
                // Other existing files, such as an empty one or a partial one whose transfer ended
                // with the flag true, hide the bar and download again on tap.
                holder.linearLayoutBarLayout.setVisibility(View.GONE);
                holder.frameLayoutTitle.setOnClickListener(new DownFileListener(holder, disclosure));
            }
        } else {
            // With no local file, the bar is hidden and a tap starts a download.
            holder.linearLayoutBarLayout.setVisibility(View.GONE);
            holder.frameLayoutTitle.setOnClickListener(new DownFileListener(holder, disclosure));
        }
    }

    /**
     * Opens the local file when it is already complete by the same size rule as checkFileExist.
     * Otherwise it downloads the site base URL plus the disclosure url into that file and wires
     * progress, success, failure and cancel back into this holder.
     */
    private void downFile(final Holder holder, final DisclosureDTO disclosure) {
        final String fileName = Constants.DOWN_FILE_PATH + "/"
                + disclosure.getUrl().replace("/", "");
        final int serviceFileSize = disclosure.getFileSize();
        double localFileSize = FileUtil.getAutoFileOrFilesSize(fileName);
        if (FileUtil.isExists(fileName) && Math.round(serviceFileSize - localFileSize) < 2) {
            openDownFile(fileName);
        } else {
            final String url = "http://www.cninfo.com.cn/" + disclosure.getUrl();
            final HttpHandler<File> client = new AscHttp().download(url, fileName, true,
                    new AsyncCallBack<File>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            progress(true, 1000);
                            try {
                                // The target directory is created before the transfer. A failure
                                // to create it is only printed, and the download still proceeds.
                                File dir = new File(Constants.DOWN_FILE_PATH);
                                if (!dir.exists()) {
                                    if (!dir.mkdirs()) {
                                        throw new Exception(Constants.DOWN_FILE_PATH
                                                + "创建失败");
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Clearing the flag lets checkFileExist show a partial file as in
                            // progress if the row is rebound mid-transfer.
                            disclosure.setDown(false);
                            holder.linearLayoutBarLayout.setVisibility(View.VISIBLE);
                            // While it runs, a tap on the title starts no second download of the
                            // file.
                            holder.frameLayoutTitle.setOnClickListener(null);
                        }

                        @Override
                        public void onLoading(long count, long current) {
                            super.onLoading(count, current);
                            // A row that shows another disclosure by now is left alone.
                            if (!disclosure.getId().equals(holder.linearLayoutBarLayout.getTag())) {
                                return;
                            }
                            // Percent of bytes received so far: current 250 of count 1000 gives
                            // 25. The flag is set false again on each update.
                            int mProgress = (int) ((double) current / (double) count * 100);
                            holder.progressBar.setProgress(mProgress);
                            disclosure.setDown(false);
                            holder.textViewPercent.setText("下载" + mProgress + "%");
                        }

                        @Override
                        public void onSuccess(File t) {
                            super.onSuccess(t);
                            // openDownFile opens the file only when an app can view its type; the
                            // toast and hiding the bar happen either way.
                            openDownFile(fileName);
                            UIUtil.toastShort(context, "下载完成");
                            // Marks the transfer finished even if the row now shows another item.
                            // Only a holder still bound to this disclosure is switched to opening
                            // the file.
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
                            // On failure the flag is set true. If the row still shows this
                            // disclosure, its bar hides and a tap downloads afresh.
                            disclosure.setDown(true);
                            if (disclosure.getId().equals(holder.linearLayoutBarLayout.getTag())) {
                                holder.linearLayoutBarLayout.setVisibility(View.GONE);
                                holder.frameLayoutTitle.setOnClickListener(new DownFileListener(holder, disclosure));
                            }
                        }
                    });
            // The cancel button is bound only when a download actually starts, and it stops this
            // specific request; on a row that shows another disclosure by now it does nothing.
            holder.buttonCancelDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!disclosure.getId().equals(holder.linearLayoutBarLayout.getTag())) {
                        return;
                    }
                    // Stops the request, then returns the row to its idle state: bar hidden and a
                    // title tap starting a new download.
                    client.stop();
                    disclosure.setDown(true);
                    holder.linearLayoutBarLayout.setVisibility(View.GONE);
                    holder.frameLayoutTitle.setOnClickListener(new DownFileListener(holder, disclosure));
                }
            });
        }

    }

    /**
     * Maps the file's extension to a viewer intent built by RedFileUtil and starts that intent.
     */
    private void openDownFile(String fileName) {
        // Extensions are matched case-insensitively on the local name, which keeps the URL's
        // extension. Any other extension, or a type no installed app can view, opens nothing.
        String upperName = fileName.toUpperCase();
        Intent intent = null;
        if (upperName.endsWith(".PDF")) {
            intent = RedFileUtil.getPdfFileIntent(fileName);
        } else if (upperName.endsWith(".DOC")) {
            intent = RedFileUtil.getWordDocFileIntent(fileName);
        } else if (upperName.endsWith(".DOCX")) {
            intent = RedFileUtil.getWordDocxFileIntent(fileName);
        } else if (upperName.endsWith(".HTML")) {
            intent = RedFileUtil.getHtmlFileIntent(fileName);
        }
        // UIUtil.isIntentAvailable is checked before starting, so when no viewer app exists
        // nothing happens.
        if (intent != null && UIUtil.isIntentAvailable(context, intent)) context.startActivity(intent);
    }

    /**
     * Asks before a download, using the common layout with its check box. The confirm button
     * dismisses and calls downFile; cancel only dismisses. The context parameter, not the field,
     * goes to the dialog helper.
     */
    private void showDownHintDialog(Context context, final Holder holder, final DisclosureDTO disclosure) {
        LinearLayout layout = (LinearLayout) mLayoutInflater.inflate(R.layout.common_no_more_hit_dialog,
                null);
        final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.checkBox_common_no_more_hit_dialog_btn);
        UIUtil.confirmAndContentLayout(context, "提示", null,
                layout, "确定", new DialogInterface.OnClickListener() {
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
        // Each click writes App's no-hint setting at once, before any button is pressed, so
        // cancelling keeps it. DownFileListener reads that setting to skip this dialog on later
        // taps.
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
     * For a logged-in user, a null getFavoriteTime() means not favourited: grey text, and a tap
     * adds. Any time means favourited: blue text, and a tap removes. Logged-out users get the
     * login prompt on tap.
     */
    private void checkFavoriteState(Holder holder, DisclosureDTO disclosure) {
        if (App.getAccount() != null) {
            if (disclosure.getFavoriteTime() == null) {
                holder.textViewFavorite.setOnClickListener(new AddFavoriteListener(holder, disclosure));
                holder.textViewFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_favorite, 0,
                        0, 0);
                holder.textViewFavorite.setTextColor(context.getResources().getColor(
                        R.color.text_grey_second));
            } else {
                holder.textViewFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_favorite_s,
                        0, 0, 0);
                holder.textViewFavorite.setOnClickListener(new RemoveFavorite(holder, disclosure));
                holder.textViewFavorite.setTextColor(context.getResources().getColor(
                        R.color.blue));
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
     * The count shows as text and a null count as empty. For a logged-in user, getBravoTime()
     * picks the add or remove handler the same way favorites do; logged-out users get the login
     * prompt.
     */
    private void checkBravoState(Holder holder, DisclosureDTO disclosure) {
        if (disclosure.getBravo() != null) {
            holder.textViewBravo.setText(disclosure.getBravo() + "");
        } else {
            holder.textViewBravo.setText("");
        }
        if (App.getAccount() != null) {
            if (disclosure.getBravoTime() == null) {
                holder.textViewBravo.setOnClickListener(new AddBravoListener(holder, disclosure));
                holder.textViewBravo.setTextColor(context.getResources().getColor(
                        R.color.text_grey_second));
                holder.textViewBravo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_bravo, 0,
                        0, 0);
            } else {
                holder.textViewBravo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_bravo_s, 0, 0, 0);
                holder.textViewBravo.setTextColor(context.getResources().getColor(
                        R.color.red));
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
     * Shared login prompt for the ask, favorite and bravo taps: the login button opens
     * LoginScreen, and cancel only closes.
     */
    private void showDailog(String msg) {
        UIUtil.confirm(context, "提示", msg, "登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                context.startActivity(new Intent(context, LoginScreen.class));
            }
        }, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Looks up every row view once in the constructor, so binding does no findViewById calls. The
     * fields point into one inflated row, which is reused when it is recycled for another
     * position.
     */
    static class Holder extends ViewHolder {
        private LinearLayout linearLayoutSummary;
        public FrameLayout frameLayoutTitle;
        public LinearLayout linearLayoutTitle;  //sec title
        public View titleLine; //sec title view
        public Button buttonCancelDown;
        public LinearLayout linearLayoutAsk;
        public TextView textViewTitle;
        public TextView textViewSec;
        public TextView textViewDate;
        public View viewUnderline;      //下划线
        public ImageView imageViewHasSummary;
        public TextView textViewFIle;
        public TextView textViewBravo;
        public TextView textViewShare;
        public TextView textViewFavorite;
        public TextView textViewAsk;

        /**
         * Download bar. Its tag holds the bound disclosure id, which download callbacks and the
         * cancel button compare against before touching the row.
         */
        public LinearLayout linearLayoutBarLayout;
        public ProgressBar progressBar;
        public TextView textViewPercent;


        public Holder(View view) {
            super(view);

            linearLayoutSummary = (LinearLayout) view.findViewById(R.id.linear_layout_ss_disclosure_list_item_has_summary);
            frameLayoutTitle = (FrameLayout) view.findViewById(R.id.frame_layout_ss_disclosure_list_item_fragment_title);
            linearLayoutTitle = (LinearLayout) view.findViewById(R.id.linear_layout_ss_disclosure_list_item_title);
            titleLine = view.findViewById(R.id.view_ss_disclosure_list_item_title_line);
            buttonCancelDown = (Button) view.findViewById(R.id.button_ss_disclosure_list_item_cancel_down);
            linearLayoutAsk = (LinearLayout) view.findViewById(R.id.linear_layout_ss_disclosure_list_item_ask);
            textViewTitle = (TextView) view.findViewById(R.id.text_view_ss_disclosure_list_item_fragment_title);
            textViewSec = (TextView) view.findViewById(R.id.text_view_ss_disclosure_list_item_fragment_sec);
            textViewDate = (TextView) view.findViewById(R.id.text_view_ss_disclosure_list_item_fragment_date);
            viewUnderline = view.findViewById(R.id.view_ss_disclosure_list_item_underline);
            imageViewHasSummary = (ImageView) view.findViewById(R.id.image_view_ss_disclosure_list_item_has_summary);
            textViewFIle = (TextView) view.findViewById(R.id.text_view_ss_disclosure_list_item_fragment_file);
            textViewBravo = (TextView) view.findViewById(R.id.text_view_ss_disclosure_list_item_fragment_bravo);
            textViewShare = (TextView) view.findViewById(R.id.text_view_ss_disclosure_list_item_fragment_share);
            textViewFavorite = (TextView) view.findViewById(R.id.text_view_ss_disclosure_list_item_fragment_favorite);
            textViewAsk = (TextView) view.findViewById(R.id.text_view_ss_disclosure_list_item_fragment_ask);

            linearLayoutBarLayout = (LinearLayout) view.findViewById(R.id.linear_layout_ss_disclosure_list_item_layout);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_ss_disclosure_list_item);
            textViewPercent = (TextView) view.findViewById(R.id.text_view_ss_disclosure_list_item_percent);
        }
    }

    /**
     * Calls bravoRemove and, on success, clears the time, lowers the count and installs an
     * AddBravoListener, so the same view toggles between the two. On failure it shows the server
     * message and leaves state unchanged.
     */
    private class RemoveBravoListener implements View.OnClickListener {
        Holder holder;
        DisclosureDTO disclosure;

        RemoveBravoListener(Holder holder, DisclosureDTO disclosure) {
            this.holder = holder;
            this.disclosure = disclosure;
        }

        @Override
        public void onClick(View v) {
            DisclosureRemoteService.getInstance()
                    .bravoRemove(disclosure.getId(), new AsyncCallBack<Response<?>>() {
                        @Override
                        public void onSuccess(Response<?> t) {
                            super.onSuccess(t);
                            UIUtil.toastShort(context, "取消成功");
                            disclosure.setBravoTime(null);
                            int bravo = disclosure.getBravo() == null ? 0 : disclosure.getBravo();
                            // The count never goes below zero, and zero shows as empty text. Count
                            // 1 gives 0 and "", count 5 gives "4", and a null count is treated as
                            // 0.
                            if (bravo - 1 <= 0) {
                                disclosure.setBravo(0);
                                holder.textViewBravo.setText("");
                            } else {
                                disclosure.setBravo(bravo - 1);
                                holder.textViewBravo.setText(String.valueOf(disclosure.getBravo()));
                            }
                            holder.textViewBravo.setOnClickListener(new AddBravoListener(holder, disclosure));
                            holder.textViewBravo.setTextColor(context.getResources().getColor(
                                    R.color.text_grey_second));
                            holder.textViewBravo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_bravo, 0, 0,
                                    0);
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
     * Calls bravoAdd and, on success, stamps the current time, raises the count and installs a
     * RemoveBravoListener with the red icon and colour.
     */
    private class AddBravoListener implements View.OnClickListener {
        Holder holder;
        DisclosureDTO disclosure;

        AddBravoListener(Holder holder, DisclosureDTO disclosure) {
            this.holder = holder;
            this.disclosure = disclosure;
        }

        @Override
        public void onClick(View v) {
            DisclosureRemoteService.getInstance()
                    .bravoAdd(disclosure.getId(), new AsyncCallBack<Response<?>>() {
                        @Override
                        public void onSuccess(Response<?> t) {
                            super.onSuccess(t);
                            UIUtil.toastShort(context, "点赞成功");
                            disclosure.setBravoTime(new Date(
                                    System.currentTimeMillis()));
                            // A null count is treated as 0, so the first like shows 1.
                            int bravo = disclosure.getBravo() == null ? 0 : disclosure.getBravo();
                            disclosure.setBravo(bravo + 1);
                            holder.textViewBravo.setOnClickListener(new RemoveBravoListener(holder, disclosure));
                            holder.textViewBravo.setText(String.valueOf(disclosure.getBravo()));
                            holder.textViewBravo.setTextColor(context.getResources().getColor(
                                    R.color.red));
                            holder.textViewBravo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_bravo_s, 0,
                                    0, 0);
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
     * Calls favoriteRemove and, on success, clears the favorite time and swaps back to an
     * AddFavoriteListener with grey styling; on failure it only toasts the message.
     */
    private class RemoveFavorite implements View.OnClickListener {
        Holder holder;
        DisclosureDTO disclosure;

        RemoveFavorite(Holder holder, DisclosureDTO disclosure) {
            this.holder = holder;
            this.disclosure = disclosure;
        }

        @Override
        public void onClick(View v) {
            DisclosureRemoteService.getInstance()
                    .favoriteRemove(disclosure.getId(), new AsyncCallBack<Response<?>>() {
                        @Override
                        public void onSuccess(Response<?> t) {
                            super.onSuccess(t);
                            UIUtil.toastShort(context, "取消成功");
                            disclosure.setFavoriteTime(null);
                            holder.textViewFavorite.setOnClickListener(new AddFavoriteListener(holder, disclosure));
                            holder.textViewFavorite.setTextColor(context.getResources().getColor(
                                    R.color.text_grey_second));
                            holder.textViewFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_favorite, 0,
                                    0, 0);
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
     * Calls favoriteAdd and, on success, stamps the current time, shows the blue filled icon and
     * installs RemoveFavorite, so the next tap undoes it.
     */
    private class AddFavoriteListener implements View.OnClickListener {
        Holder holder;
        DisclosureDTO disclosure;

        AddFavoriteListener(Holder holder, DisclosureDTO disclosure) {
            this.holder = holder;
            this.disclosure = disclosure;
        }

        @Override
        public void onClick(View v) {
            DisclosureRemoteService.getInstance()
                    .favoriteAdd(disclosure.getId(), new AsyncCallBack<Response<?>>() {
                        @Override
                        public void onSuccess(Response<?> t) {
                            super.onSuccess(t);
                            UIUtil.toastShort(context, "成功收藏");
                            disclosure.setFavoriteTime(new Date(
                                    System.currentTimeMillis()));
                            holder.textViewFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_favorite_s,
                                    0, 0, 0);
                            holder.textViewFavorite.setTextColor(context.getResources().getColor(
                                    R.color.blue));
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
     * Opens a file already on disk. It does no size check at tap time; the check was done when the
     * listener was attached.
     */
    private class OpenLocalFileListener implements View.OnClickListener {
        String fileName;

        OpenLocalFileListener(String fileName) {
            this.fileName = fileName;
        }

        @Override
        public void onClick(View view) {
            openDownFile(fileName);
        }
    }

    /**
     * Entry point for every download tap: it shows the hint dialog unless App's no-hint setting is
     * on, and otherwise downloads at once.
     */
    private class DownFileListener implements View.OnClickListener {
        Holder holder;
        DisclosureDTO disclosure;

        DownFileListener(Holder holder, DisclosureDTO disclosure) {
            this.holder = holder;
            this.disclosure = disclosure;
        }

        @Override
        public void onClick(View v) {
            if (!App.getDownNoHint()) {
                showDownHintDialog(context, holder, disclosure);
            } else {
                downFile(holder, disclosure);
            }
        }
    }

}
