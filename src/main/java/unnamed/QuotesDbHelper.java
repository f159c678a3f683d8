/*
 * Keeps favourite quotes in a local SQLite table named favorites, one row per quote, keyed by the
 * quote's id. The constructor opens a writable database at once, which creates the table on first
 * run, and insert, delete and lookup all go through that handle. Reads return the rows as new
 * Quote objects with only the stored columns filled in.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class QuotesDbHelper extends SQLiteOpenHelper {
    private SQLiteDatabase database;
    private Context context;

    public QuotesDbHelper(Context context) {
        // Version 1; raising it runs onUpgrade, which drops and recreates the table and loses
        // every saved favourite.
        super(context, "quotes_db", null, 1);
        database = getWritableDatabase();
        this.context = context;
        Log.d("DB", "Constructor");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("DB", "onCreate");
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS favorites");
        createTable(db);
    }

    private void createTable(SQLiteDatabase db)  {
        String createTable = "CREATE TABLE favorites("
                + "id INTEGER PRIMARY KEY, "
                + "cat_id INTEGER, "
                + "cat_name TEXT, "
                + "cat_img TEXT, "
                + "cat_color TEXT, "
                + "date TEXT, "
                + "body TEXT "
                + ")";
        db.execSQL(createTable);
    }

    public Quote insertFavorite(Quote favorite){
        ContentValues values = new ContentValues();
        // id is the primary key, so inserting a quote that is already saved fails inside
        // SQLiteDatabase.insert, which returns -1 and leaves the row unchanged; the result is
        // ignored and the same Quote is returned.
        values.put("id", favorite.getId());
        values.put("cat_id", favorite.getCatId());
        values.put("cat_name", favorite.getCatName());
        values.put("cat_img", favorite.getCatImg());
        values.put("cat_color", favorite.getCatColor());
        values.put("date",  favorite .getDate());
        values.put("body",  favorite.getBody());
        database.insert("favorites", null, values);
        return favorite;
    }

    public void deleteFavorite (Quote favorite){
        String selection = "id = ?";
        // Deleting an id that has no row removes nothing and raises no error.
        String[] selectionArgs = { String.valueOf(favorite.getId()) };
        database.delete("favorites", selection, selectionArgs);
    }

    public boolean isFavorite(Integer quoteId){
        String selection = "id = ?";
        // A null id becomes the text "null", matches no row and gives false.
        String[] selectionArgs = { String.valueOf(quoteId) };
        String query = "SELECT * FROM favorites WHERE " + selection;
        Cursor cursor = database.rawQuery(query, selectionArgs);
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    public List<Quote> getFavorites(){
        return queryFavorites("favorites");
    }

    private List<Quote> queryFavorites(String table){
        // Returns the highest id first; the table argument is only ever "favorites" here, so the
        // concatenated SQL stays fixed.
        Cursor cursor = database.rawQuery("SELECT * FROM " + table + " ORDER BY id DESC", null);
        return readFavorites(cursor);
    }

    private List<Quote> readFavorites(Cursor cursor){
        List<Quote> favorites = new ArrayList<>();
        // An empty table makes moveToFirst false and gives an empty list; the cursor is closed
        // either way.
        if (cursor.moveToFirst()) {
            do {
                Quote favorite = new Quote();

                // Columns are looked up by name, so their order in the table does not matter.
                favorite.setId( cursor.getInt(cursor.getColumnIndex("id")));

                favorite.setCatId(cursor.getInt(cursor.getColumnIndex("cat_id")));
                favorite.setCatName(cursor.getString(cursor.getColumnIndex("cat_name")));
                favorite.setCatImg(cursor.getString(cursor.getColumnIndex("cat_img")));
                favorite.setCatColor(cursor.getString(cursor.getColumnIndex("cat_color")));
                favorite.setDate(cursor.getString(cursor.getColumnIndex("date")));
                favorite.setBody(cursor.getString(cursor.getColumnIndex("body")));
                favorites.add(favorite);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return favorites;
    }

}
