/*
 * Part of the stand-in server (see StubServer): contacts, departments and permissions.
 */
package com.welnovo.cw.stub;

public class ContactArea implements Area {

	@Override
	public void register(StubServer server) {
	}
}
