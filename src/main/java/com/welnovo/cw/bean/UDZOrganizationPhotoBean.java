/*
 * Two counts kept as text, so the remaining allotment is their difference after parsing; a total
 * of "100" with "30" used leaves 70.
 */
package com.welnovo.cw.bean;

import java.io.Serializable;

/**
 * 照片数量: photoTotal is the number allotted, photoUseNum the number used, both as the server
 * sends them (numeric text).
 */
public class UDZOrganizationPhotoBean implements Serializable {

	private String photoTotal;

	private String photoUseNum;

	public String getPhotoTotal() {
		return photoTotal;
	}

	public void setPhotoTotal(String photoTotal) {
		this.photoTotal = photoTotal;
	}

	public String getPhotoUseNum() {
		return photoUseNum;
	}
}
