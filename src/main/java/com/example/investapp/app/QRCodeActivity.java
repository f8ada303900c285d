/*
 * Builds a QR code of the current user's object id when the screen opens and shows it as a bitmap.
 * createQRCode turns the encoder's bit matrix into black and white pixels, and a WriterException
 * from encoding is shown as a toast instead of an image.
 */
package com.example.investapp.app;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.avos.avoscloud.AVUser;
import com.example.investapp.R;
import com.example.investapp.util.Utils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Shows a QR code of the current user's id.
 */
public class QRCodeActivity extends InvestAppBaseActivity {

	/**
	 * Width and height in pixels requested from the encoder.
	 */
	private static final int QR_SIZE = 480;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		ImageView qrView = (ImageView) findViewById(R.id.qrcode);
		try {
			qrView.setImageBitmap(createQRCode(AVUser.getCurrentUser().getObjectId(), QR_SIZE));
		} catch (WriterException e) {
			Utils.toast(ctx, e.getMessage());
		}
	}

	/**
	 * Encodes the text as a size x size QR code, black modules on white.
	 */
	private Bitmap createQRCode(String text, int size) throws WriterException {
		// Width and height are read back from the matrix below rather than taken from size.
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Pixels are stored row by row: with width 480, the module at x 3, y 2 goes to
				// index 2 * 480 + 3 = 963.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The stride equals the width, matching the row-by-row layout of pixels.
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	public void back(View view) {
		finish();
	}
}
