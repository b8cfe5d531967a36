/*
 * Spinner subclass that reports when its popup opens and closes, plus an adapter that draws each
 * row from a parallel list of items. performClick marks the spinner as opened and notifies the
 * listener before the popup shows. When the window regains focus while that flag is set, the popup
 * is taken as dismissed, the flag is cleared and the listener hears onSpinnerClosed. setAdapter
 * wraps a plain ArrayAdapter in WrapperSpinnerAdapter, which takes counts, items and ids from the
 * ArrayAdapter but labels, logos and row types from the AdapterItem list, so the two must line up
 * index by index.
 */
package com.samsung.android.uhm.framework.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;

import java.util.ArrayList;

public class CustomSpinner extends Spinner {
    
	private static final String TAG = CustomSpinner.class.getSimpleName();
	private OnSpinnerEventsListener mListener;
	// Save the state
	private boolean opened = false;
	
	/**
	 * Fired by performClick (opened) and onWindowFocusChanged (closed); each call is skipped while
	 * no listener is set.
	 */
	public interface OnSpinnerEventsListener {

		void onSpinnerOpened();
		void onSpinnerClosed();
		   
	}
	
	public CustomSpinner(Context context) {
		super(context);		
	}
	public CustomSpinner(Context context, int mode) {
		super(context, mode);
	}
	public CustomSpinner(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}
	public CustomSpinner(Context context, AttributeSet attributeSet, int defStyleAttr) {
		super(context, attributeSet, defStyleAttr);
	}
	public CustomSpinner(Context context, AttributeSet attributeSet, int defStyleAttr, int mode) {
		super(context, attributeSet, defStyleAttr, mode);
	}
	
	  /**
	   * Per-row data read by WrapperSpinnerAdapter: name is the text shown, fixedName is passed to
	   * HostManagerUtils to pick and size a logo, and type chooses the branch taken in getView.
	   */
	  public static class AdapterItem {
          public String name;
          public String fixedName;
          public int type;
          public AdapterItem(String name, String fixedName, int type){
              this.name = name;
              this.fixedName = fixedName;
              this.type = type;
          }
      }
	 
	/**
	 * A null ArrayAdapter clears the spinner's adapter. Otherwise the list must hold at least as
	 * many entries as the ArrayAdapter, since rows are counted from the adapter but drawn from the
	 * list at the same position.
	 */
	public void setAdapter(Context context, ArrayAdapter arrayAdapter, ArrayList<AdapterItem> arrayList) {
        super.setAdapter(arrayAdapter == null ? null : new WrapperSpinnerAdapter(context, arrayAdapter, arrayList));
    }
	
	@Override
    public boolean performClick() {
		// The flag is set before super.performClick opens the popup, so the focus gain that
		// follows its dismissal is recognised as the close.
		opened = true;
        if(mListener != null){
         mListener.onSpinnerOpened();
		}  
        return super.performClick();
    }
	
	 /**
	  * Package-private; passing null turns both callbacks off.
	  */
	 void setSpinnerEventsListener (OnSpinnerEventsListener onSpinnerEventsListener) {
	        mListener = onSpinnerEventsListener;
	 } 
	 
	 private void performClosedEvent() {
		 opened = false;
	     if (mListener != null) {
	         mListener.onSpinnerClosed();
	     }
	 }

	 private boolean hasBeenOpened() {
	     return opened;
	 }
	 
	 @Override
	 public void onWindowFocusChanged(boolean hasFocus) {
		Log.d(TAG, "onWindowFocusChanged");
	 	super.onWindowFocusChanged(hasFocus);
	    // Focus returning to the window while the flag is set is taken as the popup having closed,
	    // and a focus loss never fires anything.
	    if (hasBeenOpened() && hasFocus) {
	    	Log.i(TAG, "closing popup");
	        performClosedEvent();
	    }
	 }
	 
	 @Override
	 public void onDetachedFromWindow() {
		 super.onDetachedFromWindow();
	 }
	  
