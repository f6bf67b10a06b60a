/*
 * Part of the stand-in server (see StubServer): organisation information, account photo, version info, page URLs.
 */
package com.welnovo.cw.stub;

public class CompanyArea implements Area {

	@Override
	public void register(StubServer server) {
	}
}
