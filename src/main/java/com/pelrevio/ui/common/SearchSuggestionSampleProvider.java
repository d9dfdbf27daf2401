/*
 * Registers a recent-search suggestions provider that saves past query strings under one fixed
 * authority.
 */
package com.pelrevio.ui.common;

import android.content.SearchRecentSuggestionsProvider;

public class SearchSuggestionSampleProvider extends SearchRecentSuggestionsProvider {
			public final static String AUTHORITY = "cim.mobile.ui.act.SearchSuggestionSampleProvider";
			public final static int MODE = DATABASE_MODE_QUERIES;
			public SearchSuggestionSampleProvider() {
			setupSuggestions(AUTHORITY, MODE);
	}
}
