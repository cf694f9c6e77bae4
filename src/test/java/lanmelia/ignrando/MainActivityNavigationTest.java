/*
 * Starts MainActivity on a 360 by 640 dp screen with the terms not yet accepted. The test accepts
 * the terms through their dialog, then checks the map's style and the position readout. It then
 * taps each bottom-bar item and each of its sub-tabs and checks the texts of the page shown. tab()
 * taps an item and checks that the navigation selected it. subTab() taps a sub-tab, finds which
 * page of the view pager is on screen, and collects that page's texts through shownTexts. Each tap
 * is followed by an idle, so that the pages are laid out before they are read.
 */
package lanmelia.ignrando;

import static lanmelia.ignrando.MapJobSupport.idleFor;
import static lanmelia.ignrando.MapJobSupport.map;
import static lanmelia.ignrando.MapJobSupport.onScreen;
import static lanmelia.ignrando.MapJobSupport.screenTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.Style;
import org.maplibre.android.style.layers.Property;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.DB.DB_MapDownload_Group;
import lanmelia.ignrando.dialogs.DialogCGU;

/** The program's start: the first-run terms, the map, and every tab and sub-tab of the bottom bar. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MainActivityNavigationTest {
    @Test
    public void firstRunShowsTheTermsThenTheMapAndEveryTabShowsItsPage() {
        // A stored download group gives the fourth IGN sub-tab a name to list.
        DB_MapDownload_Group area = new DB_MapDownload_Group();
        area.setName("Massif des Bauges");
        DB_MapDownload_Group.insertDnld(area);
        // first run: no map position kept yet, coordinates in degrees
        AppSettings.getInstance().setLastLocation(new LatLng(0, 0), 0);
        AppSettings.getInstance().setCoordsFormat(0);
        MainActivity main = MapJobSupport.startMain(false).get();

        // first run: the terms, whose accept button waits for the check box
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms instanceof DialogCGU && terms.isShowing());
        assertTrue(screenTexts(terms.getWindow().getDecorView()).contains(main.getString(R.string.cgu_message)));
        Button accept = terms.findViewById(R.id.btnAccept);
        // The accept button starts disabled, so the check box must be clicked before accept can
        // close the dialog and record acceptance.
        assertFalse(accept.isEnabled());
        ((CheckBox) terms.findViewById(R.id.chkAccept)).performClick();
        accept.performClick();
        assertFalse(terms.isShowing());
        assertTrue(AppSettings.getInstance().getCGUAccepted());

        // the map: style loaded with the default base map, the centre's position under it
        Style style = map(main).getStyle();
        assertTrue(style.isFullyLoaded());
        assertEquals(Property.VISIBLE, style.getLayer("ign_plan").getVisibility().getValue());
        assertTrue(screenTexts(main.findViewById(R.id.map_cur_loc)).startsWith("0.00000, 0.00000 • Dist: "));

        tab(main, R.id.action_ign);
        TabLayout ign = main.findViewById(R.id.ign_tabs);
        assertTrue(onScreen(ign));
        // Once the IGN item is selected, the map's panel container and its own controls must leave
        // the screen.
        assertFalse(onScreen(main.findViewById(R.id.panels_container1)));
        // the map's own controls go with it
        assertFalse(onScreen(main.findViewById(R.id.searchLL)));
        assertFalse(onScreen(main.findViewById(R.id.layers_button)));
        assertTrue(subTab(main, ign, 0).contains(main.getString(R.string.folder_own_rowtes)));
        assertTrue(subTab(main, ign, 1).contains(main.getString(R.string.folder_own_pois)));
        // nobody is logged in: the communities' lists (with their counts) give way to the login prompt
        assertTrue(subTab(main, ign, 2).contains(main.getString(R.string.login_to_view_communities)));
        assertTrue(subTab(main, ign, 3).contains("Massif des Bauges"));

        tab(main, R.id.action_account);
        TabLayout account = main.findViewById(R.id.account_tabs);
        assertTrue(onScreen(account));
        assertFalse(onScreen(ign));
        assertTrue(subTab(main, account, 0).contains("By signing in you accept the terms of use and the privacy policy."));
        assertTrue(subTab(main, account, 1).contains(main.getString(R.string.subscribe_shop)));
        assertTrue(subTab(main, account, 2).contains(main.getString(R.string.gps_permissions_none)));
        // Sub-tab 3 is opened only to reach the privacy policy link. Its click is checked through
        // the next activity intent the shadow recorded.
        subTab(main, account, 3);
        main.findViewById(R.id.privacy_policy).performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(main.getString(R.string.privacy_policy_url), link.getDataString());

        tab(main, R.id.action_map);
        assertTrue(onScreen(main.findViewById(R.id.map_cur_loc)));
        assertFalse(onScreen(account));
    }

    private static void tab(MainActivity main, int item) {
        main.findViewById(item).performClick();
        idleFor(500);
        // The selection is read from the navigation view in the activity's binding, not from the
        // tapped view.
        assertEquals(item, main.bind.navigation.getSelectedItemId());
    }

    /** Taps the sub-tab and gives the texts of the page on the screen, all of it (pages scroll). */
    private static String subTab(MainActivity main, TabLayout tabs, int index) {
        tabs.getTabAt(index).view.performClick();
        idleFor(500);
        assertEquals(index, tabs.getSelectedTabPosition());
        // The first child of the view pager holds the page views. More than one page can be
        // attached at once, so the loop keeps the last one that is on screen.
        ViewGroup pages = (ViewGroup) ((ViewGroup) ((View) tabs.getParent()).findViewById(R.id.viewpager)).getChildAt(0);
        View page = null;
        for (int i = 0; i < pages.getChildCount(); i++)
            if (onScreen(pages.getChildAt(i)))
                page = pages.getChildAt(i);
        StringBuilder texts = new StringBuilder();
        shownTexts(page, texts);
        return texts.toString();
    }

    private static void shownTexts(View view, StringBuilder out) {
        // A subtree that is not shown is skipped whole. Each non-empty text is followed by '|',
        // and the texts come in depth-first order.
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                shownTexts(((ViewGroup) view).getChildAt(i), out);
    }
}
