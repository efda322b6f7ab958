/*
 * Settings screen that loads R.xml.preferences straight into the PreferenceActivity, without a
 * fragment. It wires the same three entries as the fragment-based screen: clearing the keyword
 * search history, opening the help URL, and showing the app version. Both the history clearing and
 * the version lookup use the application context.
 */
package ws.velvelio.rakutabi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.SearchRecentSuggestions;
import android.text.TextUtils;
import android.widget.Toast;

import ws.velvelio.rakutabi.classes.KeywordSearchSuggestionProvider;
import ws.velvelio.rakutabi.lib.Utils;

public class PreferencesApi11 extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.drawable.pref_bg);

        // Loading the XML must come before the findPreference calls below, or each lookup returns
        // null and its entry is left unwired.
        addPreferencesFromResource(R.xml.preferences);
        // 検索履歴のクリア
        Preference clearRecentSearchSuggestionsPref = findPreference(getString(R.string.pref_key_clear_search_recent_suggestions));
        if (clearRecentSearchSuggestionsPref != null) {
            clearRecentSearchSuggestionsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    boolean result = false;
                    // Takes the application context, and the clear and its message run only when
                    // that context is non-null.
                    Context context = getApplicationContext();
                    if (context != null) {
                        // Clearing reaches the stored history only if the authority and
                        // DATABASE_MODE_QUERIES match the provider's own setup.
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
                    // Opens the help URL from string resources with ACTION_VIEW.
                    startActivity(intent);

                    return true;
                }
            });
        }

        // バージョン
        Preference versionPref = findPreference(getString(R.string.pref_key_app_version));
        Context context = getApplicationContext();
        if ((versionPref != null) && (context != null)) {
            // Only a non-empty version string replaces the summary. Otherwise the summary from the
            // XML is kept.
            String ver = Utils.getAppVersion(context);
            if (!TextUtils.isEmpty(ver)) {
                versionPref.setSummary(ver);
            }
        }

    }
}
