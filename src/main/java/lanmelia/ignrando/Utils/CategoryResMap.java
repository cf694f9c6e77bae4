/*
 * Translates route activity, category and difficulty values (numeric activity IDs, upper-case code
 * names, French labels and semicolon-separated lists of them) into Android drawable, string and
 * color resource IDs, category indices and display names. The Categories table is the central
 * catalogue; most ID-based helpers scan it linearly, while three static HashMaps give direct
 * lookup from French label to category code and from upper-case activity code to icon or text.
 * String inputs that may hold a list are split on ";" and only the first element decides the
 * result. An unrecognised value yields a fixed fallback rather than an exception, and
 * ActivityIDFromCode keeps a lazily filled cache of code-to-ID answers.
 */
package lanmelia.ignrando.Utils;

import android.graphics.Color;

import java.util.HashMap;

import lanmelia.ignrando.R;

/**
 * Every member is static, so the class works as a namespace and is never instantiated by the code
 * here.
 */
public class CategoryResMap {

    /**
     * Eight categories, each holding its activities; every activity carries a numeric ID, a
     * code-style name, a French label and a string resource. IDs are not in array order (Parachute
     * is 135), so lookups must match on getId rather than position. Each ID appears once across
     * the table, so the order of the linear scans below never changes which activity is found.
     * Adding an activity here also needs its label in ActivitiesCategoriesDict and its upper-case
     * code in ActivitiesDict and ActivitiesTextDict, otherwise the string-based helpers fall back
     * to their defaults.
     */
    public static Categories_Category [] Categories = {
            new Categories_Category(0, 1, "A_PIED", 20, R.string.route_on_foot, "", -1, new Categories_Activity [] {
                    new Categories_Activity (1,"Accrobranche", "Accrobranche", R.string.activity_accrobranche),
                    new Categories_Activity (9,"Chasse", "Chasse", R.string.activity_chasse),
                    new Categories_Activity (24,"Course_orientation", "Course d'orientation", R.string.activity_course_orientation),
                    new Categories_Activity (13,"Escalade", "Escalade", R.string.activity_escalade),
                    new Categories_Activity (14,"Geocaching", "Geocaching", R.string.activity_geocaching),
                    new Categories_Activity (15,"Marche_nordique", "Marche nordique", R.string.activity_marche_nordique),
                    new Categories_Activity (20,"Rando_pedestre", "Rando pédestre", R.string.activity_rando_pedestre),
                    new Categories_Activity (22,"Running", "Running / course à pied", R.string.activity_running),
                    new Categories_Activity (34,"Trail", "Trail", R.string.activity_trail),
                    new Categories_Activity (45,"Viaferrata", "Viaferrata", R.string.activity_viaferrata)
            }),
            new Categories_Category(1, 8, "VELO", 43, R.string.route_cycling, "", -1, new Categories_Activity [] {
                    new Categories_Activity (11,"Cyclo_tourisme", "Cyclo tourisme", R.string.activity_cyclo_tourisme),
                    new Categories_Activity (31,"Roller", "Roller", R.string.activity_roller),
                    new Categories_Activity (41,"Velo_route", "Velo route", R.string.activity_velo_route),
                    new Categories_Activity (42,"Vtc", "VTC", R.string.activity_vtc),
                    new Categories_Activity (43,"Vtt", "VTT", R.string.activity_vtt)
            }),
            new Categories_Category(2, 3, "EAU", 7, R.string.route_maritime_fluvial, "", -1, new Categories_Activity [] {
                    new Categories_Activity (5,"Aviron", "Aviron", R.string.activity_aviron),
                    new Categories_Activity (6,"Bateau_moteur", "Bateau moteur", R.string.activity_bateau_moteur),
                    new Categories_Activity (7,"Canoe_kayak", "Canoë-Kayak", R.string.activity_canoe_kayak),
                    new Categories_Activity (29,"Nage", "Nage", R.string.activity_nage),
                    new Categories_Activity (18,"Peche", "Pêche", R.string.activity_peche),
                    new Categories_Activity (17,"Plongee", "Plongée", R.string.activity_plongee),
                    new Categories_Activity (36,"Voilier", "Voilier", R.string.activity_voilier)
            }),
            new Categories_Category(3, 4, "EQUESTRE", 21, R.string.route_equestrian, "", -1, new Categories_Activity [] {
                    new Categories_Activity (2,"Anes", "Ânes", R.string.activity_anes),
                    new Categories_Activity (3,"Attelage", "Attelage", R.string.activity_attelage),
                    new Categories_Activity (21,"Randonnee_equestre", "Randonnée/tourisme équestre", R.string.activity_randonnee_equestre)
            }),
            new Categories_Category(4, 6, "MOTEUR", 35, R.string.route_motorized_machinery, "", -1, new Categories_Activity [] {
                    new Categories_Activity (37,"Camping_car", "Camping car", R.string.activity_camping_car),
                    new Categories_Activity (39,"Moto", "Moto", R.string.activity_moto),
                    new Categories_Activity (16,"Motocross", "Moto-cross", R.string.activity_motocross),
                    new Categories_Activity (35,"Quatre_quatre", "4x4", R.string.activity_quatre_quatre),
                    new Categories_Activity (44,"Voiture", "Voiture", R.string.activity_voiture)
            }),
            new Categories_Category(5, 2, "AIR", 28, R.string.route_air, "", -1, new Categories_Activity [] {
                    new Categories_Activity (4,"Avion_leger", "Avion léger", R.string.activity_avion_leger),
                    new Categories_Activity (25,"Deltaplane", "Deltaplane", R.string.activity_deltaplane),
                    new Categories_Activity (38,"Montgolfiere", "Mongolfière", R.string.activity_montgolfiere),
                    new Categories_Activity (135,"Parachute", "Parachute", R.string.activity_parachute),
                    new Categories_Activity (28,"Parapente", "Parapente", R.string.activity_parapente),
                    new Categories_Activity (40,"Ulm", "ULM", R.string.activity_ulm)
            }),
            new Categories_Category(6, 5, "HIVER", 23, R.string.route_winter_sports, "", -1, new Categories_Activity [] {
                    new Categories_Activity (10,"Chien_traineau", "Chiens de traîneau", R.string.activity_chien_traineau),
                    new Categories_Activity (26,"Luge", "Luge", R.string.activity_luge),
                    new Categories_Activity (27,"Moto_neige", "Moto neige", R.string.activity_moto_neige),
                    new Categories_Activity (30,"Raquette", "Raquettes à neige", R.string.activity_raquette),
                    new Categories_Activity (32,"Ski_alpin", "Ski alpin", R.string.activity_ski_alpin),
                    new Categories_Activity (33,"Ski_fond", "Ski de fond", R.string.activity_ski_fond),
                    new Categories_Activity (23,"Ski_rando", "Ski de randonnée", R.string.activity_ski_rando)
            }),
            new Categories_Category(7, 7, "TRAIN", 46, R.string.route_train, "", -1, new Categories_Activity [] {
                    new Categories_Activity (46,"Train_touristique", "Train touristique", R.string.activity_train_touristique)
            })
    };

