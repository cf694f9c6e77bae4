/*
 * Drives a bottom panel that shows route navigation, track recording, or both, switching between
 * three child views (navigation, recording, stats) with tabs. The `mode` field is a two-bit mask,
 * bit 1 for navigation and bit 2 for recording. setMode lays out the tabs and info bars for each
 * of its four values and tries to keep the tab that was selected before. Locations come in through
 * OnNewLocation, which passes them to all three children and fills the summary text for the active
 * bits. DisplayRoute and DisplayRecording set bits, and HideRecording and
 * setNavigationFragmentVisible clear them; most methods use the binding unchecked, so
 * onMainViewCreated must run first.
 */
package lanmelia.ignrando.fragments;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.Locale;

import lanmelia.ignrando.APIS.IGN.Models.RouteInfoResult;
import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.UnitsFormatter;
import lanmelia.ignrando.databinding.FragmentNavrecBinding;
import lanmelia.ignrando.objects.NavigationPlayback;
import lanmelia.ignrando.views.CustomRelativeLayout;

public class fragmentNavRec extends CustomRelativeLayout {
    /**
     * Bit mask: bit 1 means navigation is shown and bit 2 means recording; the only values handled
     * are 0 to 3.
     */
    int mode = 0;
    /*
        0 : hidden
        1 : navigation
        2 : recording
        3 : navigation + recording
    */
    int selectedTab = -1;
    /**
     * Null until onMainViewCreated; only OnNewLocation checks for null.
     */
    FragmentNavrecBinding bind = null;

    public fragmentNavRec(Context context) {
        super(context);
    }