	  public static final class WrapperSpinnerAdapter extends BaseAdapter implements
      SpinnerAdapter {

	    /**
	     * Source of the count, items and ids; the wrapper adds no rows of its own.
	     */
	    private final ArrayAdapter mBaseAdapter;
	    LayoutInflater inflater;
	    ArrayList<AdapterItem> mList;
	    Context mContext;
	    public WrapperSpinnerAdapter(Context context, ArrayAdapter arrayAdapter, ArrayList<AdapterItem> list) {
	        mContext = context;
	    	mBaseAdapter = arrayAdapter;
	        inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        mList = list;
	    }

	    public final ArrayAdapter getBaseAdapter() {
	        return this.mBaseAdapter;
	    }

	    @Override
	    public int getCount() {
	        return this.mBaseAdapter.getCount();
	    }

	    @Override
	    public Object getItem(int position) {
	        return this.mBaseAdapter.getItem(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        return this.mBaseAdapter.getItemId(position);
	    }
		
	    @Override
	    public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on each call, and the drop-down shows only the item name,
			// never the logo.
			View view = inflater.inflate(R.layout.spinner_custom_item,
					parent, false);

						TextView textView = (TextView) view.findViewById(R.id.spinnertext);
			textView.setText(mList.get(position).name);
			// The content description copies whatever text was set, so accessibility services read
			// the same label.
			textView.setContentDescription(textView.getText());
			return view;
	    }

	    
	    @Override
	    public View getView (int position, View convertView, ViewGroup parent){
	        View view = inflater.inflate(R.layout.spinner_item,
				parent, false);
	        
	        // Types 0 and 2 show the fixedName logo only at position 0 and text at other
	        // positions, and type 1 always shows text. For example, position 0 with type 2 and a
	        // non-null fixedName gets the logo, while position 3 with type 2 gets text. Any other
	        // type returns the inflated layout untouched.
	        String spinImage = mList.get(position).fixedName;
        	int type = mList.get(position).type;
	        switch (type){
	        case 0:case 2:
	        	if ((spinImage != null && position == 0) ) {
        			TextView textView = (TextView) view.findViewById(R.id.spinner_text_item);
        			textView.setVisibility(View.GONE);
        			ImageView imageView = (ImageView) view.findViewById(R.id.spinner_image);
        			// The width is set from fixedName before the image is assigned, and FIT_XY
        			// then stretches the image to fill that width.
        			HostManagerUtils.setLayoutWidthForSpinnerLogo(mContext, imageView, spinImage);
    				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    				imageView.setImageResource(HostManagerUtils.getImageForSpinnerLogo(mContext, spinImage, imageView));
	        	} else { 
	        		ImageView imageView = (ImageView) view.findViewById(R.id.spinner_image);
	        		imageView.setVisibility(View.GONE);
	        		
	        		TextView textView = (TextView) view.findViewById(R.id.spinner_text_item);
	        		textView.setVisibility(View.VISIBLE);
	
	        		if (mList.get(position).name != null) {
	        		textView.setText(mList.get(position).name);
	        		}
	        		else {
	        			// A null name falls back to a fixed string resource, so the row never
	        			// shows blank text.
	        			textView.setText(com.samsung.gear_cards_sdk.R.string.samsung_gear);
	        		}
	        		textView.setContentDescription(textView.getText());
	        	}		
	        	break;
	        case 1:
	        	ImageView imageView = (ImageView) view.findViewById(R.id.spinner_image);
        		imageView.setVisibility(View.GONE);
        		
        		TextView textView = (TextView) view.findViewById(R.id.spinner_text_item);
        		textView.setVisibility(View.VISIBLE);

        		if (mList.get(position).name != null) {
        		textView.setText(mList.get(position).name);
        		}
        		else {
        			textView.setText(com.samsung.gear_cards_sdk.R.string.samsung_gear);
        		}
        		textView.setContentDescription(textView.getText());
	        	break;
	        }
			return view;
	}
		
	 }  
}
