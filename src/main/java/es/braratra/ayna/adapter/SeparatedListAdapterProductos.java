/*
 * Flattens several child adapters into one list, each preceded by a header row. Sections keep the
 * order they were added through the LinkedHashMap, and each lookup walks them, subtracting each
 * section's size (items plus one header) from the position until it lands. Example: sections of 2
 * and 3 items give 7 rows with headers at 0 and 3, and position 4 maps to item 0 of the second
 * section. Header rows come from HeaderProductosAdapter, which shows the n-th string of the
 * constructor's list for the n-th section.
 */
package es.braratra.ayna.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import es.braratra.ayna.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SeparatedListAdapterProductos extends BaseAdapter {

	public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
	public final HeaderProductosAdapter headers;

	public final static int TYPE_SECTION_HEADER = 0;

	public SeparatedListAdapterProductos(Activity activity, List<String> headersStr) {
		headers = new HeaderProductosAdapter(activity, R.layout.row_header_productos, headersStr);
	}

	public HeaderProductosAdapter getHeaders() {
		return headers;
	}

	/**
	 * Adding an existing key replaces its adapter but keeps the section's original place in the
	 * order.
	 */
	public void addSection(String section, Adapter adapter) {
		headers.add(section);
		sections.put(section, adapter);
	}

	public Object getItem(int position) {
		for (Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			if (position == 0) {
				return (section);
			}

			if (position < size)
				return (adapter.getItem(position - 1));

			position -= size;
		}
		return (null);
	}

	public int getCount() {
		// total together all sections, plus one for each section header
		int total = 0;
		for (Adapter adapter : this.sections.values()) {
			total += adapter.getCount() + 1;
		}
		return total;
	}

	@Override
	public int getViewTypeCount() {
		// assume that headers count as one, then total all sections
		int total = 1;
		for (Adapter adapter : this.sections.values()) {
			total += adapter.getViewTypeCount();
		}
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		// Child view types are shifted past type 0 and past all earlier sections' types, so types
		// from different sections never collide.
		int type = 1;
		for (Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			if (position == 0) {
				return (TYPE_SECTION_HEADER);
			}

			if (position < size)
				return (type + adapter.getItemViewType(position - 1));

			position -= size;
			type += adapter.getViewTypeCount();
		}

		// Positions past the end return -1 here; getItem and getView return null for them.
		return (-1);
	}

	public boolean areAllItemsSelectable() {
		return (false);
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows report as disabled, so they cannot be clicked.
		return (getItemViewType(position) != TYPE_SECTION_HEADER);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionnum = 0;
		for (Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			if (position == 0) {
				return (headers.getView(sectionnum, convertView, parent));
			}

			if (position < size)
				return (adapter.getView(position - 1, convertView, parent));

			position -= size;
			sectionnum++;
		}
		return (null);
	}

	@Override
	public long getItemId(int position) {
		return (position);
	}

}
