package app.dialog;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.talvolia.datamodel.BWAttachment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The files attached to a chat message, kept as the JSON array of the message's attributes
 * (files_files), each entry an attachment as the backend describes one (id, url, contentType,
 * title).
 */
public final class FilesPayload {
    public String files;

    /**
     * The files of a message's attributes, {"files": [{"url": .., "title": ..}, ..]}. Throws
     * JSONException when the attributes name no files, so the message gets none.
     */
    public static FilesPayload fromJson(JSONObject attributes) throws JSONException {
        JSONArray array = attributes.getJSONArray("files");
        FilesPayload payload = new FilesPayload();
        payload.files = array.toString();
        return payload;
    }

    /** The attachments to show; none when the stored text is not a list of them. */
    public List<BWAttachment> getAttachments() {
        if (files == null) {
            return new ArrayList<>();
        }
        try {
            BWAttachment[] parsed = new Gson().fromJson(files, BWAttachment[].class);
            return parsed == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(parsed));
        } catch (JsonParseException e) {
            return new ArrayList<>();
        }
    }
}
