/*
 * Embeds a stats pager with a page indicator below it as a reusable layout. Every constructor
 * inflates the layout into this view and binds its pager and indicator. setItems then builds the
 * adapter and links the indicator to the pager. Update does nothing until setItems has run once.
 */
package lanmelia.ignrando.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import lanmelia.ignrando.R;
import lanmelia.ignrando.adapters.StatsViewAdapter;
import lanmelia.ignrando.databinding.ActivitySlideshowBinding;
import lanmelia.ignrando.objects.StatsViewItem;

public class StatsViewPager extends RelativeLayout implements ViewPager.OnPageChangeListener {
    ActivitySlideshowBinding bind = null;
    StatsViewAdapter adapter = null;

    public StatsViewPager(Context context) {
        super(context);
        initView();
    }

    public StatsViewPager( Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    public StatsViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView()
    {
        inflate(getContext(), R.layout.list_stats_view_pager, this);
        // Binds to the children just inflated into this view, giving typed access to the pager and
        // the indicator.
        bind = ActivitySlideshowBinding.bind(this);
    }

    public void setItems(StatsViewItem[] items)
    {
        adapter = new StatsViewAdapter(getContext(), items);
        bind.pager.setAdapter( adapter);
        bind.pager.addOnPageChangeListener(this);
        // The indicator must be given the pager after the adapter is set, so it can read the page
        // count.
        bind.indicator.setViewPager(bind.pager);

        float density = getResources().getDisplayMetrics().density;

        //custom radius
        bind.indicator.setRadius( 2 * density);
    }

    public void Update()
    {
        if( adapter != null)
        {
            int currentIndex = bind.pager.getCurrentItem();
            adapter.notifyDataSetChanged();
            // Setting the adapter again makes the pager rebuild its pages with the new data; it
            // also sends the pager back to the start, hence the saved index is restored next.
            bind.pager.setAdapter(adapter);
            bind.pager.setCurrentItem( currentIndex);
        }
    }

    // ViewPager.OnPageChangeListener implementation
    @Override
    public void onPageScrollStateChanged(int state) {}
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
    @Override
    public void onPageSelected(int position) {}
}
