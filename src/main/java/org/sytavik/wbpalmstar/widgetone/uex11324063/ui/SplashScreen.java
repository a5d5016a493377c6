/*
 * Launch screen that plays a fade-out animation on its container. When the animation ends it opens
 * GuideScreen if the "key_is_guided" preference is false, or MainScreen with fragment index 1 if
 * it is true, and then finishes. In parallel, a message to uploadHandler runs uploadCrash, which
 * turns each file in Constants.LOG_PATH into a JSON report and sends it through CrashService. A
 * file is deleted only after its upload succeeds.
 */
package org.sytavik.wbpalmstar.widgetone.uex11324063.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.sytavik.wbpalmstar.widgetone.uex11324063.App;
import org.sytavik.wbpalmstar.widgetone.uex11324063.Constants;
import org.sytavik.wbpalmstar.widgetone.uex11324063.R;
import org.sytavik.wbpalmstar.widgetone.uex11324063.remote.Response;
import org.sytavik.wbpalmstar.widgetone.uex11324063.remote.service.base.CrashService;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.PreferencesUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.http.AsyncCallBack;

public class SplashScreen extends Screen implements Animation.AnimationListener {

    @Override
    protected void initData() {
	// 动画的加载
	final Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
	anim.setAnimationListener(this);
	// The start is posted to the message queue, so the animation begins after the current
	// initialisation step returns.
	new Handler().post(new Runnable() {
	    public void run() {
		findViewById(R.id.relative_layout_container).startAnimation(anim);
	    }
	});
	// 上传本地日志
	uploadHandler.sendEmptyMessage(1);
    }

    @Override
    protected void initView() {
	setContentView(R.layout.splash_screen);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
	// The default is false, so a launch with no stored flag goes to the guide.
	boolean isShowGuided = PreferencesUtil.getBoolean("key_is_guided", false);
	if (!isShowGuided) {
	    //跳转到引导页面
	    Intent intent = new Intent(this, GuideScreen.class);
	    startActivity(intent);
	} else {
	    //跳转到主页面
	    Intent intent = new Intent(this, MainScreen.class);
	    intent.putExtra(Constants.Common.KEY_MAIN_FRAGMENT_INDEX, 1);
	    startActivity(intent);
	}
	// Finishing removes the splash, so going back from the next screen does not return to it.
	finish();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * The handler acts only on what == 1. It is created with the activity, so it runs the upload
     * on that thread's looper.
     */
    Handler uploadHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	    super.handleMessage(msg);
	    switch (msg.what) {
	    case 1:
		uploadCrash();
		break;
	    default:
		break;
	    }
	}
    };


    private void uploadCrash() {
	String path = Constants.LOG_PATH;
	File dir = new File(path);
	File[] files = dir.listFiles();
	if (files != null && files.length > 0) {
	    try {
		// The user id is read once, before the loop. If getting it throws, the outer catch only
		// logs, and no file is uploaded.
		final long id = App.getAccount().getUser().getId();
		if (files.length > 0) {
		    for (int i = 0; i < files.length; i++) {
			final File file = files[i];
			if (file.exists()) {
			    JsonObject params = new JsonObject();
			    BufferedReader reader = null;
			    try {
				System.out.println("以行为单位读取文件内容，一次读一整行：");
				reader = new BufferedReader(new FileReader(
					file));
				String tempString = null;
				int line = 1;
				StringBuilder sb = new StringBuilder();
				// 一次读入一行，直到读入null为文件结束
				while ((tempString = reader.readLine()) != null) {
				    if (line == 1) {
					params.addProperty("versionCode",
						tempString);
				    } else if (line == 2) {
					params.addProperty("versionName",
						tempString);
				    } else if (line == 3) {
					params.addProperty("model", tempString);
				    } else if (line == 4) {
					params.addProperty("sdk", tempString);
				    } else if (line == 5) {
					params.addProperty("release", tempString);
				    } else if (line == 6) {
					params.addProperty("createTime",
						tempString);
				    } else {
					sb.append(tempString + ",\n");
				    }
				    line++;
				}
				params.addProperty("message", sb.toString());
				JsonObject userJson = new JsonObject();
				userJson.addProperty("id", id);
				params.add("user", userJson);
				// The reader is closed and nulled before the request, so the finally block does
				// not close it a second time.
				reader.close();
				reader = null;
				CrashService.crash(params,
					new AsyncCallBack<Response<?>>() {
					    @Override
					    public void onSuccess(
						    Response<?> t) {
						super.onSuccess(t);
						// A file is deleted only on success. A failed upload leaves it for the
						// next launch.
						file.delete();
					    }

					    @Override
					    public void onFailure(
						    Throwable t,
						    int errorNo,
						    String strMsg) {
						super.onFailure(t,
							errorNo, strMsg);
					    }
					});
			    } catch (IOException e) {
				e.printStackTrace();
			    } finally {
				if (reader != null) {
				    try {
					reader.close();
				    } catch (IOException e1) {
				    }
				}
			    }
			}
		    }
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }

	}
    }
}
