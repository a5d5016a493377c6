/*
 * Binds question-and-answer rows of InteractDTO items into list views: the question on the left,
 * with the text between its first and last '#' highlighted and optionally tappable, the reply on
 * the right, and bravo, share and favorite controls below. onBindViewHolder runs each bind through
 * showAnswer, checkFavoriteState, checkBravoState and setShareListener. Favorite and bravo taps
 * call InteractRemoteService, and each success updates the item, restyles the same holder and
 * swaps in the opposite listener, so add and remove alternate. A tapped disclosure span downloads
 * its file unless a local copy already matches the server size, then opens it in a viewer app.
 * fromType, set by the owner, decides whether removing a favorite drops the row.
 */
package org.sytavik.wbpalmstar.widgetone.uex11324063.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.sytavik.wbpalmstar.widgetone.uex11324063.App;
import org.sytavik.wbpalmstar.widgetone.uex11324063.Constants;
import org.sytavik.wbpalmstar.widgetone.uex11324063.R;
import org.sytavik.wbpalmstar.widgetone.uex11324063.dto.biz.DisclosureDTO;
import org.sytavik.wbpalmstar.widgetone.uex11324063.dto.biz.InteractDTO;
import org.sytavik.wbpalmstar.widgetone.uex11324063.remote.Response;
import org.sytavik.wbpalmstar.widgetone.uex11324063.remote.service.biz.DisclosureRemoteService;
import org.sytavik.wbpalmstar.widgetone.uex11324063.remote.service.biz.InteractRemoteService;
import org.sytavik.wbpalmstar.widgetone.uex11324063.ui.view.CircleTransform;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.FileUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.RedFileUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.StringUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.UIUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.XLog;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.http.AsyncCallBack;

/**
 * getItem, getList and inflater are not declared in this class and come through HolderAdapter;
 * Holder fixes which views every bind works on.
 */
public class SsInteractListAdapter extends HolderAdapter<InteractDTO, SsInteractListAdapter.Holder> {
    /**
     * Kept as an Activity because it is passed to openShare and used for startActivity, as well as
     * for resources, dialogs, toasts and Picasso.
     */
    private Activity context;
    /**
     * Null when the one-argument constructor is used; it is called only after a favorite is
     * removed while fromType is the favorite type.
     */
    private OnClickListener onClickListener;


    public SsInteractListAdapter(Activity context) {
        super(context);
        this.context = context;
    }

    public SsInteractListAdapter(Activity context, OnClickListener onClickListener) {
        super(context);
        this.context = context;
        this.onClickListener = onClickListener;
    }


