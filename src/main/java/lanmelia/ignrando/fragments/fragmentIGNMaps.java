package lanmelia.ignrando.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.DB.DB_ExternalMapFile;
import lanmelia.ignrando.DB.DB_MapDownload_Group;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.AsyncExecute;
import lanmelia.ignrando.adapters.MapDownloadAdapter;
import lanmelia.ignrando.views.ScrollCheckList;

/**
 * The Class fragmentIGNMaps.
 *
 * @see Fragment
 */
public class fragmentIGNMaps extends Fragment{

    /** The static instance of this Java class (unique). */
    static fragmentIGNMaps instance = null;
    /** The list displaying the downloaded maps. */
    ScrollCheckList dnldList = null;
    /** The map download adapter for managing the information of downloaded maps. */
    MapDownloadAdapter adapter = null;
    /** The list of Object entry to manage the map downloads. */
    Object[] objects = null;

    /** Gets the unique static instance.
     * @return the static instance
     */
    public static fragmentIGNMaps getInstance()
    {
        return instance;
    }

    /* (non-Javadoc)
     * @see Fragment#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /* (non-Javadoc)
     * @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_ign_maps, container, false);
        dnldList = (ScrollCheckList) view.findViewById(R.id.listDownloads);
        Button addGeoPackage = view.findViewById(R.id.addGeoPackage);
        addGeoPackage.setOnClickListener(v -> {
            ((MainActivity) getActivity()).importMap();
        });
        addGeoPackage.setVisibility( AppSettings.getInstance().getImportMBTiles() ? View.VISIBLE : View.GONE);

        // instance must be set before reloadData, because reloadData and asyncReload return at
        // once while instance is null. Moving this after the call would skip the first load.
        instance = this;
        reloadData( true );
        return view;
    }

    /* (non-Javadoc)
     * @see Fragment#onDestroyView()
     */
    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // Clearing instance turns the static reloadData and invalidateData calls into no-ops once
        // the view is gone.
        instance = null;
    }

    /** Toggle the editing mode of the map list. */
    public void toggleEditMode()
    {
        // adapter stays null until the first reload finishes, so this does nothing before then.
        if (adapter != null)
        {
            adapter.setInEditMode(!adapter.isInEditMode());
        }
    }


    /** Reload the external map data.
     * @param block, true to block the layout of the list during the reload.
     */
    public static void reloadData(final boolean block)
    {
        // true maps to mode -1, which blocks the list layout during the adapter swap. false maps
        // to mode 0, a plain refresh.
        reloadData( block ? -1 : 0);
    }

    /** Asynchronously reloads the data for the map download adapter.
     *
     * @param mode, can be -1 (block the list layout while the adapter is replaced), Integer.MAX_VALUE (scroll to the last item) or any other value (refresh only).
     */
    private static void asyncReload(final int mode)
    {

        // Returns without loading anything when no view exists.
        if (instance == null) return;
        final fragmentIGNMaps self = instance;

        AsyncExecute.Execute(() -> {

                // Load the map download groups
                DB_MapDownload_Group[] map_groups_ext = DB_MapDownload_Group.getDnlds(0);

                // Load the list of local packages
                DB_ExternalMapFile[] packages = DB_ExternalMapFile.getPackages(null, null);

                // Either query may return null, and null counts as zero entries. Two nulls give an
                // empty array, not null. For example, 3 groups and 2 packages give 5 slots.
                int len = (packages == null ? 0 : packages.length) + (map_groups_ext == null ? 0 : map_groups_ext.length);

                // Merge the list in one array
                self.objects = new Object[len];
                int pos = 0;
                if (map_groups_ext!=null)
                {
                    // Download groups fill the front of the array and packages follow them. With 3
                    // groups, packages start at index 3.
                    System.arraycopy( map_groups_ext, 0, self.objects, 0, map_groups_ext.length );
                    pos = map_groups_ext.length;
                }
                if (packages!=null) System.arraycopy( packages, 0, self.objects, pos, packages.length );

        }, () -> {

                if (instance == null) return;
                // Edit mode and the scroll position are read before the adapter is replaced, so
                // they can be restored on the new one.
                boolean edit = instance.adapter != null ? instance.adapter.isInEditMode() : false;
                int index = instance.dnldList.getFirstVisiblePosition();
                View v = instance.dnldList.getChildAt(0);
                // This is the pixel offset of the first visible child. It is 0 when the list has
                // no children yet.
                int top = (v == null) ? 0 : (v.getTop() );

                // Blocking must be undone by the matching call after setAdapter in the same mode,
                // or the list stops laying out its children.
                if (mode == -1) instance.dnldList.setBlockLayoutChildren( true );

                instance.adapter = null;
                // If there is no array, the adapter stays null and the list shows nothing.
                if (instance.objects!=null) {
                    instance.adapter = new MapDownloadAdapter(instance.getContext(), instance.objects, new MapDownloadAdapter.Listener() {
                        @Override
                        public void onMapUpdate() {
                            // The listener can fire after the view or activity is gone. These
                            // checks skip the map refresh in that case.
                            if (instance != null && instance.getActivity() != null)
                                ((MainActivity) instance.getActivity()).getFragmentMap().ApplyActiveLayers();
                        }
                    });
                    instance.adapter.setInEditMode(edit);
                }
                instance.dnldList.setAdapter( instance.adapter );

                if (mode == -1) instance.dnldList.setBlockLayoutChildren( false );

                // Restores the same first item at the same pixel offset it had before the reload.
                instance.dnldList.setSelectionFromTop(index, top);

                if (mode == Integer.MAX_VALUE && instance.adapter != null)
                {
                    // Posted so the scroll runs after the list has laid out the new adapter.
                    instance.dnldList.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    if (instance == null || instance.objects == null) return;
                                    int lastItemIndex = instance.objects.length - 1;
                                    instance.dnldList.smoothScrollToPosition(lastItemIndex);
                                }
                            }
                    );
                }
        }, null);

    }

    /** Reload the external map data.
     * @param mode can be -1 (block the list layout while the adapter is replaced), Integer.MAX_VALUE (scroll to the last item after reload) or 0 for a plain reload.
     */
    public static void reloadData(final int mode)
    {
        if (instance == null) return;
        asyncReload(mode);
    }


    /** Notify that there is new data in the array of downloads. */
    public static void invalidateData()
    {
        // Only redraws the rows from the current array. It does not reload anything from the
        // database.
        if (instance!=null && instance.adapter != null) instance.adapter.notifyDataSetChanged();
    }

}
