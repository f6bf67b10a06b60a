/*
 * Holds two distinct int action codes: 0 for network setup, 1 for exit.
 */
package com.welnovo.cw.utils;

public class Consts {
    /** 设置网络连接 */
    public static final int SET_NETWORK = 0;
    /** 退出系统 */
    public static final int EXIT_SYSTEM = 1;
}
