/*
 * Starts the widget's video once the player is ready, always muted at first. Before starting, it
 * wires the sound button to a mute toggler for this player and the video view to a completion
 * handler that offers replay.
 */
package com.dordatix.connect.call;

import android.media.MediaPlayer;
import android.widget.ImageView;

import app.connect.core.model.BannerDto;
import app.image.Logger;

public class PreparedListener implements MediaPlayer.OnPreparedListener {

	public final DialorWidget widget;
    public final ImageView soundButton;
    public final BannerDto callInfo;

    public PreparedListener(DialorWidget widget, ImageView soundButton, BannerDto callInfo) {
        this.widget = widget;
        this.soundButton = soundButton;
        this.callInfo = callInfo;
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {

        Logger.log("DialorWidget", "MediaPlayer onPrepared ");
        // The mute flag is set along with the volume, so the first toggle unmutes.
        DialorWidget.setMuted(widget, true);
        mp.setVolume(0, 0);
        soundButton.setImageResource(android.R.drawable.ic_lock_silent_mode);
        soundButton.setOnClickListener(new MuteToggleListener(this, mp));
        DialorWidget.getVideoView(widget).setOnCompletionListener(new CompletionListener(this));
        DialorWidget.getVideoView(widget).start();
    }

}
