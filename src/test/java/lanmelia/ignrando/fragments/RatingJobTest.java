package lanmelia.ignrando.fragments;

import static lanmelia.ignrando.MyDataJobSupport.dialog;
import static lanmelia.ignrando.MyDataJobSupport.http;
import static lanmelia.ignrando.MyDataJobSupport.idle;
import static lanmelia.ignrando.MyDataJobSupport.query;
import static lanmelia.ignrando.MyDataJobSupport.rows;
import static lanmelia.ignrando.MyDataJobSupport.waitFor;
import static lanmelia.ignrando.MyDataJobSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lanmelia.ignrando.DB.DBMapsHelper;
import lanmelia.ignrando.MyDataJobBase;
import lanmelia.ignrando.MyDataJobSupport;
import lanmelia.ignrando.R;

/** A downloaded IGN route rated and reviewed from its rating tab, on the server and in the local copy. */
@RunWith(RobolectricTestRunner.class)
public class RatingJobTest extends MyDataJobBase {
    @Test
    public void aRatingThenAReviewReachTheServerAndTheLocalCopy() {
        int route = MyDataJobSupport.ignObject("{\"type\":\"parcours\",\"titre\":\"Lac Blanc\",\"trace\":[[6.8,45.9],[6.81,45.91]]}");
        MyDataJobSupport.ignLogin(activity, "rating@example.org");
        downloadAndRate(route, "Lac Blanc", 4);
        assertEquals(4.0, JsonParser.parseString(http("GET", "https://ignrando.fr/api/rest/parcours/" + route, null, null))
                .getAsJsonObject().getAsJsonObject("objet").get("note_moyenne").getAsDouble(), 0);
        waitFor("the route's new average", () -> "4.0".equals(((TextView) activity.findViewById(R.id.ratingValue)).getText().toString()));

        // the review is offered once a rating of the user is kept: the tab shows it again
        activity.findViewById(R.id.button_description).performClick();
        activity.findViewById(R.id.button_rating).performClick();
        assertFalse(activity.findViewById(R.id.submit).isEnabled());
        ((EditText) activity.findViewById(R.id.ratingComments)).setText("Lovely views");
        assertTrue(activity.findViewById(R.id.submit).isEnabled());
        activity.findViewById(R.id.submit).performClick();
        waitFor("the review kept here", () -> "4:Lovely views".equals(rows("SELECT rating, userComments FROM userRatings WHERE ign_id = ?", route)));
        assertEquals("Lovely views", ((TextView) activity.findViewById(R.id.ratingCommentsText)).getText().toString());
    }

    /** Deleting the downloaded route from its actions drops the rating kept for its IGN id, and only that one. */
    @Test
    public void deletingTheDownloadedRouteDropsItsRatingAndKeepsAnotherRoutes() {
        int route = MyDataJobSupport.ignObject("{\"type\":\"parcours\",\"titre\":\"Lac Cornu\",\"trace\":[[6.85,45.95],[6.86,45.96]]}");
        int other = MyDataJobSupport.ignObject("{\"type\":\"parcours\",\"titre\":\"Lac Noir\",\"trace\":[[6.87,45.97],[6.88,45.98]]}");
        MyDataJobSupport.ignLogin(activity, "rating.delete@example.org");
        downloadAndRate(route, "Lac Cornu", 3);
        // another route's rating, kept in a row whose id equals the deleted route's IGN id
        DBMapsHelper.getInstance().getWritableDatabase().execSQL("INSERT INTO userRatings (id, ign_id, objType, rating) VALUES (?, ?, 0, 5)",
                new Object[]{route, other});

        activity.findViewById(R.id.panel_detail_add_button).performClick();
        idle(300);
        // the download button deletes once the route is stored
        dialog().findViewById(R.id.action_dnld_track).performClick();
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the route deleted", () -> query("SELECT id FROM Tracks_ign WHERE ign_id = ?", route) == null);

        assertEquals("", rows("SELECT rating FROM userRatings WHERE ign_id = ?", route));
        assertEquals("5", rows("SELECT rating FROM userRatings WHERE ign_id = ?", other));
    }

    /** Opens the route from its link, downloads it from its actions and rates it in its rating tab as a user's touch does. */
    private void downloadAndRate(int route, String title, int rating) {
        MyDataJobSupport.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://ignrando.fr/fr/parcours/fiche/details/id/" + route)));
        waitFor("the route's details", () -> withText(activity, title) != null);
        activity.findViewById(R.id.panel_detail_add_button).performClick();
        idle(300);
        dialog().findViewById(R.id.action_dnld_track).performClick();
        waitFor("the route stored", () -> query("SELECT track_id FROM Tracks_ign WHERE ign_id = ?", route) != null);
        dialog().dismiss();

        activity.findViewById(R.id.button_rating).performClick();
        RatingBar stars = activity.findViewById(R.id.ratingBarUser);
        stars.setRating(rating);
        // as the bar reports a user's touch
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, rating, true);
        waitFor("the rating kept here", () -> String.valueOf(rating).equals(query("SELECT rating FROM userRatings WHERE ign_id = ?", route)));
    }
}
