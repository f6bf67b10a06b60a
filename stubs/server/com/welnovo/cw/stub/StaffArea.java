/*
 * Part of the stand-in server (see StubServer): an agency's staff, SMS invitations and QR codes.
 */
package com.welnovo.cw.stub;

public class StaffArea implements Area {

	@Override
	public void register(StubServer server) {
	}
}
