package com.mt.airad;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

/**
 * The protocol's encoding of request data, replies and URLs: URL-safe Base64 of UTF-8 text.
 */
final class Codec {
	private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP;
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private Codec() {
	}

	static String encode(String text) {
		return text == null ? null : Base64.encodeToString(text.getBytes(UTF_8), FLAGS);
	}

	/**
	 * Null for null, for text that is not Base64, and for bytes that are not UTF-8.
	 */
	static String decode(String data) {
		if (data == null) {
			return null;
		}
		try {
			return UTF_8.newDecoder().decode(ByteBuffer.wrap(Base64.decode(data, FLAGS))).toString();
		} catch (IllegalArgumentException e) {
			return null;
		} catch (CharacterCodingException e) {
			return null;
		}
	}
}
