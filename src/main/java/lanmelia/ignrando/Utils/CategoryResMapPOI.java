/*
 * Looks up display resources for points of interest and routes: sub-category keys such as
 * POI_SOUS_CATEGORIE_CAMPING map to an icon, a label string, a parent category and that category's
 * color, and difficulty keys or French labels map to colors, button backgrounds, indexes and
 * texts. Three static maps and the static Categories array are the shared state, and every lookup
 * reads them without changing them except the UpdateCategoriesFrenchName overloads, which write
 * each activity's French name. Lookups that compare against French names only work once one of
 * those overloads has run. Most string inputs are ';'-separated lists of which only the first
 * token is examined.
 */
package lanmelia.ignrando.Utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import java.util.HashMap;

import lanmelia.ignrando.R;

/**
 * Holds only static state and static methods, so every caller sees the same tables and the same
 * French names once they are filled in.
 */
public class CategoryResMapPOI {
    /**
     * Sub-category key to parent category key, used by RouteCategoryImage and RouteCategoryIndex
     * to lift a sub-category to its category before switching on it; the values must be spelled
     * exactly like the case labels in RouteCategoryImage or the icon falls back to the default.
     */
    static HashMap<String, String> ActivitiesCategoriesDict = new HashMap<String, String>() {{
        put("POI_SOUS_CATEGORIE_AUTRE", "POI_CATEGORIE_AUTRE");
        put("POI_SOUS_CATEGORIE_AUBERGE_JEUNESSE", "POI_CATEGORIE_HEBERGEMENTS");
        put("POI_SOUS_CATEGORIE_CAMPING", "POI_CATEGORIE_HEBERGEMENTS");
        put("POI_SOUS_CATEGORIE_GITE_CHAMBRE_HOTES", "POI_CATEGORIE_HEBERGEMENTS");
        put("POI_SOUS_CATEGORIE_HEBERGEMENT_DIVERS", "POI_CATEGORIE_HEBERGEMENTS");
        put("POI_SOUS_CATEGORIE_HOTELS", "POI_CATEGORIE_HEBERGEMENTS");
        put("POI_SOUS_CATEGORIE_REFUGE", "POI_CATEGORIE_HEBERGEMENTS");
        put("POI_SOUS_CATEGORIE_RELAIS_CHATEAU", "POI_CATEGORIE_HEBERGEMENTS");
        put("POI_SOUS_CATEGORIE_VILLAGE_VACANCE", "POI_CATEGORIE_HEBERGEMENTS");
        put("POI_SOUS_CATEGORIE_ARRIVEE", "POI_CATEGORIE_INFORMATIONS");
        put("POI_SOUS_CATEGORIE_AUTRES_INFORMATIONS", "POI_CATEGORIE_INFORMATIONS");
        put("POI_SOUS_CATEGORIE_DEPART", "POI_CATEGORIE_INFORMATIONS");
        put("POI_SOUS_CATEGORIE_ETAPE_FANION", "POI_CATEGORIE_INFORMATIONS");
        put("POI_SOUS_CATEGORIE_OFFICES_DE_TOURISME", "POI_CATEGORIE_INFORMATIONS");
        put("POI_SOUS_CATEGORIE_POINT_RENCONTRE", "POI_CATEGORIE_INFORMATIONS");
        put("POI_SOUS_CATEGORIE_ART_ET_MUSEES", "POI_CATEGORIE_LIEUX_D_INTERETS");
        put("POI_SOUS_CATEGORIE_CHATEAU", "POI_CATEGORIE_LIEUX_D_INTERETS");
        put("POI_SOUS_CATEGORIE_CHUTE_DEAU", "POI_CATEGORIE_LIEUX_D_INTERETS");
        put("POI_SOUS_CATEGORIE_COL", "POI_CATEGORIE_LIEUX_D_INTERETS");
        put("POI_SOUS_CATEGORIE_EGLISE_ETC", "POI_CATEGORIE_LIEUX_D_INTERETS");
        put("POI_SOUS_CATEGORIE_GORGE", "POI_CATEGORIE_LIEUX_D_INTERETS");
        put("POI_SOUS_CATEGORIE_HISTOIRES_ET_LEGENDES", "POI_CATEGORIE_LIEUX_D_INTERETS");
        put("POI_SOUS_CATEGORIE_LAC_ETENDUE_DEAU", "POI_CATEGORIE_LIEUX_D_INTERETS");
        put("POI_SOUS_CATEGORIE_LIEU_D_INTERET_DIVERS", "POI_CATEGORIE_LIEUX_D_INTERETS");
        put("POI_SOUS_CATEGORIE_LIEU_HISTORIQUE", "POI_CATEGORIE_LIEUX_D_INTERETS");
        put("POI_SOUS_CATEGORIE_LIEUX_DE_MEMOIRE", "POI_CATEGORIE_LIEUX_D_INTERETS");
        put("POI_SOUS_CATEGORIE_MONUMENTS_ARCHITECTURE", "POI_CATEGORIE_LIEUX_D_INTERETS");
        put("POI_SOUS_CATEGORIE_PARC_ANIMALIER", "POI_CATEGORIE_LIEUX_D_INTERETS");
        put("POI_SOUS_CATEGORIE_PARC_ATTRACTIONS", "POI_CATEGORIE_LIEUX_D_INTERETS");
        put("POI_SOUS_CATEGORIE_PARCS_ET_JARDINS", "POI_CATEGORIE_LIEUX_D_INTERETS");
        put("POI_SOUS_CATEGORIE_PATRIMOINE_INDUSTRIEL", "POI_CATEGORIE_LIEUX_D_INTERETS");
        put("POI_SOUS_CATEGORIE_PATRIMOINE_RELIGIEUX", "POI_CATEGORIE_LIEUX_D_INTERETS");
        put("POI_SOUS_CATEGORIE_PATRIMOINE_UNESCO", "POI_CATEGORIE_LIEUX_D_INTERETS");
        put("POI_SOUS_CATEGORIE_PDV_ET_PANORAMA", "POI_CATEGORIE_LIEUX_D_INTERETS");
        put("POI_SOUS_CATEGORIE_POI_NATUREL", "POI_CATEGORIE_LIEUX_D_INTERETS");
        put("POI_SOUS_CATEGORIE_POINT_SHOPPING", "POI_CATEGORIE_LIEUX_D_INTERETS");
        put("POI_SOUS_CATEGORIE_PRATIQUE", "POI_CATEGORIE_LIEUX_D_INTERETS");
        put("POI_SOUS_CATEGORIE_RESERVE_NATURELLE", "POI_CATEGORIE_LIEUX_D_INTERETS");
        put("POI_SOUS_CATEGORIE_ALCOOL", "POI_CATEGORIE_PRODUCTEUR");
        put("POI_SOUS_CATEGORIE_ARTISANS", "POI_CATEGORIE_PRODUCTEUR");
        put("POI_SOUS_CATEGORIE_BOULANGERIE", "POI_CATEGORIE_PRODUCTEUR");
        put("POI_SOUS_CATEGORIE_DEGUSTATION", "POI_CATEGORIE_PRODUCTEUR");
        put("POI_SOUS_CATEGORIE_FERME_BIO", "POI_CATEGORIE_PRODUCTEUR");
        put("POI_SOUS_CATEGORIE_POISSON", "POI_CATEGORIE_PRODUCTEUR");
        put("POI_SOUS_CATEGORIE_PRODUIT_FERME", "POI_CATEGORIE_PRODUCTEUR");
        put("POI_SOUS_CATEGORIE_VIANDE", "POI_CATEGORIE_PRODUCTEUR");
        put("POI_SOUS_CATEGORIE_CAFES_BARS", "POI_CATEGORIE_RESTAURATION");
        put("POI_SOUS_CATEGORIE_FAST_FOOD", "POI_CATEGORIE_RESTAURATION");
        put("POI_SOUS_CATEGORIE_PIQUENIQUE", "POI_CATEGORIE_RESTAURATION");
        put("POI_SOUS_CATEGORIE_RESTO_BRASSERIE", "POI_CATEGORIE_RESTAURATION");
        put("POI_SOUS_CATEGORIE_TABLE_DHOTES", "POI_CATEGORIE_RESTAURATION");
        put("POI_SOUS_CATEGORIE_BANQUE_DISTRIBUTEUR", "POI_CATEGORIE_SERVICES");
        put("POI_SOUS_CATEGORIE_COMMERCE", "POI_CATEGORIE_SERVICES");
        put("POI_SOUS_CATEGORIE_GARAGE_REPARATION", "POI_CATEGORIE_SERVICES");
        put("POI_SOUS_CATEGORIE_LOCATION", "POI_CATEGORIE_SERVICES");
        put("POI_SOUS_CATEGORIE_PARKING", "POI_CATEGORIE_SERVICES");
        put("POI_SOUS_CATEGORIE_PDV_IGN", "POI_CATEGORIE_SERVICES");
        put("POI_SOUS_CATEGORIE_TRANSPORT", "POI_CATEGORIE_SERVICES");
    }};


