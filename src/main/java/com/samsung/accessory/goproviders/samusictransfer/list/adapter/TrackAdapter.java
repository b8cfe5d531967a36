package com.samsung.accessory.goproviders.samusictransfer.list.adapter;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.accessory.goproviders.R;

/**
 * Tracks: title, then the second line and the file size when a size column is named.
 */
public class TrackAdapter extends ListCursorAdapter {
    private final String mSizeCol;

    protected TrackAdapter(AbsBuilder<?> builder) {
        super(builder);
        mSizeCol = builder.mSizeCol;
    }

    @Override
    protected ListCursorAdapter.ViewHolder onCreateViewHolder(Context context, Cursor cursor, ViewGroup parent) {
        return new ViewHolder(this, cursor, LayoutInflater.from(mFragment.getActivity())
                .inflate(R.layout.music_transfer_list_item_default, parent, false));
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        int sizeIndex = mSizeCol == null ? -1 : cursor.getColumnIndex(mSizeCol);
        ViewHolder holder = (ViewHolder) view.getTag();
        if (sizeIndex >= 0 && holder.text2 != null) {
            holder.text2.append(" (" + Formatter.formatShortFileSize(context, cursor.getLong(sizeIndex)) + ")");
        }
    }

    public static class ViewHolder extends ListCursorAdapter.ViewHolder {
        public ViewHolder(TrackAdapter adapter, Cursor cursor, View itemView) {
            super(itemView);
        }
    }

    public static class Builder extends AbsBuilder<Builder> {
        public Builder(Fragment fragment) {
            super(fragment);
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public TrackAdapter build() {
            return new TrackAdapter(this);
        }
    }
}
