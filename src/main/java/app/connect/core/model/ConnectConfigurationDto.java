package app.connect.core.model;

/**
 * The Connect configuration as Dart sends it, e.g.
 * {"enabled":true,"repeatDays":7,"homeBannerUrl":"...","eocBannerUrl":"...","refreshInterval":1}.
 */
public class ConnectConfigurationDto {

    private boolean enabled;
    private int repeatDays;
    private String homeBannerUrl;
    private String eocBannerUrl;
    /** Days between banner refreshes. */
    private long refreshInterval;

    public boolean isEnabled() {
        return enabled;
    }

    public int getRepeatDays() {
        return repeatDays;
    }

    public String getHomeBannerUrl() {
        return homeBannerUrl;
    }

    public String getEocBannerUrl() {
        return eocBannerUrl;
    }

    public long getRefreshInterval() {
        return refreshInterval;
    }
}
