/*
 * Keeps a fixed name and a fixed list of numbers that starts empty; getPhone returns that same
 * list, so numbers are added to it in place.
 */
package com.welnovo.cw.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 手机通讯录联系人: a name and the contact's phone numbers, handed between screens in an Intent.
 */
public class Person implements Serializable {

	private final String name;

	private final List<String> phone = new ArrayList<String>();

	public Person(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<String> getPhone() {
		return phone;
	}
}
