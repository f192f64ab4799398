package app.connect.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.connect.core.db.banner.BannerDao;

/** The feature's database: one table of banners keyed by banner id. */
public class AppDatabase extends SQLiteOpenHelper {

    public AppDatabase(Context context) {
        super(context, "connect_feature.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE banner (banner_id TEXT PRIMARY KEY, type TEXT, json TEXT, priority INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public BannerDao bannerDao() {
        return new BannerDao(this);
    }
}
