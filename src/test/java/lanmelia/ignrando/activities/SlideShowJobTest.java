/*
 * Stores a completed imported route with two points and two small photos, then opens it from "My
 * routes" in the activity that MyDataJobBase provides. It taps the second photo in the route's
 * image strip. The started intent must name ImagesSlideShow and carry both photo URLs, in the
 * order they were saved, under "urls". The slide show built from that intent must hold two pages
 * and open on index 1.
 */
package lanmelia.ignrando.activities;

import static lanmelia.ignrando.MyDataJobSupport.idle;
import static lanmelia.ignrando.MyDataJobSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.maplibre.android.geometry.LatLng;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import lanmelia.ignrando.DB.DB_Images;
import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.MyDataJobBase;
import lanmelia.ignrando.MyDataJobSupport;
import lanmelia.ignrando.R;

/** The photos of a route's details open in the full-screen slide show at the tapped photo. */
@RunWith(RobolectricTestRunner.class)
public class SlideShowJobTest extends MyDataJobBase {
    @Test
    public void tappingARouteSSecondPhotoShowsAllItsPhotosFromTheSecond() {
        DB_Track t = new DB_Track();
        t.setName("Gorge walk");
        t.setTrkType(DB_Track.TRACK_TYPE_IMPORTED);
        t.setState(DB_Track.STATE_INT_COMPLETED_INVISIBLE);
        // The track is saved before photos are attached, so getId() is set; each image is stored
        // against the negated route id.
        t.Save();
        t.addPoints(Arrays.asList(new LatLng(44.5, 5.5), new LatLng(44.51, 5.51)));
        // A 4x4 bitmap is enough to create a stored image that has a URL.
        String first = DB_Images.FromBitmap(activity, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), -t.getId(), 10, 0).getUrl();
        String second = DB_Images.FromBitmap(activity, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), -t.getId(), 10, 1).getUrl();

        activity.findViewById(R.id.action_ign).performClick();
        // Lets the screen opened by action_ign settle before its pages are searched.
        idle(1000);
        MyDataJobSupport.open(MyDataJobSupport::tracksPage, "My routes");
        MyDataJobSupport.open(MyDataJobSupport::tracksPage, "Gorge walk");
        RecyclerView photos = activity.findViewById(R.id.list_images);
        // The image adapter is filled asynchronously, so the test polls until it holds at least
        // two photos.
        waitFor("the route's photos", () -> photos.getAdapter() != null && photos.getAdapter().getItemCount() >= 2);
        photos.scrollToPosition(1);
        // The RecyclerView has to be measured and laid out by hand; without this,
        // findViewHolderForAdapterPosition(1) has no view holder to return.
        photos.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        photos.layout(0, 0, 1080, 400);
        photos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image_preview).performClick();

        Intent show = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagesSlideShow.class.getName(), show.getComponent().getClassName());
        // Both URLs must be passed, not only the tapped one, in saved order.
        assertArrayEquals(new String[]{first, second}, show.getStringArrayExtra("urls"));
        ImagesSlideShow slides = Robolectric.buildActivity(ImagesSlideShow.class, show).setup().get();
        ViewPager pager = slides.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // The pager opens on the tapped photo's index, 1, while still holding both pages.
        assertEquals(1, pager.getCurrentItem());
    }
}
