/*
 * Lists the text of each entry in Variables.getNews() in an adapter_news row, reusing recycled
 * rows through their HolderNews tag.
 */
package com.obrovia.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrovia.api.Variables;
import com.presspadapp.enduromagazine.R;

public class AdapterNews extends BaseAdapter {

	private Context context;
	HolderNews holder;
	LayoutInflater inflater;


	public AdapterNews(Context context) {
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}

	public int getCount() {
		// If getNews returns null, the list has zero rows.
		return (Variables.getNews() != null) ? Variables.getNews().length : 0;		
	}

	@Override
	public Object getItem(int position) {
		
		// getItem is not used for binding; getView reads the news array directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View resultView;
		
		if(convertView == null){
			resultView = inflater.inflate(R.layout.adapter_news, null);
			holder = new HolderNews();
			holder.newsTxt = (TextView) resultView.findViewById(R.id.txtNews);
			resultView.setTag(holder);
		}else {
			resultView = convertView;

			holder = (HolderNews)resultView.getTag();
		}
		// The array is read again on every call and must still have an entry at position.
		holder.newsTxt.setText(Variables.getNews()[position].text);
		resultView.setTag(holder);

		
		return resultView;
	}

	
	/**
	 * Caches the row's TextView, so findViewById runs only once per inflated row.
	 */
	static class HolderNews {
		TextView newsTxt;
		
	}

}
