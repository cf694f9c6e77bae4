/*
 * ArrayAdapter that draws each DB_DataItem as an icon, a two-line "name, newline, description"
 * label and a checkbox. The icon and label come from the item's POI or its track, depending on its
 * type. Ticking the checkbox writes the new state straight back into the item, so the array itself
 * holds the selection.
 */
package lanmelia.ignrando.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import lanmelia.ignrando.DB.DB_DataItem;
import lanmelia.ignrando.R;

public class ListDataAdapter extends ArrayAdapter<DB_DataItem> {

	private final Context context;
	private DB_DataItem[] values;
	
	public ListDataAdapter(Context context, DB_DataItem[] values) {
		// The -1 resource id is passed because getView inflates list_data_item itself rather than
		// using ArrayAdapter's default row view.
		super(context, -1, values);
		this.context = context;
		this.values = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final DB_DataItem item = values[position];
		// A recycled row is reused as it is; only a null convertView causes a new inflation.
		View rowView = convertView;
		if (rowView == null)
			rowView = inflater.inflate(R.layout.list_data_item, parent,
					false);

		TextView name = (TextView) rowView.findViewById(R.id.name);
		CheckBox checkbox = (CheckBox) rowView.findViewById(R.id.checkbox);
		ImageView image = (ImageView) rowView.findViewById(R.id.image);
		// type 0 is a POI, type 1 a track
		switch (item.getType()) {
		// The POI branch reads only getPoi() and the track branch only getTrack().
		case 0: {
			image.setImageResource(R.drawable.icon_poi);
			name.setText(String.format("%s\n%s", item.getPoi().getName(), item.getPoi().getDesc()));
		} break;
		case 1: {
			image.setImageResource(R.drawable.icon_route);
			name.setText(String.format("%s\n%s", item.getTrack().getName(), item.getTrack().getDesc()));
		} break;
		}
		image.setBackground(null);

		// Removing the old listener before setChecked keeps a recycled row from writing this
		// item's state into the item it showed before.
		checkbox.setOnCheckedChangeListener(null);
		checkbox.setChecked(item.isChecked());
		// The new listener captures this item, so later taps update only the item now shown in the
		// row.
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				item.setChecked(isChecked);
			}
		});
		
		return rowView;
	}
}