    public fragmentNavRec(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public fragmentNavRec(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Assumes the hosting context is MainActivity; the cast throws for any other context.
     */
    private MainActivity getActivity() {
        return (MainActivity) getContext();
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    public int getRecordingInfoHeight() {
        return bind.recordingInfo.getHeight();
    }

    /**
     * Tabs: -1 none, 0 navigation, 1 recording, 2 stats. Tabs 1 and 2 are accepted only when the
     * recording bit is set, so with mode 1 a request for tab 2 is ignored. The chosen tab turns
     * blue, the rest gray, and exactly the matching child stays visible.
     */
    public void setSelectedTab(int select) {
        if ((mode & 2) == 2 || select <= 0) {
            selectedTab = select;
            int colorEnabled = getContext().getResources().getColor(R.color.blue_button_enabled);
            int colorDisabled = getContext().getResources().getColor(R.color.gray_button_enabled);
            bind.tab1.setTextColor((select == 0) ? colorEnabled : colorDisabled);
            bind.tab2.setTextColor((select == 1) ? colorEnabled : colorDisabled);
            bind.tab3.setTextColor((select == 2) ? colorEnabled : colorDisabled);
            bind.fragmentNavigation.setVisibility((select == 0) ? View.VISIBLE : View.GONE);
            bind.fragmentRecording.setVisibility((select == 1) ? View.VISIBLE : View.GONE);
            bind.fragmentStats.setVisibility((select == 2) ? View.VISIBLE : View.GONE);
            bind.navigationInfo.setVisibility((select == 0) ? View.VISIBLE : View.GONE);
            bind.recordingInfo.setVisibility((select == 0) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void onMainViewCreated(View view) {
        bind = FragmentNavrecBinding.bind(view);
        bind.fragmentNavigation.initView();
        bind.fragmentRecording.initView();
        bind.fragmentStats.initView();
        bind.recordingInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the recording summary opens the full panel, but only while the step
                // sheet is collapsed.
                if (MainActivity.bottomSheetBehaviorPanelStep.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    MainActivity.bottomSheetBehaviorPanelFull.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });
        // Re-applies whatever mode was stored to the newly bound views.
        int mode_bak = mode;
        mode = -1;
        setMode(mode_bak);
        // Restores the last route from the NavigationPlayback singleton, which also sets the
        // navigation bit.
        if (NavigationPlayback.get_instance().getLastResult() != null)
            DisplayRoute(NavigationPlayback.get_instance().getLastResult());
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode_) {
        // Kept so the tab chosen before the switch can be restored after the case below resets it.
        int bak_tab = selectedTab;
        mode = mode_;
        switch (mode) {
            case 0:
                // With -1, setSelectedTab shows recordingInfo, so the lines below hide both info
                // bars again.
                setSelectedTab(-1);
                bind.navrecTabs.setVisibility(View.GONE);
                bind.navigationInfo.setVisibility(View.GONE);
                bind.recordingInfo.setVisibility(View.GONE);
                break;
            case 1:
                setSelectedTab(0);
                bind.navrecTabs.setVisibility(View.GONE);
                bind.tab1.setVisibility(View.VISIBLE);
                bind.tab2.setVisibility(View.GONE);
                bind.tab3.setVisibility(View.GONE);
                bind.fragmentNavigation.setVisibility(View.VISIBLE);
                bind.fragmentRecording.setVisibility(View.GONE);
                bind.fragmentStats.setVisibility(View.GONE);
                bind.navigationInfo.setVisibility(View.VISIBLE);
                bind.recordingInfo.setVisibility(View.GONE);
                break;
            case 2:
                // Mode is already 2 here, so setSelectedTab accepts tab 1.
                setSelectedTab(1);
                bind.navrecTabs.setVisibility(View.VISIBLE);
                bind.tab1.setVisibility(View.GONE);
                bind.tab2.setVisibility(View.VISIBLE);
                bind.tab3.setVisibility(View.VISIBLE);
                bind.fragmentNavigation.setVisibility(View.GONE);
                bind.fragmentRecording.setVisibility(View.VISIBLE);
                bind.fragmentStats.setVisibility(View.GONE);
                bind.navigationInfo.setVisibility(View.GONE);
                bind.recordingInfo.setVisibility(View.VISIBLE);
                break;
            // Child visibility is left to setSelectedTab(1) and to the restore below.
            case 3:
                setSelectedTab(1);
                bind.navrecTabs.setVisibility(View.VISIBLE);
                bind.tab1.setVisibility(View.VISIBLE);
                bind.tab2.setVisibility(View.VISIBLE);
                bind.tab3.setVisibility(View.VISIBLE);
                bind.navigationInfo.setVisibility(View.GONE);
                bind.recordingInfo.setVisibility(View.VISIBLE);
                break;
        }
        // Restores the old tab unless there was none, or it was the navigation tab and navigation
        // is now off. Example: stats tab with mode 3 going to 2 keeps stats; navigation tab with 3
        // going to 2 stays on recording; stats tab with 3 going to 1 is refused by setSelectedTab
        // and stays on navigation.
        if (bak_tab != -1 && (bak_tab != 0 || (mode & 1) == 1))
            setSelectedTab(bak_tab);
        // Listeners are installed again on every call, and each one replaces the previous one.
        bind.tab1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bind.fragmentNavigation.setVisibility(View.VISIBLE);
                bind.fragmentRecording.setVisibility(View.GONE);
                bind.fragmentStats.setVisibility(View.GONE);
                setSelectedTab(0);
            }
        });
        bind.tab2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bind.fragmentNavigation.setVisibility(View.GONE);
                bind.fragmentRecording.setVisibility(View.VISIBLE);
                bind.fragmentStats.setVisibility(View.GONE);
                setSelectedTab(1);
            }
        });
        bind.tab3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bind.fragmentNavigation.setVisibility(View.GONE);
                bind.fragmentRecording.setVisibility(View.GONE);
                bind.fragmentStats.setVisibility(View.VISIBLE);
                setSelectedTab(2);
            }
        });
        // Behaves exactly like tab3 and opens stats.
        bind.tab4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bind.fragmentNavigation.setVisibility(View.GONE);
                bind.fragmentRecording.setVisibility(View.GONE);
                bind.fragmentStats.setVisibility(View.VISIBLE);
                setSelectedTab(2);
            }
        });
    }

    public void OnNewLocation(Location location) {
        // Does nothing before the binding exists or for a null location.
        if (bind != null && location != null) {
            bind.fragmentNavigation.updateLocation(location);
            bind.fragmentRecording.updateLocation(location);
            bind.fragmentStats.updateLocation(location);
            // Recording totals come from the NavigationPlayback singleton. Climb and descent are
            // rounded to whole metres, and the duration is truncated to an int before formatting.
            if ((mode & 2) == 2) {
                //rec stats
                bind.recDAltInc.setText(String.format(Locale.getDefault(), "%.0f m", NavigationPlayback.get_instance().getdAltInc()));
                bind.recDAltDec.setText(String.format(Locale.getDefault(), "%.0f m", NavigationPlayback.get_instance().getdAltDec()));
                bind.recDistance.setText(UnitsFormatter.FormatDistance(getContext(), NavigationPlayback.get_instance().getDistance()));
                bind.recTime.setText(UnitsFormatter.FormatTimeJustNumber((int) NavigationPlayback.get_instance().getDurationWithoutPauseTotal(), 2));
            }
            // The navigation summary line is text built by the navigation child.
            if ((mode & 1) == 1) {
                //navigation infos
                bind.navigationInfo.setText(bind.fragmentNavigation.getInfo());
            }
        }
    }

    /**
     * Stores the route in the singleton so onMainViewCreated can redraw it. It then calls the
     * activity's StartStopService(true, false) and sets the navigation bit while keeping the
     * recording bit.
     */
    public void DisplayRoute(RouteInfoResult route) {
        NavigationPlayback.get_instance().setLastResult(route);
        getActivity().StartStopService(true, false);
        bind.fragmentNavigation.DisplayRoute(route);
        setMode(mode | 1);
    }

    /**
     * A null track is ignored; the recording bit is set before the recording view is filled.
     */
    public void DisplayRecording(DB_Track track) {
        if (track != null) {
            setMode(mode | 2);
            bind.fragmentRecording.DisplayRoute(DB_Track.getLastRecording());
        }
    }

    /**
     * Clears the recording bit only if it is set. Returns whether anything is still shown: mode 3
     * becomes 1 and returns true, mode 2 becomes 0 and returns false.
     */
    public boolean HideRecording() {
        if ((mode & 2) == 2)
            setMode(mode - 2);
        return mode > 0;
    }

    public boolean isFragmentVisible() {
        return mode > 0;
    }

    /**
     * Returns whether the panel stays shown. Hiding clears the navigation bit: mode 3 becomes 2
     * and returns true, mode 1 becomes 0 and returns false. If the bit was already clear, it
     * returns false whatever the recording state.
     */
    public boolean setNavigationFragmentVisible(boolean visible) {
        bind.fragmentNavigation.setFragmentVisible(visible);
        if (!visible) {
            if ((mode & 1) != 0) {
                setMode(mode - 1);
                return mode > 0;
            }
            return false;
        }
        return true;
    }
    @Override
    protected int getResourceID() {
        return R.layout.fragment_navrec;
    }
}
