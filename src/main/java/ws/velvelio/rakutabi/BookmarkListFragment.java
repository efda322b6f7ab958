/*
 * Lists saved bookmarks read from the SQLite bookmark database through the DAO, ordered by
 * bookmark count when the stored preference is set. Tapping an entry raises its count in memory
 * and in the database, then opens the hotel detail screen for that hotel id. If that screen
 * returns saying bookmarks were edited, the list is reloaded and a fresh adapter is installed.
 */
package ws.velvelio.rakutabi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import ws.velvelio.rakutabi.classes.Bookmark;
import ws.velvelio.rakutabi.classes.BookmarkListAdapter;
import ws.velvelio.rakutabi.db.BookmarkDao;
import ws.velvelio.rakutabi.db.BookmarkDatabaseHelper;

public class BookmarkListFragment extends ListFragment {

    private static final String TAG = "BookmarkListFragment";

    /**
     * Indexed by click position, so it must be the list the current adapter was built from.
     */
    private List<Bookmark> mBookmarkList;
    private BookmarkListAdapter mAdapter;

    private boolean mOrderByCount = false;

    public BookmarkListFragment() {
        // Retained, so onCreate runs once per fragment instead of on each configuration change,
        // and the loaded list and adapter survive.
        setRetainInstance(true);
    }



    public static BookmarkListFragment newInstance() {
        return new BookmarkListFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 並び順の設定をpreferenceから取得
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mOrderByCount = sp.getBoolean(getString(R.string.pref_key_bookmark_order), false);

        // Must follow the preference read, since the DAO takes the ordering flag, and precede the
        // adapter, which is given the list.
        setBookmarkListFromDb();

        mAdapter = new BookmarkListAdapter(getActivity(), mBookmarkList);
        setListAdapter(mAdapter);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bookmark_list, container, false);
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        Bookmark bookmark = mBookmarkList.get(position);

        // ブックマーク回数を+1（表示とDBの両方）
        bookmark.countUp();
        // Increment first so the DAO receives the already-raised count; a failed write is only
        // logged and the in-memory count stays raised.
        updateBookmarkCount(bookmark);

        // ホテル詳細表示に遷移
        Intent intent = new Intent(getActivity(), HotelDetailActivity.class);
        intent.putExtra(getString(R.string.hotel_no), bookmark.getHotelId());
        startActivityForResult(intent, 12);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 12:
                // ホテル詳細表示からの戻り
                if (resultCode == Activity.RESULT_OK && data.getExtras() != null) {
                    if (data.getExtras().getBoolean(getString(R.string.bookmark_edited))) {
                        // 変更あり
                        setBookmarkListFromDb();

                        // A new adapter is built because mBookmarkList now refers to a different
                        // list than the old adapter holds.
                        mAdapter = new BookmarkListAdapter(getActivity(), mBookmarkList);
                        setListAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }



    /**
     * SQLiteException from the update is logged and swallowed; the database and helper are closed
     * either way.
     */
    private void updateBookmarkCount(Bookmark bookmark) {
        BookmarkDatabaseHelper helper = new BookmarkDatabaseHelper(getActivity());

        SQLiteDatabase db = helper.getWritableDatabase();

        try {
            BookmarkDao dao = new BookmarkDao(db);
            dao.update(bookmark);
        }
        catch (SQLiteException e1) {
            Log.e(TAG, "updateBookmarkCount e1 : " + e1.getMessage());
            e1.printStackTrace();
        }
        finally {
            if (db != null)
                db.close();
            helper.close();
        }
    }


    /**
     * Loads every bookmark in the order set by mOrderByCount; errors are not caught here, but the
     * connection is still closed before they propagate.
     */
    private void setBookmarkListFromDb() {
        BookmarkDatabaseHelper helper = new BookmarkDatabaseHelper(getActivity());

        SQLiteDatabase db = helper.getWritableDatabase();

        try {
            BookmarkDao bookmarkDao = new BookmarkDao(db, mOrderByCount);
            mBookmarkList = bookmarkDao.findAll();
        }
        finally {
            if (db != null)
                db.close();
            helper.close();
        }
    }
}