    /**
     * Sub-category key to drawable icon, read by the PoiActivityImage overloads; keys are matched
     * exactly, so a key added to Categories but not here gets the psc_autres fallback icon.
     */
    static HashMap<String, Integer> ActivitiesDict = new HashMap<String, Integer>() {{
        put("POI_SOUS_CATEGORIE_AUBERGE_JEUNESSE", R.drawable.psc_auberge_de_jeunesse);
        put("POI_SOUS_CATEGORIE_CAMPING", R.drawable.psc_camping);
        put("POI_SOUS_CATEGORIE_GITE_CHAMBRE_HOTES", R.drawable.psc_gite_chambre_d_hotes);
        put("POI_SOUS_CATEGORIE_HEBERGEMENT_DIVERS", R.drawable.psc_hebergement_divers);
        put("POI_SOUS_CATEGORIE_HOTELS", R.drawable.psc_hotel);
        put("POI_SOUS_CATEGORIE_REFUGE", R.drawable.psc_refuge);
        put("POI_SOUS_CATEGORIE_RELAIS_CHATEAU", R.drawable.psc_relais_chateau);
        put("POI_SOUS_CATEGORIE_VILLAGE_VACANCE", R.drawable.psc_village_vacances);
        put("POI_SOUS_CATEGORIE_ARRIVEE", R.drawable.psc_arrivee);
        put("POI_SOUS_CATEGORIE_AUTRES_INFORMATIONS", R.drawable.psc_autres_informations);
        put("POI_SOUS_CATEGORIE_DEPART", R.drawable.psc_depart);
        put("POI_SOUS_CATEGORIE_ETAPE_FANION", R.drawable.psc_etape_fanion);
        put("POI_SOUS_CATEGORIE_OFFICES_DE_TOURISME", R.drawable.psc_infos_tourisme_office_de_tourisme);
        put("POI_SOUS_CATEGORIE_POINT_RENCONTRE", R.drawable.psc_point_de_rencontre);
        put("POI_SOUS_CATEGORIE_ART_ET_MUSEES", R.drawable.psc_art_et_musees);
        put("POI_SOUS_CATEGORIE_CHATEAU", R.drawable.psc_chateau);
        put("POI_SOUS_CATEGORIE_CHUTE_DEAU", R.drawable.psc_chute_d_eau);
        put("POI_SOUS_CATEGORIE_COL", R.drawable.psc_col);
        put("POI_SOUS_CATEGORIE_EGLISE_ETC", R.drawable.psc_eglise_abbaye_monastere);
        put("POI_SOUS_CATEGORIE_GORGE", R.drawable.psc_gorge);
        put("POI_SOUS_CATEGORIE_HISTOIRES_ET_LEGENDES", R.drawable.psc_histoires_et_legendes);
        put("POI_SOUS_CATEGORIE_LAC_ETENDUE_DEAU", R.drawable.psc_lac_etendue_d_eau);
        put("POI_SOUS_CATEGORIE_LIEU_D_INTERET_DIVERS", R.drawable.psc_lieu_d_interet_divers);
        put("POI_SOUS_CATEGORIE_LIEU_HISTORIQUE", R.drawable.psc_lieu_historique);
        put("POI_SOUS_CATEGORIE_LIEUX_DE_MEMOIRE", R.drawable.psc_lieu_de_memoire);
        put("POI_SOUS_CATEGORIE_MONUMENTS_ARCHITECTURE", R.drawable.psc_monument_et_architecture);
        put("POI_SOUS_CATEGORIE_PARC_ANIMALIER", R.drawable.psc_parc_animalier_zoo);
        put("POI_SOUS_CATEGORIE_PARC_ATTRACTIONS", R.drawable.psc_parc_d_attractions);
        put("POI_SOUS_CATEGORIE_PARCS_ET_JARDINS", R.drawable.psc_parcs_et_jardins);
        put("POI_SOUS_CATEGORIE_PATRIMOINE_INDUSTRIEL", R.drawable.psc_patrimoine_industriel);
        put("POI_SOUS_CATEGORIE_AUTRE", R.drawable.psc_autres);
        put("POI_SOUS_CATEGORIE_PATRIMOINE_RELIGIEUX", R.drawable.psc_patrimoine_religieux);
        put("POI_SOUS_CATEGORIE_PATRIMOINE_UNESCO", R.drawable.psc_patrimoine_mondial_de_l_unesco);
        put("POI_SOUS_CATEGORIE_PDV_ET_PANORAMA", R.drawable.psc_point_de_vue_panorama);
        put("POI_SOUS_CATEGORIE_POI_NATUREL", R.drawable.psc_point_d_interet_naturel);
        put("POI_SOUS_CATEGORIE_POINT_SHOPPING", R.drawable.psc_point_shopping);
        put("POI_SOUS_CATEGORIE_PRATIQUE", R.drawable.psc_zone_de_pratique);
        put("POI_SOUS_CATEGORIE_RESERVE_NATURELLE", R.drawable.psc_reserve_naturelle);
        put("POI_SOUS_CATEGORIE_ALCOOL", R.drawable.psc_alcool);
        put("POI_SOUS_CATEGORIE_ARTISANS", R.drawable.psc_artisans);
        put("POI_SOUS_CATEGORIE_BOULANGERIE", R.drawable.psc_boulangerie_patisserie);
        put("POI_SOUS_CATEGORIE_DEGUSTATION", R.drawable.psc_degustation);
        put("POI_SOUS_CATEGORIE_FERME_BIO", R.drawable.psc_ferme_bio);
        put("POI_SOUS_CATEGORIE_POISSON", R.drawable.psc_poisson);
        put("POI_SOUS_CATEGORIE_PRODUIT_FERME", R.drawable.psc_produit_de_la_ferme);
        put("POI_SOUS_CATEGORIE_VIANDE", R.drawable.psc_viande_et_charcuterie);
        put("POI_SOUS_CATEGORIE_CAFES_BARS", R.drawable.psc_cafes_bars);
        put("POI_SOUS_CATEGORIE_FAST_FOOD", R.drawable.psc_fast_food);
        put("POI_SOUS_CATEGORIE_PIQUENIQUE", R.drawable.psc_pique_nique);
        put("POI_SOUS_CATEGORIE_RESTO_BRASSERIE", R.drawable.psc_restaurant_brasserie);
        put("POI_SOUS_CATEGORIE_TABLE_DHOTES", R.drawable.psc_table_d_hotes);
        put("POI_SOUS_CATEGORIE_BANQUE_DISTRIBUTEUR", R.drawable.psc_banque_distributeur);
        put("POI_SOUS_CATEGORIE_COMMERCE", R.drawable.psc_commerce);
        put("POI_SOUS_CATEGORIE_GARAGE_REPARATION", R.drawable.psc_garage_reparation);
        put("POI_SOUS_CATEGORIE_LOCATION", R.drawable.psc_location);
        put("POI_SOUS_CATEGORIE_PARKING", R.drawable.psc_parking);
        put("POI_SOUS_CATEGORIE_PDV_IGN", R.drawable.psc_point_de_vente_ign);
        put("POI_SOUS_CATEGORIE_TRANSPORT", R.drawable.psc_transport);


    }};

