/*
 * Shows a platform AlertDialog with a fixed prompt title and the given message; what the confirm
 * button does depends on type, and cancel only closes the dialog.
 */
package com.welnovo.cw.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.welnovo.cw.ActivityManager;
import com.welnovo.cw.R;
import com.welnovo.cw.utils.Consts;

/**
 * 提示框: {@link Consts#SET_NETWORK} offers the network settings, {@link Consts#EXIT_SYSTEM} asks
 * whether to leave the app.
 */
public class DialogShow {

	public static void showDialogView(final Activity activity, final int type, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.prompt);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// SET_NETWORK opens the system wireless settings; EXIT_SYSTEM calls exit() on the
				// app's own ActivityManager singleton, not the platform class, then finishes this
				// activity; any other type only closes the dialog.
				if (type == Consts.SET_NETWORK) {
					activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				} else if (type == Consts.EXIT_SYSTEM) {
					ActivityManager.getInstance().exit();
					activity.finish();
				}
			}
		});
		// A null listener leaves the button to dismiss the dialog and do nothing else.
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}
}
