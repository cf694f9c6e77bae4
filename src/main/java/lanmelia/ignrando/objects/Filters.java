/*
 * Describes one selectable list filter: icon and name resources, a type, and an activity id for
 * activity filters. It also converts between filter lists and the setting string stored per list
 * type. That string holds the OR of the selected non-activity types, then the selected activity
 * ids, all comma-separated: favorites plus downloaded with activities 3 and 7 saves as "5,3,7".
 * getBasicFilters reads only the first field, the activity builders read only the rest, and
 * saveTrackFilters writes both.
 */
package lanmelia.ignrando.objects;

import java.util.ArrayList;
import java.util.Locale;

import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.Categories_Activity;
import lanmelia.ignrando.Utils.Categories_Category;
import lanmelia.ignrando.Utils.CategoryResMap;
import lanmelia.ignrando.Utils.CategoryResMapPOI;

public class Filters
{
    /**
     * Types up to FILTER_UPLOADED are single bits, so they combine into one mask. The group
     * constants are plain ids, used by getGroupFilters.
     */
    public static final int FILTER_NONE=0;
    public static final int FILTER_FAVORITE=1;
    public static final int FILTER_OWN=2;
    public static final int FILTER_DOWNLOADED=4;
    public static final int FILTER_VISIBLE=8;
    public static final int FILTER_ACTIVITY=16;
    public static final int FILTER_UPLOADED=32;
    public static final int FILTER_GROUP_FAV_VIS=1000;
    public static final int FILTER_GROUP_ACTIVITIES=1001;
    final int imageID;
    final int nameID;
    final int type;
    final int activity;
    Integer nameID2;
    /**
     * Set from the stored string by the list builders or through setSelected; saveTrackFilters
     * reads it back.
     */
    boolean selected = false;
    private int count = 0;

    public int getCount() {
        return count;
    }
    public void setCount(int count) {
        this.count = count;
    }
    /**
     * Chains to the four-argument constructor with activity 0.
     */
    public Filters(int image,int name,int type){
        this(image,name,type,0);
    }
    public Filters(int image,int name,int type,int activity){
        this.imageID = image;
        this.nameID = name;
        this.type=type;
        this.activity=activity;
    }
    /**
     * Only the first two elements of name are read: the primary and the second name id.
     */
    public Filters(int image,int[] name,int type){
        this(image,name[0],type,0);
        this.nameID2 = name[1];
    }
    public int getNameID() {
        return nameID;
    }

