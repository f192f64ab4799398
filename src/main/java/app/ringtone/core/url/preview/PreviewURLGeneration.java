package app.ringtone.core.url.preview;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.ringtone.core.model.RingtoneInfo;

/**
 * Builds the preview URL of a tune.
 */
public class PreviewURLGeneration {

    /**
     * madeUrl + "/" + contentId + extension + "?made_context=..&made_reference_id=..&time_stamp=..",
     * the tune's values URL-encoded (null as empty). The context is not used.
     */
    public String getPreviewUrl(Context context, RingtoneInfo info, String madeUrl, long timeStamp, String extension) {
        return madeUrl + "/" + encode(info.getContentId()) + extension
                + "?made_context=" + encode(info.getMadeContext())
                + "&made_reference_id=" + encode(info.getMadeReferenceId())
                + "&time_stamp=" + timeStamp;
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported.
            throw new AssertionError(e);
        }
    }
}
