/*
 * Contract for a search box that passes query text to registered listeners and lets callers read
 * or set that text.
 */
package com.samsung.accessory.goproviders.samusictransfer.list.search;

import android.widget.SearchView;

public interface ISearchView {

    String DEFAULT_QUERY_TEXT = "";

    void addOnQueryTextListener(SearchView.OnQueryTextListener listener);

    void removeOnQueryTextListener(SearchView.OnQueryTextListener listener);

    String getQueryText();

    void setQueryText(String queryText);
}
