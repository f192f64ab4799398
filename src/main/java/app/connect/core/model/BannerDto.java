package app.connect.core.model;

/**
 * One banner of the list that Dart answers to executeBannerRequest. Its media URLs point at the
 * local copy once ConnectDownloadService has downloaded it.
 */
public class BannerDto {

    private String id;
    private String videoUrl;
    private String imageUrl;
    private String gifUrl;
    private String contentType;
    private String contentId;
    private String contentName;
    /** Opened in the app when the banner is tapped. */
    private String deepLink;

    public String getId() {
        return id;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getGifUrl() {
        return gifUrl;
    }

    public void setGifUrl(String gifUrl) {
        this.gifUrl = gifUrl;
    }

    public String getContentType() {
        return contentType;
    }

    public String getContentId() {
        return contentId;
    }

    public String getContentName() {
        return contentName;
    }

    public String getDeepLink() {
        return deepLink;
    }
}
