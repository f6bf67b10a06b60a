/*
 * Wraps one Gson instance whose String adapter accepts any JSON value. A response's data can
 * therefore be declared as String and parsed again later with a concrete type. JsonUtilsLocal uses
 * the same instance.
 */
package com.welnovo.cw.http.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Json与对象的转换. A String field takes any JSON value: an object or an array is kept as its
 * JSON text (the "datas" of BaseStringResponse is parsed a second time by its callers).
 */
public class JsonUtils {

	private static final TypeAdapter<String> LENIENT_STRING = new TypeAdapter<String>() {
		@Override
		public void write(JsonWriter out, String value) throws IOException {
			out.value(value);
		}

		@Override
		public String read(JsonReader in) throws IOException {
			// Peeked before reading so each kind of token is consumed with its own method.
			JsonToken token = in.peek();
			if (token == JsonToken.NULL) {
				in.nextNull();
				return null;
			}
			if (token == JsonToken.BEGIN_OBJECT || token == JsonToken.BEGIN_ARRAY) {
				// Nested values are read whole and written back as text; {"a":[1,2]} becomes the
				// string {"a":[1,2]}.
				JsonElement element = JsonParser.parseReader(in);
				return element.toString();
			}
			if (token == JsonToken.BOOLEAN) {
				return String.valueOf(in.nextBoolean());
			}
			// Numbers come back as their text, for example 12.5 as "12.5".
			return in.nextString();
		}
	};

	/**
	 * Package-private so JsonUtilsLocal parses with the same String rules.
	 */
	static final Gson GSON = new GsonBuilder().registerTypeAdapter(String.class, LENIENT_STRING).create();

	public static <T> T fromJson(String json, Class<T> classOfT) {
		return GSON.fromJson(json, classOfT);
	}

	public static <T> T fromJson(String json, Type typeOfT) {
		return GSON.fromJson(json, typeOfT);
	}

	public static String toJson(Object src, Type typeOfSrc) {
		return GSON.toJson(src, typeOfSrc);
	}
}
