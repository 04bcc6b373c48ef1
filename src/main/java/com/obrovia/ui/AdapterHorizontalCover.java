/*
 * Supplies a horizontal list of issue covers from Variables.getIssues(false). Each row reuses or
 * inflates adapter_cover and fills a HolderCoverView, which sets the buttons. The row then gets
 * read, share, buy, sample and delete listeners, and Picasso loads its cover. Rows filtered out by
 * Variables.showMode, a tablet's position 0, or a row without an issue are returned as a GONE
 * null_item view. The most recently bound holder stays in the holder field, which is what
 * updateHolder refreshes.
 */
package com.obrovia.ui;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrovia.api.Variables;
import com.obrovia.ui.OnClickListeners.BuyOnClickListener;
import com.obrovia.ui.OnClickListeners.DeleteOnClickListener;
import com.obrovia.ui.OnClickListeners.ReadOnClickListener;
import com.obrovia.ui.OnClickListeners.SampleOnClickListener;
import com.obrovia.ui.OnClickListeners.ShareOnClickListener;
import com.presspadapp.enduromagazine.R;
import com.squareup.picasso.Picasso;

public class AdapterHorizontalCover extends BaseAdapter {
	
	private Context context;
	LayoutInflater inflater;
	/**
	 * This field is overwritten on every getView call, so it refers only to the last row bound.
	 */
	HolderCoverView holder;
	private Activity activity;


	public AdapterHorizontalCover(Activity a, Context context) {
		this.context = context;
		this.activity = a;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public int getCount() {
		// If the issue array is null, the list has zero rows.
		return (Variables.getIssues(false)!=null)?Variables.getIssues(false).length:0;
	}

	@Override
	public Object getItem(int position) {
		return Variables.getIssues(false)[position];
	}
	@Override
	public long getItemId(int position) {
		long id = 0;
		
		try {
			// The issue's id is parsed as an integer. A null array or null issue triggers a
			// NullPointerException, which is swallowed and leaves the id at 0.
			id = Integer.valueOf(Variables.getIssues(false)[position].id);
		}catch(NullPointerException e) {
			
		}
		return id;

	}
	@Override
	public boolean hasStableIds() {
		return true;
	}

	
	public View getView(int position, View convertView, ViewGroup parent) {
		// recycle Views
		
		View resultView;
		
		// Only visible recycled views are reused. GONE null_item placeholders carry no holder tag,
		// so they always lead to a fresh inflate.
		if(convertView != null && convertView.getVisibility() != View.GONE){
			resultView = convertView;
			holder = (HolderCoverView)resultView.getTag();
		}else {
			// Inflate the layout for each item
			resultView = inflater.inflate(R.layout.adapter_cover, null);

			holder = new HolderCoverView();
			holder.largeTxt = (TextView) resultView.findViewById(R.id.largeTxt);
			holder.coverView = (CoverView)resultView.findViewById(R.id.grid_item_image);
			holder.isNew = (ImageView)resultView.findViewById(R.id.isNew);
			holder.isHot = (ImageView)resultView.findViewById(R.id.isHot);
			holder.share = (ImageView)resultView.findViewById(R.id.iconShare);
			holder.isNew.setImageResource(R.drawable.icon_new_green);
			holder.isHot.setImageResource(R.drawable.icon_hot_rouge);
			holder.share.setImageResource(R.drawable.icon_share);
			holder.downloadProgressBar = (NewProgressBar) resultView.findViewById(R.id.downloadProgressBar);
			holder.sampleProgressBar = (NewProgressBar) resultView.findViewById(R.id.sampleProgressBar);
			holder.btnBuy = (Button)resultView.findViewById(R.id.btnBuy);
			holder.btnRead = (Button)resultView.findViewById(R.id.btnRead);
			holder.btnSample = (Button)resultView.findViewById(R.id.btnSample);
			holder.position = position;
		}
		holder.position = position;
		try{
			// If the array is null, the catch leaves holder.issue unchanged. That is null for a
			// new holder, but a recycled holder keeps its previous issue.
			holder.issue = Variables.getIssues(false)[position];
		} catch (NullPointerException e){
			Log.e("View", "Holder issue " + position + " == null;");
		}
		holder.setButtons();
		if(holder.issue != null){			
			// While a download runs, the read button is made unclickable and no new listener is
			// attached.
			if (holder.issue.is_downloading) {
				holder.btnRead.setClickable(false);
			} else {
				holder.btnRead.setOnClickListener(new ReadOnClickListener(context, holder, position));
				holder.btnRead.setClickable(true);
			}
			holder.share.setOnClickListener(new ShareOnClickListener(activity, holder));
			if (!holder.issue.is_free) {
				holder.btnBuy.setOnClickListener(new BuyOnClickListener(activity, holder));
			}
			if (holder.issue.has_demo) {
				if (holder.issue.sample_is_downloading) {
					holder.btnSample.setClickable(false);
				} else {
					holder.btnSample.setOnClickListener(new SampleOnClickListener(activity, holder, position));
					holder.btnSample.setClickable(true);
				}
			}
			holder.coverView.setOnLongClickListener(new DeleteOnClickListener(activity, holder));
			if (holder.issue.is_downloaded) {
				holder.coverView.setOnClickListener(new ReadOnClickListener(context, holder, position));
			}

			// Picasso loads the cover asynchronously. The placeholder shows until the load
			// finishes, and the error drawable shows if it fails.
			Picasso.with(context)
					.load(holder.issue.medium_cover_url)
					.error(R.drawable.cover_error)
					.placeholder(R.drawable.cover_placeholder)
					.transform(new RoundedTransform(context))
					.into(holder.coverView);
			// The tag is set only once an issue is bound. The final check relies on this to tell
			// bound rows from placeholders.
			resultView.setTag(holder);
			
			// Mode 1 keeps bought or free issues. For example, an unbought paid issue becomes a
			// GONE null_item here.
			if (Variables.showMode == 1){
				if (holder.issue.has_bought || holder.issue.is_free){
					resultView.setVisibility(View.VISIBLE);
				}
				else {
					resultView = inflater.inflate(R.layout.null_item,null);
					resultView.setVisibility(View.GONE);
				}
			} 

			// Mode 2 is the reverse of mode 1: only unbought paid issues stay visible.
			if (Variables.showMode == 2){
				if (holder.issue.has_bought || holder.issue.is_free){
					resultView = inflater.inflate(R.layout.null_item,null);
					resultView.setVisibility(View.GONE);
				}
				else {
					resultView.setVisibility(View.VISIBLE);
				}
			}
		}
		// On tablets position 0 is always hidden; AdapterLargeCover renders issues[0] on its own.
		// A row hidden by the show mode above keeps its GONE placeholder, which has no holder tag.
		if((Variables.IS_TABLET && position == 0) || holder.issue == null){
			resultView = inflater.inflate(R.layout.null_item,null);
			resultView.setVisibility(View.GONE);
		} else if (resultView.getTag() != null) {
			resultView.setVisibility(View.VISIBLE);
		}
		return resultView;
	}
	
	/**
	 * Throws a NullPointerException if getView has not run yet. Otherwise it refreshes only the
	 * last bound row.
	 */
	public void updateHolder(){
		holder.setButtons();
	}
}
