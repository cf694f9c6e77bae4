/*
 * Converts a list response of point-of-interest records into a CommunautePoiResult. Each record is
 * mapped to a SearchResult.object_info flagged as a WeTrek "poi". Fields the source does not
 * provide get fixed defaults: zero time and ranking, not paying, and empty locality strings.
 */
package lanmelia.ignrando.APIS.weTrek.Models;

import java.util.ArrayList;

import lanmelia.ignrando.APIS.IGN.Models.Client.CommunautePoiResult;
import lanmelia.ignrando.APIS.IGN.Models.SearchResult;

public class WT_PoiListResponse extends WT_BaseResponse<ArrayList<WT_PoiInfo>> {

    public CommunautePoiResult toCommunautePoiResult() {
        CommunautePoiResult res = new CommunautePoiResult();
        res.setTime(0);
        ArrayList<WT_PoiInfo> pois = getData();
        // A null or empty data list yields total 0 and an empty array, never a null pois field.
        if(pois == null || pois.isEmpty()) {
            res.setTotal(0L);
            res.setPois(new SearchResult.object_info[]{});
        } else {
            res.setTotal((long) pois.size());
            SearchResult.object_info[] oi = new SearchResult.object_info[pois.size()];
            // Output keeps input order, and total equals the list size; three records give total 3
            // and a three-element array.
            for(int i = 0; i < pois.size(); i++) oi[i] = convertToObjectInfo(pois.get(i));
            res.setPois(oi);
        }
        return res;
    }

    private SearchResult.object_info convertToObjectInfo(WT_PoiInfo poi)
    {
        SearchResult sr = new SearchResult();
        // object_info and localisation_info are inner classes, so they are created through this
        // SearchResult instance; auteur_info needs no enclosing instance.
        SearchResult.object_info res = sr.new object_info();
        res.setType("poi");
        res.setWeTrek(true);

        res.setId(poi.getId());

        res.setTitre(poi.getTitre());

        res.setDerniere_modification(poi.getDerniereModification());
        res.setDuree(poi.getDuree());
        res.setDifficulte(poi.getDifficulte());
        // A null category, location or author leaves that field unset instead of failing.
        if (poi.getCategory() != null)
            res.setCategory(poi.getCategory().toString());
        res.setPayant(false);
        res.setClassement(0);
        res.setUrl_image(poi.getUrl_image());

        if (poi.getLocalisation() != null) {
            SearchResult.localisation_info l = sr.new localisation_info();
            l.setLongitude(poi.getLocalisation().getLongitude());
            l.setLatitude(poi.getLocalisation().getLatitude());
            // Altitude is copied only when present, so a missing altitude keeps the localisation
            // default.
            if (poi.getLocalisation().getAltitude() != null)
                l.setAltitude(poi.getLocalisation().getAltitude());
            l.setCode_pays("");
            l.setInsee_commune("");
            l.setLibelle_commune("");
            l.setDepartement("");
            l.setRegion("");

            res.setLocalisation(l);
        }

        if (poi.getAuteur() != null) {
            SearchResult.auteur_info a = new SearchResult.auteur_info();
            a.setId_communaute(poi.getAuteur().getAuterID());
            a.setNom(poi.getAuteur().getNom());
            a.setAvatar(poi.getAuteur().getAvatarUrl());
            a.setWeTrek(true);
            a.setPage("");

            res.setAuteur(a);
        }
        return res;
    }
}
