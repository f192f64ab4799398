/*
 * Reacts to the end of the widget's video by pausing it and revealing the overlay's replay button.
 * The replay button is wired to a handler that reaches the widget through the stored prepared
 * listener.
 */
package com.dordatix.connect.call;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.dordatix.connect_feature.R;

public class CompletionListener implements MediaPlayer.OnCompletionListener {

	public final PreparedListener preparedListener;

    public CompletionListener(PreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        DialorWidget.getVideoView(preparedListener.widget).pause();

        ImageView replayBtn = DialorWidget.getOverlayView(preparedListener.widget).findViewById(R.id.replay_button);
        replayBtn.setVisibility(View.VISIBLE);
        // A fresh replay handler is attached on each completion, replacing the previous one.
        replayBtn.setOnClickListener(new ReplayClickListener(this, replayBtn));
    }

}
