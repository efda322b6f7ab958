package ws.velvelio.rakutabi.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the bookmark database. The row id that BookmarkDao reads is SQLite's implicit rowid.
 */
public class BookmarkDatabaseHelper extends SQLiteOpenHelper {

	public BookmarkDatabaseHelper(Context context) {
		super(context, BookmarkDao.DATABASE_NAME, null, BookmarkDao.VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + BookmarkDao.TABLE_NAME + " ("
				+ BookmarkDao.COLUMN_HOTEL_ID + " INTEGER, "
				+ BookmarkDao.COLUMN_NAME + " TEXT, "
				+ BookmarkDao.COLUMN_ADDRESS + " TEXT, "
				+ BookmarkDao.COLUMN_COUNT + " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
