package com.example.investapp.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * A fragment that gets the first go at the back key. When it starts it tells its host (a
 * BackHandledInterface) that it is the selected fragment; the host then calls onBackPressed first.
 */
public abstract class BackHandledFragment extends Fragment {

	protected BackHandledInterface mBackHandledInterface;

	/**
	 * true when the fragment used the back press itself, false to leave it to the host.
	 */
	public abstract boolean onBackPressed();

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof BackHandledInterface) {
			mBackHandledInterface = (BackHandledInterface) context;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (mBackHandledInterface != null) {
			mBackHandledInterface.setSelectedFragment(this);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mBackHandledInterface = null;
	}
}
