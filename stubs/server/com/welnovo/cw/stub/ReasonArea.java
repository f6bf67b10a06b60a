/*
 * Part of the stand-in server (see StubServer): reasons and feedback.
 */
package com.welnovo.cw.stub;

public class ReasonArea implements Area {

	@Override
	public void register(StubServer server) {
	}
}
