/*
 * Reads the alias and id from the intent extras, then shows the alias and a QR bitmap built from
 * the id by create_qrcode.
 */
package com.solbevex.uccam;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Shows a camera's QR code ("uccam://" + id), which the add screens read back as its id.
 */
public class ShareQrcodeActivity extends Activity {
	private static final int QRCODE_SIZE = 400;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_qrcode);

		Bundle bundle = getIntent().getExtras();
		TextView title = (TextView) findViewById(R.id.ivTitleName);
		title.setText(R.string.share_qrcode_title);
		TextView alias = (TextView) findViewById(R.id.textview_alias);
		alias.setText(bundle.getString("IPCamAlias"));
		ImageView qrcode = (ImageView) findViewById(R.id.imageview_qrcode);
		qrcode.setImageBitmap(create_qrcode("uccam://" + bundle.getString("IPCamID")));
	}

	private Bitmap create_qrcode(String text) {
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QRCODE_SIZE, QRCODE_SIZE);
		} catch (WriterException e) {
			// On failure the ImageView receives a null bitmap and stays empty.
			return null;
		}
		// The bitmap takes the matrix's own size rather than QRCODE_SIZE.
		int w = matrix.getWidth(), h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Row-major: pixel (x, y) is stored at y * w + x, black for a set module and white
				// otherwise.
				pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}
}
