package com.example.investapp.util;

import android.content.Context;

/**
 * NetAsyncTask with a spinner: success calls onSucceed; a failure toasts its message, then calls
 * onFailed.
 */
public abstract class SimpleNetTask extends NetAsyncTask {

	protected SimpleNetTask(Context ctx) {
		super(ctx, true);
	}

	@Override
	protected void onPost(Exception e) {
		if (e != null) {
			Utils.toast(ctx, e.getMessage());
			onFailed();
		} else {
			onSucceed();
		}
	}

	protected abstract void doInBack() throws Exception;

	protected abstract void onSucceed();

	// 失败时的额外处理，默认只有上面的提示
	protected void onFailed() {
	}
}
