/*
 * Groups a flat list of disclosures into sections and binds them into a sectioned list, one
 * section for each pair of security code and SDF_YMD-formatted publication time, with a header row
 * and one row per disclosure. buildItems turns the input into header DTOs that own their rows.
 * getItem, getItemId and the count methods read that structure, and getSectionHeaderView and
 * getItemView inflate or reuse rows through the Holder and HeadHolder caches. Binding a row wires
 * its actions: attachment download and opening, ask, bravo, favorite and share. Several of these
 * call DisclosureRemoteService and then update both the DTO and the row. The download callbacks
 * for loading, success and failure compare the disclosure id with the tag on the progress layout,
 * so a recycled row that now shows another item is not written to.
 */
package org.sytavik.wbpalmstar.widgetone.uex11324063.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.sytavik.wbpalmstar.widgetone.uex11324063.App;
import org.sytavik.wbpalmstar.widgetone.uex11324063.Constants;
import org.sytavik.wbpalmstar.widgetone.uex11324063.R;
import org.sytavik.wbpalmstar.widgetone.uex11324063.dto.biz.DisclosureDTO;
import org.sytavik.wbpalmstar.widgetone.uex11324063.dto.biz.SecDTO;
import org.sytavik.wbpalmstar.widgetone.uex11324063.remote.Response;
import org.sytavik.wbpalmstar.widgetone.uex11324063.remote.service.biz.DisclosureRemoteService;
import org.sytavik.wbpalmstar.widgetone.uex11324063.ui.InteractAddScreen;
import org.sytavik.wbpalmstar.widgetone.uex11324063.ui.LoginScreen;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.FileUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.RedFileUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.StringUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.UIUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.XLog;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.http.AsyncCallBack;

/**
 * Sections map to groupItems by index. Inside a section, getItem and getItemId use position -1 to
 * mean the header itself.
 */
public class SsDisclosureSectionListAdapter extends SectionedBaseAdapter {

    /**
     * Created in the constructor from the activity and reused for every row, every header and the
     * download hint dialog.
     */
    private LayoutInflater mLayoutInflater;
    /**
     * Header DTOs, in the order their key first appears; each header's getList() holds the real
     * disclosures of its section. buildItems refills this list in place and never reassigns it.
     */
    private List<DisclosureDTO> groupItems = new ArrayList<>();
    /**
     * Kept as an Activity because rows start activities and show dialogs from it.
     */
    private Activity context;

    public SsDisclosureSectionListAdapter(Activity context, List<DisclosureDTO> childItems) {
        super(context);
        this.context = context;
        buildItems(childItems);
        this.mLayoutInflater = LayoutInflater.from(this.context);
    }

    /**
     * Regroups the whole new list and tells the list view to redraw. The headers are rebuilt,
     * while the rows are the caller's own DTO objects.
     */
    public void refreshList(List<DisclosureDTO> childItems) {
        buildItems(childItems);
        this.notifyDataSetChanged();
    }

    /**
     * Builds one header per key, using a map for lookup and groupItems to keep order. Items that
     * share a key join the first header made for it, even when other items lie between them in the
     * input.
     */
    private void buildItems(List<DisclosureDTO> childItems) {
        if (groupItems.size() > 0) {
            groupItems.clear();
        }
        Map<String, DisclosureDTO> map = new HashMap<>();
        DisclosureDTO parent = null;
        String key = null;
        for (DisclosureDTO dto : childItems) {
            // Code and formatted time are joined without a separator. For example, two items with
            // code 600000 and the same SDF_YMD string produce one key, and so one section.
            key = dto.getSec().getSecCode() + Constants.SDF_YMD.format(dto.getPubTime());
            parent = map.get(key);
            if (parent == null) {
                // A new header copies only the code, name, publication time and id of the first
                // item with this key, so the header later shows that item's time through SDF_HM.
                parent = new DisclosureDTO();
                parent.setSec(new SecDTO());
                parent.getSec().setSecCode(dto.getSec().getSecCode());
                parent.getSec().setSecName(dto.getSec().getSecName());
                parent.setPubTime(dto.getPubTime());
                parent.setId(dto.getId());
                map.put(key, parent);
                groupItems.add(parent);
            }
            // Every input item, the first one included, becomes a row under its header, in input
            // order.
            parent.getList().add(dto);
        }
    }