    /**
     * Sub-category key to label string resource, read only by RouteActivityTextID; a key missing
     * here yields the POI_SOUS_CATEGORIE_AUTRE label.
     */
    static HashMap<String, Integer> ActivitiesTextDict = new HashMap<String, Integer>() {{
        put("POI_SOUS_CATEGORIE_AUTRE", R.string.POI_SOUS_CATEGORIE_AUTRE);
        put("POI_SOUS_CATEGORIE_AUBERGE_JEUNESSE", R.string.POI_SOUS_CATEGORIE_AUBERGE_JEUNESSE);
        put("POI_SOUS_CATEGORIE_CAMPING", R.string.POI_SOUS_CATEGORIE_CAMPING);
        put("POI_SOUS_CATEGORIE_GITE_CHAMBRE_HOTES", R.string.POI_SOUS_CATEGORIE_GITE_CHAMBRE_HOTES);
        put("POI_SOUS_CATEGORIE_HEBERGEMENT_DIVERS", R.string.POI_SOUS_CATEGORIE_HEBERGEMENT_DIVERS);
        put("POI_SOUS_CATEGORIE_HOTELS", R.string.POI_SOUS_CATEGORIE_HOTELS);
        put("POI_SOUS_CATEGORIE_REFUGE", R.string.POI_SOUS_CATEGORIE_REFUGE);
        put("POI_SOUS_CATEGORIE_RELAIS_CHATEAU", R.string.POI_SOUS_CATEGORIE_RELAIS_CHATEAU);
        put("POI_SOUS_CATEGORIE_VILLAGE_VACANCE", R.string.POI_SOUS_CATEGORIE_VILLAGE_VACANCE);
        put("POI_SOUS_CATEGORIE_ARRIVEE", R.string.POI_SOUS_CATEGORIE_ARRIVEE);
        put("POI_SOUS_CATEGORIE_AUTRES_INFORMATIONS", R.string.POI_SOUS_CATEGORIE_AUTRES_INFORMATIONS);
        put("POI_SOUS_CATEGORIE_DEPART", R.string.POI_SOUS_CATEGORIE_DEPART);
        put("POI_SOUS_CATEGORIE_ETAPE_FANION", R.string.POI_SOUS_CATEGORIE_ETAPE_FANION);
        put("POI_SOUS_CATEGORIE_OFFICES_DE_TOURISME", R.string.POI_SOUS_CATEGORIE_OFFICES_DE_TOURISME);
        put("POI_SOUS_CATEGORIE_POINT_RENCONTRE", R.string.POI_SOUS_CATEGORIE_POINT_RENCONTRE);
        put("POI_SOUS_CATEGORIE_ART_ET_MUSEES", R.string.POI_SOUS_CATEGORIE_ART_ET_MUSEES);
        put("POI_SOUS_CATEGORIE_CHATEAU", R.string.POI_SOUS_CATEGORIE_CHATEAU);
        put("POI_SOUS_CATEGORIE_CHUTE_DEAU", R.string.POI_SOUS_CATEGORIE_CHUTE_DEAU);
        put("POI_SOUS_CATEGORIE_COL", R.string.POI_SOUS_CATEGORIE_COL);
        put("POI_SOUS_CATEGORIE_EGLISE_ETC", R.string.POI_SOUS_CATEGORIE_EGLISE_ETC);
        put("POI_SOUS_CATEGORIE_GORGE", R.string.POI_SOUS_CATEGORIE_GORGE);
        put("POI_SOUS_CATEGORIE_HISTOIRES_ET_LEGENDES", R.string.POI_SOUS_CATEGORIE_HISTOIRES_ET_LEGENDES);
        put("POI_SOUS_CATEGORIE_LAC_ETENDUE_DEAU", R.string.POI_SOUS_CATEGORIE_LAC_ETENDUE_DEAU);
        put("POI_SOUS_CATEGORIE_LIEU_D_INTERET_DIVERS", R.string.POI_SOUS_CATEGORIE_LIEU_D_INTERET_DIVERS);
        put("POI_SOUS_CATEGORIE_LIEU_HISTORIQUE", R.string.POI_SOUS_CATEGORIE_LIEU_HISTORIQUE);
        put("POI_SOUS_CATEGORIE_LIEUX_DE_MEMOIRE", R.string.POI_SOUS_CATEGORIE_LIEUX_DE_MEMOIRE);
        put("POI_SOUS_CATEGORIE_MONUMENTS_ARCHITECTURE", R.string.POI_SOUS_CATEGORIE_MONUMENTS_ARCHITECTURE);
        put("POI_SOUS_CATEGORIE_PARC_ANIMALIER", R.string.POI_SOUS_CATEGORIE_PARC_ANIMALIER);
        put("POI_SOUS_CATEGORIE_PARC_ATTRACTIONS", R.string.POI_SOUS_CATEGORIE_PARC_ATTRACTIONS);
        put("POI_SOUS_CATEGORIE_PARCS_ET_JARDINS", R.string.POI_SOUS_CATEGORIE_PARCS_ET_JARDINS);
        put("POI_SOUS_CATEGORIE_PATRIMOINE_INDUSTRIEL", R.string.POI_SOUS_CATEGORIE_PATRIMOINE_INDUSTRIEL);
        put("POI_SOUS_CATEGORIE_PATRIMOINE_RELIGIEUX", R.string.POI_SOUS_CATEGORIE_PATRIMOINE_RELIGIEUX);
        put("POI_SOUS_CATEGORIE_PATRIMOINE_UNESCO", R.string.POI_SOUS_CATEGORIE_PATRIMOINE_UNESCO);
        put("POI_SOUS_CATEGORIE_PDV_ET_PANORAMA", R.string.POI_SOUS_CATEGORIE_PDV_ET_PANORAMA);
        put("POI_SOUS_CATEGORIE_POI_NATUREL", R.string.POI_SOUS_CATEGORIE_POI_NATUREL);
        put("POI_SOUS_CATEGORIE_POINT_SHOPPING", R.string.POI_SOUS_CATEGORIE_POINT_SHOPPING);
        put("POI_SOUS_CATEGORIE_PRATIQUE", R.string.POI_SOUS_CATEGORIE_PRATIQUE);
        put("POI_SOUS_CATEGORIE_RESERVE_NATURELLE", R.string.POI_SOUS_CATEGORIE_RESERVE_NATURELLE);
        put("POI_SOUS_CATEGORIE_ALCOOL", R.string.POI_SOUS_CATEGORIE_ALCOOL);
        put("POI_SOUS_CATEGORIE_ARTISANS", R.string.POI_SOUS_CATEGORIE_ARTISANS);
        put("POI_SOUS_CATEGORIE_BOULANGERIE", R.string.POI_SOUS_CATEGORIE_BOULANGERIE);
        put("POI_SOUS_CATEGORIE_DEGUSTATION", R.string.POI_SOUS_CATEGORIE_DEGUSTATION);
        put("POI_SOUS_CATEGORIE_FERME_BIO", R.string.POI_SOUS_CATEGORIE_FERME_BIO);
        put("POI_SOUS_CATEGORIE_POISSON", R.string.POI_SOUS_CATEGORIE_POISSON);
        put("POI_SOUS_CATEGORIE_PRODUIT_FERME", R.string.POI_SOUS_CATEGORIE_PRODUIT_FERME);
        put("POI_SOUS_CATEGORIE_VIANDE", R.string.POI_SOUS_CATEGORIE_VIANDE);
        put("POI_SOUS_CATEGORIE_CAFES_BARS", R.string.POI_SOUS_CATEGORIE_CAFES_BARS);
        put("POI_SOUS_CATEGORIE_FAST_FOOD", R.string.POI_SOUS_CATEGORIE_FAST_FOOD);
        put("POI_SOUS_CATEGORIE_PIQUENIQUE", R.string.POI_SOUS_CATEGORIE_PIQUENIQUE);
        put("POI_SOUS_CATEGORIE_RESTO_BRASSERIE", R.string.POI_SOUS_CATEGORIE_RESTO_BRASSERIE);
        put("POI_SOUS_CATEGORIE_TABLE_DHOTES", R.string.POI_SOUS_CATEGORIE_TABLE_DHOTES);
        put("POI_SOUS_CATEGORIE_BANQUE_DISTRIBUTEUR", R.string.POI_SOUS_CATEGORIE_BANQUE_DISTRIBUTEUR);
        put("POI_SOUS_CATEGORIE_COMMERCE", R.string.POI_SOUS_CATEGORIE_COMMERCE);
        put("POI_SOUS_CATEGORIE_GARAGE_REPARATION", R.string.POI_SOUS_CATEGORIE_GARAGE_REPARATION);
        put("POI_SOUS_CATEGORIE_LOCATION", R.string.POI_SOUS_CATEGORIE_LOCATION);
        put("POI_SOUS_CATEGORIE_PARKING", R.string.POI_SOUS_CATEGORIE_PARKING);
        put("POI_SOUS_CATEGORIE_PDV_IGN", R.string.POI_SOUS_CATEGORIE_PDV_IGN);
        put("POI_SOUS_CATEGORIE_TRANSPORT", R.string.POI_SOUS_CATEGORIE_TRANSPORT);


    }};

