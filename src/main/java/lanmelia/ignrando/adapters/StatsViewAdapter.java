/*
 * Builds one ViewPager page per StatsViewItem and formats its value according to the item's view
 * type. Types 6 and 7 carry two numbers and use the two-row layout; every other type shows a
 * single value and unit. Values are formatted with the device locale, so decimal separators follow
 * the user's settings. A null value shows the not-available string, except where a case uses its
 * own placeholder. Pages are keyed by their root view, and no adapter state is saved.
 */
package lanmelia.ignrando.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.Locale;

import lanmelia.ignrando.R;
import lanmelia.ignrando.databinding.ListStatsViewItemBinding;
import lanmelia.ignrando.objects.StatsViewItem;

public class StatsViewAdapter extends PagerAdapter {
    private Context context;
    private LayoutInflater inflater;
    private StatsViewItem[] items;
    private static final int max_loop_count = 1000000;

    public StatsViewAdapter(Context ctx, StatsViewItem[] d) {
        context = ctx;
        items = d;
        inflater = LayoutInflater.from(ctx);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }
    @Override
    public int getCount() {
        return items.length;
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position){

        View view = inflater.inflate(R.layout.list_stats_view_item, container, false);

        ListStatsViewItemBinding l = ListStatsViewItemBinding.bind(view);

        StatsViewItem item = items[position];
        // types 6 (lat/lon) and 7 (ascent/descent) show two values
        boolean dualValues = item.getViewType() == 6
                || item.getViewType() == 7;

        l.llValues1.setVisibility(dualValues?View.GONE:View.VISIBLE);
        l.llValues2.setVisibility(dualValues?View.VISIBLE:View.GONE);

        l.txtLabel.setText(item.getLabel());

        // Both slots start empty, so a view type the switch does not handle shows only the label,
        // with a blank value and unit.
        final String[] values = new String[2];
        final String[] units = new String[2];

        values[0] = values[1] = units[0] = units[1] = "";
        String na_str = context.getString(R.string.not_avail_value);
        switch (item.getViewType()) {
            case 0: // speed
                values[0] = item.getValue()==null ? na_str: String.format(Locale.getDefault(),"%.1f", item.getValue());
                units[0] = "km/h";
                break;
            case 1: // distance
                double dist = item.getValue()==null?0.0:item.getValue();
                // Above 1000 the value switches to kilometres with one decimal: 1500 gives "1.5
                // km". 1000 itself and anything below stay in whole metres, truncated by the int
                // cast, so 999.9 gives "999 m". A null value becomes 0 here but still prints the
                // not-available string.
                if (dist > 1000.0) {
                    values[0] = item.getValue()==null ? na_str: String.format(Locale.getDefault(),"%.1f",dist/1000.0);
                    units[0] = "km";
                }
                else {
                    values[0] = item.getValue()==null ? na_str: String.format(Locale.getDefault(),"%d",(int)dist);
                    units[0] = "m";
                }
                break;
            case 2: // altitude
                values[0] = item.getValue() ==null? na_str: String.format(Locale.getDefault(),"%.0f", item.getValue());
                units[0] ="m";
                break;
            case 3: // pace
                values[0] = item.getValue() ==null? na_str: String.format(Locale.getDefault(),"%.1f", item.getValue());
                units[0] = "min/km";
                break;
            case 4: // duration in seconds
                // Splits whole seconds into hours, minutes and seconds, and the cast drops any
                // fraction. For 3725: sec is 5, leaving 3720; min is 62 % 60 = 2, leaving 3600;
                // hour is 1, giving "01:02:05". Hours are not capped, so 360000 prints as
                // "100:00:00". A null value shows "---".
                if ( item.getValue()!=null ) {
                    int val = (int) ((double) item.getValue());
                    int sec = val % 60;
                    val -= sec;
                    int min = (val / 60) % 60;
                    val -= min * 60;
                    int hour = val / 3600;
                    values[0] = String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, min, sec);
                } else values[0] = "---";
                break;
            case 5: // battery
                // %% prints a literal percent sign, so 87.6 appears as "88%", with no separate
                // unit.
                values[0] = item.getValue() ==null? na_str: String.format(Locale.getDefault(),"%.0f%%", item.getValue());
                break;
            case 6: // latitude / longitude
                Double lat = item.getValues()[0];
                Double lon = item.getValues()[1];
                // In the dual layout the value slots hold the latitude and longitude labels and
                // the unit slots hold the numbers, with five decimals. When getValue() is null,
                // both numbers show the not-available string.
                values[0] = context.getString(R.string.lat_format);
                values[1] = context.getString(R.string.lon_format);
                units[0] = item.getValue()==null ? na_str: String.format(Locale.getDefault(),"%.5f°", lat);
                units[1] = item.getValue()==null ? na_str: String.format(Locale.getDefault(),"%.5f°", lon);
                break;
            case 7: // ascent / descent
                Double updpd = item.getValues()[0];
                Double downdpd = item.getValues()[1];
                values[0] = context.getString(R.string.ascent_descent_dp);
                values[1] = context.getString(R.string.ascent_descent_dm);
                // Ascent and descent are rounded to whole metres. A null getValue() shows "0 m"
                // rather than the not-available string.
                units[0] = item.getValue()==null ? "0 m": String.format(Locale.getDefault(),"%.0f m", updpd);
                units[1] = item.getValue()==null ? "0 m": String.format(Locale.getDefault(),"%.0f m", downdpd);
                break;
        }

        if ( dualValues ) {
            l.txtValue01.setText(values[0]);
            l.txtUnit01.setText(units[0]);
            l.txtValue02.setText(values[1]);
            l.txtUnit02.setText(units[1]);
        } else {
            l.txtValue1.setText(values[0]);
            l.txtUnit1.setText(units[0]);
        }

        // Adds the page to the pager and returns the view itself as the key that isViewFromObject
        // matches and destroyItem removes.
        container.addView(view, 0);
        return view;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // nothing to restore, saveState keeps no state
    }

    @Override
    public Parcelable saveState() {
        // no bundle state to save so we simply return null
        return null;
    }

    @Override public boolean isViewFromObject(View v, Object key)
    {
        return v.equals(key);
    }
}
