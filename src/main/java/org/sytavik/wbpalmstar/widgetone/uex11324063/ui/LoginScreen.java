package org.sytavik.wbpalmstar.widgetone.uex11324063.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;

import org.sytavik.wbpalmstar.widgetone.uex11324063.App;
import org.sytavik.wbpalmstar.widgetone.uex11324063.R;
import org.sytavik.wbpalmstar.widgetone.uex11324063.dto.TokenDTO;
import org.sytavik.wbpalmstar.widgetone.uex11324063.dto.base.AccountDTO;
import org.sytavik.wbpalmstar.widgetone.uex11324063.remote.Response;
import org.sytavik.wbpalmstar.widgetone.uex11324063.remote.service.base.AccountRemoteService;
import org.sytavik.wbpalmstar.widgetone.uex11324063.remote.service.base.UserRemoteService;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.UIUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.XLog;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.http.AsyncCallBack;

import roboguice.inject.InjectView;

/**
 * Login with mobile number and password, or with weibo, weixin or qq. A third-party account that
 * is not yet bound to a mobile number goes on to ThirdBindingMobileScreen.
 */
public class LoginScreen extends Screen {

	/**
	 * authType of each sign-in platform, sent to loginByThird and to ThirdBindingMobileScreen (0
	 * means no third-party account).
	 */
	public static final int AUTH_TYPE_WEIBO = 1;
	public static final int AUTH_TYPE_WEIXIN = 2;
	public static final int AUTH_TYPE_QQ = 3;

	private static final UMSocialService UM_SOCIAL_SERVICE_LOGIN = UMServiceFactory.getUMSocialService("com.umeng.login");

	@InjectView(R.id.edit_text_login_screen_mobile)
	private EditText editTextMobile;

	@InjectView(R.id.edit_text_login_screen_password)
	private EditText editTextPassword;

	@Override
	protected void initView() {

		super.initView();
		setContentView(R.layout.login_screen);
	}

	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.title_back:

			finish();
			break;

		// reg
		case R.id.text_view_login_screen_reg:

			startActivity(new Intent(this, UserRegScreen.class));
			break;

		// forget password
		case R.id.image_button_login_screen_forget_password:

			startActivity(new Intent(this, UserForgetPasswordScreen.class));
			break;

		// submit
		case R.id.text_view_login_screen_submit:

			String mobile = editTextMobile.getText().toString();
			String password = editTextPassword.getText().toString();

			if (mobile.equals("")) {

				UIUtil.alert(this, "请输入手机号");
			} else if (password.equals("")) {

				UIUtil.alert(this, "请输入密码");
			} else {

				UIUtil.showLoadingDialog(this);
				UserRemoteService.getInstance().login(mobile, password, new AsyncCallBack<Response<TokenDTO>>() {

					@Override
					public void onSuccess(Response<TokenDTO> response) {

						super.onSuccess(response);
						XLog.d("login->" + response);

						if (response.getState() == 200) {

							App.setToken(response.getData().getToken());
							loadAccount(LoginScreen.this);
						} else {

							UIUtil.dismissLoadingDialog();
							UIUtil.alert(LoginScreen.this, response.getMessage());
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String message) {

						super.onFailure(t, errorNo, message);
						UIUtil.dismissLoadingDialog();
						UIUtil.alert(LoginScreen.this, message);
					}
				});
			}
			break;

		case R.id.image_button_login_screen_weibo:

			loginByThird(this, SHARE_MEDIA.SINA, AUTH_TYPE_WEIBO);
			break;

		case R.id.image_button_login_screen_weixin:

			loginByThird(this, SHARE_MEDIA.WEIXIN, AUTH_TYPE_WEIXIN);
			break;

		case R.id.image_button_login_screen_qq:

			loginByThird(this, SHARE_MEDIA.QQ, AUTH_TYPE_QQ);
			break;
		}
	}

	/**
	 * Signs in with the platform, then logs in with the platform's user id. When the server does
	 * not log that id in (it is not bound to a mobile number yet), ThirdBindingMobileScreen binds
	 * it. Also used by UserRegScreen.
	 */
	static void loginByThird(final Screen screen, SHARE_MEDIA platform, final int authType) {

		UM_SOCIAL_SERVICE_LOGIN.doOauthVerify(screen, platform, new UMAuthListener() {

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {

				final String authId = value.getString("uid");
				UIUtil.showLoadingDialog(screen);
				UserRemoteService.getInstance().loginByThird(authType, authId, new AsyncCallBack<Response<TokenDTO>>() {

					@Override
					public void onSuccess(Response<TokenDTO> response) {

						super.onSuccess(response);
						XLog.d("loginByThird->" + response);
						App.setToken(response.getData().getToken());
						loadAccount(screen);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String message) {

						super.onFailure(t, errorNo, message);
						UIUtil.dismissLoadingDialog();
						UIUtil.toastShort(screen, message);
						Intent intent = new Intent(screen, ThirdBindingMobileScreen.class);
						Bundle bundle = new Bundle();
						bundle.putInt("authType", authType);
						bundle.putString("authId", authId);
						intent.putExtras(bundle);
						screen.startActivity(intent);
					}
				});
			}
		});
	}

	/**
	 * Loads the account of the token just stored. On state 200 the account is kept as the current
	 * and the previous one, every open screen is closed by the "action_finish_main" broadcast, and
	 * a new MainScreen starts. Otherwise the token is dropped again with App.logout(false).
	 */
	private static void loadAccount(final Screen screen) {

		AccountRemoteService.getInstance().getOwn(new AsyncCallBack<Response<AccountDTO>>() {

			@Override
			public void onSuccess(Response<AccountDTO> response) {

				super.onSuccess(response);
				UIUtil.dismissLoadingDialog();
				XLog.d("authUser->" + response);

				AccountDTO accountDTO = response.getData();

				if (response.getState() == 200) {

					App.setAccount(accountDTO);
					App.setPreAccount(accountDTO);
					Intent intentFinish = new Intent();
					intentFinish.setAction("action_finish_main");
					App.getApp().sendBroadcast(intentFinish);
					screen.startActivity(new Intent(screen, MainScreen.class));
					screen.finish();
				} else {

					App.logout(false);
					UIUtil.alert(screen, response.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String message) {

				super.onFailure(t, errorNo, message);
				UIUtil.dismissLoadingDialog();
				App.logout(false);
				UIUtil.alert(screen, message);
			}
		});
	}
}
