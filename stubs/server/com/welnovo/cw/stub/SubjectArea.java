/*
 * Part of the stand-in server (see StubServer): subject charts, opening balances and the trial balance.
 */
package com.welnovo.cw.stub;

public class SubjectArea implements Area {

	@Override
	public void register(StubServer server) {
	}
}
