/*
 * Settings screen that hosts the preferences in a PreferenceFragment. It loads R.xml.preferences
 * and wires three entries. One clears the keyword search history, one opens the help URL in a
 * viewer, and one shows the app version as its summary. Each entry is looked up by its key, and a
 * missing entry is skipped.
 */
package ws.velvelio.rakutabi;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.provider.SearchRecentSuggestions;
import android.text.TextUtils;
import android.widget.Toast;

import ws.velvelio.rakutabi.classes.KeywordSearchSuggestionProvider;
import ws.velvelio.rakutabi.lib.Utils;

public class Preferences extends PreferenceActivity {

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window background is set here and again in PrefFragment.onCreate on the same
        // activity window.
        getWindow().setBackgroundDrawableResource(R.drawable.pref_bg);

        // The fragment replaces the whole content area, so the activity needs no layout of its
        // own.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, PrefFragment.newInstance())
                .commit();
    }

    @SuppressLint("ValidFragment")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class PrefFragment extends PreferenceFragment {
        public static PrefFragment newInstance() {
            return new PrefFragment();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            getActivity().getWindow().setBackgroundDrawableResource(R.drawable.pref_bg);

            // The preferences must be added before any findPreference call below, or each lookup
            // returns null and its setup is skipped.
            addPreferencesFromResource(R.xml.preferences);

            // 検索履歴のクリア
            Preference clearRecentSearchSuggestionsPref = findPreference(getString(R.string.pref_key_clear_search_recent_suggestions));
            if (clearRecentSearchSuggestionsPref != null) {
                clearRecentSearchSuggestionsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        boolean result = false;
                        // getActivity is null once the fragment is detached. The click then
                        // returns false and nothing is cleared.
                        Context context = getActivity();
                        if (context != null) {
                            // The history for this authority is cleared; the mode argument has to
                            // match the one used where suggestions are saved, or a different
                            // provider configuration is addressed.
                            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(context,
                                    getString(R.string.rakutabi_keyword_search_authority),
                                    KeywordSearchSuggestionProvider.DATABASE_MODE_QUERIES);
                            suggestions.clearHistory();
                            Toast.makeText(context, R.string.cleared_search_recent_suggestions, Toast.LENGTH_SHORT).show();
                            result = true;
                        }

                        return result;
                    }
                });
            }

            // 使い方のリンク
            Preference helpPref = findPreference(getString(R.string.pref_key_help));
            if (helpPref != null) {
                helpPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Uri helpUri = Uri.parse(getString(R.string.help_url));
                        Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
                        // The help URL comes from a string resource and opens with ACTION_VIEW in
                        // whatever app handles it.
                        startActivity(intent);

                        return true;
                    }
                });
            }

            // バージョン
            Preference versionPref = findPreference(getString(R.string.pref_key_app_version));
            Context context = getActivity();
            if ((versionPref != null) && (context != null)) {
                // The summary is replaced only when a non-empty version comes back. Otherwise the
                // summary from the XML stays.
                String ver = Utils.getAppVersion(context);
                if (!TextUtils.isEmpty(ver)) {
                    versionPref.setSummary(ver);
                }
            }
        }
    }
}
