/*
 * Toggles the widget video's sound on each tap of the sound button, keeping the widget's mute
 * flag, the player volume and the button icon in step. Each change is tracked with the current
 * media type and widget type.
 */
package com.dordatix.connect.call;

import android.media.MediaPlayer;
import android.view.View;

import lib.connect.base.util.TrackingValue;

public class MuteToggleListener implements View.OnClickListener {

	public final PreparedListener preparedListener;
	public final MediaPlayer player;

    public MuteToggleListener(PreparedListener preparedListener, MediaPlayer player) {
        this.preparedListener = preparedListener;
        this.player = player;
    }

    @Override
    public void onClick(View view) {
        // The flag on the widget, not the player, decides the direction; the prepared listener
        // sets it true, so the first tap unmutes.
        if (DialorWidget.getMuted(preparedListener.widget)) {
            DialorWidget.setMuted(preparedListener.widget, false);
            // Volume is 1 or 0 on both channels, so sound is all or nothing.
            player.setVolume(1, 1);
            preparedListener.soundButton.setImageResource(android.R.drawable.ic_lock_silent_mode_off);

            DialorWidget.trackWidgetEvent(preparedListener.widget, 23, preparedListener.callInfo,
                    DialorWidget.getMediaType(preparedListener.widget),
                    DialorWidget.getWidgetType(preparedListener.widget, DialorWidget.getCallType()),
                    TrackingValue.UN_MUTE.value());
        } else {
            DialorWidget.setMuted(preparedListener.widget, true);
            player.setVolume(0, 0);
            preparedListener.soundButton.setImageResource(android.R.drawable.ic_lock_silent_mode);
            DialorWidget.trackWidgetEvent(preparedListener.widget, 23,
                    preparedListener.callInfo,
                    DialorWidget.getMediaType(preparedListener.widget),
                    DialorWidget.getWidgetType(preparedListener.widget, DialorWidget.getCallType()),
                    TrackingValue.MUTE.value());

        }
    }

}
