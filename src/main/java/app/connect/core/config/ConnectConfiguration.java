package app.connect.core.config;

import android.content.Context;

import com.google.gson.Gson;

import app.connect.core.model.ConnectConfigurationDto;

/**
 * The configuration JSON that setAppConfigConnectConfiguration stored under KEY.
 */
public class ConnectConfiguration {

    public static final String KEY = "connect_configuration";

    private static final ConnectConfiguration instance = new ConnectConfiguration();

    public static ConnectConfiguration getInstance() {
        return instance;
    }

    /** Null when none is stored. */
    public ConnectConfigurationDto getConfiguration(Context context) {
        String json = SharedPrefs.getInstance(context).getString(KEY, null);
        return new Gson().fromJson(json, ConnectConfigurationDto.class);
    }
}
