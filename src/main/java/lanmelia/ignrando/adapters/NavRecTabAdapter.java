/*
 * ViewPager2 adapter whose page count and titles follow a mode fixed at construction. MODE_NONE
 * gives 0 pages, navigation 1, recording 2, and both or any other value 3.
 */
package lanmelia.ignrando.adapters;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import lanmelia.ignrando.R;

public class NavRecTabAdapter extends FragmentStateAdapter {

    public static final int MODE_NONE = 0;
    public static final int MODE_NAVIGATION =1;
    public static final int MODE_RECORDING = 2;
    public static final int MODE_BOTH =3;


    private int mode;

    private Context mContext;


    public NavRecTabAdapter(@NonNull FragmentActivity fragmentActivity, int mode) {
        super(fragmentActivity);

        this.mode = mode;

        mContext = fragmentActivity;
    }

    /**
     * Titles by position: page 0 is the recording profile in recording mode and the guiding
     * profile otherwise. Page 1 is the recording profile in both mode and recording info
     * otherwise. Page 2 is recording info, and any other position gives null.
     */
    public CharSequence getPageTitle(int position)
    {
        switch(position)
        {
            case 0:

                if(this.mode == MODE_RECORDING)
                    return mContext.getString(R.string.recoding_profile);
                else
                    return mContext.getString(R.string.guiding_profile);

            case 1:

                if(this.mode == MODE_BOTH)
                    return mContext.getString(R.string.recoding_profile);
                else
                    return mContext.getString(R.string.recording_info);

            case 2:

                return mContext.getString(R.string.recording_info);
            default:
                return null;
        }
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return null;
    }

    @Override
    public int getItemCount() {

        // Unknown mode values fall to default and get 3 pages, the same as MODE_BOTH.
        switch(this.mode)
        {
            case MODE_NONE:
                return 0;

            case MODE_NAVIGATION:
                return 1;

            case MODE_RECORDING:
                return 2;

            default:
                return 3;
        }
    }
}
