package org.sytavik.wbpalmstar.widgetone.uex11324063.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets an avatar picture from the gallery or the camera, optionally through the system crop
 * screen when one exists, and saves it as a JPEG in the cache directory. The activity forwards
 * its onActivityResult here; getImage() returns the saved file once the last step has returned
 * (request codes 20/21 for the gallery and its crop, 30/40 for the camera and its crop).
 */
public class PhotoPicker {

	private static final int PICK_FROM_GALLERY = 20;
	private static final int CROP_FROM_GALLERY = 21;
	private static final int TAKE_PHOTO = 30;
	private static final int CROP_FROM_CAMERA = 40;

	/**
	 * Longest side, in pixels, of a picture saved without cropping.
	 */
	private static final int MAX_SIZE = 640;
	private static final int CROP_SIZE = 300;

	private Activity activity;
	private boolean crop;
	private Uri cameraUri;
	private File image;

	public PhotoPicker(Activity activity) {
		this.activity = activity;
	}

	public void doPickPhotoFromGallery(boolean crop) {
		this.crop = crop;
		image = null;
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		try {
			activity.startActivityForResult(intent, PICK_FROM_GALLERY);
		} catch (ActivityNotFoundException e) {
			UIUtil.toastShort(activity, "没有找到相册");
		}
	}

	/**
	 * The camera writes the full picture to a new MediaStore entry.
	 */
	public void doTakePhoto(boolean crop) {
		this.crop = crop;
		image = null;
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "avatar_" + System.currentTimeMillis() + ".jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		cameraUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		try {
			activity.startActivityForResult(intent, TAKE_PHOTO);
		} catch (ActivityNotFoundException e) {
			UIUtil.toastShort(activity, "没有找到相机");
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PICK_FROM_GALLERY:
			if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
				if (!(crop && startCrop(data.getData(), CROP_FROM_GALLERY))) {
					image = save(data.getData());
				}
			}
			break;
		case TAKE_PHOTO:
			if (resultCode == Activity.RESULT_OK) {
				if (!(crop && startCrop(cameraUri, CROP_FROM_CAMERA))) {
					image = save(cameraUri);
				}
			} else if (cameraUri != null) {
				// No picture was taken: drop the empty entry.
				activity.getContentResolver().delete(cameraUri, null, null);
			}
			break;
		case CROP_FROM_GALLERY:
		case CROP_FROM_CAMERA:
			if (resultCode == Activity.RESULT_OK && data != null) {
				Bitmap bitmap = data.getParcelableExtra("data");
				if (bitmap != null) {
					image = save(bitmap);
				} else if (data.getData() != null) {
					image = save(data.getData());
				}
			}
			break;
		}
	}

	/**
	 * The saved picture, or null while none is ready.
	 */
	public File getImage() {
		return image;
	}

	/**
	 * Opens the system crop screen (square, CROP_SIZE pixels, returned as a bitmap); false when
	 * the device has none.
	 */
	private boolean startCrop(Uri uri, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP_SIZE);
		intent.putExtra("outputY", CROP_SIZE);
		intent.putExtra("return-data", true);
		if (!UIUtil.isIntentAvailable(activity, intent)) {
			return false;
		}
		activity.startActivityForResult(intent, requestCode);
		return true;
	}

	/**
	 * Decodes the picture scaled down by a power of two until its longest side is at most
	 * MAX_SIZE, then saves it.
	 */
	private File save(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = activity.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int sampleSize = 1;
			while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIZE) {
				sampleSize *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			in = activity.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return save(bitmap);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private File save(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		File file = new File(activity.getCacheDir(), "avatar.jpg");
		try {
			OutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
