package org.sytavik.wbpalmstar.widgetone.uex11324063.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.sytavik.wbpalmstar.widgetone.uex11324063.App;
import org.sytavik.wbpalmstar.widgetone.uex11324063.R;
import org.sytavik.wbpalmstar.widgetone.uex11324063.dto.base.AccountDTO;
import org.sytavik.wbpalmstar.widgetone.uex11324063.ui.view.CircleTransform;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.StringUtil;

import roboguice.inject.InjectView;

/**
 * Profile of the logged-in account: avatar, nickname, mobile number and email. Each row opens the
 * screen that changes it; the rows show the account again whenever this screen returns.
 */
public class UserInfoScreen extends Screen {

	@InjectView(R.id.image_view_user_info_screen_avatar)
	private ImageView imageViewAvatar;

	@InjectView(R.id.text_view_user_info_screen_nick_name)
	private TextView textViewNickName;

	@InjectView(R.id.text_view_user_info_screen_phone)
	private TextView textViewPhone;

	@InjectView(R.id.text_view_user_info_screen_activation_state)
	private TextView textViewActivationState;

	@InjectView(R.id.text_view_user_info_screen_email)
	private TextView textViewEmail;

	@Override
	protected void initView() {

		super.initView();
		setContentView(R.layout.user_info_screen);
	}

	@Override
	protected void onResume() {

		super.onResume();
		// The change screens update App's account, so it is read again each time.
		initUserInfo();
	}

	private void initUserInfo() {

		AccountDTO account = App.getAccount();
		Picasso.with(this).load("http://203.0.113.10/jc" + account.getAvatar2()).placeholder(R.drawable.my_fragment_image_avatar).transform(new CircleTransform()).into(imageViewAvatar);
		textViewNickName.setText(account.getNickName());
		textViewPhone.setText(account.getUser().getMobile());
		// Without an email the row says so; there is nothing to activate.
		if (StringUtil.isEmpty(account.getUser().getEmail())) {

			textViewEmail.setText("");
			textViewActivationState.setVisibility(View.VISIBLE);
		} else {

			textViewEmail.setText(account.getUser().getEmail());
			textViewActivationState.setVisibility(View.GONE);
		}
	}

	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.title_back:

			finish();
			break;

		// avatar and nickname
		case R.id.image_view_user_info_screen_avatar:
		case R.id.frame_layout_user_info_screen_nick_name:

			Intent intent = new Intent(this, UserInfoFormScreen.class);
			// With true the form only closes after saving, back to this screen.
			intent.putExtra("key_is_from_main", true);
			startActivity(intent);
			break;

		// mobile: the current number is checked first, then the new one is bound. Result 1 means
		// it changed; onResume shows it.
		case R.id.frame_layout_user_info_screen_phone:

			startActivityForResult(new Intent(this, UserInfoBindingMobileFirstStepScreen.class), 0);
			break;

		// email: result 1 means it changed; onResume shows it.
		case R.id.frame_layout_user_info_screen_email:

			startActivityForResult(new Intent(this, UserInfoChangeEmailScreen.class), 0);
			break;

		case R.id.frame_layout_user_info_screen_change_password:

			startActivity(new Intent(this, UserInfoChangePasswordScreen.class));
			break;
		}
	}
}
