/*
 * Part of the stand-in server (see StubServer): one area of the app's backend.
 */
package com.welnovo.cw.stub;

public interface Area {
	void register(StubServer server);
}
