/*
 * Describes how a route is travelled, as an activity id, a difficulty level and a duration, either
 * read from JSON (the id arrives under id_locomotion) or built directly. The activity id is
 * resolved to a name or a localized label by scanning CategoryResMap.Categories. The difficulty
 * becomes either a resource-key string or a localized text taken from an Android Context.
 */
package lanmelia.ignrando.APIS.weTrek.Models;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.Categories_Activity;
import lanmelia.ignrando.Utils.Categories_Category;
import lanmelia.ignrando.Utils.CategoryResMap;

public class Locomotion
{
    @SerializedName("id_locomotion")
    private int idLocomotion;
    private int difficulte;
    private long duree;

    /**
     * The int duration widens into the long field, so this constructor cannot set durations beyond
     * int range; setDuree can.
     */
    public Locomotion(int locomotionID, int difficultyID, int durationValue) {
        idLocomotion = locomotionID;
        difficulte = difficultyID;
        duree = durationValue;

    }
    /**
     * A difficulty of -1 lies outside the 1 to 4 handled by getDifficultyString, so a default
     * instance has no difficulty text.
     */
    public Locomotion()
    {
        difficulte = -1;
        duree = 0;
        idLocomotion = 20;
    }

    public int getIdLocomotion() {
        return idLocomotion;
    }

    public void setIdLocomotion(int idLocomotion) {
        this.idLocomotion = idLocomotion;
    }

    /**
     * Replaces the numeric activity id with the one CategoryResMap finds for the given code.
     */
    public void setActivity(String sCode)
    {
        idLocomotion = CategoryResMap.ActivityIDFromCode(sCode);
    }


    public int getDifficulte() {
        return difficulte;
    }
    /**
     * Builds a key from the raw level, so difficulty 3 gives "DESCRIPTION_DIFFICULTE_3" and the
     * default gives "DESCRIPTION_DIFFICULTE_-1".
     */
    public String getDifficulteCode()
    {
        return "DESCRIPTION_DIFFICULTE_"+difficulte;
    }
    /**
     * Only levels 1 to 4 pick a string resource. Any other level leaves resId at 0 and the method
     * returns null, so callers must handle a null result.
     */
    public String getDifficultyString( Context c)
    {
        int resId = 0;
        switch (difficulte)
        {
            case 1:
                resId = R.string.route_very_easy;
                break;
            case 2:
                resId = R.string.route_easy;
                break;
            case 3:
                resId = R.string.route_average;
                break;
            case 4:
                resId = R.string.route_difficult;
                break;
        }
        if(resId != 0)
        {
            return c.getString(resId);
        }
        return null;
    }

    public void setDifficulte(int difficulte) {
        this.difficulte = difficulte;
    }

    public long getDuree() {
        return duree;
    }

    public void setDuree(long duree) {
        this.duree = duree;
    }

    // A match in a later category overrides one found in an earlier category
    public String getActivityName()
    {
        Categories_Category[] categories= CategoryResMap.Categories;
        int max_cats = categories.length;
        // Stays empty when no activity in any category has the current id.
        String name = "";
        for(int i = 0;i< max_cats;i++)
        {
            Categories_Activity[] activities = categories[i].getActivities();
            for(Categories_Activity activity:activities)
            {
                if(activity.getId() == idLocomotion)
                {
                    name = activity.getName();
                    // The break leaves only the activity loop, so the scan goes on into the
                    // remaining categories.
                    break;
                }
            }
        }
        return name;
    }
    /**
     * Scans the same way as getActivityName and returns the localized string for the last matching
     * activity, or an empty string when nothing matches.
     */
    public String getActivityLabel(Context c)
    {
        Categories_Category[] categories= CategoryResMap.Categories;
        int max_cats = categories.length;
        String label = "";
        for(int i = 0;i< max_cats;i++)
        {
            Categories_Activity[] activities = categories[i].getActivities();
            for(Categories_Activity activity:activities)
            {
                if(activity.getId() == idLocomotion)
                {
                    label = c.getString(activity.getStringId());
                    break;
                }
            }
        }
        return label;
    }
}
