/*
 * Shows a swipeable set of images in a ViewPager, one page per URL in the array given at
 * construction. Each image is loaded with Picasso and scaled to fit inside its view without
 * cropping. Each page's root view is the key the pager hands back to isViewFromObject and
 * destroyItem.
 */
package lanmelia.ignrando.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import lanmelia.ignrando.R;

public class SlideShowAdapter extends PagerAdapter {
    private String[] urls;
    private Context context;
    private LayoutInflater inflater;

    public SlideShowAdapter(Context ctx, String[] u) {
        context = ctx;
        urls = u;
        inflater = LayoutInflater.from(ctx);
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }
    @Override
    public int getCount() {
        return urls.length;
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position){
        View view = inflater.inflate(R.layout.list_slideshow_item, container, false);

        ImageView imView = (ImageView)view.findViewById(R.id.image);
        // Picasso loads asynchronously; fit waits until the view is measured, and centerInside
        // keeps the whole image visible.
        Picasso.get()
                .load(urls[position])
                .centerInside()
                .fit()
                .into(imView);

        container.addView(view, 0);
        return view;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // nothing to restore, saveState keeps no state
    }

    @Override
    public Parcelable saveState() {
        // no bundle state to save so we simply return null
        return null;
    }

    @Override public boolean isViewFromObject(View v, Object key)
    {
        return v.equals(key);
    }
}
