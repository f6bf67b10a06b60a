/*
 * A plain id and name pair; the setters let a caller build a header, with the id left null, or an
 * entry with an id.
 */
package com.welnovo.cw.bean;

import java.io.Serializable;

/**
 * 收支项目 (collection unit): a header row has no id, an entry under it has one.
 */
public class CollectionBean implements Serializable {

	private String id;

	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
