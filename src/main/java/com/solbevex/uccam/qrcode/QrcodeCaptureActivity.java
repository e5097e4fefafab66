/*
 * onCreate asks a camera app to write a photo to qrcode.jpg in the cache through the FileProvider.
 * onActivityResult decodes that file. When the text contains "//" it opens the manual add form
 * with the text as QrcodeID, and otherwise it shows a toast. Either way the activity finishes, so
 * it never stays on screen.
 */
package com.solbevex.uccam.qrcode;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sosocam.util.Tools;
import com.solbevex.uccam.AddCameraByManualActivity;
import com.solbevex.uccam.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * Takes a picture with the phone's camera app and reads a shared camera's QR code from it.
 */
public class QrcodeCaptureActivity extends Activity {
	private static final int CAPTURE_REQUEST = 1;
	private static final int MAX_SIDE = 1600;
	private File m_file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any old photo is deleted first, so only a photo from this capture can be decoded.
		m_file = new File(getCacheDir(), "qrcode.jpg");
		m_file.delete();

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.solbevex.uccam.fileprovider", m_file));
		// The camera app needs write access to the provider Uri in order to save the photo there.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		try {
			startActivityForResult(intent, CAPTURE_REQUEST);
		} catch (ActivityNotFoundException e) {
			Tools.showLongToast(this, getString(R.string.qrcode_not_found));
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String text = (resultCode == RESULT_OK) ? decode() : null;
		if (text != null && text.contains("//")) {
			Intent intent = new Intent(this, AddCameraByManualActivity.class);
			intent.putExtra("QrcodeID", text);
			startActivity(intent);
		} else {
			Tools.showLongToast(this, getString(R.string.qrcode_not_found));
		}
		finish();
	}

	private Bitmap decode_file(BitmapFactory.Options options) {
		try (FileInputStream in = new FileInputStream(m_file)) {
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			return null;
		}
	}

	private String decode() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image size.
		options.inJustDecodeBounds = true;
		decode_file(options);
		options.inSampleSize = 1;
		// Doubles the sample size until the longer side fits 1600: a 4000 by 3000 photo needs 4
		// and decodes at 1000 by 750. If the file can't be read, the sizes stay at 0 or -1, the
		// loop ends at 1 and the second decode returns null.
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = decode_file(options);
		if (bitmap == null) {
			return null;
		}

		int w = bitmap.getWidth(), h = bitmap.getHeight();
		// The ARGB pixels of the whole bitmap, in the layout RGBLuminanceSource takes.
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// TRY_HARDER trades time for a better chance of finding the code in a photo.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