    /**
     * Scans every category and activity in table order and returns the activity's name on the
     * first ID match.
     */
    public static String getActivityName(int ID){
        for(Categories_Category cc: Categories){
            for(Categories_Activity ca: cc.getActivities()){
                if(ca.getId() == ID){
                    return ca.getName();
                }
            }
        }
        // Unknown IDs are not an error: the ID is returned as its decimal text, so 999 yields
        // "999" and callers always get a printable value.
        return String.valueOf(ID);
    }

    /**
     * Same scan as getActivityName but returns the French name; it shares the same fallback of the
     * ID as text.
     */
    public static String getActivityNameFr(int ID){
        for(Categories_Category cc: Categories){
            for(Categories_Activity ca: cc.getActivities()){
                if(ca.getId() == ID){
                    return ca.getFrenchName();
                }
            }
        }
        return String.valueOf(ID);
    }

    /**
     * Returns the category whose activity list contains the given ID, e.g. 43 returns the category
     * holding Vtt.
     */
    public static Categories_Category CategoryFromActivity(int ID){
        for(Categories_Category cc: Categories) {
            for (Categories_Activity ca : cc.getActivities()) {
                if (ca.getId() == ID) {
                    return cc;
                }
            }
        }
        // Callers must check for null here, because unlike the name lookups there is no default
        // category.
        return null;
    }


