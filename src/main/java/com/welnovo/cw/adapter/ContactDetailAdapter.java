/*
 * Adds nothing of its own: the constructor hands the context and the InvitationOptionsBean list
 * straight to UDZStaffDetailAdapter.
 */
package com.welnovo.cw.adapter;

import android.content.Context;

import com.welnovo.cw.bean.InvitationOptionsBean;

import java.util.ArrayList;

/**
 * 联系人角色选项: the contact screens' grid of roles, drawn as the staff screens' role grid is.
 */
public class ContactDetailAdapter extends UDZStaffDetailAdapter {

	public ContactDetailAdapter(Context context, ArrayList<InvitationOptionsBean> list) {
		super(context, list);
	}
}
