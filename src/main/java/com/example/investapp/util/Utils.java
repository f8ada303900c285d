/*
 * Helpers shared by screens and the chat code. SDK callbacks pass their errors through
 * filterException, which toasts them and tells the caller whether to go on. HttpDownloader saves
 * files through downloadFileIfNotExists. setContactTip counts in the background on a NetAsyncTask
 * and updates the main screen afterwards.
 */
package com.example.investapp.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.example.investapp.app.MainActivity;
import com.example.investapp.base.App;
import com.example.investapp.entity.avobject.User;
import com.example.investapp.service.chat.AddRequestService;
import com.example.investapp.service.chat.PreferenceMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Locale;

public class Utils {

	/**
	 * Uses the application context, so it works where no Activity is at hand.
	 */
	public static void toast(String s) {
		toast(App.ctx, s);
	}

	public static void toast(Context ctx, String s) {
		Toast.makeText(ctx, s, Toast.LENGTH_SHORT).show();
	}

	public static void toast(Context ctx, int resId) {
		Toast.makeText(ctx, resId, Toast.LENGTH_SHORT).show();
	}

	public static ProgressDialog showSpinnerDialog(Activity activity) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Back dismisses the spinner, but the work it covers keeps running.
		dialog.setCancelable(true);
		dialog.setMessage("加载中...");
		dialog.show();
		return dialog;
	}

	/**
	 * true when there is no exception; otherwise the message is toasted and false returned.
	 */
	public static boolean filterException(Exception e) {
		if (e != null) {
			e.printStackTrace();
			toast(e.getMessage());
			return false;
		} else {
			return true;
		}
	}

	/**
	 * One form for a phone number: digits only, without a leading +86 / 86 country code.
	 * "+86 138-0013-8000" and "8613800138000" both give "13800138000".
	 */
	public static String stdPhone(String phone) {
		String trimmed = phone.trim();
		String digits = trimmed.replaceAll("[^0-9]", "");
		// The prefix is cut when the raw text starts with +86, or when the digits start with 86
		// and are longer than 11. So "8613800138000" (13 digits) loses its 86, while an 11-digit
		// number starting 86 is kept whole.
		if (trimmed.startsWith("+86") || (digits.startsWith("86") && digits.length() > 11)) {
			digits = digits.substring(2);
		}
		return digits;
	}

	/**
	 * Copies url (http(s) or file) into file unless file is already there.
	 */
	public static void downloadFileIfNotExists(String url, File file) throws IOException {
		// An existing file is returned as it is, with no check of size or content.
		if (file.exists()) {
			return;
		}
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		InputStream in = new URL(url).openStream();
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buf = new byte[8192];
			int n;
			// Copies in 8 KB chunks until read returns -1. On an exception the partly written file
			// stays; HttpDownloader deletes it.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	/**
	 * ACTION_VIEW of the file, typed by its ending.
	 */
	public static Intent getOpenFileIntent(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Lets the intent start an activity from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), getMimeType(file.getName()));
		return intent;
	}

	private static String getMimeType(String name) {
		int dot = name.lastIndexOf('.');
		String ext = dot >= 0 ? name.substring(dot + 1).toLowerCase(Locale.US) : "";
		// the endings that AttachActivity opens (R.array.fileSupport)
		if (ext.equals("pdf")) {
			return "application/pdf";
		} else if (ext.equals("doc")) {
			return "application/msword";
		} else if (ext.equals("docx")) {
			return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
		} else if (ext.equals("ppt")) {
			return "application/vnd.ms-powerpoint";
		} else if (ext.equals("pptx")) {
			return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
		}
		return "*/*";
	}

	public static void hideSoftInputView(Activity activity) {
		// Hides the keyboard only when the window isn't already set to hidden and some view holds
		// focus.
		if (activity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (activity.getCurrentFocus() != null) {
				manager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * The contacts tab's tip shows when there are more friend requests to the user than the user has
	 * seen (PreferenceMap.getAddRequestN, the size of NewFriendActivity's list). Counted off the main
	 * thread.
	 */
	public static void setContactTip() {
		// Runs with the application context and no spinner. show is written in the background and
		// read in onPost after AsyncTask finishes the background step.
		new NetAsyncTask(App.ctx, false) {
			boolean show;

			@Override
			protected void doInBack() throws Exception {
				int count = AddRequestService.findAddRequests().size();
				PreferenceMap preferenceMap = new PreferenceMap(App.ctx, User.getCurrentUserId());
				show = count > preferenceMap.getAddRequestN();
			}

			@Override
			protected void onPost(Exception e) {
				// On failure the tip stays as it was.
				if (e == null) {
					MainActivity.setContactTipVisible(show);
				}
			}
		}.execute();
	}
}
