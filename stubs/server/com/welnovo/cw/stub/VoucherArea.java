/*
 * Part of the stand-in server (see StubServer): summaries, accounting-business templates, collection units, formulas and vouchers.
 */
package com.welnovo.cw.stub;

public class VoucherArea implements Area {

	@Override
	public void register(StubServer server) {
	}
}
