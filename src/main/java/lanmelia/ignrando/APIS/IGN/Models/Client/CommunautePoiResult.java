/*
 * Holds a timed, counted array of POIs and can derive a copy that keeps only the POIs whose author
 * belongs to a given community.
 */
package lanmelia.ignrando.APIS.IGN.Models.Client;

import java.util.ArrayList;

import lanmelia.ignrando.APIS.IGN.Models.SearchResult;

public class CommunautePoiResult {
    double time;
    Long total;
    SearchResult.object_info[] poi;

    public double getTime() {
        return time;
    }

    public void setTime(double time) {
        this.time = time;
    }

    public Long getTotal() {
        return total;
    }

    public void setTotal(Long r) {
        total = r;
    }

    public SearchResult.object_info[] getPois() {
        return poi;
    }

    public void setPois(SearchResult.object_info[] poi) {
        this.poi = poi;
    }

    /**
     * Builds a new result and leaves this one unchanged: time is copied, total is set to 0, and
     * each POI with a non-null author whose community id equals id is kept in its original order.
     * When there are no POIs, the copy's array stays null. For example, authors in communities 5,
     * 7 and 5 filtered with id 5 keep the first and third POIs.
     */
    public CommunautePoiResult getForCommune(long id) {
        CommunautePoiResult result = new CommunautePoiResult();
        result.time = time;
        result.total = 0L;
        ArrayList<SearchResult.object_info> p = new ArrayList<>();
        if (poi == null || poi.length == 0)
            return result;
        for (SearchResult.object_info o : poi) {
            if (o.getAuteur() != null && o.getAuteur().getId_communaute() == id)
                p.add(o);
        }
        result.poi = p.toArray(new SearchResult.object_info[0]);
        return result;
    }
}
