/*
 * Each constant carries the display string sent as a tracked event attribute; value() returns that
 * string, e.g. CLICKED gives "Clicked", which the banner click in CallDetectionReceiver uses.
 */
package lib.connect.base.util;

/** Values of the tracked events' attributes. */
public enum TrackingValue {
    HOME_PAGE("Home Page"),
    END_OF_CALL_NOTIFICATION("End Of Call Notification"),
    PROFILE("Profile"),
    OVERLAY("Overlay"),
    CONNECT("Connect"),
    VIDEO("Video"),
    IMAGE("Image"),
    GIF("Gif"),
    SHIFTED_WIDGET_POSITION("Shifted Widget Position"),
    CLOSED("Closed"),
    CLICKED("Clicked"),
    MUTE("Mute"),
    UN_MUTE("Unmute"),
    REPLAY("Replay"),
    EXISTING("Existing"),
    NEW("New"),
    OUTGOING_CALL_WIDGET("Outgoing Call Widget");

    private final String value;

    TrackingValue(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
