/*
 * Maps each of the four account positions to its fragment and its title string; createFragment and
 * getPageTitle both switch on the same TAB_ constants, so a constant's value fixes both the page
 * and its label.
 */
package lanmelia.ignrando.adapters;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import lanmelia.ignrando.R;
import lanmelia.ignrando.fragments.fragmentAccountAbout;
import lanmelia.ignrando.fragments.fragmentAccountMyData;
import lanmelia.ignrando.fragments.fragmentAccountSettings;
import lanmelia.ignrando.fragments.fragmentAccountSubscription;

/**
 * ViewPager2 adapter of the account tabs: my data, subscription, settings, about.
 */
public class AccountTabAdapter extends FragmentStateAdapter {

    public static final int TAB_MYDATA = 0;
    public static final int TAB_SUBSCRIPTION = 1;
    public static final int TAB_SETTINGS = 2;
    public static final int TAB_ABOUT = 3;

    /**
     * The hosting activity, kept only to resolve title strings.
     */
    private Context mContext;

    public AccountTabAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
        mContext = fragmentActivity;
    }

    /**
     * Not part of FragmentStateAdapter, so nothing calls it automatically; whatever builds the tab
     * strip must ask for each label. Positions outside 0 to 3 give null.
     */
    public CharSequence getPageTitle(int position)
    {
        switch (position)
        {
            case TAB_MYDATA:
                return mContext.getString(R.string.account_tab_mydata);
            case TAB_SUBSCRIPTION:
                return mContext.getString(R.string.account_tab_subscription);
            case TAB_SETTINGS:
                return mContext.getString(R.string.account_tab_settings);
            case TAB_ABOUT:
                return mContext.getString(R.string.account_tab_about);
            default:
                return null;
        }
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        switch (position)
        {
            case TAB_MYDATA:
                return new fragmentAccountMyData();
            case TAB_SUBSCRIPTION:
                return new fragmentAccountSubscription();
            case TAB_SETTINGS:
                return new fragmentAccountSettings();
            // Any position not matched above, position 3 included, yields the about page, so a bad
            // index still returns a fragment.
            default:
                return new fragmentAccountAbout();
        }
    }

    @Override
    public int getItemCount() {
        // Must agree with the TAB_ constants: a larger count would add extra about pages with null
        // titles.
        return 4;
    }
}