    /**
     * Master table of categories and their activities that all id and name searches walk in array
     * order, returning the first match, so reordering entries changes which entry wins if a number
     * or name ever appears twice. The activity keys here must also appear in ActivitiesDict for
     * PoiActivityImage(Integer) and PoiActivityImageFromCategory to find a specific icon, since
     * both go through the activity's key.
     */
    public static Categories_Category[] Categories = {
            new Categories_Category(0, 7, "POI_CATEGORIE_AUTRE", 83, R.string.POI_CATEGORIE_AUTRE, "Autre", R.color.poi_categorie_7, new Categories_Activity[]{
                    new Categories_Activity(83, "POI_SOUS_CATEGORIE_AUTRE", R.string.POI_SOUS_CATEGORIE_AUTRE)
            }),
            new Categories_Category(1, 1, "POI_CATEGORIE_HEBERGEMENTS", 6, R.string.POI_CATEGORIE_HEBERGEMENTS, "Hébergement", R.color.poi_categorie_1, new Categories_Activity[]{
                    new Categories_Activity(6, "POI_SOUS_CATEGORIE_AUBERGE_JEUNESSE", R.string.POI_SOUS_CATEGORIE_AUBERGE_JEUNESSE),
                    new Categories_Activity(10, "POI_SOUS_CATEGORIE_CAMPING", R.string.POI_SOUS_CATEGORIE_CAMPING),
                    new Categories_Activity(25, "POI_SOUS_CATEGORIE_GITE_CHAMBRE_HOTES", R.string.POI_SOUS_CATEGORIE_GITE_CHAMBRE_HOTES),
                    new Categories_Activity(65, "POI_SOUS_CATEGORIE_HEBERGEMENT_DIVERS", R.string.POI_SOUS_CATEGORIE_HEBERGEMENT_DIVERS),
                    new Categories_Activity(28, "POI_SOUS_CATEGORIE_HOTELS", R.string.POI_SOUS_CATEGORIE_HOTELS),
                    new Categories_Activity(45, "POI_SOUS_CATEGORIE_REFUGE", R.string.POI_SOUS_CATEGORIE_REFUGE),
                    new Categories_Activity(46, "POI_SOUS_CATEGORIE_RELAIS_CHATEAU", R.string.POI_SOUS_CATEGORIE_RELAIS_CHATEAU),
                    new Categories_Activity(52, "POI_SOUS_CATEGORIE_VILLAGE_VACANCE", R.string.POI_SOUS_CATEGORIE_VILLAGE_VACANCE)
            }),
            new Categories_Category(2, 2, "POI_CATEGORIE_INFORMATIONS", 3, R.string.POI_CATEGORIE_INFORMATIONS, "Informations", R.color.poi_categorie_2, new Categories_Activity[]{
                    new Categories_Activity(3, "POI_SOUS_CATEGORIE_ARRIVEE", R.string.POI_SOUS_CATEGORIE_ARRIVEE),
                    new Categories_Activity(67, "POI_SOUS_CATEGORIE_AUTRES_INFORMATIONS", R.string.POI_SOUS_CATEGORIE_AUTRES_INFORMATIONS),
                    new Categories_Activity(15, "POI_SOUS_CATEGORIE_DEPART", R.string.POI_SOUS_CATEGORIE_DEPART),
                    new Categories_Activity(18, "POI_SOUS_CATEGORIE_ETAPE_FANION", R.string.POI_SOUS_CATEGORIE_ETAPE_FANION),
                    new Categories_Activity(32, "POI_SOUS_CATEGORIE_OFFICES_DE_TOURISME", R.string.POI_SOUS_CATEGORIE_OFFICES_DE_TOURISME),
                    new Categories_Activity(40, "POI_SOUS_CATEGORIE_POINT_RENCONTRE", R.string.POI_SOUS_CATEGORIE_POINT_RENCONTRE)
            }),
            new Categories_Category(3, 3, "POI_CATEGORIE_LIEUX_D_INTERETS", 4, R.string.POI_CATEGORIE_LIEUX_D_INTERETS, "Lieux d’intérêts", R.color.poi_categorie_3, new Categories_Activity[]{
                    new Categories_Activity(4, "POI_SOUS_CATEGORIE_ART_ET_MUSEES", R.string.POI_SOUS_CATEGORIE_ART_ET_MUSEES),
                    new Categories_Activity(11, "POI_SOUS_CATEGORIE_CHATEAU", R.string.POI_SOUS_CATEGORIE_CHATEAU),
                    new Categories_Activity(12, "POI_SOUS_CATEGORIE_CHUTE_DEAU", R.string.POI_SOUS_CATEGORIE_CHUTE_DEAU),
                    new Categories_Activity(13, "POI_SOUS_CATEGORIE_COL", R.string.POI_SOUS_CATEGORIE_COL),
                    new Categories_Activity(17, "POI_SOUS_CATEGORIE_EGLISE_ETC", R.string.POI_SOUS_CATEGORIE_EGLISE_ETC),
                    new Categories_Activity(26, "POI_SOUS_CATEGORIE_GORGE", R.string.POI_SOUS_CATEGORIE_GORGE),
                    new Categories_Activity(27, "POI_SOUS_CATEGORIE_HISTOIRES_ET_LEGENDES", R.string.POI_SOUS_CATEGORIE_HISTOIRES_ET_LEGENDES),
                    new Categories_Activity(16, "POI_SOUS_CATEGORIE_LAC_ETENDUE_DEAU", R.string.POI_SOUS_CATEGORIE_LAC_ETENDUE_DEAU),
                    new Categories_Activity(66, "POI_SOUS_CATEGORIE_LIEU_D_INTERET_DIVERS", R.string.POI_SOUS_CATEGORIE_LIEU_D_INTERET_DIVERS),
                    new Categories_Activity(30, "POI_SOUS_CATEGORIE_LIEU_HISTORIQUE", R.string.POI_SOUS_CATEGORIE_LIEU_HISTORIQUE),
                    new Categories_Activity(29, "POI_SOUS_CATEGORIE_LIEUX_DE_MEMOIRE", R.string.POI_SOUS_CATEGORIE_LIEUX_DE_MEMOIRE),
                    new Categories_Activity(31, "POI_SOUS_CATEGORIE_MONUMENTS_ARCHITECTURE", R.string.POI_SOUS_CATEGORIE_MONUMENTS_ARCHITECTURE),
                    new Categories_Activity(34, "POI_SOUS_CATEGORIE_PARC_ANIMALIER", R.string.POI_SOUS_CATEGORIE_PARC_ANIMALIER),
                    new Categories_Activity(35, "POI_SOUS_CATEGORIE_PARC_ATTRACTIONS", R.string.POI_SOUS_CATEGORIE_PARC_ATTRACTIONS),
                    new Categories_Activity(33, "POI_SOUS_CATEGORIE_PARCS_ET_JARDINS", R.string.POI_SOUS_CATEGORIE_PARCS_ET_JARDINS),
                    new Categories_Activity(37, "POI_SOUS_CATEGORIE_PATRIMOINE_INDUSTRIEL", R.string.POI_SOUS_CATEGORIE_PATRIMOINE_INDUSTRIEL),
                    new Categories_Activity(53, "POI_SOUS_CATEGORIE_PATRIMOINE_RELIGIEUX", R.string.POI_SOUS_CATEGORIE_PATRIMOINE_RELIGIEUX),
                    new Categories_Activity(38, "POI_SOUS_CATEGORIE_PATRIMOINE_UNESCO", R.string.POI_SOUS_CATEGORIE_PATRIMOINE_UNESCO),
                    new Categories_Activity(41, "POI_SOUS_CATEGORIE_PDV_ET_PANORAMA", R.string.POI_SOUS_CATEGORIE_PDV_ET_PANORAMA),
                    new Categories_Activity(42, "POI_SOUS_CATEGORIE_POI_NATUREL", R.string.POI_SOUS_CATEGORIE_POI_NATUREL),
                    new Categories_Activity(49, "POI_SOUS_CATEGORIE_POINT_SHOPPING", R.string.POI_SOUS_CATEGORIE_POINT_SHOPPING),
                    new Categories_Activity(68, "POI_SOUS_CATEGORIE_PRATIQUE", R.string.POI_SOUS_CATEGORIE_PRATIQUE),
                    new Categories_Activity(47, "POI_SOUS_CATEGORIE_RESERVE_NATURELLE", R.string.POI_SOUS_CATEGORIE_RESERVE_NATURELLE)
            }),
            new Categories_Category(4, 4, "POI_CATEGORIE_PRODUCTEUR", 43, R.string.POI_CATEGORIE_PRODUCTEUR, "Producteurs", R.color.poi_categorie_4, new Categories_Activity[]{
                    new Categories_Activity(2, "POI_SOUS_CATEGORIE_ALCOOL", R.string.POI_SOUS_CATEGORIE_ALCOOL),
                    new Categories_Activity(5, "POI_SOUS_CATEGORIE_ARTISANS", R.string.POI_SOUS_CATEGORIE_ARTISANS),
                    new Categories_Activity(7, "POI_SOUS_CATEGORIE_BOULANGERIE", R.string.POI_SOUS_CATEGORIE_BOULANGERIE),
                    new Categories_Activity(14, "POI_SOUS_CATEGORIE_DEGUSTATION", R.string.POI_SOUS_CATEGORIE_DEGUSTATION),
                    new Categories_Activity(24, "POI_SOUS_CATEGORIE_FERME_BIO", R.string.POI_SOUS_CATEGORIE_FERME_BIO),
                    new Categories_Activity(43, "POI_SOUS_CATEGORIE_POISSON", R.string.POI_SOUS_CATEGORIE_POISSON),
                    new Categories_Activity(44, "POI_SOUS_CATEGORIE_PRODUIT_FERME", R.string.POI_SOUS_CATEGORIE_PRODUIT_FERME),
                    new Categories_Activity(51, "POI_SOUS_CATEGORIE_VIANDE", R.string.POI_SOUS_CATEGORIE_VIANDE)
            }),
            new Categories_Category(5, 5, "POI_CATEGORIE_RESTAURATION", 9, R.string.POI_CATEGORIE_RESTAURATION, "Restauration", R.color.poi_categorie_5, new Categories_Activity[]{
                    new Categories_Activity(9, "POI_SOUS_CATEGORIE_CAFES_BARS", R.string.POI_SOUS_CATEGORIE_CAFES_BARS),
                    new Categories_Activity(23, "POI_SOUS_CATEGORIE_FAST_FOOD", R.string.POI_SOUS_CATEGORIE_FAST_FOOD),
                    new Categories_Activity(39, "POI_SOUS_CATEGORIE_PIQUENIQUE", R.string.POI_SOUS_CATEGORIE_PIQUENIQUE),
                    new Categories_Activity(8, "POI_SOUS_CATEGORIE_RESTO_BRASSERIE", R.string.POI_SOUS_CATEGORIE_RESTO_BRASSERIE),
                    new Categories_Activity(50, "POI_SOUS_CATEGORIE_TABLE_DHOTES", R.string.POI_SOUS_CATEGORIE_TABLE_DHOTES)
            }),
            new Categories_Category(6, 6, "POI_CATEGORIE_SERVICES", 74, R.string.POI_CATEGORIE_SERVICES, "Services et Commerces", R.color.poi_categorie_6, new Categories_Activity[]{
                    new Categories_Activity(74, "POI_SOUS_CATEGORIE_BANQUE_DISTRIBUTEUR", R.string.POI_SOUS_CATEGORIE_BANQUE_DISTRIBUTEUR),
                    new Categories_Activity(72, "POI_SOUS_CATEGORIE_COMMERCE", R.string.POI_SOUS_CATEGORIE_COMMERCE),
                    new Categories_Activity(80, "POI_SOUS_CATEGORIE_GARAGE_REPARATION", R.string.POI_SOUS_CATEGORIE_GARAGE_REPARATION),
                    new Categories_Activity(79, "POI_SOUS_CATEGORIE_LOCATION", R.string.POI_SOUS_CATEGORIE_LOCATION),
                    new Categories_Activity(75, "POI_SOUS_CATEGORIE_PARKING", R.string.POI_SOUS_CATEGORIE_PARKING),
                    new Categories_Activity(81, "POI_SOUS_CATEGORIE_PDV_IGN", R.string.POI_SOUS_CATEGORIE_PDV_IGN),
                    new Categories_Activity(73, "POI_SOUS_CATEGORIE_TRANSPORT", R.string.POI_SOUS_CATEGORIE_TRANSPORT)
            })
    };

