package com.example.investapp.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * Runs doInBack off the main thread, then onPost on the main thread with the exception that
 * doInBack threw, or null on success. With openDialog a spinner shows while it runs (only over an
 * Activity, a dialog needs one).
 */
public abstract class NetAsyncTask extends AsyncTask<Void, Void, Void> {
	protected Context ctx;
	private boolean openDialog;
	private ProgressDialog dialog;
	private Exception exception;

	protected NetAsyncTask(Context ctx, boolean openDialog) {
		this.ctx = ctx;
		this.openDialog = openDialog;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (openDialog && ctx instanceof Activity) {
			dialog = Utils.showSpinnerDialog((Activity) ctx);
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			doInBack();
		} catch (Exception e) {
			e.printStackTrace();
			exception = e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		onPost(exception);
	}

	protected abstract void doInBack() throws Exception;

	protected abstract void onPost(Exception e);
}