    /**
     * Maps each French activity label (the same text as the third argument of the matching
     * Categories entry) to its category code string. The double-brace form builds an anonymous
     * HashMap subclass whose initializer runs once when the class is loaded. Keys are exact,
     * case-sensitive and accented, so "rando pédestre" or "Rando pedestre" will not match.
     */
    static HashMap<String,String> ActivitiesCategoriesDict=new HashMap<String,String>()
    {{
        put("Accrobranche","A_PIED");
        put("Chasse","A_PIED");
        put("Course d'orientation","A_PIED");
        put("Escalade","A_PIED");
        put("Geocaching","A_PIED");
        put("Marche nordique","A_PIED");
        put("Rando pédestre","A_PIED");
        put("Running / course à pied","A_PIED");
        put("Trail","A_PIED");
        put("Viaferrata","A_PIED");
        put("Avion léger","AIR");
        put("Deltaplane","AIR");
        put("Mongolfière","AIR");
        put("Parachute","AIR");
        put("Parapente","AIR");
        put("ULM","AIR");
        put("Aviron","EAU");
        put("Bateau moteur","EAU");
        put("Canoë-Kayak","EAU");
        put("Nage","EAU");
        put("Pêche","EAU");
        put("Plongée","EAU");
        put("Voilier","EAU");
        put("Ânes","EQUESTRE");
        put("Attelage","EQUESTRE");
        put("Randonnée/tourisme équestre","EQUESTRE");
        put("Chiens de traîneau","HIVER");
        put("Luge","HIVER");
        put("Moto neige","HIVER");
        put("Raquettes à neige","HIVER");
        put("Ski alpin","HIVER");
        put("Ski de fond","HIVER");
        put("Ski de randonnée","HIVER");
        put("Camping car","MOTEUR");
        put("Moto","MOTEUR");
        put("Moto-cross","MOTEUR");
        put("4x4","MOTEUR");
        put("Voiture","MOTEUR");
        put("Train touristique","TRAIN");
        put("Cyclo tourisme","VELO");
        put("Roller","VELO");
        put("Velo route","VELO");
        put("VTC","VELO");
        put("VTT","VELO");
    }};


