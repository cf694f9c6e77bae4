/*
 * Supplies a fixed three-page ViewPager of bundled drawable images: pages 0, 1 and 2 show sub1,
 * sub2 and sub3. Each page is built by getView, and its root view is the key the pager uses for
 * isViewFromObject and destroyItem. Because getItemPosition reports every page as gone, a data-set
 * change rebuilds all pages.
 */
package lanmelia.ignrando.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import lanmelia.ignrando.R;

public class SubscriptionsImagesAdapter extends PagerAdapter {
    private final Context context;

    public SubscriptionsImagesAdapter(Context context) {
        this.context = context;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public int getCount() {
        return 3;
    }
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE; // Return none to ensure view gets updates when {@link #notifyDataSetChanged()} is called.
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View image = getView(position, null, container);
        container.addView(image);
        // Return this view as our "object"
        return image;
    }

    private View updateView(View convertView, ViewGroup parent, int position) {
        return getView(position, convertView, parent);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object o) {
        container.removeView((View) o);
    }


    /**
     * Inflates a new page only when convertView is null; otherwise it rebinds the view passed in.
     * A position outside 0 to 2 falls back to sub1. The chosen drawable resource id is stored as
     * the view's tag.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = null;
        if (convertView == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_subscription_image, parent, false);
        }
        int resid = R.drawable.sub1;
        switch ( position ) {
            case 0: resid = R.drawable.sub1; break;
            case 1: resid = R.drawable.sub2; break;
            case 2: resid = R.drawable.sub3; break;
        }
        ImageView img = convertView.findViewById(R.id.image);
        img.setImageDrawable(context.getDrawable(resid));
        convertView.setTag(resid);
        return convertView;
    }
}
