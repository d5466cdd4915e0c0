/*
 * Holds a notification's channel id, title, text and small icon resource id. It converts them to
 * and from a flat JSON string under fixed KEY_* names, and serialize and deserialize must agree on
 * those names. Getters turn null strings into empty ones, and equals compares through the getters.
 */
package com.mivaren.context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings describing a notification to show to the user.
 */
public class NotificationInfo {

	/**
	 * serialize and deserialize share these key names. Renaming one breaks the reading of any
	 * string written with the old name.
	 */
	private static final String KEY_CHANNEL_ID = "KEY_CHANNEL_ID";
	private static final String KEY_TITLE = "KEY_TITLE";
	private static final String KEY_TEXT = "KEY_TEXT";
	private static final String KEY_SMALL_ICON_RES_ID = "KEY_SMALL_ICON_RES_ID";

	private String channelId;
	public String getChannelId() { return channelId == null ? "" : channelId; }

	private String title;
	public String getTitle() { return title == null ? "" : title; }

	private String text;
	public String getText() { return text == null ? "" : text; }

	private int smallIconResId;
	public int getSmallIconResId() { return smallIconResId; }

	public NotificationInfo(final String channelId, final String title, final String text, final int smallIconResId) {
		this.channelId = channelId;
		this.title = title;
		this.text = text;
		this.smallIconResId = smallIconResId;
	}

	public static NotificationInfo deserialize(String strJson) {
		try {
			JSONObject json = new JSONObject(strJson);
			// Every key is required. If one is missing or has the wrong type, deserialize returns
			// null instead of a partial object.
			final String newChannelId = json.getString(KEY_CHANNEL_ID);
			final String newTitle = json.getString(KEY_TITLE);
			final String newText = json.getString(KEY_TEXT);
			final int newSmallIconResId = json.getInt(KEY_SMALL_ICON_RES_ID);
			return new NotificationInfo(newChannelId, newTitle, newText, newSmallIconResId);
		} catch (JSONException e) {
			return null;
		}

	}

	/**
	 * Compares another NotificationInfo object for equality on all of the
	 * properties, not a true instance equality.
	 */
	public boolean equals(NotificationInfo other) {
		// Because the getters turn null into "", a null title counts as equal to an empty title.
		// The icon ids must match exactly.
		return other != null &&
			getChannelId().equals(other.getChannelId()) &&
			getTitle().equals(other.getTitle()) &&
			getText().equals(other.getText()) &&
			getSmallIconResId() == other.getSmallIconResId();
	}

	/**
	 * Serializes this NotificationInfo object to a JSON object represented as
	 * a string.
	 */
	public String serialize() {
		JSONObject json = new JSONObject();
		try {
			// org.json drops a key whose value is null. A null field is therefore left out of the
			// string, and deserialize returns null for that string.
			json.put(KEY_CHANNEL_ID, channelId)
				.put(KEY_TITLE, title)
				.put(KEY_TEXT, text)
				.put(KEY_SMALL_ICON_RES_ID, smallIconResId);
		} catch (JSONException e) {
			return "";
		}

		return json.toString();
	}
}