    /**
     * Fills each activity's French name from its string resource through a Context; must run
     * before getActivityNameFR, PoiActivityImageFromCategory, PoiCategoryCode or
     * PoiActivityColorFromCategory are relied on, since those compare against these names. Because
     * getString resolves against the current locale, the stored "French" name is whatever language
     * the resources supply.
     */
    public static void UpdateCategoriesFrenchName(Context context) {
        for (Categories_Category c : Categories) {
            for (Categories_Activity a : c.getActivities()) {
                // Overwrites any earlier value, so calling again after a locale change refreshes
                // the names in place.
                a.setFrenchName(context.getString(a.getStringId()));
            }
        }
    }

    /**
     * Same filling as the Context overload but through a Resources object, for callers that hold
     * resources without a Context; both write the same shared activities, so the last call made
     * decides the names.
     */
    public static void UpdateCategoriesFrenchName(Resources res) {
        for (Categories_Category c : Categories) {
            for (Categories_Activity a : c.getActivities()) {
                a.setFrenchName(res.getString(a.getStringId()));
            }
        }
    }

    /**
     * Linear search over all activities for a matching id, returning that activity's key name.
     */
    public static String getActivityName(int id) {
        for (Categories_Category category : Categories) {
            for (Categories_Activity activity : category.getActivities()) {
                if (activity.getId() == id) return activity.getName();
            }
        }
        // An unknown id comes back as its decimal text, e.g. 999 gives "999", so callers always
        // get a non-null string and can't tell a miss from a key by null.
        return String.valueOf(id);
    }

