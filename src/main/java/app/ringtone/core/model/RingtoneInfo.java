package app.ringtone.core.model;

/**
 * A tune as the Dart side describes it; serialized with Gson when it is stored.
 */
public class RingtoneInfo {

    private String contentId;
    private String madeContext;
    private String madeReferenceId;
    private String contentName;
    private String albumName;
    private String artistName;
    private String downloadUrl;

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getMadeContext() {
        return madeContext;
    }

    public void setMadeContext(String madeContext) {
        this.madeContext = madeContext;
    }

    public String getMadeReferenceId() {
        return madeReferenceId;
    }

    public void setMadeReferenceId(String madeReferenceId) {
        this.madeReferenceId = madeReferenceId;
    }

    public String getContentName() {
        return contentName;
    }

    public void setContentName(String contentName) {
        this.contentName = contentName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
