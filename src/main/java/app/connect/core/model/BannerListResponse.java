package app.connect.core.model;

import java.util.List;

/** Dart's answer to executeBannerRequest: {"banners":[...]}. */
public class BannerListResponse {

    private List<BannerDto> banners;

    public List<BannerDto> getBanners() {
        return banners;
    }
}