    public int getImageID() {
        return imageID;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getType() {
        return type;
    }
    public int getActivity() {
        return activity;
    }

    public Integer getNameID2() {
        // Falls back to the primary name when no second one was given.
        return nameID2==null?nameID:nameID2;
    }

    public static ArrayList<Filters> getBasicFilters(boolean isTrack, int listType){
        ArrayList<Filters> results = new ArrayList<>();
        results.add(new Filters(R.drawable.cancel_red,new int[]{R.string.basic_filter_none,R.string.basic_filter_none2},Filters.FILTER_NONE));
        results.add(new Filters(R.drawable.icon_favorite_circle,R.string.filter_favorites,Filters.FILTER_FAVORITE));
        results.add(new Filters(R.drawable.account_circle,isTrack?R.string.filter_own:R.string.filter_own_poi,Filters.FILTER_OWN));
        results.add(new Filters(R.drawable.icon_download_circle,R.string.filter_downloaded,Filters.FILTER_DOWNLOADED));
        results.add(new Filters(R.drawable.icon_visible_circle,R.string.filter_visible,Filters.FILTER_VISIBLE));
        results.add(new Filters(R.drawable.icon_upload,R.string.route_swipe_upld,Filters.FILTER_UPLOADED));
        String curFilters = AppSettings.getInstance().getListFilters(listType);
        String[] curFiltersList = curFilters.split(",");
        if(curFiltersList.length>0){
            int filterType = Integer.parseInt(curFiltersList[0]);
            for (Filters f:results) {
                // FILTER_NONE is 0, so the bit test would pass for it on any mask; it is skipped
                // and stays unselected. Mask 5 selects favorites (1) and downloaded (4).
                if(f.getType()!=Filters.FILTER_NONE)
                    f.setSelected((f.getType()&filterType)==f.getType());
            }
        }
        return results;
    }
    public static ArrayList<Filters> getActivityTrackFilters(boolean isTrack, int listType) {
        ArrayList<Filters> results = new ArrayList<>();
        // The none option comes first, then one activity filter for each activity of each
        // category, taken from CategoryResMap here and CategoryResMapPOI in the else branch.
        if (isTrack) {
            results.add(new Filters(R.drawable.cancel_red, new int[]{R.string.activities_filter_track_none, R.string.activities_filter_track_none2}, Filters.FILTER_NONE));
            for (Categories_Category cat : CategoryResMap.Categories) {
                for (Categories_Activity act : cat.getActivities()) {
                    results.add(new Filters(CategoryResMap.RouteActivityImage(act.getId()), act.getStringId(), Filters.FILTER_ACTIVITY, act.getId()));
                }
            }
            // Index 0 of the stored string is the mask, so activity ids start at index 1. An id
            // with no matching filter is ignored.
            int docOffset = 1;
            String curFilters = AppSettings.getInstance().getListFilters(listType);
            String[] curFiltersList = curFilters.split(",");
            if (curFiltersList.length > 1) {
                for (int i = docOffset; i < curFiltersList.length; i++) {
                    int activity = Integer.parseInt(curFiltersList[i]);
                    for (Filters f : results) {
                        if (f.getType() == Filters.FILTER_ACTIVITY && f.getActivity() == activity) {
                            f.setSelected(true);
                        }
                    }
                }
            }
        } else {
            results.add(new Filters(R.drawable.cancel_red,
                    new int[]{R.string.activities_filter_poi_none, R.string.activities_filter_poi_none2},
                    Filters.FILTER_NONE));
            for (Categories_Category cat : CategoryResMapPOI.Categories) {
                for (Categories_Activity act : cat.getActivities()) {
                    results.add(new Filters(CategoryResMapPOI.PoiActivityImage(act.getId()),
                            act.getStringId(), Filters.FILTER_ACTIVITY, act.getId()));
                }
            }
            int docOffset = 1;
            String curFilters = AppSettings.getInstance().getListFilters(listType);
            String[] curFiltersList = curFilters.split(",");
            if (curFiltersList.length > 1) {
                for (int i = docOffset; i < curFiltersList.length; i++) {
                    int activity = Integer.parseInt(curFiltersList[i]);
                    for (Filters f : results) {
                        if (f.getType() == Filters.FILTER_ACTIVITY && f.getActivity() == activity) {
                            f.setSelected(true);
                        }
                    }
                }
            }
        }
        return  results;
    }

    public static void saveTrackFilters(boolean isTrack, int listType, Filters[] filters) {
        StringBuilder activitiesSelected = new StringBuilder();
        // Starts at 0, so with nothing selected the saved string is just "0".
        int globalMask = Filters.FILTER_NONE;
        for (Filters f : filters) {
            if(f.isSelected()){
                // Activity filters add their id to the list; all other filters add their type bit
                // to the mask.
                if(f.getType()==Filters.FILTER_ACTIVITY){
                    if(activitiesSelected.length()>0)
                        activitiesSelected.append(',');
                    activitiesSelected.append(f.getActivity());
                }else{
                    globalMask|=f.getType();
                }
            }
        }
        // The mask goes in front once the ids are known: mask 1 with activity 4 saves as "1,4".
        if(activitiesSelected.length()>0) {
            activitiesSelected.insert(0,String.format(Locale.getDefault(),"%d,",globalMask));
        }else
            activitiesSelected.append(globalMask);
        if(isTrack)
            AppSettings.getInstance().setListFilters(listType,activitiesSelected.toString());
        else
            AppSettings.getInstance().setListFilters(listType,activitiesSelected.toString());
    }

    /**
     * Group filters use the ids 1000 and 1001, which are not bits, and are not read from settings.
     */
    public static ArrayList<Filters> getGroupFilters() {
        ArrayList<Filters> results = new ArrayList<>();
        results.add(new Filters(R.drawable.icon_favorite_circle,R.string.filter_favorites,Filters.FILTER_GROUP_FAV_VIS));
        results.add(new Filters(R.drawable.account_circle,R.string.route_activity,Filters.FILTER_GROUP_ACTIVITIES));
        return results;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
