package app.connect.core.db;

import android.content.Context;

/** Keeps one AppDatabase for the application. */
public class AppDatabaseHolder {

    private static AppDatabaseHolder instance;

    private final Context context;
    private final AppDatabase database;

    private AppDatabaseHolder(Context context) {
        this.context = context;
        database = new AppDatabase(context);
    }

    public static synchronized AppDatabaseHolder getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AppDatabaseHolder(context.getApplicationContext());
        }
        return instance;
    }

    public AppDatabase getDatabase() {
        return database;
    }
}
