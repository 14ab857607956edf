package cca.mychaplain.util.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A link preview sent as a message's data (custom type "url_preview"): the page's url, title,
 * description and image from its og: tags.
 */
public class UrlPreviewInfo {
    private String url = "";
    private String title = "";
    private String description = "";
    private String imageUrl = "";

    public UrlPreviewInfo(String url, String title, String description, String imageUrl) {
        this.url = url;
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
    }

    /** Reads toJsonString's form; anything else leaves the fields empty. */
    public UrlPreviewInfo(String json) {
        try {
            JSONObject o = new JSONObject(json);
            url = o.optString("url");
            title = o.optString("title");
            description = o.optString("description");
            imageUrl = o.optString("image");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String toJsonString() throws JSONException {
        return new JSONObject().put("url", url).put("title", title).put("description", description)
                .put("image", imageUrl).toString();
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
