package com.welnovo.cw.response;

import java.io.Serializable;

/**
 * 基类
 */
public class BaseStringArrayResponse implements Serializable {
}
