package app.connect.core.db.banner;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class BannerDao {

    private final SQLiteOpenHelper helper;

    public BannerDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /** Replaces a banner of the same id. */
    public void insert(BannerEntity banner) {
        ContentValues values = new ContentValues();
        values.put("banner_id", banner.getBannerId());
        values.put("type", banner.getType());
        values.put("json", banner.getJson());
        values.put("priority", banner.getPriority());
        helper.getWritableDatabase().insertWithOnConflict("banner", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Points a stored banner at new JSON; a banner that is no longer stored stays out. */
    public void updateJson(String bannerId, String json) {
        ContentValues values = new ContentValues();
        values.put("json", json);
        helper.getWritableDatabase().update("banner", values, "banner_id = ?", new String[]{bannerId});
    }

    public void deleteAll() {
        helper.getWritableDatabase().delete("banner", null, null);
    }

    /** Highest priority first, then in the order stored. */
    public List<BannerEntity> getAll() {
        List<BannerEntity> banners = new ArrayList<>();
        try (Cursor cursor = helper.getReadableDatabase().query("banner",
                new String[]{"banner_id", "type", "json", "priority"}, null, null, null, null, "priority DESC, rowid")) {
            while (cursor.moveToNext()) {
                BannerEntity banner = new BannerEntity();
                banner.setBannerId(cursor.getString(0));
                banner.setType(cursor.getString(1));
                banner.setJson(cursor.getString(2));
                banner.setPriority(cursor.getInt(3));
                banners.add(banner);
            }
        }
        return banners;
    }
}
