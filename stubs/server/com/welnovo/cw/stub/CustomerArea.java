/*
 * Part of the stand-in server (see StubServer): an agency's customers, their accounts and accountants.
 */
package com.welnovo.cw.stub;

public class CustomerArea implements Area {

	@Override
	public void register(StubServer server) {
	}
}
