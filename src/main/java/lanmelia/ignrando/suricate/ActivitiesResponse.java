/*
 * Holds the activity list returned by the web service, with its status flag, error and message,
 * filled by Gson from JSON keys that match the field names. getActivitiesWithNone turns that list
 * into picker entries. The first entry is a "none" item with id -1. Starred copies of the popular
 * activities come next. Last are the server activities, relabelled from the app's resource table
 * and sorted alphabetically.
 */
package lanmelia.ignrando.suricate;

import android.content.Context;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import lanmelia.ignrando.R;

public class ActivitiesResponse {

    Boolean code_ok;
    String  error;
    String check;
    String message;
    Activity activites[];

    public Activity[] getActivities() {
        return activites;
    }

    public Boolean getCode_ok() {
        return code_ok;
    }

    public String getError() {
        return error;
    }

    public String getCheck() {
        return check;
    }

    public String getMessage() {
        return message;
    }

    public Activity[] getActivitiesWithNone(String libelle, Context ctx) {

        // accent-insensitive, case-insensitive ordering
        final Comparator<Activity> alphabetical = new Comparator<Activity>() {
            @Override
            public int compare(  Activity  a1, Activity  a2) {
               // NFKD splits an accented letter into its base letter plus a combining mark, and
               // \p{M} strips the mark, so "Équitation" compares as "equitation" and sorts among
               // the e's.
               String s1 = Normalizer.normalize(a1.getLibelle(), Normalizer.Form.NFKD).replaceAll("\\p{M}","").toLowerCase(Locale.FRANCE);
               String s2 = Normalizer.normalize(a2.getLibelle(), Normalizer.Form.NFKD).replaceAll("\\p{M}","").toLowerCase(Locale.FRANCE);
               return (s1.compareTo(s2));
            }
        };


        // The id -1 marks the "no activity" choice, and the caller supplies its label.
        Activity none = new Activity();
        none.setId(-1);
        none.setLibelle(libelle);



        // When the server sent no list, only the "none" entry is returned and the resources are
        // never read.
        if (activites==null) return new Activity[]{none};

        int popular[] = ctx.getResources().getIntArray(R.array.surricate_activities_top);

        // entries are "id~label"
        String ss[] = ctx.getResources().getStringArray(R.array.surricate_activities);
        HashMap<Integer, String> librarie = new HashMap<>();
        for (String s : ss)
        {
            // Each entry needs a "~" and a numeric id, or split/parseInt throws here.
            String w[] = s.split("~");
            librarie.put(Integer.parseInt(w[0]), w[1]);
        }
        for (int i = 0; i < activites.length; i++)
        {
            Activity a = activites[i];
            if (librarie.containsKey(a.getId()))
            {
                // Local labels replace the server labels before sorting, so the order follows the
                // labels the user sees.
                a.setLibelle(librarie.get(a.getId()));
            }
        }

        // Sorts the response's own array in place, so getActivities() afterwards also returns the
        // relabelled, sorted array.
        Arrays.sort(activites, alphabetical);

        List<Activity> t = new ArrayList<>();
        t.add(none);
        // Popular ids missing from the resource table are skipped. Each popular entry is a new
        // object prefixed with "*", so that activity can show again, unstarred, in the sorted part
        // below.
        for (int a=0;a<popular.length;a++) {

            if (librarie.containsKey(popular[a])) {
                Activity sa = new Activity();
                sa.id = popular[a];
                sa.setLibelle("*" + librarie.get(popular[a]));

                t.add(sa);
            }
        }

        t.addAll(Arrays.asList(activites));

        return t.toArray(new Activity[0]);
    }

    /**
     * Inner class; toString returns the label so list adapters display it directly.
     */
    public class Activity
    {
        Integer id;
        String libelle;

        public Integer getId() {
            return id;
        }

        public String getLibelle() {
            return libelle;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public void setLibelle(String libelle) {
            this.libelle = libelle;
        }

        @Override
        public String toString() {
            return getLibelle();
        }
    }
}
