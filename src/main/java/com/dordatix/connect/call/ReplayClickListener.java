/*
 * Restarts the widget's video when the replay button shown after completion is tapped, hides the
 * button again and tracks the replay.
 */
package com.dordatix.connect.call;

import android.view.View;
import android.widget.ImageView;

import lib.connect.base.util.TrackingValue;

public class ReplayClickListener implements View.OnClickListener {

	public final CompletionListener completionListener;
	public final ImageView replayButton;

    public ReplayClickListener(CompletionListener completionListener, ImageView replayButton) {
        this.completionListener = completionListener;
        this.replayButton = replayButton;
    }

    @Override
    public void onClick(View v) {
        // The video view is null after dismiss, so a tap then does nothing and tracks nothing.
        if (null != DialorWidget.getVideoView(completionListener.preparedListener.widget)) {
            DialorWidget.getVideoView(completionListener.preparedListener.widget).start();
            // INVISIBLE hides the button but keeps its space in the layout, so the overlay doesn't
            // change size.
            replayButton.setVisibility(View.INVISIBLE);
            DialorWidget.trackWidgetEvent(completionListener.preparedListener.widget, 23,
                    completionListener.preparedListener.callInfo,
                    DialorWidget.getMediaType(completionListener.preparedListener.widget),
                    DialorWidget.getWidgetType(completionListener.preparedListener.widget,
                            DialorWidget.getCallType()),
                    TrackingValue.REPLAY.value());
        }
    }

}
