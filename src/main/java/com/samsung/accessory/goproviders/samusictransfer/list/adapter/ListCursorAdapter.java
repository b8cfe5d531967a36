package com.samsung.accessory.goproviders.samusictransfer.list.adapter;

import android.app.Fragment;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.accessory.goproviders.R;

/**
 * A list of cursor rows, each with one or two lines of text, a thumbnail and a check box. The
 * builder names the columns; the item id of a row is its audio id column when one is named.
 */
public abstract class ListCursorAdapter extends CursorAdapter {
    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    protected final Fragment mFragment;
    protected final String mText1Col;
    protected final String mText2Col;
    protected final String mThumbnailKey;
    protected final String mAudioIdCol;

    protected ListCursorAdapter(AbsBuilder<?> builder) {
        super(builder.mFragment.getActivity(), null, 0);
        mFragment = builder.mFragment;
        mText1Col = builder.mText1Col;
        mText2Col = builder.mText2Col;
        mThumbnailKey = builder.mThumbnailKey;
        mAudioIdCol = builder.mAudioIdCol;
    }

    protected abstract ViewHolder onCreateViewHolder(Context context, Cursor cursor, ViewGroup parent);

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ViewHolder holder = onCreateViewHolder(context, cursor, parent);
        holder.itemView.setTag(holder);
        return holder.itemView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.text1.setText(getString(cursor, mText1Col));
        if (holder.text2 != null) {
            holder.text2.setText(getString(cursor, mText2Col));
        }
        if (holder.thumbnail != null && mThumbnailKey != null) {
            holder.thumbnail.setImageURI(ContentUris.withAppendedId(ALBUM_ART_URI,
                    cursor.getLong(cursor.getColumnIndexOrThrow(mThumbnailKey))));
        }
    }

    /**
     * The audio id column when one is named, else the row's _id.
     */
    public long getItemId(Cursor cursor) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(mAudioIdCol != null ? mAudioIdCol : "_id"));
    }

    @Override
    public long getItemId(int position) {
        Cursor cursor = getCursor();
        return (cursor != null && cursor.moveToPosition(position)) ? getItemId(cursor) : 0;
    }

    private static String getString(Cursor cursor, String column) {
        int index = column == null ? -1 : cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    public static class ViewHolder {
        public final View itemView;
        public final TextView text1;
        public final TextView text2;
        public final ImageView thumbnail;
        public final CheckBox checkBox;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
            text1 = (TextView) itemView.findViewById(R.id.text1);
            text2 = (TextView) itemView.findViewById(R.id.text2);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        }
    }

    /**
     * self() returns the builder's own type, so the setters chain.
     */
    public abstract static class AbsBuilder<T extends AbsBuilder<T>> {
        final Fragment mFragment;
        String mText1Col;
        String mText2Col;
        String mThumbnailKey;
        String mAudioIdCol;
        String mMimeTypeCol;
        String mSizeCol;

        public AbsBuilder(Fragment fragment) {
            mFragment = fragment;
        }

        protected abstract T self();

        public abstract ListCursorAdapter build();

        public T setText1Col(String column) {
            mText1Col = column;
            return self();
        }

        public T setText2Col(String column) {
            mText2Col = column;
            return self();
        }

        public T setThumbnailKey(String column) {
            mThumbnailKey = column;
            return self();
        }

        public T setAudioIdCol(String column) {
            mAudioIdCol = column;
            return self();
        }

        public T setMimeTypeCol(String column) {
            mMimeTypeCol = column;
            return self();
        }

        public T setSizeCol(String column) {
            mSizeCol = column;
            return self();
        }
    }
}