    /**
     * Maps upper-case underscore activity codes to their icon drawables; the string-based
     * RouteActivityImage tries the raw value and then its upper-case form against these keys.
     */
    static HashMap<String,Integer> ActivitiesDict=new HashMap<String,Integer>()
    {{

        put("ACCROBRANCHE",R.drawable.ic_activ_accrobranche);
        put("CHASSE",R.drawable.ic_activ_chasse);
        put("COURSE_ORIENTATION",R.drawable.ic_activ_course_orientation);
        put("ESCALADE",R.drawable.ic_activ_escalade);
        put("GEOCACHING",R.drawable.ic_activ_geocaching);
        put("MARCHE_NORDIQUE",R.drawable.ic_activ_marche_nordique);
        put("RANDO_PEDESTRE",R.drawable.ic_activ_rando_pedestre);
        put("RUNNING",R.drawable.ic_activ_running);
        put("TRAIL",R.drawable.ic_activ_trail);
        put("VIAFERRATA",R.drawable.ic_activ_viaferrata);

        put("AVION_LEGER",R.drawable.ic_activ_avion_leger);
        put("DELTAPLANE",R.drawable.ic_activ_deltaplane);
        put("MONTGOLFIERE",R.drawable.ic_activ_montgolfiere);
        put("PARACHUTE",R.drawable.ic_activ_parachute);
        put("PARAPENTE",R.drawable.ic_activ_parapente);
        put("ULM",R.drawable.ic_activ_ulm);

        put("AVIRON",R.drawable.ic_activ_aviron);
        put("BATEAU_MOTEUR",R.drawable.ic_activ_bateau_moteur);
        put("CANOE_KAYAK",R.drawable.ic_activ_canoe_kayak);
        put("NAGE",R.drawable.ic_activ_nage);
        put("PECHE",R.drawable.ic_activ_peche);
        put("PLONGEE",R.drawable.ic_activ_plongee);
        put("VOILIER",R.drawable.ic_activ_voilier);

        put("ANES",R.drawable.ic_activ_anes);
        put("ATTELAGE",R.drawable.ic_activ_attelage);
        put("RANDONNEE_EQUESTRE",R.drawable.ic_activ_randonnee_equestre);

        put("CHIEN_TRAINEAU",R.drawable.ic_activ_chien_traineau);
        put("LUGE",R.drawable.ic_activ_luge);
        put("MOTO_NEIGE",R.drawable.ic_activ_moto_neige);
        put("RAQUETTE",R.drawable.ic_activ_raquette);
        put("SKI_ALPIN",R.drawable.ic_activ_ski_alpin);
        put("SKI_FOND",R.drawable.ic_activ_ski_fond);
        put("SKI_RANDO",R.drawable.ic_activ_ski_rando);

        put("CAMPING_CAR",R.drawable.ic_activ_camping_car);
        put("MOTO",R.drawable.ic_activ_moto);
        put("MOTOCROSS",R.drawable.ic_activ_motocross);
        put("QUATRE_QUATRE",R.drawable.ic_activ_quatre_quatre);
        put("VOITURE",R.drawable.ic_activ_voiture);

        // The tourist train has no activity-specific icon here and reuses the train category
        // drawable.
        put("TRAIN_TOURISTIQUE",R.drawable.ic_act_cat_train);

        put("CYCLO_TOURISME",R.drawable.ic_activ_cyclo_tourisme);
        put("ROLLER",R.drawable.ic_activ_roller);
        put("VELO_ROUTE",R.drawable.ic_activ_velo_route);
        put("VTC",R.drawable.ic_activ_vtc);
        put("VTT",R.drawable.ic_activ_vtt);
    }};
    /**
     * Same keys as ActivitiesDict but mapped to the localized activity name strings, so both maps
     * must be kept in step when codes change.
     */
    static HashMap<String,Integer> ActivitiesTextDict=new HashMap<String,Integer>()
    {{

        put("ACCROBRANCHE",R.string.activity_accrobranche);
        put("CHASSE",R.string.activity_chasse);
        put("COURSE_ORIENTATION",R.string.activity_course_orientation);
        put("ESCALADE",R.string.activity_escalade);
        put("GEOCACHING",R.string.activity_geocaching);
        put("MARCHE_NORDIQUE",R.string.activity_marche_nordique);
        put("RANDO_PEDESTRE",R.string.activity_rando_pedestre);
        put("RUNNING",R.string.activity_running);
        put("TRAIL",R.string.activity_trail);
        put("VIAFERRATA",R.string.activity_viaferrata);

        put("AVION_LEGER",R.string.activity_avion_leger);
        put("DELTAPLANE",R.string.activity_deltaplane);
        put("MONTGOLFIERE",R.string.activity_montgolfiere);
        put("PARACHUTE",R.string.activity_parachute);
        put("PARAPENTE",R.string.activity_parapente);
        put("ULM",R.string.activity_ulm);

        put("AVIRON",R.string.activity_aviron);
        put("BATEAU_MOTEUR",R.string.activity_bateau_moteur);
        put("CANOE_KAYAK",R.string.activity_canoe_kayak);
        put("NAGE",R.string.activity_nage);
        put("PECHE",R.string.activity_peche);
        put("PLONGEE",R.string.activity_plongee);
        put("VOILIER",R.string.activity_voilier);

        put("ANES",R.string.activity_anes);
        put("ATTELAGE",R.string.activity_attelage);
        put("RANDONNEE_EQUESTRE",R.string.activity_randonnee_equestre);

        put("CHIEN_TRAINEAU",R.string.activity_chien_traineau);
        put("LUGE",R.string.activity_luge);
        put("MOTO_NEIGE",R.string.activity_moto_neige);
        put("RAQUETTE",R.string.activity_raquette);
        put("SKI_ALPIN",R.string.activity_ski_alpin);
        put("SKI_FOND",R.string.activity_ski_fond);
        put("SKI_RANDO",R.string.activity_ski_rando);

        put("CAMPING_CAR",R.string.activity_camping_car);
        put("MOTO",R.string.activity_moto);
        put("MOTOCROSS",R.string.activity_motocross);
        put("QUATRE_QUATRE",R.string.activity_quatre_quatre);
        put("VOITURE",R.string.activity_voiture);

        put("TRAIN_TOURISTIQUE",R.string.activity_train_touristique);

        put("CYCLO_TOURISME",R.string.activity_cyclo_tourisme);
        put("ROLLER",R.string.activity_roller);
        put("VELO_ROUTE",R.string.activity_velo_route);
        put("VTC",R.string.activity_vtc);
        put("VTT",R.string.activity_vtt);
    }};

