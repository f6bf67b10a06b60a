/*
 * Parses with the Gson instance shared with JsonUtils, so String fields in nested data follow the
 * same lenient rules.
 */
package com.welnovo.cw.http.utils;

import java.lang.reflect.Type;

/**
 * Parses the text of a "datas" field that a response handed on as a String.
 */
public class JsonUtilsLocal {

	public static <T> T fromJson(String json, Class<T> classOfT) {
		return JsonUtils.GSON.fromJson(json, classOfT);
	}

	public static <T> T fromJson(String json, Type typeOfT) {
		return JsonUtils.GSON.fromJson(json, typeOfT);
	}
}
