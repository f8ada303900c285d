/*
 * Tests MyInfoActivity for a newly created user. Each profile row's editor saves to the stored
 * user and updates its screen row, and unset fields show 未填写. The avatar goes through pick, crop,
 * upload and display, and the QR screen encodes the user's id. Editors are opened and answered
 * through AppTest helpers, and the results of started activities are fed back with receiveResult.
 */
package com.example.investapp.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.example.investapp.AppTest;
import com.example.investapp.R;
import com.example.investapp.app.ChooseWorkActivity;
import com.example.investapp.app.EditTextActivity;
import com.example.investapp.app.MyInfoActivity;
import com.example.investapp.app.QRCodeActivity;
import com.example.investapp.service.chat.UserService;
import com.example.investapp.util.PathUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MyInfoTest extends AppTest {

	@Test
	public void editsFieldsAvatarAndQr() throws Exception {
		logIn(newUser("13800000001", "张三"));
		MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		// A new user has no company, school or email, so each of these rows shows the placeholder.
		assertEquals("未填写", text(info, R.id.companytext));
		assertEquals("未填写", text(info, R.id.schooltext));
		assertEquals("未填写", text(info, R.id.emailtext));

		edit(info, R.id.realnamelayout, "李四");
		edit(info, R.id.phonelayout, "13900000002");
		edit(info, R.id.companylayout, "某某资本");
		edit(info, R.id.schoollayout, "某某大学");
		edit(info, R.id.emaillayout, "li@mail.example");
		ChooseWorkActivity choose = click(info, info.findViewById(R.id.worklayout), ChooseWorkActivity.class);
		ListView works = choose.findViewById(R.id.list_work);
		// The row at index 1 is the one expected to store 机构投资者.
		works.getAdapter().getView(1, null, works).performClick();
		answer(info, choose);

		// Checks the stored user record found by id as well as the screen rows.
		AVUser me = UserService.findUser(AVUser.getCurrentUser().getObjectId());
		assertEquals("李四", me.get("realName"));
		assertEquals("13900000002", me.get("phone"));
		assertEquals("机构投资者", me.get("work"));
		assertEquals("某某资本", me.get("company"));
		assertEquals("某某大学", me.get("school"));
		assertEquals("li@mail.example", me.getEmail());
		assertEquals("李四", text(info, R.id.usernametxt));
		assertEquals("13900000002", text(info, R.id.phonetxt));
		assertEquals("机构投资者", text(info, R.id.worktext));
		assertEquals("某某资本", text(info, R.id.companytext));
		assertEquals("某某大学", text(info, R.id.schooltext));
		assertEquals("li@mail.example", text(info, R.id.emailtext));

		// avatar: the gallery hands back the picked image, the crop app the 200 x 200 bitmap
		info.findViewById(R.id.headpng).performClick();
		Intent pick = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Handing back the picked image makes the activity start the crop on that same URI.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(info).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picked, crop.getData());
		Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		// The cropped bitmap arrives in the data extra.
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		idle();
		AVFile avatar = AVUser.getCurrentUser().getAVFile("avatar");
		// The uploaded avatar's name must be exactly twelve digits.
		assertTrue(avatar.getName().matches("\\d{12}"));
		byte[] uploaded;
		// Downloads the upload and compares it byte for byte with the copy saved under the avatar
		// directory; a width of 200 shows it is the cropped bitmap.
		try (InputStream in = new URL(avatar.getUrl()).openStream()) {
			uploaded = in.readAllBytes();
		}
		File saved = new File(PathUtils.getAvatarDir(), avatar.getName());
		assertArrayEquals(Files.readAllBytes(saved.toPath()), uploaded);
		assertEquals(200, BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length).getWidth());
		ImageView head = info.findViewById(R.id.me_head);
		// Polls up to 100 times at 20 ms each, about two seconds in all, until the view shows a
		// 200 px bitmap; shownWidth gives -1 while no bitmap is set.
		for (int i = 0; i < 100 && shownWidth(head) != 200; i++) {
			Thread.sleep(20); // UserService loads avatars on its own threads
			idle();
		}
		assertEquals(avatar.getUrl(), head.getTag());
		assertEquals(200, shownWidth(head)); // not the 48 px default
		// a crop app that writes its output file and hands back no bitmap
		Files.write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), uploaded);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());
		idle();
		assertEquals("avatar_tmp", AVUser.getCurrentUser().getAVFile("avatar").getName());

		// the QR code decodes to the user's id
		QRCodeActivity qr = click(info, info.findViewById(R.id.erweimalayout), QRCodeActivity.class);
		// Feeds the QR bitmap's pixels through zxing's luminance source and binarizer so the
		// reader can decode them.
		Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrcode)).getDrawable()).getBitmap();
		int w = code.getWidth(), h = code.getHeight();
		int[] pixels = new int[w * h];
		code.getPixels(pixels, 0, w, 0, 0, w, h);
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
		assertEquals(me.getObjectId(), new QRCodeReader().decode(image, Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText()); // a pure image; the camera-style finder misreads some ids
	}

	/** An editor opens with the stored value, never the 未填写 placeholder; back changes nothing. */
	@Test
	public void editorsGetStoredValues() throws Exception {
		logIn(newUser("13800000001", "张三"));
		MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		// Company is unset, so its editor opens empty, and backing out leaves the placeholder.
		assertEquals("", cancel(info, R.id.companylayout));
		assertEquals("未填写", text(info, R.id.companytext));
		edit(info, R.id.companylayout, "某某资本");
		// After a save, the editor opens with the stored value.
		assertEquals("某某资本", cancel(info, R.id.companylayout));
		// Saving an empty string brings the placeholder back.
		edit(info, R.id.companylayout, "");
		assertEquals("未填写", text(info, R.id.companytext));
	}

	/** Opens the row's editor and leaves it by back; gives the text it opened with. */
	private static String cancel(MyInfoActivity info, int row) {
		EditTextActivity editor = click(info, info.findViewById(row), EditTextActivity.class);
		// Captured before leaving, as the text the editor opened with.
		String shown = text(editor, R.id.text);
		// The text field gets focus first, as it would after typing.
		shadowOf(editor).setCurrentFocus(editor.findViewById(R.id.text));
		editor.back(null);
		answer(info, editor);
		return shown;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int shownWidth(ImageView view) {
		// Gives -1 when no bitmap drawable is set, so callers can tell an empty image from any
		// real width.
		return view.getDrawable() instanceof BitmapDrawable
				? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : -1;
	}
}