    @Override
    public Object getItem(int section, int position) {
        // Position -1 returns the header DTO; a negative section or any other negative position
        // gives null. An index past the end goes to List.get, which throws
        // IndexOutOfBoundsException, and getItemView relies on that throw.
        if (section >= 0 && position >= 0) {
            return groupItems.get(section).getList().get(position);
        } else if (section >= 0 && position == -1) {
            return groupItems.get(section);
        }
        return null;
    }

    @Override
    public long getItemId(int section, int position) {
        // Uses the same addressing as getItem. A header's id is its first item's id, and 0 comes
        // back for the cases that give null there.
        if (section >= 0 && position >= 0) {
            return groupItems.get(section).getList().get(position).getId();
        } else if (section >= 0 && position == -1) {
            return groupItems.get(section).getId();
        }
        return 0;
    }

    @Override
    public int getSectionCount() {
        return groupItems.size();
    }

    @Override
    public int getCountForSection(int section) {
        // The count covers rows only; the header is not included.
        return groupItems.get(section).getList().size();
    }

    @Override
    public View getSectionHeaderView(int section, View view, ViewGroup parent) {
        HeadHolder holder = null;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.ss_disclosure_list_group_item, null);
            holder = new HeadHolder(view);
        } else {
            // The cast relies on the ViewHolder constructor having stored the holder as the view's
            // tag.
            holder = (HeadHolder) view.getTag();
        }
        DisclosureDTO item = (DisclosureDTO) this.getItem(section, -1);
        // The first header has no line above it; later headers draw one to separate them from the
        // section before.
        if (section == 0) {
            holder.viewTopLine.setVisibility(View.GONE);
        } else {
            holder.viewTopLine.setVisibility(View.VISIBLE);
        }
        holder.textViewSec.setText(item.getSec().getSecCode() + "  " + item.getSec().getSecName());
        holder.textViewDate.setText(Constants.SDF_HM.format(item.getPubTime()));
        return view;
    }


    @Override
    public View getItemView(int section, int position, View view, ViewGroup parent) {
        Holder holder = null;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.disclosure_list_item, null);
            holder = new Holder(view);
        } else {
            // Same tag-based reuse as the header; the row is then fully rebound for the new item.
            holder = (Holder) view.getTag();
        }
        DisclosureDTO item = (DisclosureDTO) this.getItem(section, position);
        initDisclosureInfo(holder, item);
        //如果同一天的item增加显示下划线.最后一条下划线不显示
        holder.viewTopSpace.setVisibility(View.GONE);
        try {
            // All rows of one section were grouped under one SDF_YMD string, so this comparison
            // holds for every row but the last. For the last row, the lookup one past the end
            // throws, and the catch hides the line.
            DisclosureDTO itemNext = (DisclosureDTO) this.getItem(section, position + 1);
            if (Constants.SDF_YMD.format(itemNext.getPubTime()).equals(Constants.SDF_YMD.format(item.getPubTime()))) {
                holder.viewUnderline.setVisibility(View.VISIBLE);
            } else {
                holder.viewUnderline.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            holder.viewUnderline.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * A recycled row still carries the previous item's views and listeners, so most steps below
     * set both the shown and the hidden case.
     */
    private void initDisclosureInfo(final Holder holder, final DisclosureDTO item) {

        //标题文字
        holder.textViewTitle.setText(item.getTitle());

        //存在摘要则显示摘要小图标
        if (StringUtil.isNotEmpty(item.getSummary())) {
            holder.imageViewHasSummary.setVisibility(View.VISIBLE);
        } else {
            holder.imageViewHasSummary.setVisibility(View.GONE);
        }

        // The row's disclosure id: a download still running checks it before it writes to the row.
        holder.linearLayoutBarLayout.setTag(item.getId());

        //如果有附件的话
        if (StringUtil.isNotEmpty(item.getFileType()) && item.getFileSize() > 0) {
            // An attachment counts only when it has a non-empty type and a positive size; the text
            // shows UIUtil.formatFileSize of that size.
            holder.textViewFIle.setVisibility(View.VISIBLE);
            holder.textViewFIle.setText(UIUtil.formatFileSize(item.getFileSize()));
            // Type names are matched case-insensitively. Types other than PDF, DOCX and DOC get no
            // icon.
            holder.textViewFIle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            if (item.getFileType().toUpperCase().equals("PDF")) {
                holder.textViewFIle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_file_pdf, 0, 0, 0);
            } else if (item.getFileType().toUpperCase().equals("DOCX")) {
                holder.textViewFIle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_file_docx, 0, 0, 0);
            }
            if (item.getFileType().toUpperCase().equals("DOC")) {
                holder.textViewFIle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_file_doc, 0, 0, 0);
            }
            //判断文件是否已下载
            checkFileExist(holder, item);
        } else {
            // No attachment: the progress bar and the title click are cleared, so a recycled row
            // keeps neither from its last item.
            holder.textViewFIle.setVisibility(View.GONE);
            holder.linearLayoutBarLayout.setVisibility(View.GONE);
            holder.frameLayoutTitle.setOnClickListener(null);
        }

        //判断时候为提问类型
        if (item.getType() == 0) {
            // Only type 0 rows get the ask button. Its listener checks login when tapped, not when
            // bound.
            holder.linearLayoutAsk.setVisibility(View.VISIBLE);
            setAskListener(holder, item);
        } else {
            holder.linearLayoutAsk.setVisibility(View.GONE);
        }

        //判断右下角是否需要换行
        setTextViewSpace(holder);

        //判断点赞情况
        checkBravoState(holder, item);

        //判断收藏信息
        checkFavoriteState(holder, item);

        //设置分享监听
        setShareListener(holder, item);

    }

    /**
     * 判断右下角是否需要换行
     *
     * @param holder
     */
    private void setTextViewSpace(final Holder holder) {
        // Posted so that it runs after the row is laid out; before layout the title may have no
        // Layout, and the summary block has no width.
        holder.linearLayoutSummary.post(new Runnable() {
            @Override
            public void run() {

                // Width of the title's last line, which is the line the summary block would sit
                // beside.
                int textViewTitlePieceWidth = (int) holder.textViewTitle.getLayout().getLineWidth(holder.textViewTitle.getLineCount() - 1);
                int linearLayoutWidth = holder.linearLayoutSummary.getWidth();
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // For example, on a 1080-pixel screen where 25dp is 75 pixels, the limit is 1005.
                // A last line of 700 plus a block of 350 gives 1050 and moves the block below the
                // title; 600 plus 350 gives 950 and keeps it at the bottom right.
                if (textViewTitlePieceWidth + linearLayoutWidth > App.getApp().screenWidth - UIUtil.dipToPixels(context, 25)) {
                    //换行处理
                    layoutParams.setMargins(0, holder.textViewTitle.getHeight(), 0, 0);
                    layoutParams.gravity = Gravity.RIGHT;
                } else {
                    layoutParams.setMargins(0, 0, 0, 0);
                    layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                }
                holder.linearLayoutSummary.setLayoutParams(layoutParams);
            }
        });
    }

    private void setShareListener(final Holder holder, final DisclosureDTO item) {
        // Each tap builds new share contents from this row's title and URL, so the contents always
        // match the row that was tapped.
        holder.textViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 微信
                WeiXinShareContent weixinShareContent = new WeiXinShareContent();
                weixinShareContent.setShareContent(item.getTitle());
                // Each image and link is the disclosure's relative getUrl() appended to a fixed
                // site root.
                UMImage image = new UMImage(context, "http://www.cninfo.com.cn/" + item.getUrl());
                weixinShareContent.setShareMedia(image);
                // All four contents go onto one shared service object in Constants.Base, so each
                // tap, from any row, overwrites what the previous tap set.
                Constants.Base.UM_SOCIAL_SERVICE_SHARE.setShareMedia(weixinShareContent);

                // 朋友圈
                CircleShareContent circleMedia = new CircleShareContent();
                // The circle content has no image; the link goes into its text after a newline.
                circleMedia.setShareContent(item.getTitle() + "\nhttp://www.cninfo.com.cn/" + item.getUrl());
                Constants.Base.UM_SOCIAL_SERVICE_SHARE.setShareMedia(circleMedia);

                // QQ
                QQShareContent qqShareContent = new QQShareContent();
                qqShareContent.setShareContent(item.getTitle());
                UMImage qqimage = new UMImage(context, "http://www.cninfo.com.cn/" + item.getUrl());
                qqShareContent.setShareMedia(qqimage);
                Constants.Base.UM_SOCIAL_SERVICE_SHARE.setShareMedia(qqShareContent);

                // 新浪
                SinaShareContent sinaShareContent = new SinaShareContent();
                sinaShareContent.setShareContent(item.getTitle());
                UMImage sinaImage = new UMImage(context, "http://www.cninfo.com.cn/" + item.getUrl());
                sinaShareContent.setShareMedia(sinaImage);
                Constants.Base.UM_SOCIAL_SERVICE_SHARE.setShareMedia(sinaShareContent);

                // Two platforms are removed from the panel before it opens with the contents set
                // above.
                Constants.Base.UM_SOCIAL_SERVICE_SHARE.getConfig().removePlatform(SHARE_MEDIA.QZONE, SHARE_MEDIA.TENCENT);
                Constants.Base.UM_SOCIAL_SERVICE_SHARE.openShare(context, false);

            }
        });
    }

    private void setAskListener(final Holder holder, final DisclosureDTO item) {
        holder.textViewAsk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked at tap time, so a user who logged in after the row was bound
                // goes straight to the ask screen.
                if (App.getAccount() != null) {
                    //开启问答页面
                    Intent intent = new Intent(context, InteractAddScreen.class);
                    // The ask screen receives the title as prefilled content, plus the security
                    // name, code and disclosure id under these keys.
                    Bundle bundle = new Bundle();
                    bundle.putString("key_interact_add_content", item.getTitle());
                    bundle.putString("key_interact_add_sec_name", item.getSec().getSecName());
                    bundle.putString("key_interact_add_sec_code", item.getSec().getSecCode());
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
     * 检测是否文件已经下载完毕
     *
     * @param holder
     * @param disclosure
     */
    private void checkFileExist(Holder holder, DisclosureDTO disclosure) {
        // The local name is the URL with every slash removed, placed in DOWN_FILE_PATH. For
        // example, a/b/c.pdf becomes DOWN_FILE_PATH/abc.pdf.
        String fileName = Constants.DOWN_FILE_PATH + "/" + disclosure.getUrl().replace("/", "");

        int serviceFileSize = disclosure.getFileSize();
        // Read before the existence check, but its value is used only when the file exists.
        double localFileSize = FileUtil.getAutoFileOrFilesSize(fileName);

        if (FileUtil.isExists(fileName)) {
            // Partial download: with a server size of 1000 and a local size of 400, the difference
            // is over 1 and the file is not empty, so the bar and text show (400 / 1000) * 100 =
            // 40. An existing empty file, when the server size is 2 or more, fails both tests and
            // gets a fresh download listener in the last branch.
            if (serviceFileSize - localFileSize > 1 && localFileSize > 0) {
                //文件未下载完毕
                int mProgress = (int) ((localFileSize / serviceFileSize) * 100);
                holder.linearLayoutBarLayout.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(mProgress);
                holder.textViewPercent.setText("下载" + mProgress + "%");

                //绑定按钮下载事件--如果没有下载完毕,会继续下载
                holder.frameLayoutTitle.setOnClickListener(new DownFileListener(holder, disclosure));
            } else if (Math.round(serviceFileSize - localFileSize) < 2) {
                //文件已下载,打开文件
                holder.frameLayoutTitle.setOnClickListener(new OpenLocalFileListener(fileName));

                // Reached when the sizes round to within 1 of each other, or when the local file
                // is larger. For example, 1000 against 999.6 gives round(0.4) = 0, so the title
                // opens the file and the bar is hidden.
                holder.linearLayoutBarLayout.setVisibility(View.GONE);
            } else {
                //文件大小不符,需要重新下载
                holder.linearLayoutBarLayout.setVisibility(View.GONE);
                //绑定按钮下载事件
                holder.frameLayoutTitle.setOnClickListener(new DownFileListener(holder, disclosure));
            }
        } else {
            //说明文件不存在,需要开始下载
            holder.linearLayoutBarLayout.setVisibility(View.GONE);
            //绑定按钮下载事件
            holder.frameLayoutTitle.setOnClickListener(new DownFileListener(holder, disclosure));
        }
    }

    /**
     * Bound to the title once the file is complete; it holds the local path built from the URL.
     */
    private class OpenLocalFileListener implements View.OnClickListener {

        String fileName;

        OpenLocalFileListener(String fileName) {
            this.fileName = fileName;
        }

        @Override
        public void onClick(View v) {
            //打开文件
            openDownFile(fileName);
        }
    }


    /**
     * Bound to the title while the file is missing or incomplete, and bound again after a failed
     * download so the user can retry.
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
            // App keeps this setting across all rows. Until the user ticks the box in the hint
            // dialog, every tap asks first; after that, taps download straight away.
            if (App.getDownNoHint() == false) {
                showDownHintDialog(context, holder, disclosure);
            } else {
                downFile(holder, disclosure);
            }
        }
    }

    /**
     * 开始下载文件
     *
     * @param holder
     * @param disclosure
     */
    private void downFile(final Holder holder, final DisclosureDTO disclosure) {

        // Built the same way as in checkFileExist; the two must stay equal, or a finished file
        // would not be found on the next bind.
        final String fileName = Constants.DOWN_FILE_PATH + "/" + disclosure.getUrl().replace("/", "");

        int serviceFileSize = disclosure.getFileSize();
        double localFileSize = FileUtil.getAutoFileOrFilesSize(fileName);

        // Checked again at tap time, because the listener was chosen at bind time and the file may
        // have finished since then. It uses the same rounding test as checkFileExist's open case.
        if (FileUtil.isExists(fileName) && Math.round(serviceFileSize - localFileSize) < 2) {
            openDownFile(fileName);
        } else {
            // The remote address is the fixed site root plus getUrl(), and fileName is passed as
            // the target path that onSuccess opens.
            DisclosureRemoteService.getInstance().downPdfFile("http://www.cninfo.com.cn/" + disclosure.getUrl(), fileName, true, new AsyncCallBack<File>() {

                @Override
                public void onStart() {
                    super.onStart();
                    progress(true, 1000);
                    try {
                        // Creates the download directory on first use. A failure here is only
                        // printed, and the callback goes on.
                        File rootFile = new File(Constants.DOWN_FILE_PATH);
                        if (!rootFile.exists()) {
                            if (!rootFile.mkdirs()) {
                                throw new Exception(Constants.DOWN_FILE_PATH + "创建失败");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    holder.linearLayoutBarLayout.setVisibility(View.VISIBLE);
                    // While it runs, a tap on the title starts no second download of the file.
                    holder.frameLayoutTitle.setOnClickListener(null);
                }

                @Override
                public void onLoading(long count, long current) {
                    super.onLoading(count, current);
                    // A row that shows another disclosure by now is left alone.
                    if (!disclosure.getId().equals(holder.linearLayoutBarLayout.getTag())) {
                        return;
                    }
                    // For example, 250 of 1000 gives 25. Both values are converted to double
                    // first, so a long division does not truncate to 0 before scaling.
                    int mProgress = (int) ((double) current / (double) count * 100);
                    holder.progressBar.setProgress(mProgress);
                    holder.textViewPercent.setText("下载" + mProgress + "%");
                }

                @Override
                public void onSuccess(File response) {
                    // Opening uses fileName from the enclosing call, not the returned File.
                    super.onSuccess(response);
                    // openDownFile opens the file only when an app can view its type. "下载完成" is
                    // shown either way.
                    openDownFile(fileName);
                    UIUtil.toastShort(context, "下载完成");
                    // The open listener is bound only if the row still shows this disclosure; a
                    // recycled row keeps whatever its new item bound.
                    if (disclosure.getId().equals(holder.linearLayoutBarLayout.getTag())) {
                        holder.frameLayoutTitle.setOnClickListener(new OpenLocalFileListener(fileName));
                    }


                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    XLog.d("down_pdf_flied" + strMsg);
                    UIUtil.toastShort(context, "下载失败");
                    // Restores the download listener that onStart cleared, again only on a row
                    // that still shows this disclosure.
                    if (disclosure.getId().equals(holder.linearLayoutBarLayout.getTag())) {
                        holder.frameLayoutTitle.setOnClickListener(new DownFileListener(holder, disclosure));
                    }
                }
            });
        }
    }

    /**
     * 打开文件
     *
     * @param fileName
     */
    private void openDownFile(String fileName) {
        // The viewer is chosen from the suffix of the local name, which comes from the URL rather
        // than getFileType(). Other suffixes, and types no installed app can view, open nothing.
        String upperName = fileName.toUpperCase();
        Intent intent = null;
        // Suffix tests use the uppercased name, so .pdf and .PDF both match.
        if (upperName.endsWith(".PDF")) {
            intent = RedFileUtil.getPdfFileIntent(fileName);
        } else if (upperName.endsWith(".DOC")) {
            intent = RedFileUtil.getWordDocFileIntent(fileName);
        } else if (upperName.endsWith(".DOCX")) {
            intent = RedFileUtil.getWordDocxFileIntent(fileName);
        } else if (upperName.endsWith(".HTML")) {
            intent = RedFileUtil.getHtmlFileIntent(fileName);
        }
        // Without the availability check, startActivity would throw ActivityNotFoundException when
        // no app can handle the intent.
        if (intent != null && UIUtil.isIntentAvailable(context, intent)) {
            context.startActivity(intent);
        }
    }

    /**
     * Confirming dismisses the dialog and starts downFile for the same holder and disclosure;
     * cancelling only dismisses it.
     */
    private void showDownHintDialog(Context context, final Holder holder, final DisclosureDTO disclosure) {
        final LinearLayout linearLayout = (LinearLayout) mLayoutInflater.inflate(R.layout.common_no_more_hit_dialog, null);
        final CheckBox checkBox = (CheckBox) linearLayout.findViewById(R.id.checkBox_common_no_more_hit_dialog_btn);
        UIUtil.confirmAndContentLayout(context, "提示", null, linearLayout, "确定", new DialogInterface.OnClickListener() {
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

        // The checkbox writes the setting on each click, before either button is pressed, so
        // ticking it and then cancelling still turns the hint off for later taps.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox.isChecked()) {
                    //下次不提示
                    App.setDownNoHint(true);
                } else {
                    App.setDownNoHint(false);
                }
            }
        });
    }

    private void checkFavoriteState(final Holder holder, final DisclosureDTO disclosure) {
        // Login is checked at bind time. A logged-in user gets the add or remove action depending
        // on whether getFavoriteTime() is null; a logged-out user gets only the login prompt.
        if (App.getAccount() != null) {
            if (disclosure.getFavoriteTime() == null) {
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

    private void checkBravoState(final Holder holder, final DisclosureDTO disclosure) {
        // A null count shows empty text, while a count of 0 shows 0.
        if (disclosure.getBravo() != null) {
            holder.textViewBravo.setText(disclosure.getBravo() + "");
        } else {
            holder.textViewBravo.setText("");
        }
        if (App.getAccount() != null) {
            // A null getBravoTime() means this account has not given a bravo, so the tap adds one;
            // otherwise the tap removes it.
            if (disclosure.getBravoTime() == null) {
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
     * Login prompt shared by the ask, bravo and favorite buttons; the positive button opens
     * LoginScreen.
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
     * The DTO and the row change only after the server call succeeds; on failure, the server
     * message is shown and both stay as they were.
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
            DisclosureRemoteService.getInstance().bravoAdd(disclosure.getId(), new AsyncCallBack<Response<?>>() {
                @Override
                public void onSuccess(Response<?> response) {
                    super.onSuccess(response);
                    UIUtil.toastShort(context, "点赞成功");
                    // Setting bravoTime makes the next bind of this DTO choose the remove action,
                    // and the new count persists because groupItems holds this same object. A null
                    // count is taken as 0, so the first bravo shows 1.
                    disclosure.setBravoTime(new Date(System.currentTimeMillis()));
                    int bravo = disclosure.getBravo() == null ? 0 : disclosure.getBravo();
                    disclosure.setBravo(bravo + 1);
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
     * Reverses AddBravoListener after a successful server call, then rebinds the add action.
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
            DisclosureRemoteService.getInstance().bravoRemove(disclosure.getId(), new AsyncCallBack<Response<?>>() {

                @Override
                public void onSuccess(Response<?> response) {
                    super.onSuccess(response);
                    UIUtil.toastShort(context, "取消成功");
                    disclosure.setBravoTime(null);
                    int bravo = disclosure.getBravo() == null ? 0 : disclosure.getBravo();
                    // A count of 5 becomes 4 and is shown. A count of 1, or a null count taken as
                    // 0, is stored as 0 with empty text; a later rebind shows that stored 0 as 0.
                    if ((bravo - 1) <= 0) {
                        disclosure.setBravo(0);
                        holder.textViewBravo.setText("");
                    } else {
                        disclosure.setBravo(bravo - 1);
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
     * On success, clearing favoriteTime makes later binds choose the add action, and the icon and
     * colour return to the unfavorited look.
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
            DisclosureRemoteService.getInstance().favoriteRemove(disclosure.getId(), new AsyncCallBack<Response<?>>() {

                @Override
                public void onSuccess(Response<?> response) {
                    super.onSuccess(response);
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
     * On success, setting favoriteTime to the current time makes checkFavoriteState treat the item
     * as favorited on later binds, and the remove action replaces this one.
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
            DisclosureRemoteService.getInstance().favoriteAdd(disclosure.getId(), new AsyncCallBack<Response<?>>() {
                @Override
                public void onSuccess(Response<?> response) {
                    super.onSuccess(response);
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
     * Looks up each view of a disclosure row once; getItemView gets the holder back from a
     * recycled view's tag.
     */
    static class Holder extends ViewHolder {
        //裹容器
        public LinearLayout linearLayoutContainer;
        //上半区域
        public FrameLayout frameLayoutTitle;
        public View viewTopSpace;
        public TextView textViewTitle;
        /**
         * Read only by setTextViewSpace, which moves it beside or below the title.
         */
        private LinearLayout linearLayoutSummary;
        public ImageView imageViewHasSummary;
        public TextView textViewFIle;
        //下半区域
        public TextView textViewFavorite;
        public TextView textViewShare;
        public TextView textViewBravo;
        public TextView textViewAsk;
        public LinearLayout linearLayoutAsk;
        public View viewUnderline;
        //底部区域
        public LinearLayout linearLayoutBarLayout;
        public ProgressBar progressBar;
        public TextView textViewPercent;

        public Holder(View view) {
            super(view);
            this.linearLayoutSummary = (LinearLayout) view.findViewById(R.id.linear_layout_disclosure_list_item_has_summary);
            this.frameLayoutTitle = (FrameLayout) view.findViewById(R.id.frame_layout_disclosure_list_item_fragment_title);
            this.linearLayoutContainer = (LinearLayout) view.findViewById(R.id.linear_layout_disclosure_list_item_fragment_container);
            this.viewTopSpace = view.findViewById(R.id.view_disclosure_list_item_fragment_top_space);
            this.textViewTitle = (TextView) view.findViewById(R.id.text_view_disclosure_list_item_fragment_title);
            this.linearLayoutAsk = (LinearLayout) view.findViewById(R.id.linear_layout_disclosure_list_item_ask);
            this.viewUnderline = view.findViewById(R.id.view_disclosure_list_item_underline);
            this.imageViewHasSummary = (ImageView) view.findViewById(R.id.image_view_disclosure_list_item_has_summary);
            this.textViewFIle = (TextView) view.findViewById(R.id.text_view_disclosure_list_item_fragment_file);
            this.textViewBravo = (TextView) view.findViewById(R.id.text_view_disclosure_list_item_fragment_bravo);
            this.textViewShare = (TextView) view.findViewById(R.id.text_view_disclosure_list_item_fragment_share);
            this.textViewFavorite = (TextView) view.findViewById(R.id.text_view_disclosure_list_item_fragment_favorite);
            this.textViewAsk = (TextView) view.findViewById(R.id.text_view_disclosure_list_item_fragment_ask);
            this.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_disclosure_list_item);
            this.textViewPercent = (TextView) view.findViewById(R.id.text_view_disclosure_list_item_percent);
            this.linearLayoutBarLayout = (LinearLayout) view.findViewById(R.id.linear_layout_disclosure_list_item_layout);
        }
    }

    /**
     * View cache for a section header row, holding the security text, the time and the separator
     * line.
     */
    static class HeadHolder extends ViewHolder {
        public LinearLayout linearLayoutContainer;
        public TextView textViewSec;
        public TextView textViewDate;
        public View viewTopLine;

        public HeadHolder(View view) {
            super(view);

            this.linearLayoutContainer = (LinearLayout) view.findViewById(R.id.linear_layout_ss_disclosure_list_group_item_container);

            // Consumes every touch on the header container, so a tap on a header does nothing.
            linearLayoutContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            this.viewTopLine = view.findViewById(R.id.view_ss_disclosure_list_group_item_title_line);
            this.textViewSec = (TextView) view.findViewById(R.id.text_view_ss_disclosure_list_group_item_sec);
            this.textViewDate = (TextView) view.findViewById(R.id.text_view_ss_disclosure_list_group_item_date);
        }
    }

}
