package com.welnovo.cw;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