    /**
     * Resolves a route's category icon from either a numeric activity ID or a category or activity
     * label, using the first ";" element for the label path.
     */
    public static int RouteCategoryImage (String Categories)
    {
        // Null or empty input skips all parsing and returns the walking category icon at the end.
        if (Categories!=null && Categories.length() > 0)
        {
            String [] strTables=Categories.split(";");
            // The length check matters because an input of only semicolons splits to an empty
            // array, and reading index 0 would then throw.
            if (strTables.length > 0) {
                String activity=strTables[0];
                try {
                    // The parse is applied to the whole input, not to the first element, so only a
                    // string that is entirely an integer takes the ID branch; "22" does, while
                    // "22;34" throws and falls through to the label path with "22".
                    Integer activityID=Integer.parseInt(Categories);
                    for (Categories_Category cc: CategoryResMap.Categories){
                        for (Categories_Activity ca: cc.getActivities()){
                            if (ca.getId() == activityID){
                                // The category index selects the icon; the cases follow the table
                                // order, from walking at 0 to train at 7.
                                switch (cc.getIndex()){
                                    case 0:
                                        return R.drawable.ic_act_cat_a_pied;
                                    case 1:
                                        return R.drawable.ic_act_cat_velo;
                                    case 2:
                                        return R.drawable.ic_act_cat_eau;
                                    case 3:
                                        return R.drawable.ic_act_cat_equestre;
                                    case 4:
                                        return R.drawable.ic_act_cat_moteur;
                                    case 5:
                                        return R.drawable.ic_act_cat_air;
                                    case 6:
                                        return R.drawable.ic_act_cat_neige;
                                    case 7:
                                        return R.drawable.ic_act_cat_train;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }

                // An activity label is first turned into its category code, e.g. "Ski alpin"
                // becomes "HIVER"; a value that is already a category code is left unchanged and
                // matched directly.
                if(ActivitiesCategoriesDict.containsKey(activity)){
                    activity = ActivitiesCategoriesDict.get(activity);
                }
                // activity is never null here because it comes from split and the map only holds
                // non-null values, so the string switch cannot throw.
                switch (activity) {
                    case "A_PIED":
                        return R.drawable.ic_act_cat_a_pied;
                    case "VELO":
                        return R.drawable.ic_act_cat_velo;
                    case "EAU":
                        return R.drawable.ic_act_cat_eau;
                    case "AIR":
                        return R.drawable.ic_act_cat_air;
                    case "EQUESTRE":
                        return R.drawable.ic_act_cat_equestre;
                    case "HIVER":
                    // "NEIGE" is accepted as a synonym of "HIVER", both giving the snow icon.
                    case "NEIGE":
                        return R.drawable.ic_act_cat_neige;
                    case "MOTEUR":
                        return R.drawable.ic_act_cat_moteur;
                    case "TRAIN":
                        return R.drawable.ic_act_cat_train;
                    // "MULTISPORT" has an icon even though the Categories table has no such
                    // category, so it can only be reached as a raw code.
                    case "MULTISPORT":
                        return R.drawable.ic_act_cat_multisport;
                }
            }
        }
        // Reached for null, empty, unmatched numeric or unknown text input; walking is the default
        // icon.
        return R.drawable.ic_act_cat_a_pied;
    }

    /**
     * Returns the category index for a numeric activity ID or a category or activity label,
     * following the same two-stage path as RouteCategoryImage.
     */
    public static int RouteCategoryIndex (String Categories)
    {
        if (Categories!=null && Categories.length() > 0)
        {
            try {
                // As in RouteCategoryImage the whole input is parsed, so "32" returns the index of
                // the category listing ID 32 while "32;26" is handled as text.
                Integer activityID=Integer.parseInt(Categories); // ID Activité
                for (Categories_Category cc: CategoryResMap.Categories){
                    for (Categories_Activity ca: cc.getActivities()){
                        if (ca.getId() == activityID){
                            return cc.getIndex();
                        }
                    }
                }
            } catch (Exception e) {
            }

            // A string of only semicolons gives an empty array, which the following length check
            // guards against.
            String [] ctables=Categories.split(";");
            if (ctables.length > 0) {
                String strCat=ctables[0];
                // Converts a French activity label to its category code first, so "Moto-cross"
                // becomes "MOTEUR" and then index 4.
                if(ActivitiesCategoriesDict.containsKey(strCat)){
                    strCat = ActivitiesCategoriesDict.get(strCat);
                }
                // The indices returned for each code match the ones used by RouteCategoryImage,
                // with "NEIGE" and "HIVER" both giving 6 and "MULTISPORT" giving 8, one past the
                // last table category.
                switch (strCat) {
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
                    case "NEIGE":
                    case "HIVER":
                        return 6;
                    case "TRAIN":
                        return 7;
                    case "MULTISPORT":
                        return 8;
                }
            }
        }
        return R.drawable.ic_act_cat_a_pied;
    }
    /**
     * Finds the icon for an activity code, using only the first ";" element; an exact key match is
     * tried before the upper-case form.
     */
    public static int RouteActivityImage (String Activity) {
        
        if (Activity != null && Activity.length() > 0) {
            String [] Activities = Activity.split(";");
            if (Activities.length > 0) {
                String act = Activities[0];

                if(ActivitiesDict.containsKey(act)){
                    return ActivitiesDict.get(act);
                }
                // Upper-casing lets mixed-case names such as "Vtt" or "Canoe_kayak" reach the keys
                // "VTT" and "CANOE_KAYAK". French labels do not match, since "Rando pédestre"
                // upper-cases to "RANDO PÉDESTRE" while the key is "RANDO_PEDESTRE".
                if(ActivitiesDict.containsKey(act.toUpperCase())){
                    return ActivitiesDict.get(act.toUpperCase());
                }
            }
        }
        // Null, empty or unknown codes fall back to the walking category icon.
        return  R.drawable.ic_act_cat_a_pied;
    }

    /**
     * Same two-step key lookup as RouteActivityImage but against ActivitiesTextDict, returning the
     * activity name string resource.
     */
    public static int RouteActivityTextID (String Activity) {

        if (Activity != null && Activity.length() > 0) {
            String [] Activities = Activity.split(";");
            if (Activities.length > 0) {
                String act = Activities[0];
                if(ActivitiesTextDict.containsKey(act)){
                    return ActivitiesTextDict.get(act);
                }
                if(ActivitiesTextDict.containsKey(act.toUpperCase())){
                    return ActivitiesTextDict.get(act.toUpperCase());
                }
            }
        }
        // The fallback text is the pedestrian hiking name, matching the fallback ID 20 used by
        // ActivityIDFromCode.
        return  R.string.activity_rando_pedestre;
    }

    /**
     * Finds the activity by ID and delegates to the string overload with its name, so the icon
     * depends on that name, as-is or upper-cased, being a key of ActivitiesDict.
     */
    public static int RouteActivityImage (int activityID) {
        for (Categories_Category cc: CategoryResMap.Categories){
            for (Categories_Activity ca: cc.getActivities()){
                if (ca.getId() == activityID){
                    return RouteActivityImage(ca.getName());
                }
            }
        }
        // Unknown IDs get the walking category icon, the same default as the string overload.
        return R.drawable.ic_act_cat_a_pied;
    }

    /**
     * Returns the upper-case activity name for an ID, e.g. 43 gives "VTT", which is the key form
     * used by ActivitiesDict and ActivitiesTextDict.
     */
    public static String RouteActivityCodeName(int activityID) {
        for (Categories_Category cc : CategoryResMap.Categories) {
            for (Categories_Activity ca : cc.getActivities()) {
                if (ca.getId() == activityID) {
                    return ca.getName().toUpperCase();
                }
            }
        }
        // Unknown IDs yield the code of ID 20, keeping the default in line with the other activity
        // fallbacks.
        return "RANDO_PEDESTRE";
    }

    /**
     * Maps a difficulty value to a color resource. It accepts numeric codes,
     * DESCRIPTION_DIFFICULTE_n codes and French labels, each from the first ";" element only.
     */
    public static int DifficultyColor (String Difficulty) {
        // 0 means no value was given; the block below sets it to -1 for any present value and then
        // overwrites it on a match.
        int difficulty = 0;
        if (Difficulty != null && Difficulty.length() > 0) {
            String [] diffs = Difficulty.split(";");
            String diff = diffs[0];
            difficulty = -1; // 0:None, 1:Very easy, 2:Easy, 3:Medium, 4:Hard
            // Numeric codes are zero-based while the internal levels are one-based, so "2;x" reads
            // "2", sets 3 and returns the medium color.
            switch (diff) {
                case "0":
                case "DESCRIPTION_DIFFICULTE_1":
                case "Très facile":
                    difficulty = 1;
                    break;
                case "1":
                case "DESCRIPTION_DIFFICULTE_2":
                case "Facile":
                    difficulty = 2;
                    break;
                case "2":
                case "DESCRIPTION_DIFFICULTE_3":
                case "Moyen":
                    difficulty = 3;
                    break;
                case "3":
                case "DESCRIPTION_DIFFICULTE_4":
                case "Difficile":
                    difficulty = 4;
                    break;
            }
        }
        switch (difficulty){
            case 1: return R.color.difficulty_very_easy;
            case 2: return R.color.difficulty_easy;
            case 3: return R.color.difficulty_medium;
            case 4: return R.color.difficulty_hard;
        }
        // Both missing input (0) and unrecognised input (-1) end here with grey.
        return R.color.grey;
    }

    /**
     * Parses the difficulty exactly as DifficultyColor does but returns the level number itself, 1
     * for very easy up to 4 for hard.
     */
    public static int DifficultyID (String Difficulty) {
        int difficulty = 0;
        if (Difficulty != null && !Difficulty.isEmpty()) {
            String [] diffs = Difficulty.split(";");
            String diff = diffs[0];
            difficulty = -1; // 0:None, 1:Very easy, 2:Easy, 3:Medium, 4:Hard
            switch (diff) {
                case "0":
                case "DESCRIPTION_DIFFICULTE_1":
                case "Très facile":
                    difficulty = 1;
                    break;
                case "1":
                case "DESCRIPTION_DIFFICULTE_2":
                case "Facile":
                    difficulty = 2;
                    break;
                case "2":
                case "DESCRIPTION_DIFFICULTE_3":
                case "Moyen":
                    difficulty = 3;
                    break;
                case "3":
                case "DESCRIPTION_DIFFICULTE_4":
                case "Difficile":
                    difficulty = 4;
                    break;
            }
        }
        // Only levels 1 to 4 are passed through, so "Moyen" gives 3 while "3" gives 4 because
        // numeric codes are zero-based.
        switch (difficulty){
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
        }
        // Missing and unrecognised values are merged into -1, so callers cannot tell them apart.
        return -1;
    }

    /**
     * Picks a button background for a difficulty, with selected choosing the "_sel" variant.
     * Unlike DifficultyColor it does not accept numeric codes, so "2" falls through to the final
     * grey.
     */
    public static int DifficultyBackground (String Difficulty, boolean selected) {
        int difficulty = 0;
        if (Difficulty != null && Difficulty.length() > 0) {
            String [] diffs = Difficulty.split(";");
            String diff = diffs[0];
            difficulty = -1; // 0:None, 1:Very easy, 2:Easy, 3:Medium, 4:Hard
            switch (diff) {
                case "DESCRIPTION_DIFFICULTE_1":
                case "Très facile":
                    difficulty = 1;
                    break;
                case "DESCRIPTION_DIFFICULTE_2":
                case "Facile":
                    difficulty = 2;
                    break;
                case "DESCRIPTION_DIFFICULTE_3":
                case "Moyen":
                    difficulty = 3;
                    break;
                case "DESCRIPTION_DIFFICULTE_4":
                case "Difficile":
                    difficulty = 4;
                    break;
            }
        }
        // Example: "Facile" with selected true sets level 2 and returns category_button_easy_sel.
        switch (difficulty){
            case 1: return !selected?R.drawable.category_button_very_easy:R.drawable.category_button_very_easy_sel;
            case 2: return !selected?R.drawable.category_button_easy:R.drawable.category_button_easy_sel;
            case 3: return !selected?R.drawable.category_button_medium:R.drawable.category_button_medium_sel;
            case 4: return !selected?R.drawable.category_button_hard:R.drawable.category_button_hard_sel;
        }
        return R.color.grey;
    }
    /**
     * Picks a map marker by difficulty. Only easy, medium and hard are matched; numeric codes are
     * not accepted.
     */
    public static int DifficultyMapMarker (String Difficulty) {
        int difficulty = 0;
        if (Difficulty != null && Difficulty.length() > 0) {
            String [] diffs = Difficulty.split(";");
            String diff = diffs[0];
            difficulty = -1; // 0:None, 1:Very easy, 2:Easy, 3:Medium, 4:Hard
            // "Très facile" has no case, so it stays -1 and reaches the final return together with
            // missing and unknown values.
            switch (diff) {
                case "DESCRIPTION_DIFFICULTE_2":
                case "Facile":
                    difficulty = 2;
                    break;
                case "DESCRIPTION_DIFFICULTE_3":
                case "Moyen":
                    difficulty = 3;
                    break;
                case "DESCRIPTION_DIFFICULTE_4":
                case "Difficile":
                    difficulty = 4;
                    break;
            }
        }
        switch (difficulty){
            case 2: return R.drawable.map_marker_easy;
            case 3: return R.drawable.map_marker_medium;
            case 4: return R.drawable.map_marker_hard;
        }
        // The very easy marker serves as the default for very easy, missing and unrecognised
        // difficulties alike.
        return R.drawable.map_marker_very_easy;
    }

    /**
     * Returns a zero-based difficulty index, 0 for very easy up to 3 for hard, from the first ";"
     * element; numeric codes are not accepted.
     */
    public static int DifficultyIndex (String Difficulty)
    {
        if (Difficulty!=null && Difficulty.length() > 0)
        {
            String [] strTables=Difficulty.split(";");
            String difficulty=strTables[0];
            switch(difficulty) {
                case "DESCRIPTION_DIFFICULTE_4":
                case "Difficile":     return 3;
                case "DESCRIPTION_DIFFICULTE_3":
                case "Moyen":  return 2;
                case "DESCRIPTION_DIFFICULTE_2":
                case "Facile":      return 1;
                case "DESCRIPTION_DIFFICULTE_1":
                case "Très facile": return 0;
            }
        }
        return Color.LTGRAY;
    }

    /**
     * Maps a difficulty to its display string resource, parsing labels and
     * DESCRIPTION_DIFFICULTE_n codes but not numeric codes.
     */
    public static int DifficultyTextID (String Difficulty) {
        int difficulty = 0;
        if (Difficulty != null && Difficulty.length() > 0) {
            String [] diffs = Difficulty.split(";");
            String diff = diffs[0];
            difficulty = -1; // 0:None, 1:Very easy, 2:Easy, 3:Medium, 4:Hard
            switch (diff) {
                case "DESCRIPTION_DIFFICULTE_1":
                case "Très facile":
                    difficulty = 1;
                    break;
                case "DESCRIPTION_DIFFICULTE_2":
                case "Facile":
                    difficulty = 2;
                    break;
                case "DESCRIPTION_DIFFICULTE_3":
                case "Moyen":
                    difficulty = 3;
                    break;
                case "DESCRIPTION_DIFFICULTE_4":
                case "Difficile":
                    difficulty = 4;
                    break;
            }
        }
        switch (difficulty){
            case 1: return R.string.route_very_easy;
            case 2: return R.string.route_easy;
            case 3: return R.string.route_average;
            case 4: return R.string.route_difficult;
        }
        // Missing and unrecognised difficulties are shown as easy rather than as a separate
        // "unknown" text.
        return R.string.route_easy;
    }
    /**
     * Lazily filled cache from upper-case code or alternate name to activity ID, shared across
     * every call to ActivityIDFromCode and never cleared.
     */
    private static HashMap<String,Integer> ActivityIDFromCodeDict = new HashMap<>();
    /**
     * Returns the activity ID for a code name, matching case-insensitively against both the name
     * and the alternate name. ActivityCode must be non-null, since it is upper-cased without a
     * check.
     */
    public static int ActivityIDFromCode(String ActivityCode){
        // The table is loaded only while the cache is empty, i.e. on the first call; after that
        // even an unknown code adds an entry, so the size check never refills it.
        if(ActivityIDFromCodeDict.size() == 0){
            for(Categories_Category cc: Categories){
                for(Categories_Activity ca: cc.getActivities()){
                    // On duplicate keys the first activity in table order keeps the entry; later
                    // ones with the same upper-case name are ignored.
                    if(!ActivityIDFromCodeDict.containsKey(ca.getName().toUpperCase())){
                        ActivityIDFromCodeDict.put(ca.getName().toUpperCase(), ca.getId());
                    }
                    // Alternate names go into the same key space, so a name and an alternate name
                    // that upper-case to the same text resolve to whichever activity was inserted
                    // first.
                    if(!ActivityIDFromCodeDict.containsKey(ca.getNameAlter().toUpperCase())){
                        ActivityIDFromCodeDict.put(ca.getNameAlter().toUpperCase(), ca.getId());
                    }
                }
            }
        }
        String k = ActivityCode.toUpperCase();
        if(ActivityIDFromCodeDict.containsKey(k)){
            return ActivityIDFromCodeDict.get(k);
        }
        // Unknown codes are cached with the fallback ID 20, the pedestrian hiking entry, so
        // repeating the same unknown code is answered from the map without another miss.
        ActivityIDFromCodeDict.put(k, 20);
        return 20;
    }
    /**
     * Uncached variant of ActivityIDFromCode that scans the table on every call and matches only
     * the activity name, case-insensitively, not the alternate name.
     */
    public static int ActivityIDFromCodeTables(String ActivityCode){
        String k = ActivityCode.toUpperCase();
        for(Categories_Category cc: Categories){
            for(Categories_Activity ca: cc.getActivities()){
                if(ca.getName().toUpperCase().equals(k)){
                    return ca.getId();
                }
            }
        }
        // Unknown codes return 20, the same fallback as ActivityIDFromCode, but nothing is cached.
        return 20;
    }
}
