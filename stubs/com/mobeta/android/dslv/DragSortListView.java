// Stand-in for the drag-and-drop sort list of the open-source DragSortListView library (no registry serves it): a
// plain ListView that keeps the drag and drop listeners the screens set.
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class DragSortListView extends ListView {
    private DragListener dragListener;
    private DropListener dropListener;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragListener(DragListener listener) {
        dragListener = listener;
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public interface DragListener {
        void drag(int from, int to);
    }

    public interface DropListener {
        void drop(int from, int to);
    }
}
