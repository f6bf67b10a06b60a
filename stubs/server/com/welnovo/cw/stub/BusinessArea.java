/*
 * Part of the stand-in server (see StubServer): business records uploaded by organisations, their review and return.
 */
package com.welnovo.cw.stub;

public class BusinessArea implements Area {

	@Override
	public void register(StubServer server) {
	}
}
