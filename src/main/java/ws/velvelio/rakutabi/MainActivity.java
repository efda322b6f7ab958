package ws.velvelio.rakutabi;

import android.app.ActionBar;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

import ws.velvelio.rakutabi.classes.KeywordSearchSuggestionProvider;

/**
 * The launcher: area, map and bookmark tabs, and the keyword search.
 */
public class MainActivity extends ActionBarActivity
        implements MapFragment.Handler, MapFragment.OnFragmentInteractionListener {

    /**
     * Kept across map tab switches, because each switch builds a new MapFragment.
     */
    private CameraPosition mCameraPosition;

    private static final String KEY_SELECTED_TAB = "selected_tab";

    /**
     * True while onCreate selects the tab of a recreated activity, whose fragments, back stack and
     * dialogs the fragment manager restores.
     */
    private boolean mRestoring;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_main);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        int selectedTab = savedInstanceState == null ? 0 : savedInstanceState.getInt(KEY_SELECTED_TAB);
        mRestoring = savedInstanceState != null;
        addTab(actionBar, R.string.tab_area, LargeAreaListFragment.class, selectedTab == 0);
        addTab(actionBar, R.string.tab_map, MapFragment.class, selectedTab == 1);
        addTab(actionBar, R.string.tab_bookmark, BookmarkListFragment.class, selectedTab == 2);
        mRestoring = false;

        handleSearchIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleSearchIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_SELECTED_TAB, getSupportActionBar().getSelectedNavigationIndex());
    }

    private void addTab(ActionBar actionBar, int titleId, final Class<? extends Fragment> fragmentClass,
                        boolean selected) {
        actionBar.addTab(actionBar.newTab().setText(titleId).setTabListener(new ActionBar.TabListener() {
            @Override
            public void onTabSelected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
                if (mRestoring) {
                    return;
                }
                // Each selection builds a new fragment; the area drill-down of the last tab is dropped.
                FragmentManager fm = getSupportFragmentManager();
                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fm.beginTransaction()
                        .replace(R.id.container, Fragment.instantiate(MainActivity.this, fragmentClass.getName()))
                        .commit();
            }

            @Override
            public void onTabUnselected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
            }

            @Override
            public void onTabReselected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
            }
        }), selected);
    }

    /**
     * A query typed while the map is shown is a place name for the map; any other is a keyword.
     */
    private void handleSearchIntent(Intent intent) {
        if (!Intent.ACTION_SEARCH.equals(intent.getAction())) {
            return;
        }
        String query = intent.getStringExtra(SearchManager.QUERY);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof MapFragment) {
            ((MapFragment) fragment).doSearchWithIntent(query);
            return;
        }
        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
                getString(R.string.rakutabi_keyword_search_authority),
                KeywordSearchSuggestionProvider.DATABASE_MODE_QUERIES);
        suggestions.saveRecentQuery(query, null);

        Intent listIntent = new Intent(this, HotelListActivity.class);
        listIntent.putExtra(getString(R.string.keyword), query);
        listIntent.putExtra(HotelListActivity.KEY_TITLE, query);
        startActivity(listIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_keyword_search:
                onSearchRequested();
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, Preferences.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onMapPause(CameraPosition pos) {
        mCameraPosition = pos;
    }

    @Override
    public void onMapResume(GoogleMap map) {
        if (mCameraPosition != null) {
            map.moveCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));
        }
    }

    @Override
    public void onFragmentInteraction(boolean inProgress) {
        setProgressBarIndeterminateVisibility(inProgress);
    }
}
