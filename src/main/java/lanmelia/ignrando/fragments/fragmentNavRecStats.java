/*
 * Shows live recording statistics in four pagers, each fed a fixed array of StatsViewItem built
 * when the view is inflated. updateLocation ignores the Location it receives and reads every value
 * from the NavigationPlayback singleton. It writes each value into the items by array index, then
 * asks each pager to redraw. The arrays and the binding stay null until onMainViewCreated runs, so
 * updates must not arrive before the view is created.
 */
package lanmelia.ignrando.fragments;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;

import lanmelia.ignrando.R;
import lanmelia.ignrando.databinding.FragmentNavrecStatsBinding;
import lanmelia.ignrando.objects.NavigationPlayback;
import lanmelia.ignrando.objects.StatsViewItem;
import lanmelia.ignrando.views.CustomRelativeLayout;

public class fragmentNavRecStats extends CustomRelativeLayout {
    FragmentNavrecStatsBinding bind;
    StatsViewItem[] itemsTL = null;
    StatsViewItem[] itemsTR = null;
    StatsViewItem[] itemsBL = null;
    StatsViewItem[] itemsBR = null;

    public fragmentNavRecStats(Context context) {
        super(context);
    }

    public fragmentNavRecStats(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public fragmentNavRecStats(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMainViewCreated(View view) {
        bind = FragmentNavrecStatsBinding.bind(view);
        // Each item starts with two null values. The position of every item in these arrays is
        // hard-wired to an index in updateValues, so reordering here needs the same change there.
        itemsTL = new StatsViewItem[]{
                new StatsViewItem(0, getContext().getString(R.string.current_speed), new Double[]{null, null}),
                new StatsViewItem(0, getContext().getString(R.string.average_speed), new Double[]{null, null}),
                new StatsViewItem(3, getContext().getString(R.string.average_pace), new Double[]{null, null})
        };
        itemsTR = new StatsViewItem[]{
                new StatsViewItem(7, getContext().getString(R.string.ascent_descent), new Double[]{null, null}),
                new StatsViewItem(2, getContext().getString(R.string.current_elevation), new Double[]{null, null}),
                new StatsViewItem(2, getContext().getString(R.string.maximum_elevation), new Double[]{null, null}),
                new StatsViewItem(2, getContext().getString(R.string.minimum_elevation), new Double[]{null, null})
        };
        itemsBL = new StatsViewItem[]{
                new StatsViewItem(4, getContext().getString(R.string.recording_time), new Double[]{null, null}),
                new StatsViewItem(4, getContext().getString(R.string.moving_time), new Double[]{null, null}),
                new StatsViewItem(4, getContext().getString(R.string.total_time), new Double[]{null, null})
        };
        itemsBR = new StatsViewItem[]{
                new StatsViewItem(1, getContext().getString(R.string.total_distance), new Double[]{null, null}),
                new StatsViewItem(6, getContext().getString(R.string.coordinates), new Double[]{null, null}),
                new StatsViewItem(1, getContext().getString(R.string.gps_precision), new Double[]{null, null}),
                new StatsViewItem(5, getContext().getString(R.string.battery_level), new Double[]{null, null}),

        };
        bind.pager1.setItems(itemsTL);
        bind.pager2.setItems(itemsTR);
        bind.pager3.setItems(itemsBL);
        bind.pager4.setItems(itemsBR);
    }

    @Override
    protected int getResourceID() {
        return R.layout.fragment_navrec_stats;
    }

    /**
     * The Location argument is passed through but not read; all values come from
     * NavigationPlayback.
     */
    public void updateLocation(Location loc) {
        updateValues(loc);
    }

    private void updateValues(Location loc) {
        itemsTL[0].setValue(NavigationPlayback.get_instance().getCurrentSpeed());
        itemsTL[1].setValue(NavigationPlayback.get_instance().getAverageSpeed());
        itemsTL[2].setValue(NavigationPlayback.get_instance().getSpeedPerMin());

        // Ascent and descent share one item as a two-value pair, in that order.
        itemsTR[0].setValues(new Double[]{NavigationPlayback.get_instance().getdAltInc(), NavigationPlayback.get_instance().getdAltDec()});
        itemsTR[1].setValue(NavigationPlayback.get_instance().getLastElevation());
        itemsTR[2].setValue(NavigationPlayback.get_instance().getAltMax());
        itemsTR[3].setValue(NavigationPlayback.get_instance().getAltMin());

        // The duration getters' results are cast to double before being handed to setValue.
        itemsBL[0].setValue((double) NavigationPlayback.get_instance().getDurationWithoutPauseTotal());
        itemsBL[1].setValue((double) NavigationPlayback.get_instance().getDurationMoving());
        itemsBL[2].setValue((double) NavigationPlayback.get_instance().getDurationTotal());

        itemsBR[0].setValue(NavigationPlayback.get_instance().getDistance());
        // Latitude and longitude go into one item as a pair, latitude first.
        itemsBR[1].setValues(new Double[]{NavigationPlayback.get_instance().getLatitude(), NavigationPlayback.get_instance().getLongitude()});
        itemsBR[2].setValue(NavigationPlayback.get_instance().getPrecision());
        itemsBR[3].setValue(NavigationPlayback.get_instance().getBatteryLevel());

        // Pagers are refreshed only after every item has its new value, so each redraw sees a
        // complete set.
        bind.pager1.Update();
        bind.pager2.Update();
        bind.pager3.Update();
        bind.pager4.Update();

    }
}
