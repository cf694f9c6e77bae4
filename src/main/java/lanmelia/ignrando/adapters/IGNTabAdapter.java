/*
 * Maps the four "my IGN" positions to their fragments and title strings, both chosen by switching
 * on the TAB_ constants, so each constant fixes one page and its label.
 */
package lanmelia.ignrando.adapters;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import lanmelia.ignrando.R;
import lanmelia.ignrando.fragments.fragmentIGNCommunes;
import lanmelia.ignrando.fragments.fragmentIGNMaps;
import lanmelia.ignrando.fragments.fragmentIGNPoints;
import lanmelia.ignrando.fragments.fragmentIGNTracks;

/**
 * ViewPager2 adapter of the "my IGN" tabs: tracks, points, communities, maps.
 */
public class IGNTabAdapter extends FragmentStateAdapter {

    public static final int TAB_TRACKS = 0;
    public static final int TAB_POINTS = 1;
    public static final int TAB_COMMUNES = 2;
    public static final int TAB_MAPS = 3;

    /**
     * The hosting activity, used only to look up tab titles.
     */
    private Context mContext;

    public IGNTabAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
        mContext = fragmentActivity;
    }

    /**
     * FragmentStateAdapter has no title method, so this one runs only when other code asks for a
     * label; positions other than 0 to 3 give null.
     */
    public CharSequence getPageTitle(int position)
    {
        switch (position)
        {
            case TAB_TRACKS:
                return mContext.getString(R.string.ign_tab_tracks);
            case TAB_POINTS:
                return mContext.getString(R.string.ign_tab_points);
            case TAB_COMMUNES:
                return mContext.getString(R.string.ign_tab_communes);
            case TAB_MAPS:
                return mContext.getString(R.string.ign_tab_maps);
            default:
                return null;
        }
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        switch (position)
        {
            case TAB_TRACKS:
                return fragmentIGNTracks.newInstance();
            case TAB_POINTS:
                return fragmentIGNPoints.newInstance();
            case TAB_COMMUNES:
                return fragmentIGNCommunes.newInstance();
            // Position 3 and any unknown position fall through to the maps page, the one tab built
            // with a plain constructor instead of newInstance.
            default:
                return new fragmentIGNMaps();
        }
    }

    @Override
    public int getItemCount() {
        // Has to match the TAB_ constants; a higher count would repeat the maps page with null
        // titles.
        return 4;
    }
}
