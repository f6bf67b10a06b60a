/*
 * Base for the app's fragments that owns one indeterminate ProgressDialog: the show methods create
 * it lazily on first use and afterwards only change its message, and dismiss skips it once the
 * host activity is gone or finishing.
 */
package com.welnovo.cw.fragment;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;

/**
 * 所有Fragment的基类: one progress dialog, reused across calls as BaseActivity does.
 */
public class BaseFragment extends Fragment {

	private ProgressDialog progressDialog;

	public void showLoadingProgressDialog() {
		showProgressDialog("Loading. Please wait...");
	}

	public void showProgressDialog(CharSequence message) {
		// Created once against the current activity and then reused by every later call.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setIndeterminate(true);
		}
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	public void dismissProgressDialog() {
		// Network answers can arrive after the view is gone.
		if (progressDialog != null && getActivity() != null && !getActivity().isFinishing()) {
			progressDialog.dismiss();
		}
	}
}