    /**
     * Starts at -1 and is only compared with Constants.Base.INTERACTION_TYPE_FAVORITE in the
     * favorite listeners, so it should be set before rows are tapped.
     */
    private int fromType = -1;

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }


    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root, the layout_ attributes on the item layout's root view are not applied
        // against the parent.
        return new Holder(inflater.inflate(R.layout.interact_list_item, null));
    }


    @Override
    protected void onBindViewHolder(Holder holder, int position) {
        final InteractDTO item = getItem(position);

        String content = item.getQuestionContent();

        // Holders are reused, so clickability left over from a row that had a disclosure link is
        // reset before this row decides again.
        holder.textViewLeftContent.setClickable(false);
        ForegroundColorSpan highlightSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.blue));
        SpannableStringBuilder builder = new SpannableStringBuilder(content);

        // For "ab #X# cd" startIndex is 3 and lastIndexOf is 5, so endIndex is 6 and the span
        // covers "#X#"; with a single '#', as in "a#b", only that one character (1 to 2) is
        // styled.
        int startIndex = content.indexOf("#");
        int endIndex = content.lastIndexOf("#") + 1;

        if (startIndex != -1 && endIndex != -1) {
            // The same range gets the blue color and bold style, so the tag stands out even when
            // it is not clickable.
            builder.setSpan(highlightSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            DisclosureDTO disclosureDTO = item.getDisclosure();
            // Clickable.onClick and downFile both build the file name from getUrl, so the span is
            // attached only when a URL is present.
            if (disclosureDTO != null && disclosureDTO.getUrl() != null) {
                builder.setSpan(new Clickable(disclosureDTO), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.textViewLeftContent.setClickable(true);
            }

            holder.textViewLeftContent.setText(builder);
            // ClickableSpan gets no taps unless the TextView uses LinkMovementMethod; it is set
            // for every tagged row, linked or not.
            holder.textViewLeftContent.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // Plain text replaces any spans a reused view showed for an earlier row.
            holder.textViewLeftContent.setText(content);
        }


        holder.textViewLeftName.setText(item.getAccountNickName());
        // The left time uses a 24-hour pattern through a formatter created for this bind.
        holder.textViewLeftTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(item.getQuestionDate()));

        // Without a signed-in account no image request is made for this row.
        if (App.getAccount() != null) {
            // The signed-in account's avatar path is appended to a fixed host prefix to form the
            // image address.
            String avatar = "http://203.0.113.1/jc" + App.getAccount().getAvatar2();
            // The placeholder shows until Picasso finishes loading, and the loaded image passes
            // through CircleTransform before reaching the view.
            Picasso.with(context).load(avatar).placeholder(R.drawable.my_fragment_image_avatar).transform(new CircleTransform()).into(holder.imageViewLeftImg);
        }

        // Answer text first, then the favorite and bravo controls; those two return early for
        // guests, though the bravo count is set before that return.
        showAnswer(holder, item);
        checkFavoriteState(holder, item);
        checkBravoState(holder, item);

        setShareListener(holder, item);
    }

    /**
     * The share text is built when the button is tapped, not when the row is bound, so it uses the
     * item's reply at that moment.
     */
    private void setShareListener(Holder holder, final InteractDTO item) {

        holder.textViewShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuffer sb = new StringBuffer();
                // Produces the question prefix and text, a newline, then the answer prefix and
                // reply only when the reply is not empty.
                sb.append("提问：").append(item.getQuestionContent()).append("\n");
                if (!StringUtil.isEmpty(item.getReplyContent())) {
                    sb.append("回答：" + item.getReplyContent());
                }

                // The returned service is not kept; everything below configures the shared
                // Constants.Base.UM_SOCIAL_SERVICE_SHARE instead.
                UMServiceFactory.getUMSocialService("com.umeng.share");

                // The same text is registered once per share content type (WeChat, WeChat moments,
                // QQ and Sina), since each platform reads its own content object.
                WeiXinShareContent weixinShareContent = new WeiXinShareContent();
                weixinShareContent.setShareContent(sb.toString());
                Constants.Base.UM_SOCIAL_SERVICE_SHARE.setShareMedia(weixinShareContent);

                CircleShareContent circleMedia = new CircleShareContent();
                circleMedia.setShareContent(sb.toString());
                Constants.Base.UM_SOCIAL_SERVICE_SHARE.setShareMedia(circleMedia);

                QQShareContent qqShareContent = new QQShareContent();
                qqShareContent.setShareContent(sb.toString());
                Constants.Base.UM_SOCIAL_SERVICE_SHARE.setShareMedia(qqShareContent);

                SinaShareContent sinaShareContent = new SinaShareContent();
                sinaShareContent.setShareContent(sb.toString());
                Constants.Base.UM_SOCIAL_SERVICE_SHARE.setShareMedia(sinaShareContent);

                // The two platforms are removed from the shared service's config before openShare
                // shows the panel from the activity.
                Constants.Base.UM_SOCIAL_SERVICE_SHARE.getConfig().removePlatform(SHARE_MEDIA.QZONE, SHARE_MEDIA.TENCENT);
                Constants.Base.UM_SOCIAL_SERVICE_SHARE.openShare(context, false);
            }
        });

    }


    /**
     * An empty reply shows a not-yet-answered placeholder and hides the right time; a reply shows
     * its text and makes the time visible again for reused views.
     */
    private void showAnswer(Holder holder, InteractDTO item) {
        if (StringUtil.isEmpty(item.getReplyContent())) {
            holder.textViewRightContent.setText("暂未答复");
            holder.textViewRightTime.setVisibility(View.GONE);

        } else {
            holder.textViewRightContent.setText(item.getReplyContent());
            holder.textViewRightTime.setVisibility(View.VISIBLE);
        }
        // The name shows the security name above its code; getSec() must return non-null here
        // because both getters are called on it.
        holder.textViewRightName.setText(item.getSec().getSecName() + "\n" + item.getSec().getSecCode());

        // The right time is always filled, falling back to the question date when no reply date
        // exists, even though it stays hidden without a reply.
        if (item.getReplyDate() != null) {
            holder.textViewRightTime.setText(Constants.SDF_YMD_HMS.format(item.getReplyDate()));
        } else {
            holder.textViewRightTime.setText(Constants.SDF_YMD_HMS.format(item.getQuestionDate()));
        }

    }

    /**
     * Guests return before the view is touched, so this bind attaches no favorite listener or
     * style for them.
     */
    private void checkFavoriteState(Holder holder, final InteractDTO item) {
        if (App.getAccount() == null) {
            return;
        }
        // A null favorite time means not favorited: outline icon, grey text and an add listener;
        // otherwise the filled icon, blue text and a remove listener.
        if (item.getFavoriteTime() == null) {
            holder.textViewFavorite.setOnClickListener(new AddFavoriteListener(holder, item));
            holder.textViewFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_favorite, 0, 0, 0);
            holder.textViewFavorite.setTextColor(context.getResources().getColor(R.color.text_grey_second));
        } else {
            holder.textViewFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_favorite_s, 0, 0, 0);
            holder.textViewFavorite.setOnClickListener(new RemoveFavorite(holder, item));
            holder.textViewFavorite.setTextColor(context.getResources().getColor(R.color.blue));

        }
    }

    /**
     * The count is shown to everyone, guests included, because it is set before the account check;
     * a null count shows empty text and 5 shows "5".
     */
    private void checkBravoState(Holder holder, final InteractDTO item) {
        if (item.getBravo() != null) {
            holder.textViewBravo.setText(item.getBravo() + "");
        } else {
            holder.textViewBravo.setText("");
        }
        if (App.getAccount() == null) {
            return;
        }
        // A null bravo time means this account has not given a bravo yet; a given one is drawn in
        // red with the filled icon and a remove listener.
        if (item.getBravoTime() == null) {
            holder.textViewBravo.setOnClickListener(new AddBravoListener(holder, item));
            holder.textViewBravo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_bravo, 0, 0, 0);
            holder.textViewBravo.setTextColor(context.getResources().getColor(R.color.text_grey_second));
        } else {
            holder.textViewBravo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_bravo_s, 0, 0, 0);
            holder.textViewBravo.setOnClickListener(new RemoveBravoListener(holder, item));
            holder.textViewBravo.setTextColor(context.getResources().getColor(R.color.red));

        }
    }

    /**
     * ClickableSpan.onClick(View) has the same signature as OnClickListener.onClick, so the one
     * method serves both types.
     */
    private class Clickable extends ClickableSpan implements OnClickListener {

        private DisclosureDTO disclosure;

        Clickable(DisclosureDTO disclosure) {
            this.disclosure = disclosure;
        }

        @Override
        public void onClick(View v) {
            // Slashes are stripped so the remote path flattens into one name in the download
            // folder, e.g. "a/b/c.pdf" becomes DOWN_FILE_PATH + "/abc.pdf".
            String fileName = Constants.DOWN_FILE_PATH + "/" + disclosure.getUrl().replace("/", "");
            int serviceFileSize = disclosure.getFileSize();
            // The local size is compared with the server size using a tolerance of about one unit
            // in both checks below.
            double localFileSize = FileUtil.getAutoFileOrFilesSize(fileName);
            if(FileUtil.isExists(fileName)){//如果文件存在
                // A partial copy, e.g. server 100 and local 50, differs by 50 > 1 with local above
                // 0, so it is downloaded again.
                if((serviceFileSize - localFileSize) > 1 && localFileSize > 0){//文件下载不完整
                    // The loading dialog is dismissed by downFile's success or failure callback.
                    UIUtil.showLoadingDialog(context);
                    downFile(disclosure);
                }else {
                    // Server 100 and local 99.4 differ by 0.6, which rounds to 1 < 2, so the file
                    // opens; an empty local file with server 100 rounds to 100 and is downloaded.
                    if (Math.round(serviceFileSize - localFileSize) < 2) { //文件大小相同时
                        openDownFile(fileName);
                    } else {
                        UIUtil.showLoadingDialog(context);
                        downFile(disclosure);
                    }
                }
            }else {//下载文件不存在
                // No local copy exists, so a download is always started.
                UIUtil.showLoadingDialog(context);
                downFile(disclosure);
            }
        }
    }

    /**
     * Repeats the size check so it can be called on its own: a matching local copy opens without
     * any network call, otherwise the file is fetched from a fixed remote host plus the disclosure
     * URL and saved to fileName.
     */
    private void downFile(final DisclosureDTO disclosure) {
        final String fileName = Constants.DOWN_FILE_PATH + "/" + disclosure.getUrl().replace("/", "");
        int serviceFileSize = disclosure.getFileSize();
        double localFileSize = FileUtil.getAutoFileOrFilesSize(fileName);

        if (FileUtil.isExists(fileName) && Math.round(serviceFileSize - localFileSize) < 2) {
            openDownFile(fileName);
        } else {
            DisclosureRemoteService.getInstance().downPdfFile("http://www.cninfo.com.cn/" + disclosure.getUrl()
                    , fileName
                    , true
                    , new AsyncCallBack<File>() {
                        @Override
                        public void onStart() {
                            // Makes sure the download folder exists before the file is written; a
                            // failed mkdirs only prints a stack trace and the download still
                            // proceeds.
                            super.onStart();
                            try {
                                File dir =new File(Constants.DOWN_FILE_PATH);
                                if(!dir.exists()){
                                    if(!dir.mkdirs()){
                                        throw new Exception(Constants.DOWN_FILE_PATH + "创建失败");
                                    }
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onSuccess(File response) {
                            super.onSuccess(response);
                            // openDownFile opens the file only when an app can view its type. The
                            // dialog is dismissed and the toast is shown either way.
                            openDownFile(fileName);
                            UIUtil.dismissLoadingDialog();
                            UIUtil.toastShort(context, "下载完成");
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            // The server message goes only to the log; the user sees a generic
                            // download-failed toast.
                            XLog.d("down_pdf_flied" + strMsg);
                            UIUtil.dismissLoadingDialog();
                            UIUtil.toastShort(context, "下载失败");
                        }
                    });
        }

    }

    /**
     * The extension match is case-insensitive because an upper-cased copy of the name is matched;
     * the file itself opens by its own name. Files other than PDF, DOC, DOCX and HTML produce no
     * intent and nothing is started, nor is it when no installed app can view the type.
     */
    private void openDownFile(String fileName) {
        Intent intent = null;
        String upperName = fileName.toUpperCase();
        if (upperName.endsWith(".PDF")) {
            intent = RedFileUtil.getPdfFileIntent(fileName);
        } else if (upperName.endsWith(".DOC")) {
            intent = RedFileUtil.getWordDocFileIntent(fileName);
        } else if (upperName.endsWith(".DOCX")) {
            intent = RedFileUtil.getWordDocxFileIntent(fileName);
        } else if (upperName.endsWith(".HTML")) {
            intent = RedFileUtil.getHtmlFileIntent(fileName);
        }
        // Checking first keeps startActivity from throwing ActivityNotFoundException when no
        // viewer is installed.
        if (intent != null && UIUtil.isIntentAvailable(context, intent)) {
            context.startActivity(intent);
        }
    }

    /**
     * Looks up each view once when the row is inflated, so binding does not search the tree; every
     * ID must exist in interact_list_item or the field stays null.
     */
    static class Holder extends ViewHolder {
        public LinearLayout linearLayoutLeft;
        public ImageView imageViewLeftImg;
        public TextView textViewLeftName;
        public TextView textViewLeftContent;
        public TextView textViewLeftTime;

        public LinearLayout linearLayoutRight;
        public ImageView imageViewRightImg;
        public TextView textViewRightName;
        public TextView textViewRightContent;
        public TextView textViewRightTime;

        public LinearLayout linearLayoutFunction;
        public LinearLayout linearLayoutBravo;
        public TextView textViewBravo;
        public TextView textViewShare;
        public TextView textViewFavorite;

        public Holder(View view) {
            super(view);
            linearLayoutLeft = (LinearLayout) view.findViewById(R.id.linear_layout_interact_list_item_left);
            imageViewLeftImg = (ImageView) view.findViewById(R.id.image_view_interact_list_item_left_img);
            textViewLeftName = (TextView) view.findViewById(R.id.text_view_interact_list_item_left_name);
            textViewLeftContent = (TextView) view.findViewById(R.id.text_view_interact_list_item_content_left);
            textViewLeftTime = (TextView) view.findViewById(R.id.text_view_interact_list_item_name_and_create_time_left);

            linearLayoutRight = (LinearLayout) view.findViewById(R.id.linear_layout_interact_list_item_right);
            imageViewRightImg = (ImageView) view.findViewById(R.id.image_view_interact_list_item_right_img);
            textViewRightName = (TextView) view.findViewById(R.id.text_view_interact_list_item_right_name);
            textViewRightContent = (TextView) view.findViewById(R.id.text_view_interact_list_item_content_right);
            textViewRightTime = (TextView) view.findViewById(R.id.text_view_interact_list_item_name_and_create_time_right);

            linearLayoutFunction = (LinearLayout) view.findViewById(R.id.text_view_interact_list_item_fragment_funcation_layout);
            linearLayoutBravo = (LinearLayout) view.findViewById(R.id.linear_layout_interact_list_item_fragment_bravo);

            textViewBravo = (TextView) view.findViewById(R.id.text_view_interact_list_item_fragment_bravo);
            textViewShare = (TextView) view.findViewById(R.id.text_view_interact_list_item_fragment_share);
            textViewFavorite = (TextView) view.findViewById(R.id.text_view_interact_list_item_fragment_favorite);
        }
    }

    /**
     * Removes the favorite on the server. After success with fromType 0, the row is dropped from
     * the list, and the outer listener, if set, receives the tapped view. With any other
     * fromType, the row is restyled in place and its listener is swapped to AddFavoriteListener,
     * so the next tap adds again.
     */
    private class RemoveFavorite implements OnClickListener {
        Holder holder;
        InteractDTO item;

        RemoveFavorite(Holder holder, InteractDTO item) {
            this.holder = holder;
            this.item = item;
        }

        @Override
        public void onClick(final View v) {
            // The dialog is shown before the request and dismissed in both the success and failure
            // callbacks.
            UIUtil.showLoadingDialog(context);
            InteractRemoteService.getInstance().favoriteRemove(item.getQuestionId(), new AsyncCallBack<Response<?>>() {
                @Override
                public void onSuccess(Response<?> response) {
                    super.onSuccess(response);
                    UIUtil.toastShort(context, "取消成功");
                    if (fromType == Constants.Base.INTERACTION_TYPE_FAVORITE) {
                        // The item is removed from the backing list and the list redrawn, so the
                        // row disappears without reloading.
                        getList().remove(item);
                        notifyDataSetChanged();

                        if (onClickListener != null) {
                            // The tapped view is handed on, which is why v is declared final for
                            // use inside the callback.
                            onClickListener.onClick(v);
                        }
                    } else {
                        // Clearing the favorite time makes later rebinds through
                        // checkFavoriteState also show the row as not favorited.
                        item.setFavoriteTime(null);
                        holder.textViewFavorite.setOnClickListener(new AddFavoriteListener(holder, item));
                        holder.textViewFavorite.setTextColor(context.getResources().getColor(R.color.text_grey_second));
                        holder.textViewFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_favorite, 0, 0, 0);
                    }
                    UIUtil.dismissLoadingDialog();
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    // On failure the server's message is shown as the toast and the row keeps its
                    // current state and listener.
                    UIUtil.toastShort(context, strMsg);
                    UIUtil.dismissLoadingDialog();
                }

            });
        }
    }

    ;

    /**
     * Adds a favorite on the server; on success it stamps the item, switches to the filled blue
     * style and swaps in RemoveFavorite so the next tap removes.
     */
    private class AddFavoriteListener implements OnClickListener {

        Holder holder;
        InteractDTO item;

        AddFavoriteListener(Holder holder, InteractDTO item) {
            this.holder = holder;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            UIUtil.showLoadingDialog(context);
            InteractRemoteService.getInstance().favoriteAdd(item.getQuestionId(), new AsyncCallBack<Response<?>>() {
                @Override
                public void onSuccess(Response<?> response) {
                    super.onSuccess(response);
                    UIUtil.toastShort(context, "成功收藏");
                    // Only whether the favorite time is non-null matters to checkFavoriteState, so
                    // the current time just marks the item as favorited.
                    item.setFavoriteTime(new Date(System.currentTimeMillis()));
                    holder.textViewFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_favorite_s, 0, 0, 0);
                    holder.textViewFavorite.setTextColor(context.getResources().getColor(R.color.blue));
                    // In favorite mode the label also changes to the cancel-favorite wording.
                    if(fromType == Constants.Base.INTERACTION_TYPE_FAVORITE){
                        holder.textViewFavorite.setText("取消收藏");
                    }
                    holder.textViewFavorite.setOnClickListener(new RemoveFavorite(holder, item));
                    UIUtil.dismissLoadingDialog();
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    UIUtil.toastShort(context, strMsg);
                    UIUtil.dismissLoadingDialog();
                }
            });
        }
    }

    ;

    /**
     * Gives a bravo on the server; on success it stamps the item, raises the local count by one
     * and swaps in RemoveBravoListener.
     */
    private class AddBravoListener implements OnClickListener {

        Holder holder;
        InteractDTO item;

        AddBravoListener(Holder holder, InteractDTO item) {
            this.holder = holder;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            UIUtil.showLoadingDialog(context);
            InteractRemoteService.getInstance().bravoAdd(item.getQuestionId(), new AsyncCallBack<Response<?>>() {
                @Override
                public void onSuccess(Response<?> response) {
                    super.onSuccess(response);
                    UIUtil.toastShort(context, "点赞成功");
                    item.setBravoTime(new Date(System.currentTimeMillis()));
                    // A null count is treated as 0, so null becomes 1 and 4 becomes 5.
                    int bravo = item.getBravo() == null ? 0 : item.getBravo();
                    item.setBravo(bravo + 1);
                    holder.textViewBravo.setOnClickListener(new RemoveBravoListener(holder, item));
                    holder.textViewBravo.setText(String.valueOf(item.getBravo()));
                    holder.textViewBravo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_bravo_s, 0, 0, 0);
                    holder.textViewBravo.setTextColor(context.getResources().getColor(R.color.red));
                    UIUtil.dismissLoadingDialog();
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    UIUtil.toastShort(context, strMsg);
                    UIUtil.dismissLoadingDialog();
                }
            });
        }
    }

    ;

    /**
     * Withdraws a bravo on the server; on success it clears the bravo time, lowers the local count
     * and swaps in AddBravoListener.
     */
    private class RemoveBravoListener implements OnClickListener {
        Holder holder;
        InteractDTO item;

        RemoveBravoListener(Holder holder, InteractDTO item) {
            this.holder = holder;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            UIUtil.showLoadingDialog(context);
            InteractRemoteService.getInstance().bravoRemove(item.getQuestionId(), new AsyncCallBack<Response<?>>() {
                @Override
                public void onSuccess(Response<?> response) {
                    super.onSuccess(response);
                    UIUtil.toastShort(context, "取消成功");

                    item.setBravoTime(null);
                    int bravo = item.getBravo() == null ? 0 : item.getBravo();
                    bravo = bravo - 1;
                    // The count is clamped at 0 and then shown as empty text, matching how
                    // checkBravoState shows a null count: 1 or null both end at 0 with empty text,
                    // 5 becomes 4.
                    if (bravo <= 0) {
                        item.setBravo(0);
                        holder.textViewBravo.setText("");
                    } else {
                        item.setBravo(bravo);
                        holder.textViewBravo.setText(String.valueOf(item.getBravo()));
                    }

                    // The grey outline style and add listener return the row to the not-yet-given
                    // state until the next tap.
                    holder.textViewBravo.setOnClickListener(new AddBravoListener(holder, item));
                    holder.textViewBravo.setTextColor(context.getResources().getColor(R.color.text_grey_second));
                    holder.textViewBravo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_bravo, 0, 0, 0);
                    UIUtil.dismissLoadingDialog();
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    UIUtil.toastShort(context, strMsg);
                    UIUtil.dismissLoadingDialog();
                }
            });

        }
    }

    ;
}
