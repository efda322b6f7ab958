package ws.velvelio.rakutabi.classes;

import android.content.SearchRecentSuggestionsProvider;

public class KeywordSearchSuggestionProvider extends SearchRecentSuggestionsProvider{

    public KeywordSearchSuggestionProvider() {
        super();
        // The authority must match the provider declared in the manifest. DATABASE_MODE_QUERIES
        // records queries only.
        setupSuggestions("rakutabikeywordsearchauthority", DATABASE_MODE_QUERIES);
    }
}
