package lib.connect.base.util;

/** Image sizes in dp. */
public final class ScaleType {

    public static final int STANDARD = 320;

    private ScaleType() {
    }
}
