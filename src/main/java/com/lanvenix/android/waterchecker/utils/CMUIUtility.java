package com.lanvenix.android.waterchecker.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one loading dialog of the app: showing it again replaces the one shown.
 */
public class CMUIUtility {

	private static ProgressDialog loadingDialog;

	public static void showLoadingDialog2(Context context) {
		hideLoadingDialog(context);
		loadingDialog = ProgressDialog.show(context, "", "Loading...", true);
	}

	public static void hideLoadingDialog(Context context) {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;
	}
}
