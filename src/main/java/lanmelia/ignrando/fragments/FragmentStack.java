/*
 * Keeps an ordered list of open panel IDs, whose last entry is the visible panel, and tells an
 * optional listener when entries are shown or hidden. add pushes an entry after dropping any POI
 * details entry. remove(int), remove() and removeCounted pop entries and then show the new top.
 * setData updates the payload of the topmost entry with a given ID. getVisibleFragmentContainer
 * maps a panel ID to the layout container that hosts that panel.
 */
package lanmelia.ignrando.fragments;

import android.util.Log;

import java.util.ArrayList;

import lanmelia.ignrando.R;

public class FragmentStack {
    /**
     * OnHideFragment receives the stack size after removal. Every call in this class passes false
     * for isDestroyed.
     */
    public interface OnDisplayFragmentListener {
        void OnHideFragment(FragmentStack.fragmentStackItem item, int stackIndex, boolean isDestroyed);

        void OnShowFragment(fragmentStackItem item);
    }

    /**
     * Index 0 is the oldest panel and the last index is the visible one. IDs other than POI
     * details may appear more than once, since add does not check for them.
     */
    private ArrayList<FragmentStack.fragmentStackItem> items = new ArrayList<>();
    /**
     * May be null; every notification checks it first.
     */
    OnDisplayFragmentListener listener;

    public FragmentStack(OnDisplayFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * retourne la référence du dernier fragment de la pile
     */
    public int getVisibleFragment() {
        if (items.size() > 0)
            return items.get(items.size() - 1).getFragmentID();
        // Returned when the stack is empty.
        return fragmentMap.ACTIVE_PANEL_NONE;
    }

    /** permet de savoir si un ID de fragment existe dans la pile */
    public boolean containsFragment(int fragID)
    {
        for (FragmentStack.fragmentStackItem item : items) {
            if (item.fragmentID == fragID)
                return true;
        }
        return false;
    }

    public void setData(int fragID, Object data) {
        // Searches from the top, so when an ID appears twice only the most recent entry is
        // updated. Does nothing if the ID is absent.
        for (int i = items.size()-1; i >= 0; i--) {
            FragmentStack.fragmentStackItem item = items.get(i);
            if (item.fragmentID == fragID) {
                item.setData(data);
                break;
            }
        }
    }

    public void add(int fragID, Object data) {

        // drop the first POI details panel (14) before pushing the new item
        if (items.size() > 0) {
            FragmentStack.fragmentStackItem _item = null;
            // The dropped entry gets no OnHideFragment call. Because it is removed before every
            // push, add never leaves two POI details entries, even when fragID is itself POI
            // details.
            for (fragmentStackItem item : items) {
                if (item.fragmentID == fragmentMap.ACTIVE_PANEL_POI_DETAILS) {
                    _item = item;
                    break;
                }
            }
            if (_item != null) {
                items.remove(_item);
            }
        }

        FragmentStack.fragmentStackItem item = new fragmentStackItem(fragID, data);
        items.add(item);

        // Only the new item is notified; the previous top gets no hide callback.
        if (listener != null)
            listener.OnShowFragment(item);
    }

    /**
     * removes the last item whose ID differs from fragID.
     *
     * @param fragID
     */
    public void remove(int fragID) {
        if (items.size() > 0) {
            FragmentStack.fragmentStackItem _item = null;

            // The loop runs to the end, so _item ends as the last non-matching entry. Example: [A,
            // B, A] with fragID A removes B and leaves [A, A].
            for (fragmentStackItem item : items)
                if (item.fragmentID != fragID)
                    _item = item;

            if (_item != null) {

                Log.d("PANEL", "FragmentStack Remove Exclude(" + fragID + ") removing " + _item.fragmentID + " size = " + items.size());
                items.remove(_item);

                // The stack index passed is the size after removal: 0 once no panel is left.
                if (listener != null)
                    listener.OnHideFragment(_item, items.size(), false);

                // The new top is shown again only if something remains. On an empty stack the
                // listener gets just the hide.
                if (items.size() > 0) {
                    FragmentStack.fragmentStackItem item = items.get(items.size()-1);
                    if (listener != null)
                        listener.OnShowFragment(item);
                }
            }
        }
    }

    /**
     * remove last item of list.
     */
    public void remove() {
        removeCounted(1);
    }

    /**
     * Pops up to count entries and stops quietly once the stack is empty. Each popped entry gets
     * OnHideFragment, but OnShowFragment fires only once, for the top left after the final
     * iteration. Example: count 2 on [A, B, C] hides C with index 2, hides B with index 1, then
     * shows A.
     */
    public void removeCounted(int count) {
        for (int i = 0; i < count; i++) {
            if (items.size() > 0) {
                FragmentStack.fragmentStackItem item = items.get(items.size()-1);
                items.remove(item);
                Log.d("PANEL", "FragmentStack Remove " + item.fragmentID + " size = " + items.size());
                if (listener != null)
                    listener.OnHideFragment(item, items.size(), false);
                if (items.size() > 0 && i == count - 1) {
                    item = items.get(items.size() - 1);
                    if (listener != null)
                        listener.OnShowFragment(item);
                }
            }
        }
    }


    public int getFragmentsCount() {
        return items.size();
    }

    public ArrayList<FragmentStack.fragmentStackItem> getItems() {
        // Returns the live list, not a copy, so edits made through it bypass the listener.
        return items;
    }

    /**
     * A non-static inner class, so each item holds a reference to its enclosing FragmentStack.
     */
    public class fragmentStackItem {
        int fragmentID;
        Object data;

        public int getFragmentID() {
            return fragmentID;
        }

        public void setFragmentID(int fragmentID) {
            this.fragmentID = fragmentID;
        }

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }

        fragmentStackItem(int fragID, Object data) {
            this.fragmentID = fragID;
            this.data = data;
        }
    }

    public int getVisibleFragmentContainer(int lastVisibleFragmentReference) {
        switch (lastVisibleFragmentReference) {
            case fragmentMap.ACTIVE_PANEL_MAP_TYPES:
                return R.id.fragment_mapTypesFrag;
            case fragmentMap.ACTIVE_PANEL_RECORDING:
                return R.id.fragment_fragmentStartRec;
            case fragmentMap.ACTIVE_PANEL_NAVIGATION:
                return R.id.fragment_navigationFrag;
            case fragmentMap.ACTIVE_PANEL_ROUTE_FILTERS:
                return R.id.fragment_routeFiltersFrag;
            case fragmentMap.ACTIVE_PANEL_ROUTE_RESULTS:
                return R.id.fragment_routeResultsFrag;
            case fragmentMap.ACTIVE_PANEL_ROUTE_DETAILS:
                return R.id.fragment_routeDetailsFrag;
            case fragmentMap.ACTIVE_PANEL_POI_DETAILS:
                return R.id.fragment_poiDetailsFrag;
            case fragmentMap.ACTIVE_PANEL_LEGEND:
                return R.id.fragment_mapLegend;
            case fragmentMap.ACTIVE_PANEL_COMMUNE:
                return R.id.fragment_commune;
            case fragmentMap.ACTIVE_PANEL_PARTAGE_INFO:
                return R.id.fragment_partage_info;
            case fragmentMap.ACTIVE_PANEL_PRS_INFO:
                return R.id.fragment_prs_info;
            case fragmentMap.ACTIVE_PANEL_GEOCODING_RESULT:
                return R.id.fragment_geocodingResult;
        }
        // Any ID not listed gets 0, which Android never assigns as a resource ID.
        return 0;
    }

}