    /**
     * Same search as getActivityName but returns the French name, which depends on
     * UpdateCategoriesFrenchName having run.
     */
    public static String getActivityNameFR(int id) {
        for (Categories_Category category : Categories) {
            for (Categories_Activity activity : category.getActivities()) {
                if (activity.getId() == id) return activity.getFrenchName();
            }
        }
        // Misses fall back to the id's decimal text, as in getActivityName.
        return String.valueOf(id);
    }

    /**
     * Finds the category whose activity list contains the given activity id by scanning every
     * category's activities in table order.
     */
    public static Categories_Category CategoryFromActivity(int Activitiy) {
        for (Categories_Category c : Categories) {
            Categories_Activity[] acts = c.getActivities();
            for (Categories_Activity a : acts) {
                if (a.getId() == Activitiy)
                    return c;
            }
        }
        // Callers must handle null when the id belongs to no activity.
        return null;
    }

    /**
     * Matches against the category's own id, not against activity ids; returns null when nothing
     * matches.
     */
    public static Categories_Category CategoryFromID(int CategoryID) {
        for (Categories_Category c : Categories) {
            if (c.getId() == CategoryID)
                return c;
        }
        return null;
    }


    /**
     * Picks the category-level icon for a ';'-separated list, using only the first token. For
     * "POI_SOUS_CATEGORIE_CAMPING;POI_SOUS_CATEGORIE_HOTELS" the first token CAMPING is lifted to
     * POI_CATEGORIE_HEBERGEMENTS and poi_categorie_hebergements is returned; a bare category key
     * such as "POI_CATEGORIE_SERVICES" also works because keys not found in the map pass through
     * unchanged.
     */
    public static int RouteCategoryImage(String Activity) {
        int ImageRes = R.drawable.poi_categorie_autre;
        if (Activity != null && Activity.length() > 0) {
            // Splitting ";POI_SOUS_CATEGORIE_COL" gives an empty first token, which matches no
            // case and leaves the default icon.
            String[] Activities = Activity.split(";");
            // The check matters because ";".split(";") returns an empty array, trailing empty
            // strings being dropped, so reading index 0 without it would throw.
            if (Activities.length > 0) {
                String first = Activities[0];

                // Only sub-category keys are replaced; anything else, including category keys and
                // unknown text, reaches the switch as is.
                if (ActivitiesCategoriesDict.containsKey(first)) {
                    first = ActivitiesCategoriesDict.get(first);
                }
                // Matching is exact and case-sensitive; any token not listed keeps
                // poi_categorie_autre.
                switch (first) {
                    case "POI_CATEGORIE_AUTRE":
                        ImageRes = R.drawable.poi_categorie_autre;
                        break;
                    case "POI_CATEGORIE_HEBERGEMENTS":
                        ImageRes = R.drawable.poi_categorie_hebergements;
                        break;
                    case "POI_CATEGORIE_INFORMATIONS":
                        ImageRes = R.drawable.poi_categorie_informations;
                        break;
                    case "POI_CATEGORIE_LIEUX_D_INTERETS":
                        ImageRes = R.drawable.poi_categorie_lieux_d_interets;
                        break;
                    case "POI_CATEGORIE_PRODUCTEUR":
                        ImageRes = R.drawable.poi_categorie_producteur;
                        break;
                    case "POI_CATEGORIE_RESTAURATION":
                        ImageRes = R.drawable.poi_categorie_restauration;
                        break;
                    case "POI_CATEGORIE_SERVICES":
                        ImageRes = R.drawable.poi_categorie_services;
                        break;
                }
            }
        }
        return ImageRes;
    }


