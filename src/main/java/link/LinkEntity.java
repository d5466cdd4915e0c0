package link;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A web link carried by a chat message: its URL and whether it points to a report, as the message
 * table keeps them (link_url, link_report), and whether its preview is shown collapsed.
 */
public final class LinkEntity {
    public final String url;
    public boolean report;
    /** Collapsed links show a short preview; set by the screen, not stored. */
    public boolean collapsed;

    public LinkEntity(String url) {
        this.url = url;
    }

    /**
     * The link of a message's attributes, {"link": {"url": "...", "report": true}}. Throws
     * JSONException when the attributes hold no link object, so the message gets no link.
     */
    public static LinkEntity fromJson(JSONObject attributes) throws JSONException {
        JSONObject link = attributes.getJSONObject("link");
        LinkEntity entity = new LinkEntity(link.getString("url"));
        entity.report = link.optBoolean("report", false);
        return entity;
    }

    /** The address to open or preview. */
    public String getUrl(Context context) {
        return url;
    }
}
