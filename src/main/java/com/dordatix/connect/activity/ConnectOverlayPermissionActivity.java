/*
 * Screen that asks the user to allow drawing over other apps, with the launching intent's action
 * deciding the banner, the preference key and the tracking source. Closing or pressing back
 * records when the prompt was dismissed. Enable opens the system overlay settings with request
 * code 1002. On return it checks whether the permission is now granted, stores a flag, schedules
 * the daily-unit banner refresh work if it is not already scheduled, sends two tracking events and
 * finishes.
 */
package com.dordatix.connect.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.connect.core.config.ConnectConfiguration;
import app.connect.core.config.ConnectManager;
import app.connect.core.config.SharedPrefs;
import lib.connect.base.manager.WorkScheduler;
import app.connect.core.model.ConnectConfigurationDto;
import lib.connect.base.sdk.SdkInitializer;
import app.image.ImageLoader;
import lib.connect.base.util.ImageScale;
import lib.connect.base.util.TrackingValue;

import com.dordatix.connect.tasks.BannerRefreshWorker;
import com.dordatix.connect_feature.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class ConnectOverlayPermissionActivity extends AppCompatActivity {


    public ImageView bannerImage;
    /**
     * Read once in onCreate and shared by the banner choice, saveAskedTime and both tracking
     * methods. It may be null.
     */
    public String action;
    public ConnectConfiguration configProvider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_overlay_permission);
        action = getIntent().getAction();
        // Must be assigned before initViews, which reads the configuration through it.
        configProvider = ConnectConfiguration.getInstance();
        initViews();
    }

    public final void initViews() {

        bannerImage = findViewById(R.id.img_connect_overlay_permission);
        ConnectConfigurationDto config = configProvider.getConfiguration(this);
        // With no configuration, neither banner nor click listeners are set, leaving back as the
        // only way out.
        if (config != null) {

            // "action_home" and "profile_page" both show the home banner. Any other action keeps
            // the layout's default image.
            if (action != null && (action.equalsIgnoreCase("action_home") || action.equalsIgnoreCase("profile_page"))) {
                // The same drawable serves as both placeholder and error image.
                ImageLoader.loadImage(bannerImage, "" + config.getHomeBannerUrl(), R.drawable.ic_overlay_permission_bg, R.drawable.ic_overlay_permission_bg, ImageScale.DEFAULT, true);
            }
            else if (action != null && action.equalsIgnoreCase("action_eoc")) {
                ImageLoader.loadImage(bannerImage, "" + config.getEocBannerUrl(), R.drawable.ic_overlay_permission_bg, R.drawable.ic_overlay_permission_bg, ImageScale.DEFAULT, true);
            }

            RelativeLayout txtClose = findViewById(R.id.relative_connect_overlay_permission_close);
            txtClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveAskedTime();
                    finish();
                }
            });

            TextView btnEnablePermission = findViewById(R.id.txt_connect_enable_permission_button);
            btnEnablePermission.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    // 1002 is the request code onActivityResult checks for.
                    startActivityForResult(i, 1002);
                }
            });
        }
    }


    /* saving the asked time of permission */
    public final void saveAskedTime() {
        Calendar cal = Calendar.getInstance();
        long permissionAskedTime = cal.getTimeInMillis();
        // Only "action_home" and "action_eoc" have a key, so dismissing from "profile_page" or
        // with no action stores nothing.
        if(action != null && action.equalsIgnoreCase("action_home"))
        SharedPrefs.getInstance(this).putLong("overlay_in_app_permission_asked_time", permissionAskedTime);
        else if(action != null && action.equalsIgnoreCase("action_eoc"))
        SharedPrefs.getInstance(this).putLong("overlay_call_end_permission_asked_time", permissionAskedTime);

    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("onActivityResult", "ConnectOverlayPermissionActivity onActivityResult ");
        // resultCode is not used; whether the permission was granted is read from
        // Settings.canDrawOverlays instead.
        if (requestCode == 1002) {

            // The no-argument Handler posts to the current thread's looper, so the check runs on a
            // later pass of the main loop.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Below Android M nothing is stored or tracked, and the activity just
                    // finishes.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Settings.canDrawOverlays(ConnectOverlayPermissionActivity.this)) {
                            SharedPrefs.getInstance(ConnectOverlayPermissionActivity.this).putBoolean("is_connect_enabled_by_user",true);

                            // Checking the unique work name keeps a second periodic banner_refresh
                            // job from being scheduled on each grant.
                            if(!WorkScheduler.isScheduled("banner_refresh"))
                            {
                                Log.d("onActivityResult", "Workcheduled onActivityResult ");
                                ConnectConfigurationDto config = configProvider.getConfiguration(ConnectOverlayPermissionActivity.this);
                                SdkInitializer.initialize(ConnectOverlayPermissionActivity.this);
                                // Uses the configured refresh interval as a count of days.
                                WorkScheduler.schedule(BannerRefreshWorker.class,
                                        "banner_refresh",
                                        TimeUnit.DAYS,
                                        config.getRefreshInterval());
                            }else
                            {
                                Log.d("onActivityResult", "WorkAlreadyScheduled onActivityResult ");
                            }


                            HashMap<String, Object> trackingMap = new HashMap<>();

                            // Source values follow the same action mapping as trackFeatureClick.
                            // Unknown or null actions send no source.
                            if(action != null &&action.equalsIgnoreCase("action_home")) trackingMap.put("source",TrackingValue.HOME_PAGE.value());
                            else if (action !=null && action.equalsIgnoreCase("action_eoc")) trackingMap.put("source", TrackingValue.END_OF_CALL_NOTIFICATION.value());
                            else if(action != null && action.equalsIgnoreCase("profile_page")) trackingMap.put("source", TrackingValue.PROFILE.value());
                            trackingMap.put("Permission_type", TrackingValue.OVERLAY.value());
                            trackingMap.put("permission_status",true);

                            // Event 21 reports the permission result, and trackFeatureClick then
                            // sends event 24 for the feature being turned on.
                            ConnectManager.trackEvent(ConnectOverlayPermissionActivity.this, 21,trackingMap);
                            trackFeatureClick();

                        }
                        else{
                            Log.e("ConnectFeat", "ConnectOverlayPermissionActivity onActivityResult ");

                        }}

                        // Finishes whether or not the permission was granted.
                        finish();
                    }
                }, 0L);

            }
        }


    /**
     * Reports the feature as enabled, with "State" true, and tags the same action-derived source
     * as the permission event.
     */
    public final void trackFeatureClick() {
        HashMap<String, Object> attributes = new HashMap<>();
        if(action != null && action.equalsIgnoreCase("action_home")){
            attributes.put("source", TrackingValue.HOME_PAGE.value());
        }else if(action != null && action.equalsIgnoreCase("action_eoc")){
            attributes.put("source", TrackingValue.END_OF_CALL_NOTIFICATION.value());
        }else if(action != null && action.equalsIgnoreCase("profile_page")){
            attributes.put("source", TrackingValue.PROFILE.value());
        }
        attributes.put("Feature_type", TrackingValue.CONNECT.value());
        attributes.put("State", true);
        ConnectManager.trackEvent(this,
                24,
                attributes);
    }



    @Override
    public void onBackPressed() {
        // Back records the asked time just as the close button does, before the default back
        // handling finishes the activity.
        saveAskedTime();
        super.onBackPressed();
    }


}
