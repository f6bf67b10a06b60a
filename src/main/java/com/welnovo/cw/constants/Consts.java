/*
 * Holds app-wide constants: two int action codes, the push and WeChat app keys, and the Android
 * platform type sent to services.
 */
package com.welnovo.cw.constants;

/**
 * 常量类
 *
 */
public class Consts {
    public static final int SET_NETWORK = 0;
    public static final int EXIT_SYSTEM = 1;
    /** 推送 */
    public static final String PUSH_APP_KEY = "YOUR_PUSH_APP_KEY";
    /** 微信 */
    public static final String WECHAT_APP_KEY = "YOUR_WECHAT_APP_ID";
    /** 平台类型 android 1 */
	public final static int  PLATFORM_TYPE=1;
}
