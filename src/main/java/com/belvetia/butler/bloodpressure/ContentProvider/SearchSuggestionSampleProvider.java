/*
 * Registers a recent-queries search suggestion provider under AUTHORITY, storing each query's text
 * without a second display line.
 */
package com.belvetia.butler.bloodpressure.ContentProvider;

import android.content.SearchRecentSuggestionsProvider;

public class SearchSuggestionSampleProvider extends SearchRecentSuggestionsProvider {
    public final static String AUTHORITY = "com.belvetia.butler.bloodpressure.SuggestionProvider";
    public final static int MODE = DATABASE_MODE_QUERIES;

    public SearchSuggestionSampleProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
