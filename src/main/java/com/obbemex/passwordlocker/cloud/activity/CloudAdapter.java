/*
 * Shows CloudModel items as checkable list rows, each with the cloud's icon on the left and its
 * name followed by any status.
 */
package com.obbemex.passwordlocker.cloud.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.obbemex.passwordlocker.R;
import com.obbemex.passwordlocker.cloud.CloudModel;

import java.util.List;

public class CloudAdapter extends ArrayAdapter<CloudModel.CloudItem> {

	private LayoutInflater inflater;
	
	public CloudAdapter(Context context, int resource, List<CloudModel.CloudItem> objects) {
		super(context, resource, objects);
		inflater = LayoutInflater.from(context);
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = inflater.inflate(R.layout.cloud_single_choice_item, null);
		
		CheckedTextView ctv = (CheckedTextView) view.findViewById(android.R.id.text1);
		
		CloudModel.CloudItem item = getItem(position);
		
		ctv.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);

		// Status must not be null; getCloudItems sets it to an empty string first. A name "A" with
		// status "B" shows as "A[B]", and an empty status shows just "A".
		if(item.getStatus().length()>0)
		ctv.setText(item.getName()+"["+item.getStatus()+"]");
		else
		ctv.setText(item.getName());

		return view;
	}

	
}
