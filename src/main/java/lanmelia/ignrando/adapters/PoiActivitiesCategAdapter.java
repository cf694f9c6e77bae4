/*
 * Shows, in one list of mixed Objects, either every POI category from CategoryResMapPOI or the
 * activities of the selected category, each row being an icon and a label. The caller sets the
 * callback and the selected category or activity, then calls showActivities to switch to
 * activities or showCategories to go back; the setters refresh nothing themselves. getView puts
 * the selected entry on a coloured background chosen by the selected category's id and every other
 * entry on grey. Taps on an icon go to the callback with the row position.
 */
package lanmelia.ignrando.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import java.util.ArrayList;

import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.Categories_Activity;
import lanmelia.ignrando.Utils.Categories_Category;
import lanmelia.ignrando.Utils.CategoryResMapPOI;

public class PoiActivitiesCategAdapter extends ArrayAdapter<Object> {

    /**
     * Receives taps on a row icon; the position is the row index in the list currently shown,
     * whether it holds categories or activities.
     */
    public interface OnItemClickListener {
        void onCategoryClick(final Categories_Category theCategory, int position);

        void onActivityClick(final Categories_Activity theActivity, int position);
    }

    /**
     * Read in getView when a row is bound, so a listener is attached only if the callback was set
     * before that row was drawn.
     */
    OnItemClickListener callback = null;

    /**
     * Both selections are matched against rows by id in getView, not by reference.
     */
    Categories_Activity selActivity = null;
    Categories_Category selCategory = null;

    public void setCallback(OnItemClickListener aCallback) {
        callback = aCallback;
    }

    public void setCategory(Categories_Category aCategory) {
        selCategory = aCategory;
    }

    public void setActivity(Categories_Activity aActivity) {
        selActivity = aActivity;
    }

    /**
     * Starts empty and is filled at once with the category list, so a new adapter shows categories
     * first.
     */
    public PoiActivitiesCategAdapter(Context context) {
        super(context, R.layout.list_categ_activ_item, new ArrayList<>());

        showCategories(); // Initialisation category
    }

    public boolean showActivities() {
        // Switches only when a category is selected and it has more than one activity; with one
        // activity or none the list is left as it is, and false lets the caller handle that case
        // itself.
        if ( (selCategory != null) && (selCategory.getActivities().length > 1) ) {
            clear();
            for (Categories_Activity activity : selCategory.getActivities()) {
                add(activity);
            }
            notifyDataSetInvalidated();
            return true;
        }
        else {
            return  false;
        }
    }

    public void showCategories() {
        clear();
        // The category with id 7 is always listed last
        Categories_Category lastCat = null;
        for (Categories_Category categ : CategoryResMapPOI.Categories) {
            if (categ.getId() != 7)
                add(categ);
            else
                lastCat = categ;
        }
        add(lastCat);
        notifyDataSetInvalidated();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (getCount() <= position)
            return null;

        Object item = getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_categ_activ_item, parent, false);
        }

        TextView tv = (TextView) convertView.findViewById(R.id.text);
        ImageView iv = (ImageView) convertView.findViewById(R.id.image);
        Drawable mbImage = null;
        String text = "";

        // Backgrounds for a selected entry, indexed by category id minus one: id 1 uses the first
        // and id 7 the seventh.
        int[] Grounds = { R.drawable.button_poi_background_1,
                        R.drawable.button_poi_background_2,
                        R.drawable.button_poi_background_3,
                        R.drawable.button_poi_background_4,
                        R.drawable.button_poi_background_5,
                        R.drawable.button_poi_background_6,
                        R.drawable.button_poi_background_7
        };


        if (item instanceof Categories_Category) {
            final Categories_Category mbCateg = (Categories_Category) item;
            mbImage  = getImageForCategory(getContext(), mbCateg.getCode());
            text = getTextForCategory(getContext(), mbCateg);
            tv.setText(text);


            iv.setImageDrawable(mbImage);
            // With a selected category of id 3, that category's icon gets button_poi_background_3
            // and every other category gets the grey background.
            if ((selCategory != null) && (selCategory.getId() == mbCateg.getId()))
                iv.setBackground((AppCompatResources.getDrawable(getContext(), Grounds[selCategory.getId()-1])));
            else
                iv.setBackground((AppCompatResources.getDrawable(getContext(), R.drawable.button_poi_background_grey)));
            if (callback != null)
                iv.setOnClickListener((View v)-> {
                    callback.onCategoryClick(mbCateg, position);
                });
        } else
        if (item instanceof Categories_Activity) {
            final Categories_Activity mbActivity = (Categories_Activity) item;

            mbImage = getImageForActivity(getContext(), mbActivity.getName());
            text = getTextForActivity(getContext(), mbActivity);
            tv.setText(text);
            iv.setImageDrawable(mbImage);
            // In the activity list the colour still comes from the selected category, so all
            // activities of a category share its colour and only the activity with the matching id
            // is coloured.
            if ((selActivity != null) && (selActivity.getId() ==  mbActivity.getId()))
                iv.setBackground((AppCompatResources.getDrawable(getContext(), Grounds[selCategory.getId()-1])));
            else
                iv.setBackground((AppCompatResources.getDrawable(getContext(), R.drawable.button_poi_background_grey)));

            if (callback != null)
                iv.setOnClickListener((View v)-> {
                    callback.onActivityClick(mbActivity, position);
                });
        }

        return convertView;
    }

    static public Drawable getImageForActivity(Context theContext, String activity) {
        // The name is uppercased before the lookup, so the result does not depend on the case of
        // the name passed in.
        String s_activity = activity.toUpperCase(); // On passe en majuscule !!
        int id = CategoryResMapPOI.PoiActivityImage(s_activity);
        return AppCompatResources.getDrawable(theContext, id);
    }

    /**
     * Delegates the mapping from an activity code to its category to CategoryResMapPOI.
     */
    static public Categories_Category getCategoryFromCode(int theActivity) {
        return CategoryResMapPOI.CategoryFromActivity(theActivity);
    }

    static public Drawable getImageForCategory(Context theContext, String category) {
        String s_category = category.toUpperCase(); // On passe en majuscule !!
        int id = CategoryResMapPOI.RouteCategoryImage(s_category);
        return AppCompatResources.getDrawable(theContext,id);
    }

    /**
     * The label is the string resource whose id the activity holds.
     */
    static public String getTextForActivity(Context theContext, Categories_Activity activity) {
        return theContext.getString(activity.getStringId());
    }

    static public String getTextForCategory(Context theContext, Categories_Category category) {
        return theContext.getString(category.getStringId());
    }
}
