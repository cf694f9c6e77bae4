/*
 * Feeds a two-level picker that first lists route categories and then, once one is chosen, that
 * category's activities. The same adapter switches modes by clearing and refilling its items.
 * getView draws either kind, highlights the item whose id matches the current selection, and
 * forwards icon taps with the item and position to OnItemClickListener. Callers must call
 * setCategory before showActivities. Static helpers resolve icons, labels and codes through
 * CategoryResMap.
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

import java.util.ArrayList;

import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.Categories_Activity;
import lanmelia.ignrando.Utils.Categories_Category;
import lanmelia.ignrando.Utils.CategoryResMap;

public class RouteActiviCategAdapter extends ArrayAdapter<Object> {

    /**
     * When null, getView attaches no click listeners to the icons.
     */
    OnItemClickListener callback = null;

    /**
     * The selections only drive highlighting, except that selCategory is also the source list for
     * showActivities.
     */
    Categories_Category selCategory = null;
    Categories_Activity selActivity = null;

    /**
     * Starts in category mode.
     */
    public RouteActiviCategAdapter(Context context) {
        super(context, R.layout.list_categ_activ_item, new ArrayList<>());
        showCategories();
    }

    public void setCallback(OnItemClickListener callback) {
        this.callback = callback;
    }

    public void setCategory(Categories_Category selCategory) {
        this.selCategory = selCategory;
    }

    public void setActivity(Categories_Activity selActivity) {
        this.selActivity = selActivity;
    }

    /**
     * Returns false and leaves the list unchanged when no category is selected or it has 0 or 1
     * activities; for example, a category with a single activity stays in category mode. Otherwise
     * it replaces the rows with the activities and returns true.
     */
    public boolean showActivities() {
        if (selCategory == null || selCategory.getActivities().length <= 1)
            return false;
        this.clear();
        Categories_Activity[] activities = selCategory.getActivities();
        for(Categories_Activity a : activities) {
            this.add(a);
        }
        notifyDataSetInvalidated();
        return true;
    }

    public void showCategories() {
        this.clear();
        Categories_Category[] categories = CategoryResMap.Categories;
        for(Categories_Category c : categories) {
            this.add(c);
        }
        notifyDataSetInvalidated();
    }

    @Override
    public View getView(final int pos, View cv, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Returns null for a position past the end of the current list.
        if (getCount() <= pos) return null;

        Object ob = getItem(pos);

        if (cv == null) {
            cv = inflater.inflate(R.layout.list_categ_activ_item, parent, false);
        }
        final View rowView = cv;
        final TextView txtview = rowView.findViewById(R.id.text);
        final ImageView imageview = rowView.findViewById(R.id.image);

        if (ob instanceof Categories_Category) {

            final Categories_Category item = (Categories_Category) ob;
            Drawable drImage = getImageForCategory(getContext(), item.getCode());
            String text = getTextForCategory(getContext(), item);

            txtview.setText(text);
            imageview.setImageDrawable(drImage);
            // Selection is matched by id, so a different instance with the same id is still
            // highlighted.
            if (selCategory != null && selCategory.getId() == item.getId()) {
                imageview.setBackground(getContext().getDrawable(R.drawable.button_track_background_normal));
            } else {
                imageview.setBackground(getContext().getDrawable(R.drawable.button_track_background_grey));
            }

            if (callback != null) {
                imageview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callback.onCategoryClick(item, pos);
                    }
                });
            }
        } else if (ob instanceof Categories_Activity) {
            final Categories_Activity item = (Categories_Activity) ob;
            Drawable drImage = getImageForActivity(getContext(), item.getName());
            String text = getTextForActivity(getContext(), item);

            txtview.setText(text);
            imageview.setImageDrawable(drImage);
            if (selActivity != null && selActivity.getId() == item.getId()) {
                imageview.setBackground(getContext().getDrawable(R.drawable.button_track_background_normal));
            } else {
                imageview.setBackground(getContext().getDrawable(R.drawable.button_track_background_grey));
            }

            if (callback != null) {
                imageview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callback.onActivityClick(item, pos);
                    }
                });
            }
        }
        return rowView;
    }

    public interface OnItemClickListener {
        void onCategoryClick(Categories_Category item, int position);
        void onActivityClick(Categories_Activity item, int position);
    }

    public static Drawable getImageForActivity(Context context, String activityName) {
        // The name is uppercased before lookup, so "walk" and "WALK" give the same drawable.
        return context.getDrawable(CategoryResMap.RouteActivityImage(activityName.toUpperCase()));
    }

    public static Categories_Category getCategoryFromActivityCode(int code) {
        return CategoryResMap.CategoryFromActivity(code);
    }

    public static int getActivityFromCode(String code) {
        return CategoryResMap.ActivityIDFromCode(code);
    }

    public static Drawable getImageForCategory(Context context, String category_name) {
        return context.getDrawable(CategoryResMap.RouteCategoryImage(category_name.toUpperCase()));
    }

    /**
     * The label comes from the string resource id carried by the item.
     */
    public static String getTextForActivity(Context c, Categories_Activity item) {
        return c.getString(item.getStringId());
    }

    public static String getTextForCategory(Context c, Categories_Category item) {
        return c.getString(item.getStringId());
    }
}
