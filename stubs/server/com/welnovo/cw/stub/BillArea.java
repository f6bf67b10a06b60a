/*
 * Part of the stand-in server (see StubServer): application forms and their conversion into vouchers.
 */
package com.welnovo.cw.stub;

public class BillArea implements Area {

	@Override
	public void register(StubServer server) {
	}
}
