/*
 * Stand-in for the jWebSocket client library, which no registry serves: only what
 * JWSAndroidService uses.
 */
package org.jwebsocket.token;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A set of named string fields, sent as one JSON object.
 */
public class Token {

	private final JSONObject fields;

	public Token() {
		this(new JSONObject());
	}

	private Token(JSONObject aFields) {
		fields = aFields;
	}

	/**
	 * @return the token written in a frame, <code>null</code> when the frame is no JSON object.
	 */
	public static Token parse(String aText) {
		try {
			return new Token(new JSONObject(aText));
		} catch (JSONException ex) {
			return null;
		}
	}

	public void setString(String aName, String aValue) {
		try {
			fields.put(aName, aValue);
		} catch (JSONException ex) {
			throw new IllegalArgumentException(ex);
		}
	}

	/**
	 * @return the field's value, <code>null</code> when it is not set.
	 */
	public String getString(String aName) {
		return fields.optString(aName, null);
	}

	@Override
	public String toString() {
		return fields.toString();
	}
}
