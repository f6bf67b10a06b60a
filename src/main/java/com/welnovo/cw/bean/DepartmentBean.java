/*
 * Both fields are set once by the constructor and are only read afterwards, so an instance never
 * changes.
 */
package com.welnovo.cw.bean;

import java.io.Serializable;

/**
 * 部门: one department of the organisation, as the department list answers it; passed between
 * screens in an Intent.
 */
public class DepartmentBean implements Serializable {

	private String id;

	private String name;

	public DepartmentBean(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
