/*
 * A name and a checked flag, both changeable; the flag starts false and is flipped by the screen
 * and read by the grid adapter.
 */
package com.welnovo.cw.bean;

/**
 * 邀请/权限选项: one role in a grid of roles (员工, 管理员, 会计, 老板), ticked or not.
 */
public class InvitationOptionsBean {

	private String name;

	private boolean checked;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