    /**
     * Returns the sub-category icon for the first token of a ';'-separated list. An exact key
     * match is tried first, then the upper-cased token, so "poi_sous_categorie_col" still yields
     * psc_col; mixed keys that differ in more than case, or French labels, fall back to
     * psc_autres.
     */
    public static int PoiActivityImage(String ID) {
        int ImageRes = R.drawable.psc_autres;
        if (ID != null && ID.length() > 0) {
            String[] Activities = ID.split(";");
            if (Activities.length > 0) {
                String first = Activities[0];
                // When both lookups miss, ImageRes keeps the psc_autres default.
                if (ActivitiesDict.containsKey(first))
                    ImageRes = ActivitiesDict.get(first);
                else if (ActivitiesDict.containsKey(first.toUpperCase()))
                    ImageRes = ActivitiesDict.get(first.toUpperCase());

            }
        }
        // Null, empty and ";" inputs all return psc_autres, the first two by the guard and the
        // last by the length check.
        return ImageRes;
    }

    /**
     * Unlike the key-based lookups, this tries every ';'-separated token in order and matches each
     * against the lower-cased French names, returning the icon of the first activity matched. With
     * "Unknown;Camping", the first token misses everything and the second is compared next; if it
     * equals some activity's lower-cased French name, that activity's key is passed to
     * PoiActivityImage(String).
     */
    public static int PoiActivityImageFromCategory(String Categories) {
        int ImageRes = R.drawable.psc_autres;
        if (Categories != null && Categories.length() > 0) {
            // Lower-casing the whole input once, and each French name at compare time, makes the
            // match case-insensitive on both sides.
            String[] Cats = Categories.toLowerCase().split(";");
            for (String cat : Cats) {
                for (Categories_Category category : CategoryResMapPOI.Categories) {
                    for (Categories_Activity activity : category.getActivities()) {
                        // Relies on French names having been filled by UpdateCategoriesFrenchName;
                        // the comparison is against the text stored in each activity, so the
                        // language that was loaded decides what input matches.
                        if (activity.getFrenchName().toLowerCase().equals(cat)) {
                            // Goes back through the key-based icon map, so an activity present in
                            // Categories but absent from ActivitiesDict yields psc_autres even
                            // after a name match.
                            return PoiActivityImage(activity.getName());
                        }
                    }
                }
            }
        }
        // Reached only when no token matched any French name, or when the input was null or empty.
        return ImageRes;
    }

    /**
     * Converts a sub-category key to its activity id with a case-insensitive comparison against
     * each activity's key name. Name must be non-null, as toLowerCase is called on it before any
     * check.
     */
    public static int PoiActivityCode(String Name) {
        String cat = Name.toLowerCase();
        for (Categories_Category category : CategoryResMapPOI.Categories) {
            for (Categories_Activity activity : category.getActivities()) {
                if (activity.getName().toLowerCase().equals(cat)) {
                    return activity.getId();
                }
            }
        }
        // The fallback 83 is the number given as the first argument of the
        // POI_SOUS_CATEGORIE_AUTRE activity in Categories, so unknown keys are reported as that
        // activity.
        return 83;
    }

    /**
     * Returns the id of the category owning an activity, found either by the activity's French
     * name, case-insensitive, or by the activity id written as decimal text. For each activity the
     * name test runs before the id test, and categories are scanned in table order, so the first
     * activity satisfying either wins.
     */
    public static int PoiCategoryCode(String Name) {
        // Name must be non-null; the lower-cased copy serves the French-name test while the
        // original text serves the id test.
        String cat = Name.toLowerCase();
        for (Categories_Category category : CategoryResMapPOI.Categories) {
            for (Categories_Activity activity : category.getActivities()) {
                if (activity.getFrenchName().toLowerCase().equals(cat)) {
                    return category.getId();
                }
                else if (String.valueOf(activity.getId()).equals(Name)) {
                    return category.getId();
                }
            }
        }
        // Seven is returned when no French name or id text matches.
        return 7;
    }

    /**
     * Returns the label string resource for the first token of a ';'-separated list, trying the
     * exact key and then its upper-cased form, with POI_SOUS_CATEGORIE_AUTRE as the fallback
     * label; it works on keys, not on French names.
     */
    public static int RouteActivityTextID(String Activity) {
        int TextID = R.string.POI_SOUS_CATEGORIE_AUTRE;
        if (Activity != null && Activity.length() > 0) {
            String[] Activities = Activity.split(";");
            if (Activities.length > 0) {
                String first = Activities[0];
                if (ActivitiesTextDict.containsKey(first))
                    TextID = ActivitiesTextDict.get(first);
                else if (ActivitiesTextDict.containsKey(first.toUpperCase()))
                    TextID = ActivitiesTextDict.get(first.toUpperCase());


            }
        }
        return TextID;
    }


    /**
     * Integer overload: finds the activity with this id and delegates to the String overload with
     * the activity's key, so the icon comes from ActivitiesDict. Calls made with an int argument
     * resolve here through boxing, while the inner call with a String resolves to the String
     * overload.
     */
    public static int PoiActivityImage(Integer ID) {
        int ImageRes = R.drawable.psc_autres;
        // A null id returns the default icon at once, before any comparison that would need to
        // unbox it.
        if (ID == null) return ImageRes;
        for (Categories_Category category : CategoryResMapPOI.Categories) {
            for (Categories_Activity activity : category.getActivities()) {
                // First activity in table order with this id wins; an id found nowhere yields
                // psc_autres.
                if (activity.getId() == ID) {
                    return PoiActivityImage(activity.getName());
                }
            }
        }
        return ImageRes;
    }

    /**
     * Returns the color resource of the category containing the activity id, so every activity of
     * a category shares its color; ids found nowhere get poi_categorie_7, the color given to the
     * POI_CATEGORIE_AUTRE entry in Categories.
     */
    public static int PoiActivityColor(int ID) {
        int ColorRes = R.color.poi_categorie_7;

        for (Categories_Category category : CategoryResMapPOI.Categories) {
            for (Categories_Activity activity : category.getActivities()) {
                if (activity.getId() == ID) {
                    return category.getColorID();
                }
            }
        }
        return ColorRes;
    }

