/*
 * Shows the tracks of one playlist, chosen by a numeric keyword string held in the fragment
 * arguments. getNewInstance packs the keyword and title into those arguments. The query hook, the
 * adapter hook and getKeyWord all read that keyword. onViewCreated sets the empty-state text from
 * the keyword, puts the title in the action bar's custom view and makes its home button pop the
 * back stack. The nested adapter dims rows whose file type is unsupported.
 */
package com.samsung.accessory.goproviders.samusictransfer.list;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.list.adapter.ListCursorAdapter;
import com.samsung.accessory.goproviders.samusictransfer.list.adapter.TrackAdapter;
import com.samsung.accessory.goproviders.samusictransfer.list.query.PlaylistTrackQueryArgs;
import com.samsung.accessory.goproviders.samusictransfer.list.query.QueryArgs;
import com.samsung.accessory.goproviders.samusictransfer.utils.MusicContents;
import com.samsung.accessory.goproviders.samusictransfer.utils.UiUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.SAMTransferLogUtil;
import com.samsung.accessory.goproviders.samusictransfer.widget.MusicListView;

public class PlaylistAutoDetailFragment extends ListViewFragment<TrackAdapter>
{
	public static final String TAG = PlaylistAutoDetailFragment.class.getSimpleName();

	public PlaylistAutoDetailFragment()
	{
	}

	/**
	 * Use this instead of the constructor so the keyword and title are present; the other methods
	 * call getArguments() without null checks.
	 */
	public static PlaylistAutoDetailFragment getNewInstance(String keyWord, String title)
	{
	    PlaylistAutoDetailFragment fragment = new PlaylistAutoDetailFragment();
	    Bundle args = new Bundle();
	    args.putString("args_key_word", keyWord);
	    args.putString("args_title", title);
	    fragment.setArguments(args);
	    return fragment;
	}
	
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		TextView titleTv;
	    
	    super.onViewCreated(view, savedInstanceState);
	    setListSpaceTop(R.dimen.music_transfer_list_spacing_top);
	    MusicListView listView = getListView();
	    listView.setDivider(R.drawable.music_transfer_divider_albumart_inset);
	    listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
	    int descId = R.string.no_tracks_sub_text;
	    // Long.parseLong throws NumberFormatException unless the keyword is a decimal number. Four
	    // specific values each pick their own empty description, with -12 and -13 sharing one; any
	    // other value keeps the generic text.
	    long keyWord = Long.parseLong(getArguments().getString("args_key_word"));
	    if (-11L == keyWord) {
	        descId = R.string.no_tracks_sub_text_favorites;
	    } else if (-12L == keyWord) {
	        descId = R.string.no_tracks_sub_text_played;
	    } else if (-13L == keyWord) {
	        descId = R.string.no_tracks_sub_text_played;
	    } else if (-14L == keyWord) {
	        descId = R.string.no_tracks_sub_text_recently_added;
	    }
	
	    setEmptyView(R.layout.music_transfer_no_item, R.string.no_tracks, descId);
	
	    View customView = getActivity().getActionBar().getCustomView();
	    titleTv = (TextView)customView.findViewById(R.id.title);
	    titleTv.setText(getArguments().getString("args_title"));
	    customView.findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
	        public void onClick(View view) {
	            SAMTransferLogUtil.insertSALog("408", "1000");
	            FragmentManager manager = getFragmentManager();
	            // Pops only when there is an entry, so the home tap does nothing on an empty back
	            // stack.
	            if (manager.getBackStackEntryCount() > 0) {
	                manager.popBackStack();
	            }
	        }
	    });
	}
	
	@Override
	protected QueryArgs onCreateQueryArgs()
	{
	    // Parses the same keyword string again, so the numeric precondition holds here too.
	    return new PlaylistTrackQueryArgs(getActivity().getApplicationContext(), Long.valueOf(getKeyWord()));
	}
	
	@Override
	protected TrackAdapter onCreateAdapter()
	{
	    // The audio-ID column depends on the keyword and is chosen by MusicContents; the other
	    // columns are fixed names.
	    return new PlaylistAutoTrackAdapter.Builder(this).setText1Col("title").
			    setText2Col("artist").
				    setThumbnailKey("album_id").
			    setAudioIdCol(MusicContents.getMatchedAudioCol(getKeyWord())).
			    setMimeTypeCol("mime_type").
			    setSizeCol("_size").build();
	}
	
	@Override
	protected String getKeyWord()
	{
	    return getArguments().getString("args_key_word");
	}
	
	@Override
	protected int getListType() {
	    return 1048580;
	}

	@Override
	public String getScreenId() {
	    return "408";
	}
	
    public static class PlaylistAutoTrackAdapter extends TrackAdapter
    {
    	
    	/**
    	 * Private, so instances come only from Builder.build().
    	 */
    	private PlaylistAutoTrackAdapter(AbsBuilder<?> builder)
    	{
    	    super(builder);
    	}

    	@Override
    	public void bindView(View view, Context context, Cursor cursor) {
	        super.bindView(view, context, cursor);
	        // Rows whose _data path is not a supported type are drawn at 0.37 alpha; supported
	        // ones are fully opaque.
	        float alpha = UiUtils.isSupportType(cursor.getString(cursor.getColumnIndex("_data"))) ? 1.0F : 0.37F;
	        ((ListCursorAdapter.ViewHolder)view.getTag()).itemView.setAlpha(alpha);
	    }
    	
        @Override
        protected ListCursorAdapter.ViewHolder onCreateViewHolder(Context context, Cursor cursor, ViewGroup parent)
        {
            // mFragment comes from the base adapter and supplies the activity used for inflation.
            return new TrackAdapter.ViewHolder(this, cursor, LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.music_transfer_list_item_default, parent, false));
        }
        
    	public static class Builder extends TrackAdapter.AbsBuilder<Builder>
    	{
    		public Builder(Fragment fragment)
    		{
    			super(fragment);
    		}

    		public PlaylistAutoTrackAdapter build()
    		{
    		    return new PlaylistAutoTrackAdapter(this);
    		}
    		
    		/**
    		 * Returns this typed as Builder, so chained setters inherited from AbsBuilder keep
    		 * returning this subclass and build() stays reachable.
    		 */
    		@Override
    		protected Builder self() {
    			return this;
    		}
    	
      	}
    }
}
