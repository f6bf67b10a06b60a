/*
 * Part of the stand-in server (see StubServer): statements, account books and statement mails.
 */
package com.welnovo.cw.stub;

public class BookArea implements Area {

	@Override
	public void register(StubServer server) {
	}
}
