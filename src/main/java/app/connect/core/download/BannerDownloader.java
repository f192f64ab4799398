package app.connect.core.download;

import java.util.ArrayList;
import java.util.List;

import app.connect.core.model.BannerDto;

/**
 * Holds the banners whose media ConnectDownloadService downloads next.
 */
public final class BannerDownloader {

    private static final List<BannerDto> pending = new ArrayList<>();

    private BannerDownloader() {
    }

    public static synchronized void download(List<BannerDto> banners) {
        pending.addAll(banners);
    }

    /** The banners queued so far; the queue is emptied. */
    public static synchronized List<BannerDto> takePending() {
        List<BannerDto> banners = new ArrayList<>(pending);
        pending.clear();
        return banners;
    }
}
