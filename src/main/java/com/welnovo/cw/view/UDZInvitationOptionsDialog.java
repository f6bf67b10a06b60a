/*
 * Passes url and mode straight to InvitationOptionsDialog and adds no behaviour of its own.
 */
package com.welnovo.cw.view;

import android.content.Context;

/**
 * U代账邀请方式对话框: the invitation dialog of the staff screens, with its roles, its SMS
 * (mode 1) and WeChat (mode 2) paths.
 */
public class UDZInvitationOptionsDialog extends InvitationOptionsDialog {

	public UDZInvitationOptionsDialog(Context context, String url, int mode) {
		super(context, url, mode);
	}
}
