/*
 * Backs a list of images queued for sending: each row shows a thumbnail loaded through
 * SAGalleryThumbnailTask, the image title and a status text chosen from its send state. getItem
 * and getCount read mImageList, not the ArrayAdapter's own list, so updateImages can swap the
 * data; it does not notify observers itself. Rows reuse their views through a ViewHolder stored as
 * the view tag.
 */
package com.samsung.accessory.goproviders.sagallery.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.sagallery.utils.SAGalleryAppFeatures;

import java.util.List;

public class SAGalleryTransferringImageDataAdapter extends ArrayAdapter<SAGalleryLocalImage>
{
	private Context mContext;
	private int mLayout;
	private LayoutInflater mInflater;
	List<SAGalleryLocalImage> mImageList;
	private Bitmap mDefaultThumbnailImage;

	public SAGalleryTransferringImageDataAdapter(Context context, int textViewResourceId, List<SAGalleryLocalImage> itemList)
	{
		super(context, textViewResourceId, itemList);

		mContext = context;
		mLayout = textViewResourceId;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mImageList = itemList;
		// Converted once per adapter, then passed to every thumbnail load as the placeholder and
		// as the cached value for failed loads.
		mDefaultThumbnailImage = SAGalleryAppFeatures.drawableToBitmap(mContext.getResources().getDrawable(R.drawable.gallery_default_thumbnail));
	}

	public void updateImages(List<SAGalleryLocalImage> itemList)
	{
		// Only this field is replaced; the list given to the superclass stays as it was.
		mImageList = itemList;
	}

	@Override
	public SAGalleryLocalImage getItem(int i){
		// A position past the end gives null, and getView then returns a null view.
		if(mImageList != null && mImageList.size() > i)
			return mImageList.get(i);
		return null;
	}

	@Override
	public int getCount(){
		return mImageList != null ? mImageList.size() : 0;
	}

	@Override
	public long getItemId(int position){
		// Ids are positions, so an item's id changes whenever the list is reordered or replaced.
		return position;
	}

	static class ViewHolder
	{
		public ImageView vImageView;
		public TextView vTextviewName;
		public TextView vTextviewStatus;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		View view = null;
		SAGalleryLocalImage localImage = getItem(position);
		if(localImage != null)
		{
			// The holder is built only when a view is inflated; a recycled view already carries
			// its holder as its tag.
			if(convertView == null){
				view = mInflater.inflate(mLayout, parent, false);
				ViewHolder holder = new ViewHolder();
				holder.vImageView = (ImageView) view.findViewById(R.id.imageview_imgae_thumbnail);
				holder.vTextviewName = (TextView) view.findViewById(R.id.textview_imgae_name);
				holder.vTextviewStatus  = (TextView) view.findViewById(R.id.textview_image_status);
				view.setTag(holder);
			}
			else{
				view = convertView;
			}

			final ViewHolder holder = (ViewHolder)view.getTag();

			if(parent != null){
				// The divider is cleared again on every row bind.
				if(parent instanceof ListView)
					((ListView)parent).setDivider(null);
			}

			// A cached bitmap is set at once; on null the loader has already put its placeholder
			// in the view, or left a running load for the same image in place.
			Bitmap mainImage = SAGalleryThumbnailTask.getThumbnailBitmap(mContext, holder.vImageView, localImage.id, localImage.path, mDefaultThumbnailImage);
			if(mainImage != null)
				holder.vImageView.setImageBitmap(mainImage);

			// Attaches the image item to the name view under R.id.data_payload, so code holding
			// the row can reach its data.
			holder.vTextviewName.setTag(R.id.data_payload, localImage);
			holder.vTextviewName.setText(localImage.title);
			// send state: 0 = waiting, 1 = sending, 2 = sent
			switch(localImage.sendState){
			case SAGalleryLocalImage.STATE_WAIT :
				 holder.vTextviewStatus.setText(mContext.getString(R.string.wait_to_send_image));
				 break;
			case SAGalleryLocalImage.STATE_SENDING:
				holder.vTextviewStatus.setText(mContext.getString(R.string.sending_images));
				break;
			case SAGalleryLocalImage.STATE_SENT :
				holder.vTextviewStatus.setText(mContext.getString(R.string.sent_image));
				 break;
			default:
				// Unknown states clear the text so a recycled row does not keep an earlier status.
				holder.vTextviewStatus.setText("");
				 break;
			}
		}
		return view;
	}
}
