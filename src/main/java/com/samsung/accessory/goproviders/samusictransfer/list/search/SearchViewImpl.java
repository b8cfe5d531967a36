/*
 * Puts a SearchView into the activity's action bar as a custom view and relays its query events to
 * any number of listeners. The constructor inflates the layout and wires the home button to finish
 * the activity. It then attaches one internal listener to the SearchView. That listener forwards
 * each text change or submit to QnQueryTextObserver, which fans it out to the listeners added
 * through addOnQueryTextListener. getQueryText reads the live SearchView, not a stored copy.
 */
package com.samsung.accessory.goproviders.samusictransfer.list.search;

import android.app.ActionBar;
import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.SearchView;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.list.AbstractObservers;

public class SearchViewImpl implements ISearchView {

    private final Activity mActivity;
    private final SearchView mSearchView;
    /**
     * Created during field initialisation, so it already exists when the constructor's
     * createSearchView attaches mOnQueryTextListener.
     */
    private final QnQueryTextObserver mOnQueryTextObserver = new QnQueryTextObserver();
    private String mQueryText = DEFAULT_QUERY_TEXT;
    private final SearchView.OnQueryTextListener mOnQueryTextListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String queryText) {
            // Returns true when at least one registered listener handled the submit.
            return mOnQueryTextObserver.notifyOnQueryTextSubmit(queryText);
        }

        @Override
        public boolean onQueryTextChange(String queryText) {
            mQueryText = queryText;
            // The observer always returns false here, so the SearchView still does its default
            // handling of a text change.
            return mOnQueryTextObserver.notifyOnQueryTextChange(queryText);
        }
    };

    public SearchViewImpl(Activity activity) {
        mActivity = activity;
        // mActivity must be set first, because createSearchView reads the action bar, window and
        // resources from it.
        mSearchView = createSearchView();
    }

    @Override
    public void addOnQueryTextListener(SearchView.OnQueryTextListener listener) {
        mOnQueryTextObserver.add(listener);
    }

    @Override
    public void removeOnQueryTextListener(android.widget.SearchView.OnQueryTextListener listener) {
        mOnQueryTextObserver.remove(listener);
    }

    @Override
    public String getQueryText() {
        CharSequence query = mSearchView.getQuery();
        // Falls back to the empty default when the view reports no query.
        return (query != null) ? query.toString() : DEFAULT_QUERY_TEXT;
    }

    @Override
    public void setQueryText(String queryText) {
        // Passing true also submits the query, and the submit reaches the registered listeners
        // through mOnQueryTextListener.
        mSearchView.setQuery(queryText, true);
        mQueryText = queryText;
    }

    private SearchView createSearchView() {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customNav = inflater.inflate(R.layout.music_transfer_action_bar_home_search, null);
        ActionBar actionBar = mActivity.getActionBar();
        // The activity must have an action bar, and the inflated layout replaces its normal
        // content.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(customNav);
        View home = customNav.findViewById(R.id.home);
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The home button closes the whole activity.
                mActivity.finish();
            }
        });

        // search
        View searchView = actionBar.getCustomView();
        // Looked up through the action bar's custom view, which is the layout inflated above.
        SearchView _searchView = (SearchView) searchView.findViewById(R.id.search);
        _searchView.setSearchableInfo(getSearchableInfo(mActivity.getApplicationContext(), mActivity.getComponentName()));
        // Expands the view as if it were an action view; clearFocus followed by requestFocus then
        // hands focus back to it.
        _searchView.onActionViewExpanded();
        _searchView.clearFocus();
        _searchView.requestFocus();
        _searchView.setOnQueryTextListener(mOnQueryTextListener);
        // Adds the search action to the keyboard's IME options and keeps the flags already set.
        _searchView.setImeOptions(_searchView.getImeOptions() | EditorInfo.IME_ACTION_SEARCH);
        _searchView.setOnCloseListener(new android.widget.SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning true consumes the close event, so the SearchView does not clear its
                // text or collapse itself.
                return true;
            }
        });

        Window window = mActivity.getWindow();
        View decorView = window.getDecorView();
        Resources resources = mActivity.getResources();
        // Looks up the framework's own search_plate view by name across the window's decor view,
        // which holds the action bar, so that its start and end margins can be zeroed.
        int plateResId = resources.getIdentifier("search_plate", "id", "android");
        View plate = decorView.findViewById(plateResId);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) plate.getLayoutParams();
        marginLayoutParams.setMarginStart(0);
        marginLayoutParams.setMarginEnd(0);
        plate.setLayoutParams(marginLayoutParams);
        return _searchView;
    }

    private SearchableInfo getSearchableInfo(Context context, ComponentName componentName) {
        SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
        return searchManager.getSearchableInfo(componentName);
    }

    private static class QnQueryTextObserver extends AbstractObservers<SearchView.OnQueryTextListener> {

        /**
         * Calls every listener and ignores their return values, then always returns false.
         */
        public boolean notifyOnQueryTextChange(String newText) {
            for (SearchView.OnQueryTextListener observer : mObserver) {
                observer.onQueryTextChange(newText);
            }
            return false;
        }

        public boolean notifyOnQueryTextSubmit(String query) {
            // Every listener is called even after one returns true, and the result is true if any
            // of them did: results false, true, false give true.
            boolean changed;
            boolean result = false;
            for (SearchView.OnQueryTextListener observer : mObserver) {
                changed = observer.onQueryTextSubmit(query);
                if (changed || result) {
                    result = true;
                }
            }
            return result;
        }
    }

}
