/*
 * Turns a weTrek route list into a CommunauteRouteResult. Each WT_ParcourInfo in the data becomes
 * a SearchResult.object_info flagged as weTrek, with the title, date, duration, difficulty,
 * category, length, image, location and author copied over. Fields that weTrek routes lack in this
 * mapping are filled with fixed values.
 */
package lanmelia.ignrando.APIS.weTrek.Models;

import java.util.ArrayList;

import lanmelia.ignrando.APIS.IGN.Models.Client.CommunauteRouteResult;
import lanmelia.ignrando.APIS.IGN.Models.SearchResult;

/**
 * Response holding a list of weTrek routes.
 */
public class WT_ParcourListResponse extends WT_BaseResponse<ArrayList<WT_ParcourInfo>> {

    /**
     * Convert WT_ParcourListResponse to CommunauteRouteResult.
     *
     * @return CommunauteRouteResult with parcours array
     */
    public CommunauteRouteResult toCommunauteRouteResult() {
        CommunauteRouteResult result = new CommunauteRouteResult();
        result.setTime(0); // No timing information
        
        ArrayList<WT_ParcourInfo> routes = this.getData();
        
        // A null or empty list still gives total 0 and a zero-length parcours array rather than
        // null, so callers can iterate without a null check.
        if (routes == null || routes.isEmpty()) {
            result.setTotal(0L);
            
            SearchResult.object_info[] emptyParcours;
            emptyParcours = new SearchResult.object_info[0];
            result.setParcours(emptyParcours);
            return result;
        }
        
        // Set total from the response
        result.setTotal((long) routes.size());
        
        // Convert routes to object_info array
        SearchResult.object_info[] parcours = new SearchResult.object_info[routes.size()];
        // The output keeps the response order, one object_info per route.
        for (int i = 0; i < routes.size(); i++) {
            parcours[i] = convertToObjectInfo(routes.get(i));
        }
        
        result.setParcours(parcours);
        
        return result;
    }
    
    /**
     * Convert WT_ParcourInfo to SearchResult.object_info.
     *
     * @param parcour WT_ParcourInfo from weTrek API
     * @return object_info for the app
     */
    private SearchResult.object_info convertToObjectInfo(WT_ParcourInfo parcour) {
        SearchResult result = new SearchResult();
        // object_info and localisation_info are inner classes, so a throwaway SearchResult serves
        // as their enclosing instance.
        SearchResult.object_info obj = result.new object_info();
        
        // Type - mark as weTrek
        obj.setType("parcours");
        obj.setWeTrek(true);
        
        // ID (use weTrek ID)
        obj.setId(parcour.getId().intValue());
        
        // Basic info
        obj.setTitre(parcour.getTitre());
        obj.setDerniere_modification(parcour.getDerniereModification());
        obj.setDuree(parcour.getDuree());
        obj.setDifficulte(parcour.getDifficulte());
        obj.setCategory(parcour.getCategory());
        obj.setLongueur(parcour.getLongueur());

        // Fixed values: the route is marked as not paid and given a ranking of 0.
        obj.setPayant(false);
        obj.setClassement(0f);
        
        obj.setUrl_image(parcour.getUrl_image());
        
        // Map location
        if (parcour.getLocalisation() != null) {
            SearchResult.localisation_info localisation = result.new localisation_info();
            localisation.setLongitude(parcour.getLocalisation().getLongitude());
            localisation.setLatitude(parcour.getLocalisation().getLatitude());
            // Altitude is copied only when present; the administrative text fields get empty
            // strings instead of staying null.
            if (parcour.getLocalisation().getAltitude() != null) {
                localisation.setAltitude(parcour.getLocalisation().getAltitude());
            }
            localisation.setCode_pays("");
            localisation.setInsee_commune("");
            localisation.setLibelle_commune("");
            localisation.setDepartement("");
            localisation.setRegion("");
            obj.setLocalisation(localisation);
        }
        
        // Map auteur (convert from weTrek auteur_info to SearchResult.auteur_info)
        if (parcour.getAuteur() != null) {
            // auteur_info is created without an enclosing instance; the weTrek flag and the empty
            // page mark the author as a weTrek author.
            SearchResult.auteur_info auteurInfo = new SearchResult.auteur_info();
            auteurInfo.setId_communaute(parcour.getAuteur().getAuterID());
            auteurInfo.setNom(parcour.getAuteur().getNom());
            auteurInfo.setAvatar(parcour.getAuteur().getAvatarUrl());
            auteurInfo.setWeTrek(true);
            auteurInfo.setPage("");
            obj.setAuteur(auteurInfo);
        }
        
        return obj;
    }
}
