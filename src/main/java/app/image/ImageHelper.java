package app.image;

public class ImageHelper {

    /**
     * A number read by Gson (always a Double) as an int.
     */
    public static int parseInt(Double value) {
        return value.intValue();
    }
}
