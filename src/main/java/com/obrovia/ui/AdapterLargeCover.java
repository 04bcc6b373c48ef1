/*
 * Shows a single large cover for issues[0] of Variables.getIssues(false). getView inflates
 * adapter_cover_large on every call without reusing convertView and binds a new HolderCoverView.
 * It then wires the read, share, buy, sample and delete listeners and loads the cover with
 * Picasso. If the list is null, empty or starts with null, the inflated layout is returned
 * unbound.
 */
package com.obrovia.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrovia.api.Issue;
import com.obrovia.api.Variables;
import com.obrovia.ui.OnClickListeners.BuyOnClickListener;
import com.obrovia.ui.OnClickListeners.DeleteOnClickListener;
import com.obrovia.ui.OnClickListeners.ReadOnClickListener;
import com.obrovia.ui.OnClickListeners.SampleOnClickListener;
import com.obrovia.ui.OnClickListeners.ShareOnClickListener;
import com.presspadapp.enduromagazine.R;
import com.squareup.picasso.Picasso;

public class AdapterLargeCover extends BaseAdapter {

	private Context context;
	LayoutInflater inflater;
	HolderCoverView holder;
	View issueView;
	private Activity activity;


	public AdapterLargeCover(Activity a, Context context) {
		this.context = context;
		this.activity = a;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		// Always reports one row, even with no issues; getView handles that case by returning the
		// layout unbound.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		// With one row, position is 0. A null issue array throws here.
		return Variables.getIssues(false)[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		// Each call inflates a new layout. issueView and holder keep only the latest one.
		issueView = inflater.inflate(R.layout.adapter_cover_large, null);
		holder = new HolderCoverView();


		Issue[] issues = Variables.getIssues(false);
		if(issues != null && issues.length > 0 && issues[0] != null){
			// holder.position is never assigned and stays 0, so setButtons always shows the isNew
			// badge on this cover.
			holder.issue = issues[0]; //TODO: Needs a better solution.

			holder.coverView = (CoverView) issueView.findViewById(R.id.grid_item_image);
			holder.isNew = (ImageView) issueView.findViewById(R.id.isNew);
			holder.isHot = (ImageView) issueView.findViewById(R.id.isHot);
			holder.share = (ImageView) issueView.findViewById(R.id.iconShare);
			holder.largeTxt = (TextView) issueView.findViewById(R.id.largeTxt);
			holder.downloadProgressBar = (NewProgressBar) issueView.findViewById(R.id.downloadProgressBar);
			holder.sampleProgressBar = (NewProgressBar) issueView.findViewById(R.id.sampleProgressBar);
			holder.btnBuy = (Button) issueView.findViewById(R.id.btnBuy);
			holder.btnRead = (Button) issueView.findViewById(R.id.btnRead);
			holder.btnSample = (Button) issueView.findViewById(R.id.btnSample);

			holder.setButtons();

			// Unlike the horizontal adapter, the read listener is attached even while a download
			// is running.
			holder.btnRead.setOnClickListener(new ReadOnClickListener(context, holder, position));
			holder.share.setOnClickListener(new ShareOnClickListener(activity, holder));
			if (!holder.issue.is_free) {
				holder.btnBuy.setOnClickListener(new BuyOnClickListener(activity, holder));
			}
			if (holder.issue.has_demo) {
				holder.btnSample.setOnClickListener(new SampleOnClickListener(activity, holder, position));
			}
			holder.coverView.setOnLongClickListener(new DeleteOnClickListener(activity, holder));
			if (holder.issue.is_downloaded) {
				holder.coverView.setOnClickListener(new ReadOnClickListener(context, holder, position));
			}
			// This runs after the read listener, so it replaces it. For example, a downloaded
			// issue that is neither bought nor free opens the buy flow on tap.
			if (!holder.issue.has_bought && !holder.issue.is_free) {
				holder.coverView.setOnClickListener(new BuyOnClickListener(activity, holder));
			}

			Picasso.with(context)
					.load(holder.issue.medium_cover_url)
					.error(R.drawable.cover_error)
					.placeholder(R.drawable.cover_placeholder)
					.transform(new RoundedTransform(context))
					.into(holder.coverView);
		}
		return issueView;
	}
}
