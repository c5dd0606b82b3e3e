/*
 * Draws section header rows, one per string in a list held by reference, and lets callers remove a
 * string with deleteKey, which refreshes the list. getCount and getView read only that list, not
 * the ArrayAdapter's own storage that add fills.
 */
package es.braratra.ayna.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import es.braratra.ayna.R;

import java.util.List;

public class HeaderProductosAdapter extends ArrayAdapter<String> {
	private List<String> data;
	private int layoutResourceId;
	private Activity activity;

	public HeaderProductosAdapter(Activity activity, int layoutResourceId, List<String> data) {
		super(activity, layoutResourceId);
		this.layoutResourceId = layoutResourceId;
		this.activity = activity;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	public List<String> getData() {
		return data;
	}

	/**
	 * Removes the first equal entry and refreshes only when something was removed; a null or empty
	 * list is left alone.
	 */
	public void deleteKey(String key) {
		if (data != null && !data.isEmpty() && data.contains(key)) {
			data.remove(key);
			notifyDataSetChanged();
		}
	}

	/**
	 * Does not call notifyDataSetChanged; callers refresh the view themselves.
	 */
	public void setData(List<String> data) {
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate(layoutResourceId, null, false);
			holder = new ViewHolder();
			
			holder.tvTitulo = (TextView) convertView.findViewById(R.id.tv_titulo);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// An out-of-range position or a null entry yields a blank View instead of a header row.
		if (position < data.size() && data.get(position) != null)
			holder.tvTitulo.setText(data.get(position));
		else return new View(activity);
		

		return convertView;
	}

	public static class ViewHolder {
		public TextView tvTitulo;
	}
}
