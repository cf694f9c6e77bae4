/*
 * Holds a timed, counted array of routes and can derive a copy that keeps only the routes whose
 * author belongs to a given community.
 */
package lanmelia.ignrando.APIS.IGN.Models.Client;

import java.util.ArrayList;

import lanmelia.ignrando.APIS.IGN.Models.SearchResult;

public class CommunauteRouteResult {
    double time;
    Long total;
    SearchResult.object_info[] parcours;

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

    public SearchResult.object_info[] getParcours() {
        return parcours;
    }

    public void setParcours(SearchResult.object_info[] p) {
        parcours = p;

    }

    /**
     * Builds a new result and leaves this one unchanged: time is copied, total is set to 0, and
     * each route with a non-null author whose community id equals id is kept in its original
     * order. When there are no routes, the copy's parcours stays null. For example, authors in
     * communities 3, 3 and 8 filtered with id 8 keep only the last route.
     */
    public CommunauteRouteResult getForCommune(long id) {
        CommunauteRouteResult result = new CommunauteRouteResult();
        result.time = time;
        result.total = 0L;
        ArrayList<SearchResult.object_info> p = new ArrayList<>();
        if (parcours == null || parcours.length == 0)
            return result;
        for (SearchResult.object_info o : parcours) {
            if (o.getAuteur() != null && o.getAuteur().getId_communaute() == id)
                p.add(o);
        }
        result.parcours = p.toArray(new SearchResult.object_info[0]);
        return result;
    }
}
