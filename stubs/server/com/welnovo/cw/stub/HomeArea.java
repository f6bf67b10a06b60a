/*
 * Part of the stand-in server (see StubServer): home records, the user's organisations (list, switch, delete), report generation.
 */
package com.welnovo.cw.stub;

public class HomeArea implements Area {

	@Override
	public void register(StubServer server) {
	}
}
