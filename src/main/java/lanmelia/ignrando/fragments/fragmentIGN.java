/*
 * Hosts a set of pages in a ViewPager2 filled by IGNTabAdapter, with swiping turned off, and links
 * it to a TabLayout whose tab titles come from the same adapter. Besides building the view, it
 * passes back presses, favorite reloads, sync resets and edit-mode toggles on to static members or
 * live instances of the tracks, points, communes and maps fragments. A requested page is kept in
 * selectedPage and is applied only while the view exists, which the created flag tracks from
 * onViewCreated until onDestroyView.
 */
package lanmelia.ignrando.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import javax.annotation.Nullable;

import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.ViewUtils;
import lanmelia.ignrando.adapters.IGNTabAdapter;

public class fragmentIGN extends Fragment {

    TextView txtEditMode = null;
    ViewPager2 viewPager = null;
    TabLayoutMediator mediator = null;
    /**
     * -1 means no page has been requested yet; any value above -1 is applied again by each
     * onViewCreated.
     */
    int selectedPage = -1;
    /**
     * True only between onViewCreated and onDestroyView, and SelectPage switches pages only while
     * it is true.
     */
    boolean created = false;

    public static fragmentIGN newInstance() {
        return new fragmentIGN();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_ign, container, false);

        viewPager = (ViewPager2) view.findViewById(R.id.viewpager);
        // Users can't swipe between pages, so the page changes only through the tabs or
        // setCurrentItem calls.
        viewPager.setUserInputEnabled(false);
        // The adapter is built on the hosting activity and also supplies the tab titles in the
        // mediator below.
        IGNTabAdapter adapter = new IGNTabAdapter(getActivity());
        viewPager.setAdapter(adapter);

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.ign_tabs);

        // Attach the ViewPager to the TabLayout using TabLayoutMediator
        mediator = new TabLayoutMediator(tabLayout, viewPager,
                new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(TabLayout.Tab tab, int position) {
                        tab.setText(adapter.getPageTitle(position));
                    }
                });
        // attach needs the adapter set above; the mediator then builds one tab per adapter page
        // and keeps the tab and page selection in step.
        mediator.attach();


        txtEditMode = (TextView) view.findViewById(R.id.ign_modify);
        txtEditMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The maps fragment may not exist yet, and in that case the tap does nothing.
                if (fragmentIGNMaps.getInstance() != null)
                    fragmentIGNMaps.getInstance().toggleEditMode();
            }
        });

        // The view always starts on the first page; a page stored earlier is applied afterwards in
        // onViewCreated.
        viewPager.setCurrentItem(0);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Space space = view.findViewById(R.id.notchSpacer);
        ViewUtils.setStatusBarHeightSpacer(getActivity(), space);

        created = true;
        // Replays a page that was requested before the view existed, e.g. SelectPage(1) called
        // early stores 1, and this call posts the switch.
        if (selectedPage > -1)
            SelectPage(selectedPage);
    }

    @Override
    public void onDestroyView() {
        created = false;
        super.onDestroyView();
    }

     /**
      * The page is always stored. Before onViewCreated it is only stored. Afterwards it is also
      * posted 50 ms later on the main looper instead of being set right away. The stored value is
      * never reset, so a later view creation applies the latest one again.
      */
     public void SelectPage(int page) {
        selectedPage = page;
        if (!created) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Uses the page argument captured at call time, not selectedPage, so two quick
                    // calls post both switches in order.
                    viewPager.setCurrentItem(page);
                }
            }, 50);


    }

    public boolean handleBack(){
        // With no view built yet, the back press is reported as not handled.
        if (viewPager == null) return false;

        // Page 0 hands the back press to the tracks fragment and page 1 to the points fragment;
        // any other page returns false.
        switch (viewPager.getCurrentItem()){
            case 0:
                    return fragmentIGNTracks.handleBack();
            case 1: return fragmentIGNPoints.handleBack();
        }

        return false;
    }

    /**
     * Reloads both the points and tracks lists, then sets the points sync state back to not
     * running.
     */
    public void FavoritesUpdated() {
        fragmentIGNPoints.reloadData();
        fragmentIGNTracks.reloadData();

        fragmentIGNPoints.startStopPoisUpdateSync(false); //Reset button
    }

    public void FavoritesCommunesUpdated() {
        fragmentIGNCommunes.reloadData();
        fragmentIGNCommunes.startStopCommunesUpdateSync(false); //Reset button
    }

    /**
     * Each forwarder below acts only when the target fragment has a live instance, and otherwise
     * does nothing.
     */
    public void reloadPois(){
        if (fragmentIGNPoints.getInstance() != null)
            fragmentIGNPoints.getInstance().SyncPoisndReload();
    }

    public void reloadTracks(){
        if (fragmentIGNTracks.getInstance() != null)
            fragmentIGNTracks.getInstance().SyncRoutesAndReload();
    }


    public void invalidateTracks() {
        if (fragmentIGNTracks.getInstance() != null)
            fragmentIGNTracks.getInstance().invalidateTracks();
    }
}
