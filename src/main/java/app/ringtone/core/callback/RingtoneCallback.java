package app.ringtone.core.callback;

/**
 * Outcome of an asynchronous ringtone operation, delivered on the main thread.
 */
public interface RingtoneCallback {

    void onSuccess(Object obj);

    void onError(String error);
}
