package app.connect.core.db.banner;

/** A stored banner: its BannerDto as JSON, with the media type and priority. */
public class BannerEntity {

    private String bannerId;
    private String type;
    private String json;
    private int priority;

    public String getBannerId() {
        return bannerId;
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
