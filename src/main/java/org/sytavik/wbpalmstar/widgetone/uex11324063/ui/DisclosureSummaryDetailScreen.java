/*
 * Shows one disclosure passed in through intent extras: its security code and name, publication
 * date, summary text with HTML tags stripped, and an attached file with its size and type icon.
 * Every click goes to the single onClick, which uses the view id to go back, ask a question, like,
 * favorite, share, or download or open the file. Three int fields (BRAVO_TYPE, FAVORITE_TYPE,
 * FILE_LISTERNER) hold the state each click reads. The check methods set them from the disclosure
 * when it loads, and the remote callbacks update them together with the disclosure and both copies
 * of each like and favorite view. A downloaded file is stored under Constants.DOWN_FILE_PATH with
 * a name made from the disclosure url with its slashes removed, and that name is rebuilt the same
 * way wherever the file is checked or opened.
 */
package org.sytavik.wbpalmstar.widgetone.uex11324063.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.FileUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.RedFileUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.StringUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.UIUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.XLog;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.http.AsyncCallBack;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class DisclosureSummaryDetailScreen extends Screen implements View.OnClickListener {
    /**
     * Injected from the launching intent; nearly every method dereferences it, and the like and
     * favorite callbacks change its time and count fields so later checks read the current state.
     */
    @InjectExtra("key_disclosure_detail_detail") private DisclosureDTO disclosure;
    /**
     * Only "SUMMARY_SZ" and "SUMMARY_SH" change the screen; any other value leaves the title as
     * laid out.
     */
    @InjectExtra("key_disclosure_detail_plate_type") private String plateCode;

    /**
     * Set in initView so anonymous callbacks and listeners can pass the activity as a Context.
     */
    private DisclosureSummaryDetailScreen instance;
    @InjectView(R.id.image_view_disclosure_summary_detail_screen_return)
    private ImageView imageViewReturn;
    @InjectView(R.id.text_view_disclosure_summary_detail_screen_summary_title)
    private TextView textViewSummaryTitle;//文件名称
    @InjectView(R.id.text_view_disclosure_summary_detail_screen_summary_bravo)
    private TextView textViewSummaryBravo;//点赞按钮
    @InjectView(R.id.text_view_disclosure_summary_detail_screen_summary_favorite)
    private TextView textViewSummaryFavorite;//收藏按钮
    @InjectView(R.id.text_view_disclosure_summary_detail_screen_title)
    private TextView textViewTitle;//标题
    @InjectView(R.id.text_view_disclosure_summary_detail_screen_summary_file)
    private TextView textViewSummaryFileType;//文件大小
    @InjectView(R.id.linear_layout_disclosure_summary_detail_screen_summary)
    private LinearLayout linearLayoutSummary;//控制深圳摘要显示
    @InjectView(R.id.text_view_disclosure_summary_detail_screen_share)
    private TextView textViewShare;//分享
    @InjectView(R.id.frame_layout_disclosure_summary_detail_screen_summary_container)
    private FrameLayout summaryContainer;//摘要容器
    @InjectView(R.id.linear_layout_disclosure_summary_detail_screen_load_layout)
    private LinearLayout linearLayoutProgressContainer;//进度条容器
    @InjectView(R.id.text_view_disclosure_summary_detail_screen_sec)
    private TextView textViewSec;//代码和名称
    @InjectView(R.id.text_view_disclosure_summary_detail_screen_date)
    private TextView textViewPubTime;//公告时间
    @InjectView(R.id.text_view_disclosure_summary_detail_screen_summary_ask)
    private TextView textViewSummaryAsk;//提问

    /**
     * These like, favorite and share views repeat the summary ones; onClick lists both ids in each
     * case, and every state change updates both views so they always match.
     */
    @InjectView(R.id.text_view_disclosure_summary_detail_screen_bravo)
    private TextView textViewBravo;//点赞按钮
    @InjectView(R.id.text_view_disclosure_summary_detail_screen_favorite)
    private TextView textViewFavorite;//收藏按钮
    @InjectView(R.id.text_view_disclosure_summary_detail_screen_content)
    private TextView textViewSummaryContent;
    @InjectView(R.id.text_view_disclosure_summary_detail_screen_summary_share)
    private TextView textViewSummaryShare;//分享按钮
    @InjectView(R.id.progress_bar_disclosure_summary_detail_screen_load)
    private ProgressBar progressBarSummaryProgress;//下载进度条
    @InjectView(R.id.text_view_disclosure_summary_detail_screen_load_percent)
    private TextView textViewSummaryProgress;//下载百分比

    /**
     * BRAVO_TYPE_ADD marks the disclosure as liked and BRAVO_TYPE_REMOTE as not liked;
     * checkBravoState picks one from getBravoTime.
     */
    private final static int BRAVO_TYPE_ADD = 1;
    private final static int BRAVO_TYPE_REMOTE = 2;
    private int BRAVO_TYPE;
    /**
     * Same meaning as the like values: ADD means favorited, REMOTE means not favorited, chosen in
     * checkFavoriteState from getFavoriteTime.
     */
    private final static int FAVORITE_TYPE_ADD = 1;
    private final static int FAVORITE_TYPE_REMOTE = 2;
    private int FAVORITE_TYPE;
    /**
     * FILE_LISTERNER decides what a title click does: OPEN opens the local copy, DOWN starts or
     * resumes a download; checkFileExist sets it before it adds the title listener.
     */
    private final static int FILE_LISTERNER_OPEN_FILE = 1;
    private final static int FILE_LISTERNER_DOWN_FILE = 2;
    private int FILE_LISTERNER;

    @Override protected void initView(){
        super.initView();
        setContentView(R.layout.disclosure_summary_detail_screen);
        instance = this;
        // Code and name are joined with two spaces; getSec must not be null here.
        textViewSec.setText(disclosure.getSec().getSecCode()+"  "+disclosure.getSec().getSecName());
        textViewPubTime.setText(Constants.SDF_YMD.format(disclosure.getPubTime()));
        // The pattern removes opening and closing tags with their attributes and keeps the text
        // between them, so "<p>Net <b>up</b></p>" becomes "Net up".
        textViewSummaryContent.setText(disclosure.getSummary().replaceAll("</?[a-zA-Z]+[^><]*>",""));
        imageViewReturn.setOnClickListener(this);
        textViewSummaryAsk.setOnClickListener(this);
        // The layout runs in a posted runnable, so the title and file views are measured before it
        // reads them.
        setTextViewSpace();
    }
    @Override protected void initData(){
        super.initData();
        // An empty plateCode skips the title logic, and the layout's own title stays.
        if(StringUtil.isNotEmpty(plateCode)) {
            //摘要
            if (plateCode.equals("SUMMARY_SZ")) {
                textViewTitle.setText("深市摘要");
            } else if (plateCode.equals("SUMMARY_SH")) {
                textViewTitle.setText("沪市摘要");
                // Only the SUMMARY_SH case hides linearLayoutSummary; SUMMARY_SZ leaves it
                // visible.
                linearLayoutSummary.setVisibility(View.GONE);
            }
        }
        //公告概要
        if (disclosure!=null){
            // With no disclosure the screen shows an error toast and closes instead of filling its
            // views.
            initDisclosureInfo();
        }else{
            UIUtil.toastLong("数据错误！");
            finish();
        }
    }
    //设置控件位显示
    private void setTextViewSpace(){
        // post defers the work until after layout; run sooner, getLayout could be null and
        // getWidth 0.
        summaryContainer.post(new Runnable() {
            @Override public void run(){
                int titleWidth =(int) textViewSummaryTitle.getLayout().getLineWidth(textViewSummaryTitle.getLineCount()-1);
                int fileWidth = textViewSummaryFileType.getWidth();
                FrameLayout.LayoutParams fileParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                if(titleWidth+fileWidth>App.getApp().screenWidth-UIUtil.dipToPixels(DisclosureSummaryDetailScreen.this, 25)){
                    // A top margin equal to the title height places the label on its own row under
                    // the title.
                    fileParams.setMargins(0,textViewSummaryTitle.getHeight(),0,0);
                    fileParams.gravity = Gravity.RIGHT;
                }else{
                    fileParams.setMargins(0,0,0,0);
                    fileParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                }
                textViewSummaryFileType.setLayoutParams(fileParams);
            }
        });
    }
    @Override public void onClick(View v){
        switch (v.getId()) {
            case R.id.image_view_disclosure_summary_detail_screen_return:
                finish();
                break;
            case R.id.text_view_disclosure_summary_detail_screen_summary_ask:
                // Asking needs an account; without one this case opens LoginScreen directly, while
                // like and favorite show a confirm dialog first.
                if(App.getAccount()!=null){
                    Intent intent = new Intent(instance,InteractAddScreen.class);
                    Bundle bundle = new Bundle();
                    // InteractAddScreen receives the title, security name, code and disclosure id
                    // under these keys.
                    bundle.putString("key_interact_add_content",disclosure.getTitle());
                    bundle.putString("key_interact_add_sec_name",disclosure.getSec().getSecName());
                    bundle.putString("key_interact_add_sec_code",disclosure.getSec().getSecCode());
                    bundle.putLong("key_interact_add_disclosure_id",disclosure.getId());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else{
                    startActivity(new Intent(instance,LoginScreen.class));
                }
                break;
            case R.id.text_view_disclosure_summary_detail_screen_bravo: case R.id.text_view_disclosure_summary_detail_screen_summary_bravo:
                if(App.getAccount()!=null){
                    // BRAVO_TYPE_ADD means the user has already liked the disclosure, so a click
                    // calls removeBravo to withdraw it. Any other value, including the initial 0,
                    // calls addBravo.
                    if(BRAVO_TYPE==BRAVO_TYPE_ADD){
                        removeBravo();
                    }else {
                        addBravo();
                    }
                }else{
                    showDailog("点赞需要您先登录");
                }
                break;
            case R.id.text_view_disclosure_summary_detail_screen_summary_favorite:case R.id.text_view_disclosure_summary_detail_screen_favorite:
                if(App.getAccount()!=null){
                    // Same toggle as likes: a click on a favorited disclosure removes it, any
                    // other state adds it.
                    if(FAVORITE_TYPE==FAVORITE_TYPE_ADD){
                        removeFavorite();
                    }else {
                        addFavorite();
                    }
                }else{
                    showDailog("收藏需要您先登录");
                }
                break;
            case R.id.text_view_disclosure_summary_detail_screen_share: case R.id.text_view_disclosure_summary_detail_screen_summary_share:
                // The shared text is the disclosure title.
                UIUtil.shareMsg(instance,"分享提示","巨潮资讯",disclosure.getTitle());
                break;
            case R.id.text_view_disclosure_summary_detail_screen_summary_title:
                // With the no-hint option off, the confirm dialog is shown first and its OK button
                // calls downFile; with it on, the download starts at once.
                if(FILE_LISTERNER==FILE_LISTERNER_DOWN_FILE){
                    if(!App.getDownNoHint()){
                        showDownHintDialog();
                    }else{
                        downFile();
                    }
                }else if(FILE_LISTERNER==FILE_LISTERNER_OPEN_FILE){
                    // The path must be built the same way as in checkFileExist and downFile so all
                    // three point at one file.
                    String fileName = Constants.DOWN_FILE_PATH+"/"+disclosure.getUrl().replace("/","");
                    openDownFile(fileName);
                }
            break;
        }
    }
    private void initDisclosureInfo(){
        textViewSummaryTitle.setText(disclosure.getTitle());
        // The file row is shown only when there is a type and a positive size; otherwise the title
        // gets no listener, so title clicks do nothing.
        if(StringUtil.isNotEmpty(disclosure.getFileType())&&disclosure.getFileSize()>0){
            textViewSummaryFileType.setVisibility(View.VISIBLE);
            textViewSummaryFileType.setText(UIUtil.formatFileSize(disclosure.getFileSize()));
            //格式处理
            if(disclosure.getFileType().toUpperCase().equals("PDF")){
                textViewSummaryFileType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_file_pdf,0,0,0);
            }else if(disclosure.getFileType().toUpperCase().equals("DOCX")){
                textViewSummaryFileType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_file_docx,0,0,0);
            }if(disclosure.getFileType().toUpperCase().equals("DOC")){
                textViewSummaryFileType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_file_doc,0,0,0);
            }
            // Only reached when a file exists, so the title listener is set only for disclosures
            // with a file.
            checkFileExist();
        }else{
            textViewSummaryFileType.setVisibility(View.GONE);
        }
        // Like and favorite state are set up whether or not there is a file.
        checkBravoState();
        checkFavoriteState();
        textViewSummaryShare.setOnClickListener(this);
        textViewShare.setOnClickListener(this);
    }
    private void checkFileExist(){
        // Every "/" in the url is dropped, so "a/b/c.PDF" is stored as DOWN_FILE_PATH +
        // "/abc.PDF".
        String fileName = Constants.DOWN_FILE_PATH+"/"+disclosure.getUrl().replace("/","");
        // The server size is cut to int and the local size read as a double; the checks below
        // compare the two as values on one scale.
        int fileServiceSize =(int) disclosure.getFileSize();
        double fileLocalSize = FileUtil.getAutoFileOrFilesSize(fileName);
        //判断状态
        if(FileUtil.isExists(fileName)){
            // A partial download is a local file that exists, is not empty and is more than 1
            // short. Example: server 1000, local 250 gives percent 25, the bar shows 25, and the
            // next click downloads again.
            if(fileServiceSize-fileLocalSize>1&&fileLocalSize>0){
                int percent =(int)((fileLocalSize/fileServiceSize)*100);
                linearLayoutProgressContainer.setVisibility(View.VISIBLE);
                progressBarSummaryProgress.setProgress(percent);
                textViewSummaryProgress.setText("下载"+percent+"%");
                FILE_LISTERNER = FILE_LISTERNER_DOWN_FILE;
            }else{
                // Reached when the local size is 0 or within 1 of the server size. A rounded gap
                // under 2 counts as complete, so 1000 against 999.6 rounds to 0 and opens; an
                // empty file against 1000 leaves a gap of 1000 and downloads.
                if(Math.round(fileServiceSize-fileLocalSize)<2){
                    FILE_LISTERNER = FILE_LISTERNER_OPEN_FILE;
                    linearLayoutProgressContainer.setVisibility(View.GONE);
                }else{
                    linearLayoutProgressContainer.setVisibility(View.GONE);
                    FILE_LISTERNER = FILE_LISTERNER_DOWN_FILE;
                }
            }
        }else{
            linearLayoutProgressContainer.setVisibility(View.GONE);
            FILE_LISTERNER = FILE_LISTERNER_DOWN_FILE;
        }
        // The title becomes clickable only after FILE_LISTERNER has a value.
        textViewSummaryTitle.setOnClickListener(this);
    }
    private void checkBravoState(){
        //点赞数量
        if(disclosure.getBravo()!=null){
            textViewSummaryBravo.setText(""+disclosure.getBravo());
            textViewBravo.setText(""+disclosure.getBravo());
        }else{
            textViewSummaryBravo.setText("");
            textViewBravo.setText("");
        }
        //点赞状态
        if(disclosure.getBravoTime()==null){
            textViewSummaryBravo.setTextColor(getResources().getColor(R.color.text_grey_second));
            textViewSummaryBravo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_bravo,0,0,0);
            textViewBravo.setTextColor(getResources().getColor(R.color.text_grey_second));
            textViewBravo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_bravo,0,0,0);
            BRAVO_TYPE = BRAVO_TYPE_REMOTE;
        }else{
            textViewSummaryBravo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_bravo_s,0,0,0);
            textViewSummaryBravo.setTextColor(getResources().getColor(R.color.red));
            textViewBravo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_bravo_s,0,0,0);
            textViewBravo.setTextColor(getResources().getColor(R.color.red));
            BRAVO_TYPE = BRAVO_TYPE_ADD;
        }
        textViewSummaryBravo.setOnClickListener(this);
        textViewBravo.setOnClickListener(this);
    }
    private void checkFavoriteState(){
        // A null favoriteTime means not favorited: grey with plain icon; otherwise blue with the
        // selected icon.
        if(disclosure.getFavoriteTime()==null){
            textViewFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_favorite,0,0,0);
            textViewFavorite.setTextColor(getResources().getColor(R.color.text_grey_second));
            textViewSummaryFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_favorite,0,0,0);
            textViewSummaryFavorite.setTextColor(getResources().getColor(R.color.text_grey_second));
            FAVORITE_TYPE = FAVORITE_TYPE_REMOTE;
        }else{
            textViewFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_favorite_s,0,0,0);
            textViewFavorite.setTextColor(getResources().getColor(R.color.blue));
            textViewSummaryFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_favorite_s,0,0,0);
            textViewSummaryFavorite.setTextColor(getResources().getColor(R.color.blue));
            FAVORITE_TYPE = FAVORITE_TYPE_ADD;
        }
        textViewFavorite.setOnClickListener(this);
        textViewSummaryFavorite.setOnClickListener(this);
    }
    /*文件下载*/
    private void downFile(){
        final String fileName = Constants.DOWN_FILE_PATH+"/"+disclosure.getUrl().replace("/","");
        int fileServiceSize =(int) disclosure.getFileSize();
        double fileLocalSize = FileUtil.getAutoFileOrFilesSize(fileName);
        // Uses the same under-2 rule as checkFileExist, so a complete local copy opens without
        // using the network.
        if(FileUtil.isExists(fileName)&&Math.round(fileServiceSize-fileLocalSize)<2){
            openDownFile(fileName);
        }else{
            // The remote url is the service's base address plus the disclosure url, and the
            // response is written to the same local fileName.
            DisclosureRemoteService.getInstance().downPdfFile("http://www.cninfo.com.cn/"+disclosure.getUrl(), fileName, true, new AsyncCallBack<File>() {
                @Override public void onStart(){
                    super.onStart();
                    progress(true,1000);
                    try {
                        // Makes the download folder before the file is written; if mkdirs fails,
                        // the exception is caught and only printed, and the progress row is still
                        // shown.
                        File file = new File(Constants.DOWN_FILE_PATH);
                        if(!file.exists()){
                            if(!file.mkdirs()){
                                throw new Exception(Constants.DOWN_FILE_PATH+"创建失败");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    linearLayoutProgressContainer.setVisibility(View.VISIBLE);
                }
                @Override public void onLoading(long count, long current){
                    super.onLoading(count, current);
                    // Dividing as double avoids integer division: 3000 of 12000 gives 25; a count
                    // of 0 gives NaN, which the int cast turns into 0.
                    int percent =(int)((current/(double)count)*100);
                    progressBarSummaryProgress.setProgress(percent);
                    textViewSummaryProgress.setText("下载"+percent+"%");
                }
                @Override public void onSuccess(File file){
                    super.onSuccess(file);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The file is opened only when some app can handle a plain ACTION_VIEW intent;
                    // the completion toast shows in every case.
                    if(UIUtil.isIntentAvailable(instance,intent)){
                        openDownFile(fileName);
                    }
                    UIUtil.toastShort(instance,"下载完成");
                }
                @Override public void onFailure(Throwable t, int errorNo, String strMsg){
                    super.onFailure(t, errorNo, strMsg);
                    // On failure only a log line and a toast appear; FILE_LISTERNER is unchanged,
                    // so the next title click tries the download again.
                    XLog.d("down_pdf_flied"+strMsg);
                    UIUtil.toastShort(instance,"下载失败");
                }
            });
        }
    }
    /*下载公告提示框*/
    private void showDownHintDialog(){
        LayoutInflater inflater = getLayoutInflater();
        // The dialog body is an inflated layout holding the do-not-ask-again checkbox.
        LinearLayout downLayout =(LinearLayout) LayoutInflater.from(this).inflate(R.layout.common_no_more_hit_dialog,null);
        final CheckBox checkBox =(CheckBox) downLayout.findViewById(R.id.checkBox_common_no_more_hit_dialog_btn);
        UIUtil.confirmAndContentLayout(this, "提示",null,downLayout, "确定", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which){
                dialog.dismiss();
                downFile();
            }
        }, "取消", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which){
                dialog.dismiss();
            }
        });
        // Each checkbox click saves the choice at once, whichever button then closes the dialog;
        // once true, title clicks skip this dialog and call downFile directly.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v){
                if(checkBox.isChecked()){
                    App.setDownNoHint(true);
                }else{
                    App.setDownNoHint(false);
                }
            }
        });
    }
    /*登录提示*/
    private void showDailog(String hint){
        UIUtil.confirm(this,"提示", hint, "登录", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which){
                dialog.dismiss();
                startActivity(new Intent(instance,LoginScreen.class));
            }
        },"取消", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which){
                dialog.dismiss();
            }
        });
    }
    /**打开已下载文件**/
    private void openDownFile(String path){
        // The viewer intent is chosen by extension regardless of case; other extensions leave it
        // null, so nothing opens, and nothing opens either when no app can handle the intent.
        Intent intent = null;
        String uppFileName = path.toUpperCase();
        if(uppFileName.endsWith(".PDF")){
            intent = RedFileUtil.getPdfFileIntent(path);
        }else if(uppFileName.endsWith(".DOC")){
            intent = RedFileUtil.getWordDocFileIntent(path);
        }else if(uppFileName.endsWith(".DOCX")){
            intent = RedFileUtil.getWordDocxFileIntent(path);
        }else if(uppFileName.endsWith(".HTML")){
            intent = RedFileUtil.getHtmlFileIntent(path);
        }
        if(intent!=null && UIUtil.isIntentAvailable(instance,intent)){
            startActivity(intent);
        }
    }
    private void addBravo(){
        // Local state changes only on success; on failure the server message is shown and
        // BRAVO_TYPE stays as it was, so the same click can be retried.
        DisclosureRemoteService.getInstance().bravoAdd(disclosure.getId(), new AsyncCallBack<Response<?>>() {
            @Override public void onSuccess(Response<?> response){
                super.onSuccess(response);
                UIUtil.toastShort(instance,"点赞成功");
                // Setting bravoTime matches the test checkBravoState uses, so the disclosure now
                // reads as liked.
                disclosure.setBravoTime(new Date(System.currentTimeMillis()));
                // A null count counts as 0, so the first like shows 1.
                int bravo = disclosure.getBravo() == null ? 0 : disclosure.getBravo();
                disclosure.setBravo(bravo + 1);
                BRAVO_TYPE = BRAVO_TYPE_ADD;
                textViewBravo.setText("" + disclosure.getBravo());
                textViewBravo.setTextColor(getResources().getColor(R.color.red));
                textViewBravo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_bravo_s, 0, 0, 0);
                textViewSummaryBravo.setText("" + disclosure.getBravo());
                textViewSummaryBravo.setTextColor(getResources().getColor(R.color.red));
                textViewSummaryBravo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_bravo_s, 0, 0, 0);
            }
            @Override public void onFailure(Throwable t, int errorNo, String strMsg){
                super.onFailure(t, errorNo, strMsg);
                UIUtil.toastShort(instance,strMsg);
            }
        });
    }
    private void removeBravo(){
        DisclosureRemoteService.getInstance().bravoRemove(disclosure.getId(), new AsyncCallBack<Response<?>>() {
            @Override public void onSuccess(Response<?> response){
                super.onSuccess(response);
                UIUtil.toastShort(instance,"取消成功");
                disclosure.setBravoTime(null);
                int bravo = disclosure.getBravo() == null ? 0 : disclosure.getBravo();
                // The count never drops below 0 and 0 shows as empty text, the same as a null
                // count in checkBravoState: 1 becomes blank, 5 becomes 4.
                if (bravo - 1 <= 0) {
                    disclosure.setBravo(0);
                    textViewBravo.setText("");
                    textViewSummaryBravo.setText("");
                } else {
                    disclosure.setBravo(bravo - 1);
                    textViewBravo.setText("" + disclosure.getBravo());
                    textViewSummaryBravo.setText("" + disclosure.getBravo());
                }
                // REMOTE makes the next click call addBravo again.
                BRAVO_TYPE = BRAVO_TYPE_REMOTE;
                textViewBravo.setTextColor(getResources().getColor(R.color.text_grey_second));
                textViewBravo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_bravo,0,0,0);
                textViewSummaryBravo.setTextColor(getResources().getColor(R.color.text_grey_second));
                textViewSummaryBravo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_bravo,0,0,0);
            }
            @Override public void onFailure(Throwable t, int errorNo, String strMsg){
                super.onFailure(t, errorNo, strMsg);
                UIUtil.toastShort(instance,strMsg);
            }
        });
    }
    private void addFavorite(){
        DisclosureRemoteService.getInstance().favoriteAdd(disclosure.getId(), new AsyncCallBack<Response<?>>() {
            @Override public void onSuccess(Response<?> response){
                super.onSuccess(response);
                UIUtil.toastShort(instance,"成功收藏");
                // Setting favoriteTime matches the test in checkFavoriteState, so the disclosure
                // now reads as favorited.
                disclosure.setFavoriteTime(new Date(System.currentTimeMillis()));
                textViewFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_favorite_s, 0, 0, 0);
                textViewFavorite.setTextColor(getResources().getColor(R.color.blue));
                textViewSummaryFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_favorite_s, 0, 0, 0);
                textViewSummaryFavorite.setTextColor(getResources().getColor(R.color.blue));
                FAVORITE_TYPE = FAVORITE_TYPE_ADD;
            }
            @Override public void onFailure(Throwable t, int errorNo, String strMsg){
                super.onFailure(t, errorNo, strMsg);
                UIUtil.toastShort(instance,strMsg);
            }
        });
    }
    private void removeFavorite(){
        DisclosureRemoteService.getInstance().favoriteRemove(disclosure.getId(), new AsyncCallBack<Response<?>>() {
            @Override public void onSuccess(Response<?> response){
                super.onSuccess(response);
                UIUtil.toastShort(instance,"取消成功");
                // Clearing favoriteTime, together with FAVORITE_TYPE_REMOTE below, makes the next
                // click call addFavorite.
                disclosure.setFavoriteTime(null);
                textViewFavorite.setTextColor(getResources().getColor(R.color.text_grey_second));
                textViewFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_favorite,0,0,0);
                textViewSummaryFavorite.setTextColor(getResources().getColor(R.color.text_grey_second));
                textViewSummaryFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_favorite,0,0,0);
                FAVORITE_TYPE = FAVORITE_TYPE_REMOTE;
            }
            @Override public void onFailure(Throwable t, int errorNo, String strMsg){
                super.onFailure(t, errorNo, strMsg);
                UIUtil.toastShort(instance,strMsg);
            }
        });
    }
}
