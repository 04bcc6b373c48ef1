/*
 * Holds the views of one cover row, together with the issue and list position bound to it.
 * setButtons derives every visibility and label from the issue's flags, Variables.IS_TABLET,
 * IS_LANDSCAPE, hasSubscription and position. All view fields must be assigned before it is
 * called. It does nothing while issue is null.
 */
package com.obrovia.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrovia.api.Issue;
import com.obrovia.api.Variables;
import com.presspadapp.enduromagazine.R;

/**
 * Holder-klass för covers
 *
 */
public class HolderCoverView {
	public Issue issue;
	public CoverView coverView;
	public ImageView isNew,isHot,share;
	public NewProgressBar downloadProgressBar, sampleProgressBar;
	public Button btnBuy,btnRead,btnSample;
	public TextView largeTxt;
	public int position;

	public void setButtons() {
		// Any view field left unassigned throws a NullPointerException below.
		if(issue != null){
			largeTxt.setText(issue.title);
			largeTxt.setLines(2);
			largeTxt.setSingleLine(false); 

//			Demo-Knappar
			if (!issue.has_demo) {
//				iPhone
				if (!Variables.IS_TABLET) {
					btnSample.setVisibility(View.GONE);
					sampleProgressBar.setVisibility(View.GONE);

//				Tablet (stående)
				} else if (Variables.IS_LANDSCAPE == false) {
					// On a portrait tablet, INVISIBLE keeps the sample button's space in the
					// layout. Phones and landscape tablets use GONE, which collapses that space.
					btnSample.setVisibility(View.INVISIBLE);
					sampleProgressBar.setVisibility(View.INVISIBLE);

//				Tablet (liggande)
				} else if (Variables.IS_LANDSCAPE == true) {
					btnSample.setVisibility(View.GONE);
					sampleProgressBar.setVisibility(View.GONE);
				}
			} else {
				btnSample.setVisibility(View.VISIBLE);
			}

//			ändrar text, prisbutton och progressbar, baserat på om numret laddas ner eller ej
			if(issue.is_downloading) {
				// These read and buy settings are provisional, because the final block sets both
				// buttons again. For example, while downloading with has_bought true, btnRead ends
				// up VISIBLE.
				downloadProgressBar.setVisibility(View.VISIBLE);
				btnBuy.setVisibility(View.GONE);

//				hide read button of issues
				btnRead.setVisibility(View.GONE);
			} else {
				downloadProgressBar.setVisibility(View.INVISIBLE);
				btnRead.setVisibility(View.VISIBLE);

				btnBuy.setVisibility(View.VISIBLE);
			}

			if (issue.sample_is_downloading) {
				sampleProgressBar.setVisibility(View.VISIBLE);
			} else {
				sampleProgressBar.setVisibility(View.GONE);
			}

			
			if (!issue.is_hot) {
				isHot.setVisibility(View.GONE);
			} else {
				isHot.setVisibility(View.VISIBLE);
			}
			
			// Only the row at position 0 shows the new badge.
			if (this.position == 0){
				isNew.setVisibility(View.VISIBLE);
			} else {
				isNew.setVisibility(View.GONE);
			}

			if (issue.is_downloaded){
				btnRead.setText(R.string.btn_Read);
			} else {
				btnRead.setText(R.string.btn_Download);
			}
			if (issue.sample_is_downloaded){
				btnSample.setText(R.string.btn_Read);
			} else {
				btnSample.setText(R.string.btn_Sample);
			}
			
			// A free issue that is still downloading skips this branch. It is then decided by
			// has_bought or subscription like a paid issue.
			if (issue.is_free && !issue.is_downloading){
				btnRead.setVisibility(View.VISIBLE);
				btnBuy.setVisibility(View.GONE);
			} else if (issue.has_bought || Variables.hasSubscription) {
				btnRead.setVisibility(View.VISIBLE);
				btnBuy.setVisibility(View.GONE);
			} else {
				btnRead.setVisibility(View.GONE);
				btnBuy.setVisibility(View.VISIBLE);
				btnBuy.setText(R.string.btn_Buy);
				// The label becomes the btn_Buy text, a space, then issue.price.
				btnBuy.setText(btnBuy.getText() + " " + issue.price);
			}

		}

	}
}
