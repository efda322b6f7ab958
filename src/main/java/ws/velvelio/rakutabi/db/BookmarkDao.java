/*
 * Stores bookmarked hotels in a SQLite table. Writes turn a Bookmark into ContentValues, and reads
 * rebuild Bookmark objects from cursor rows. Each instance wraps a database handle supplied by the
 * caller. The constructor fixes whether findAll sorts by the count column or by row id, both
 * descending. findById, delete and hasBookmark match on the hotel id column, while update matches
 * on the row id taken from the Bookmark. Each query method closes its cursor before returning.
 */
package ws.velvelio.rakutabi.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import ws.velvelio.rakutabi.classes.Bookmark;

public class BookmarkDao {

	private SQLiteDatabase db;

	public static final String DATABASE_NAME = "data";
	public static final int VERSION = 1; // データベースのバージョン
	public static final String TABLE_NAME = "bookmark";
	public static final String COLUMN_ID = "rowid";
	public static final String COLUMN_HOTEL_ID= "hotelid";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_ADDRESS = "address";
	public static final String COLUMN_COUNT = "count";
	//テーブルのカラム名
	private static final String[] COLUMNS = {
		COLUMN_ID,
		COLUMN_HOTEL_ID,
		COLUMN_NAME,
		COLUMN_ADDRESS,
		COLUMN_COUNT,
	};

	/**
	 * These positions must match the order of COLUMNS, because every read takes values out of the
	 * cursor by index. Reordering one without the other shifts values into the wrong Bookmark
	 * fields.
	 */
	private static final int COL_INDEX_ID = 0;
	private static final int COL_INDEX_HOTEL_ID = 1;
	private static final int COL_INDEX_NAME = 2;
	private static final int COL_INDEX_ADDRESS = 3;
	private static final int COL_INDEX_COUNT = 4;

	// メンバ変数
	private boolean mOrderByCount = true;


	public BookmarkDao(SQLiteDatabase db) {
		this.db = db;
		// ソート順を指定しない場合はcountでソートする
		mOrderByCount = true;
	}

	public BookmarkDao(SQLiteDatabase db, boolean isOrderByCount) {
		this.db = db;
		// ソート順を指定する場合はbooleanでtrueを渡せばcountでソートする
		mOrderByCount = isOrderByCount;
	}

	/**
	 * 挿入
	 * @param bm 挿入するBookmark
	 * @return 挿入したデータのID
	 */
	public long insert(Bookmark bm) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_HOTEL_ID, bm.getHotelId());
		values.put(COLUMN_NAME, bm.getName());
		values.put(COLUMN_ADDRESS, bm.getAddress());
		values.put(COLUMN_COUNT, bm.getCount());
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
		return db.insert(TABLE_NAME, null, values);
	}

	/**
	 * レコードを更新
	 * @param bm 更新するBookmark
	 * @return 更新したレコードの個数
	 */
	public int update(Bookmark bm) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_HOTEL_ID, bm.getHotelId());
		values.put(COLUMN_NAME, bm.getName());
		values.put(COLUMN_ADDRESS, bm.getAddress());
		values.put(COLUMN_COUNT, bm.getCount());
		// Matches by row id, so a Bookmark whose id matches no stored row updates nothing and
		// returns 0.
		String where = COLUMN_ID + " = " + bm.getId();
		return db.update(TABLE_NAME, values, where, null);
	}

	/**
	 * 全件取得
	 * @return bookmarkリスト
	 */
	public List<Bookmark> findAll() {
		List<Bookmark> list = new ArrayList<Bookmark>();
		Bookmark bm;

		String orderby;
		if (mOrderByCount) {
			orderby = COLUMN_COUNT;
		} else {
			orderby = COLUMN_ID;
		}

		orderby += " desc";
		Cursor cursor = db.query(TABLE_NAME, COLUMNS, null, null, null, null, orderby);
		while (cursor.moveToNext()) {
			bm = new Bookmark(cursor.getInt(COL_INDEX_ID), cursor.getInt(COL_INDEX_HOTEL_ID),
					cursor.getString(COL_INDEX_NAME), cursor.getString(COL_INDEX_ADDRESS), cursor.getInt(COL_INDEX_COUNT));
			list.add(bm);
		}
		cursor.close();
		return list;
	}

	/**
	 * 指定したIDでbookmarkを取得
	 * @param hotelid ホテルID
	 * @return 指定したIDのBookmark
	 */
	public Bookmark findById(int hotelid) {
		Bookmark bm = null;
		String where = COLUMN_HOTEL_ID + " = " + hotelid;
		Cursor cursor = db.query(TABLE_NAME, COLUMNS, where, null, null, null, null);
		// Only the first matching row becomes a Bookmark. When no row has this hotel id, the
		// method returns null.
		if (cursor.moveToNext()) {
			bm = new Bookmark(cursor.getInt(COL_INDEX_ID), cursor.getInt(COL_INDEX_HOTEL_ID),
					cursor.getString(COL_INDEX_NAME), cursor.getString(COL_INDEX_ADDRESS), cursor.getInt(COL_INDEX_COUNT));
			cursor.close();
		} else {
			cursor.close();
		}
		return bm;
	}

	/**
	 * 指定したIDのレコードを削除
	 * @param hotelid ホテルID
	 * @return 削除したレコードの件数
	 */
	public int delete(int hotelid) {
		// Removes every row with this hotel id and returns how many were removed, or 0 if none
		// existed.
		return db.delete(TABLE_NAME, COLUMN_HOTEL_ID + " = " + hotelid, null);
	}

	/**
	 * テーブルのレコード数を取得
	 * @return レコード数
	 */
	public long count() {
		// The count is read from position 0, so the alias on COUNT(*) has no effect on the result.
		String countQuery = "SELECT COUNT(*) AS rowid FROM " + TABLE_NAME + ";";
		Cursor cursor = db.rawQuery(countQuery, null);
		cursor.moveToFirst();
		long count = cursor.getLong(0);
		cursor.close();
		return count;
	}

	/**
	 * hotelIdのbookmarkレコードが存在しているか
	 * @param hotelId ホテルID
	 * @return 存在する場合はtrue
	 */
	public boolean hasBookmark(int hotelId) {
		// Returns true as soon as one row with the hotel id exists. A null cursor or an empty
		// result both end in false.
		Cursor cursor = db.query(TABLE_NAME, COLUMNS, COLUMN_HOTEL_ID + " = " + hotelId, null, null, null, COLUMN_ID);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int count = cursor.getCount();
				if (count > 0) {
					cursor.close();
					return true;
				}
			}
			cursor.close();
		}

		return false;
	}
}
