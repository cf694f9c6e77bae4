/*
 * Shows a list of image URLs full screen as a swipeable pager with a page indicator. ShowSlideShow
 * packs the URLs and the starting page into the intent, onCreate reads them, and init builds the
 * adapter and indicator. currentPage is static and follows page selections, so a re-init after an
 * orientation change reopens the page last shown.
 */
package lanmelia.ignrando.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import lanmelia.ignrando.Utils.ViewUtils;
import lanmelia.ignrando.adapters.SlideShowAdapter;
import lanmelia.ignrando.databinding.ActivitySlideshowBinding;
import lanmelia.ignrando.views.LocalizedFragmentActivity;

public class ImagesSlideShow extends LocalizedFragmentActivity {

    ActivitySlideshowBinding bind;

    private SlideShowAdapter adapter = null;

    /**
     * Static, so the value outlives an instance and is the default when the intent carries no
     * page.
     */
    private static int currentPage = 0;
    private static int NUM_PAGES = 0;

    /**
     * Replaced in onCreate by the intent's urls extra.
     */
    private String[] urls = new String[] {
            "https://demonuts.com/Demonuts/SampleImages/W-03.JPG",
            "https://demonuts.com/Demonuts/SampleImages/W-08.JPG",
            "https://demonuts.com/Demonuts/SampleImages/W-10.JPG",
            "https://demonuts.com/Demonuts/SampleImages/W-13.JPG",
            "https://demonuts.com/Demonuts/SampleImages/W-17.JPG",
            "https://demonuts.com/Demonuts/SampleImages/W-21.JPG"
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bind = ActivitySlideshowBinding.inflate(getLayoutInflater());

        setContentView(bind.getRoot()); // inflate the layout from binding
        getWindow().setFlags(1024, 1024);

        urls = getIntent().getStringArrayExtra("urls");
        currentPage = getIntent().getIntExtra("currentPage",currentPage);
        ViewUtils.ensureViewAboveNavButtons( bind.getRoot());

        init();
    }

    private void init(){

        // Builds a new adapter each time, so a re-init starts from fresh pages.
        adapter = new SlideShowAdapter(this, urls) ;
        bind.pager.setAdapter(adapter);

        bind.indicator.setViewPager(bind.pager);

        // Pager listener over indicator
        float density = getResources().getDisplayMetrics().density;

        // Page 0 is already shown after setAdapter, so only later pages need a move.
        if( currentPage > 0) bind.pager.setCurrentItem(currentPage, true);
        // The radius is scaled by screen density; at density 2 it is 10 pixels.
        bind.indicator.setRadius(5 * density);
        NUM_PAGES = urls.length;
        // The listener goes on the indicator, which is bound to the pager, so page changes still
        // update currentPage.
        bind.indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                currentPage = pos;
            }

            @Override
            public void onPageScrolled(int pos, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int pos) {
            }
        });
    }

    public static void ShowSlideShow( Context ctx, String[] urls, int currentPage){
         Intent i = new Intent(ctx, ImagesSlideShow.class);
             i.putExtra("urls",urls);
             i.putExtra("currentPage",currentPage);
         ctx.startActivity(i);
    }


    /**
     * Both orientations rebuild the pager; init then returns to currentPage.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                init();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                init();
        }
    }
}
