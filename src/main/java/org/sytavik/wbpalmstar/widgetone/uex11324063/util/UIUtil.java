package org.sytavik.wbpalmstar.widgetone.uex11324063.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.Toast;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

import org.sytavik.wbpalmstar.widgetone.uex11324063.App;
import org.sytavik.wbpalmstar.widgetone.uex11324063.R;

/**
 * Toasts, dialogs and small display helpers shared by the screens.
 */
public class UIUtil {

	/**
	 * Called by date's OK button with the picked day. Returning false keeps the dialog open.
	 */
	public interface DateDialogSaveListener {
		boolean save(Date date);
	}

	/**
	 * The one loading dialog on screen, so that dismissLoadingDialog needs no argument.
	 */
	private static Dialog loadingDialog;

	/**
	 * Stores the window size in App.getApp().screenWidth and screenHeight, in pixels.
	 */
	public static void initWidowSize(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		App.getApp().screenWidth = dm.widthPixels;
		App.getApp().screenHeight = dm.heightPixels;
	}

	/**
	 * The toasts show nothing for a null message (failure callbacks may pass one), since a toast
	 * without text cannot be shown.
	 */
	public static void toastLong(String msg) {
		toastLong(App.getApp(), msg);
	}

	public static void toastLong(Context context, String msg) {
		if (msg != null) {
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		}
	}

	public static void toastShort(Context context, String msg) {
		if (msg != null) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Message dialog with a single OK button.
	 */
	public static void alert(Context context, String msg) {
		new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage(msg)
				.setPositiveButton("确定", null)
				.show();
	}

	/**
	 * Replaces any loading dialog already shown.
	 */
	public static void showLoadingDialog(Context context) {
		dismissLoadingDialog();
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.common_loading_dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		loadingDialog = dialog;
	}

	/**
	 * Does nothing when no loading dialog is shown.
	 */
	public static void dismissLoadingDialog() {
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			loadingDialog = null;
		}
	}

	/**
	 * OK/cancel dialog titled "提示"; cancel only closes it.
	 */
	public static void confirm(Context context, String msg, DialogInterface.OnClickListener okListener) {
		confirm(context, "提示", msg, okListener);
	}

	public static void confirm(Context context, String title, String msg, DialogInterface.OnClickListener okListener) {
		confirm(context, title, msg, "确定", okListener, "取消", null);
	}

	/**
	 * An empty title shows no title bar.
	 */
	public static void confirm(Context context, String title, String msg, String okText,
			DialogInterface.OnClickListener okListener, String cancelText,
			DialogInterface.OnClickListener cancelListener) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(okText, okListener)
				.setNegativeButton(cancelText, cancelListener)
				.show();
	}

	/**
	 * confirm with a view of the caller's below the message.
	 */
	public static void confirmAndContentLayout(Context context, String title, String msg, View content,
			String okText, DialogInterface.OnClickListener okListener, String cancelText,
			DialogInterface.OnClickListener cancelListener) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(msg)
				.setView(content)
				.setPositiveButton(okText, okListener)
				.setNegativeButton(cancelText, cancelListener)
				.show();
	}

	/**
	 * List of radio items with checkedItem preselected. itemListener receives the tapped item's
	 * index; the buttons' listeners receive the button's (negative) which.
	 */
	public static void singleChoice(Context context, String title, String msg, String okText,
			DialogInterface.OnClickListener okListener, String cancelText,
			DialogInterface.OnClickListener cancelListener, String[] items, int checkedItem,
			DialogInterface.OnClickListener itemListener) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(msg)
				.setSingleChoiceItems(items, checkedItem, itemListener)
				.setPositiveButton(okText, okListener)
				.setNegativeButton(cancelText, cancelListener)
				.show();
	}

	/**
	 * Date picker starting at the given day, or today when it is null. OK hands the picked day
	 * (at midnight) to the listener and closes the dialog when the listener returns true.
	 */
	public static void date(Context context, Date date, final DateDialogSaveListener listener) {
		Calendar calendar = Calendar.getInstance();
		if (date != null) {
			calendar.setTime(date);
		}
		final DatePicker datePicker = new DatePicker(context);
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		final AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle("选择日期")
				.setView(datePicker)
				.setPositiveButton("确定", null)
				.setNegativeButton("取消", null)
				.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				datePicker.clearFocus();
				Calendar picked = Calendar.getInstance();
				picked.clear();
				picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
				if (listener.save(picked.getTime())) {
					dialog.dismiss();
				}
			}
		});
	}

	public static int dipToPixels(Context context, int dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Whether some activity can handle the intent.
	 */
	public static boolean isIntentAvailable(Context context, Intent intent) {
		return context.getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
	}

	/**
	 * Size given in KB: below 1024 as whole KB ("356K"), above in MB with one decimal ("1.5M").
	 */
	public static String formatFileSize(long sizeKb) {
		if (sizeKb < 1024) {
			return sizeKb + "K";
		}
		return new DecimalFormat("0.0").format(sizeKb / 1024.0) + "M";
	}

	/**
	 * Shares plain text through the system chooser.
	 */
	public static void shareMsg(Context context, String chooserTitle, String subject, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		Intent chooser = Intent.createChooser(intent, chooserTitle);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}

	/**
	 * Rounds half up to scale decimals: 1.005 with scale 2 gives 1.01.
	 */
	public static Float round(Float value, int scale) {
		return new BigDecimal(value.toString()).setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	/**
	 * Price text with two decimals: 12.5 gives "12.50".
	 */
	public static String round(Float value) {
		return new DecimalFormat("0.00").format(new BigDecimal(value.toString()).setScale(2, BigDecimal.ROUND_HALF_UP));
	}
}