    /**
     * Accepts a ';'-separated list of category names or activity French names, tries each token in
     * order, and returns the color of the first category matched. Both sides are lower-cased, so
     * the match ignores case; activity French names need UpdateCategoriesFrenchName to have run
     * first.
     */
    public static int PoiActivityColorFromCategory(String Categories) {
        int ColorRes = R.color.poi_categorie_7;
        if (Categories != null && Categories.length() > 0) {
            String[] Cats = Categories.toLowerCase().split(";");
            for (String cat : Cats) {
                for (Categories_Category category : CategoryResMapPOI.Categories) {
                    // A category's own name is tested before its activities' French names, and
                    // before any later category, so a token equal to both a category name and an
                    // activity name in another category resolves to the first hit in table order.
                    if (category.getCategoryName().toLowerCase().equals(cat)) return category.getColorID();
                    for (Categories_Activity activity : category.getActivities()) {
                        if (activity.getFrenchName().toLowerCase().equals(cat)) {
                            return category.getColorID();
                        }
                    }
                }
            }
        }
        // Null, empty or entirely unmatched input gives the poi_categorie_7 color.
        return ColorRes;
    }


    /**
     * Maps the first ';'-separated token of a difficulty to a color resource. Both the code form
     * and the French label are accepted for each level, e.g. "DESCRIPTION_DIFFICULTE_3" and
     * "Moyen" both give difficulty_medium; matching is exact and case-sensitive, so "moyen" falls
     * through to the default.
     */
    public static int DifficultyColor(String Difficulty) {
        int ColorRes = Color.LTGRAY;
        if (Difficulty != null && Difficulty.length() > 0) {
            String[] Difficulties = Difficulty.split(";");
            String first = Difficulties[0];
            // Unlisted tokens, such as a fifth level, leave the default unchanged.
            switch (first) {
                case "DESCRIPTION_DIFFICULTE_1":
                case "Très facile":
                    ColorRes = R.color.difficulty_very_easy;
                    break;
                case "DESCRIPTION_DIFFICULTE_2":
                case "Facile":
                    ColorRes = R.color.difficulty_easy;
                    break;
                case "Moyen":
                case "DESCRIPTION_DIFFICULTE_3":
                    ColorRes = R.color.difficulty_medium;
                    break;
                case "Difficile":
                case "DESCRIPTION_DIFFICULTE_4":
                    ColorRes = R.color.difficulty_hard;
                    break;
            }

        }
        return ColorRes;
    }

    /**
     * Same difficulty matching as DifficultyColor, but returns a button background drawable,
     * choosing the _sel variant when Selected is true; for "Facile" with Selected false the result
     * is category_button_easy.
     */
    public static int DifficultyBackground(String Difficulty, boolean Selected) {

        int ColorRes = Color.LTGRAY;
        if (Difficulty != null && Difficulty.length() > 0) {
            String[] Difficulties = Difficulty.split(";");
            String first = Difficulties[0];
            // Each level has both a selected and an unselected drawable, so adding a level here
            // needs both resources.
            switch (first) {
                case "DESCRIPTION_DIFFICULTE_1":
                case "Très facile":
                    if (Selected)
                        ColorRes = R.drawable.category_button_very_easy_sel;
                    else
                        ColorRes = R.drawable.category_button_very_easy;
                    break;
                case "DESCRIPTION_DIFFICULTE_2":
                case "Facile":
                    if (Selected)
                        ColorRes = R.drawable.category_button_easy_sel;
                    else
                        ColorRes = R.drawable.category_button_easy;
                    break;
                case "Moyen":
                case "DESCRIPTION_DIFFICULTE_3":
                    if (Selected)
                        ColorRes = R.drawable.category_button_medium_sel;
                    else
                        ColorRes = R.drawable.category_button_medium;
                    break;
                case "DESCRIPTION_DIFFICULTE_4":
                case "Difficile":
                    if (Selected)
                        ColorRes = R.drawable.category_button_hard_sel;
                    else
                        ColorRes = R.drawable.category_button_hard;
                    break;
            }

        }

        return ColorRes;
    }

    /**
     * Turns a difficulty into a 0 to 3 position, e.g. "Difficile" or "DESCRIPTION_DIFFICULTE_4"
     * give 3.
     */
    public static int DifficultyIndex(String Difficulty) {
        int ColorRes = 0;
        if (Difficulty != null && Difficulty.length() > 0) {
            String[] Difficulties = Difficulty.split(";");
            String first = Difficulties[0];
            // Each matched case returns straight away, so no break statements are needed.
            switch (first) {
                case "DESCRIPTION_DIFFICULTE_1":
                case "Très facile":
                    return 0;
                case "DESCRIPTION_DIFFICULTE_2":
                case "Facile":
                    return 1;
                case "Moyen":
                case "DESCRIPTION_DIFFICULTE_3":
                    return 2;
                case "Difficile":
                case "DESCRIPTION_DIFFICULTE_4":
                    return 3;
            }

        }
        // Null, empty and unknown difficulties also give 0, the same index as the easiest level,
        // so callers can't distinguish "very easy" from "unrecognised" through this value.
        return ColorRes;
    }


    /**
     * Returns the difficulty label string resource, starting from route_easy as the default that
     * also serves the easy level itself.
     */
    public static int DifficultyTextID(String Difficulty) {
        int ColorRes = R.string.route_easy;
        if (Difficulty != null && Difficulty.length() > 0) {
            String[] Difficulties = Difficulty.split(";");
            String first = Difficulties[0];
            // Neither "Facile" nor unknown text has a case, and both keep the route_easy default,
            // so they show the same label as DESCRIPTION_DIFFICULTE_2.
            switch (first) {
                case "DESCRIPTION_DIFFICULTE_1":
                case "Très facile":
                    ColorRes = R.string.route_very_easy;
                    break;
                case "DESCRIPTION_DIFFICULTE_2":
                    // Breaking without assigning keeps the route_easy default, which is the label
                    // for this level.
                    break;
                case "Moyen":
                case "DESCRIPTION_DIFFICULTE_3":
                    ColorRes = R.string.route_average;
                    break;
                case "Difficile":
                case "DESCRIPTION_DIFFICULTE_4":
                    ColorRes = R.string.route_difficult;
                    break;
            }

        }
        return ColorRes;
    }

    /**
     * Maps the first ';'-separated token of a route activity to a 0 to 8 index, e.g. "VELO;EAU"
     * gives 1 and both "HIVER" and "NEIGE" give 6. Anything unmatched, including null, empty or
     * ";" input, gives 0, the same index as A_PIED.
     */
    public static int RouteCategoryIndex(String Activity) {
        int ImageRes = 0;
        if (Activity != null && Activity.length() > 0) {
            String[] Activities = Activity.split(";");
            if (Activities.length > 0) {
                String first = Activities[0];

                if (ActivitiesCategoriesDict.containsKey(first)) {
                    first = ActivitiesCategoriesDict.get(first);
                }
                // The case labels are compared exactly and case-sensitively against the token,
                // after a sub-category key has been replaced by its POI_CATEGORIE key, which is
                // not among these labels.
                switch (first) {
                    case "A_PIED":
                        return 0;
                    case "VELO":
                        return 1;
                    case "EAU":
                        return 2;
                    case "EQUESTRE":
                        return 3;
                    case "MOTEUR":
                        return 4;
                    case "AIR":
                        return 5;
                    case "HIVER":
                    case "NEIGE":
                        return 6;
                    case "TRAIN":
                        return 7;
                    case "MULTISPORT":
                        return 8;
                }
            }
        }
        return ImageRes;
    }

}
