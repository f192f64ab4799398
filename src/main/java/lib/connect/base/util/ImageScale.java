package lib.connect.base.util;

/** Image sizes in dp. */
public final class ImageScale {

    public static final int DEFAULT = 360;

    private ImageScale() {
    }
}
