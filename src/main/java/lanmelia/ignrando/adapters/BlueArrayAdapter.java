/*
 * Spinner adapter showing each item's toString. The closed spinner uses the blue row layout with
 * an optional prefix before the value. The drop-down uses list_sort_item rows, made flat and given
 * margins through ViewUtils.setFrameMargin.
 */
package lanmelia.ignrando.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.ViewUtils;

public class BlueArrayAdapter<T> extends ArrayAdapter<T> {
    /**
     * Text put before the selected value in the closed spinner; it must not be null, since getView
     * reads its length, and an empty prefix shows the value alone.
     */
    String prefix;

    public BlueArrayAdapter(Context context, T[] values, String prefix) {
        super(context, R.layout.list_sort_item, values);

        this.prefix = prefix;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = convertView;

        // Background, elevation and base margins are set only when a row is first inflated;
        // recycled rows keep them.
        if (convertView == null) {
            rowView = inflater.inflate(R.layout.list_sort_item, parent, false);

            rowView.setBackground(null);
            rowView.setElevation(0);

            ViewUtils.setFrameMargin(rowView.findViewById(R.id.filter_info), 10, 5, 5, 2, -2, 40);
            ViewUtils.setFrameMargin(rowView, 2, 2, 2, 2, -1, -2);
        }

        TextView txt = rowView.findViewById(R.id.text);

        T obj = getItem(position);
        String item = "";

        if (obj != null) item = obj.toString();

        // The filter_info margins are set again on every call because a recycled row may last have
        // held an item of the other kind; for an empty item the second, fourth and sixth arguments
        // become zero.
        if (item.length() > 0) {
            ViewUtils.setFrameMargin(rowView.findViewById(R.id.filter_info), 10, 5, 5, 2, -2, 40);
        } else {
            ViewUtils.setFrameMargin(rowView.findViewById(R.id.filter_info), 10, 0, 5, 0, -2, 0);
        }

        txt.setText(item);

        return rowView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = convertView;

        // The closed spinner uses the blue layout, unlike the drop-down rows.
        if (convertView == null)
            rowView = inflater.inflate(R.layout.list_sort_item_blue, parent, false);

        TextView txt = rowView.findViewById(R.id.text);

        T obj = getItem(position);

        if (obj != null) {
            if (this.prefix.length() > 0) {
                // With prefix "Sort: " and item Name, the text reads "Sort: Name".
                txt.setText(this.prefix + obj);
            } else {
                txt.setText(obj.toString());
            }
        }

        return rowView;
    }
}
