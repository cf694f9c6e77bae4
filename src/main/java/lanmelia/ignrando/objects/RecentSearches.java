/*
 * Keeps up to five recent search results, newest first, in a lazily created shared list. The list
 * is persisted as a JSON array string in AppSettings. The constructor restores the list, and each
 * change made through Add, MoveOnTop, Remove or Clear rewrites the whole array via save.
 * RecentSearch is the entry type; it converts to and from a JSON object with lat, lng, desc, url
 * and type keys.
 */
package lanmelia.ignrando.objects;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lanmelia.ignrando.DB.AppSettings;

public class RecentSearches {

    static RecentSearches _instance = null;

    private ArrayList<RecentSearch> entries = null;
    private static int maxEntries=5;

    public RecentSearches(){
        this.entries = new ArrayList<RecentSearch>();

        // Entries that fail to parse are skipped one at a time. If the stored string is not a JSON
        // array at all, the list stays empty.
        String cached = AppSettings.getInstance().getRecentSearchEntries();
        JSONArray jArr = null;
        try {
            jArr  = new JSONArray(cached);
            for (int i=0; i < jArr.length(); i++) {
                JSONObject jsonObj = jArr.getJSONObject(i);
                try {this.entries.add(new RecentSearch(jsonObj));}catch (Throwable e){}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills a new array, so changes to the returned array do not touch the stored list.
     */
    public RecentSearch[] getEntries(){
        if(this.entries != null && !this.entries.isEmpty()){
            RecentSearch[] rs = new RecentSearch[this.entries.size()];
            entries.toArray(rs);
            return rs;
        }
        return new RecentSearch[0];
    }

    /**
     * Returns null for any out-of-range index instead of throwing.
     */
    public RecentSearch getEntry(int ind){
        if(ind >=0 && ind < this.entries.size()){
            return this.entries.get(ind);
        }
        return null;
    }

    public static RecentSearches getInstance(){
        if(_instance == null){
            _instance =  new RecentSearches();
        }
        return  _instance;
    }


    /**
     * Inserts the new entry at the front, removes the first older entry with an equal description,
     * then trims to five. E.g. [B, A, C] plus A becomes [A, B, C]. At most one older duplicate is
     * removed per call.
     */
    public void Add(double lat,double lng,String desc, String url,int type){

        this.entries.add(0, new RecentSearch(lat,lng,desc, url, type));
        for (int i = 1; i<this.entries.size(); i++ ){
            RecentSearch other = this.entries.get(i);
            if(other.getDesc().compareTo(desc) == 0){
                this.entries.remove(i);
                break;
            }//if
        } //for

        // Trims from the end, so the oldest entries fall off.
        while (this.entries.size() > maxEntries){
            this.entries.remove(maxEntries);
        }

        save();
    }

    public void MoveOnTop(Integer ind){
        // Index 0 is already on top, so only positive indices move an entry.
        if(ind > 0) {
            RecentSearch ent = getEntry(ind);
            if (ent != null) {
                this.entries.remove(ent);
                this.entries.add(0, ent);
                save();
            }
        }
    }
    public void Remove(Integer ind){

        if(ind >= 0) {
            RecentSearch ent = getEntry(ind);
            if (ent != null) {
                this.entries.remove(ent);
                save();
            }
        }
    }

    public void Clear(){
        this.entries.clear();
        save();
    }


    private void save(){
        JSONArray jArr = new JSONArray();
        for (RecentSearch r_s: this.entries ) {
            JSONObject jo = r_s.ToJson();
            jArr.put(jo);
        }

        AppSettings.getInstance().setRecentSearchEntries(jArr.toString());
    }


    /**
     * An inner class, so each entry is created with an enclosing RecentSearches instance.
     */
    public class RecentSearch{
        private double lat = 0;
        private double lng = 0;
        private String desc = "";
        private String url = "";
        private int type = 0;

        /**
         * Throws JSONException when any of the five keys is missing or has the wrong type; the
         * loading loop then skips that entry.
         */
        public RecentSearch(JSONObject jObj) throws JSONException {
            this.lat = jObj.getDouble("lat");
            this.lng = jObj.getDouble("lng");
            this.desc = jObj.getString("desc");
            this.url = jObj.getString("url");
            this.type = jObj.getInt("type");
        }


        /**
         * A JSONException is only logged, so the object may be returned partly filled.
         */
        public JSONObject ToJson(){
            JSONObject jObj = new JSONObject();
            try {
                jObj.put("lat", this.lat);
                jObj.put("lng", this.lng);
                jObj.put("desc", this.desc);
                jObj.put("url", this.url);
                jObj.put("type", this.type);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jObj;
        }
        public RecentSearch(double lat,double lng,String desc, String url,int type){
            this.lat = lat;
            this.lng = lng;
            this.desc = desc;
            this.url = url;
            this.type = type;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }

        public String getDesc() {
            return desc;
        }

        public String getUrl(){return url;}

        public int getType() {
            return type;
        }
    }
}
