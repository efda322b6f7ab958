package ws.velvelio.rakutabi.classes;

import android.content.SearchRecentSuggestionsProvider;

public class KeywordSearchSuggestionProvider extends SearchRecentSuggestionsProvider{

    public KeywordSearchSuggestionProvider() {
        super();
        // The authority must match the provider declared in the manifest. Mode 1 is
        // DATABASE_MODE_QUERIES, which records queries only.
        setupSuggestions("rakutabikeywordsearchauthority", 1);
    }
}
