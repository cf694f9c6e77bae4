/*
 * Binds the views of the map selector layout to typed fields so callers can reach them without
 * their own lookups. inflate inflates R.layout.map_selector and hands the root to bind, and bind
 * can also be called directly on a view tree that is already inflated. bind looks up each required
 * child by ID in a fixed order, stops at the first one that is absent and throws with that ID's
 * resource name; otherwise it passes all the found views to the private constructor. The resulting
 * object only holds references and keeps no other state.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

/**
 * Objet de liaison de vue pour {@code R.layout.map_selector}
 */
public final class MapSelectorBinding implements ViewBinding {

    /**
     * Root of the bound layout, exposed through getRoot; bind casts the incoming view to
     * LinearLayout, so the layout's top element must be one.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Found under the root by R.id.btn_select_gsm_provider; like every field here it is final and
     * set once by the constructor, so it points at the same view instance for the life of the
     * binding.
     */
    @NonNull
    public final ImageButton btnSelectGsmProvider;

    /**
     * Found by R.id.gsm_layers_ll; the binding only stores the reference and never changes this
     * container's children or visibility.
     */
    @NonNull
    public final LinearLayout gsmLayersLl;

    /**
     * First of eleven llMapType… containers; each suffix also names a selMapType… View and a
     * txtMapType… TextView, so handling one suffix usually means touching three fields.
     */
    @NonNull
    public final LinearLayout llMapTypeCartes1950;

    @NonNull
    public final LinearLayout llMapTypeCartesIgn;

    @NonNull
    public final LinearLayout llMapTypeMilitary1866;

    @NonNull
    public final LinearLayout llMapTypeOaci;

    @NonNull
    public final LinearLayout llMapTypeOsmCycle;

    @NonNull
    public final LinearLayout llMapTypeOutdoors;

    @NonNull
    public final LinearLayout llMapTypePhotosAerienne;

    @NonNull
    public final LinearLayout llMapTypePlanIgn;

    @NonNull
    public final LinearLayout llMapTypeSpain;

    @NonNull
    public final LinearLayout llMapTypeSwiss;

    /**
     * Last of the eleven rows; bind looks them up in the same alphabetical order the fields use,
     * so a missing row ID is reported before any sel… or txt… ID.
     */
    @NonNull
    public final LinearLayout llMapTypeTop25;

    /**
     * Liste des types de cartes.
     */
    @NonNull
    public final TableLayout mapTypes;

    /**
     * The selMapType… fields are typed as plain View, so any widget class carrying the ID
     * satisfies bind; only the ID is checked for these.
     */
    @NonNull
    public final View selMapTypeCartes1950;

    @NonNull
    public final View selMapTypeCartesIgn;

    @NonNull
    public final View selMapTypeMilitary1866;

    @NonNull
    public final View selMapTypeOaci;

    @NonNull
    public final View selMapTypeOsmCycle;

    @NonNull
    public final View selMapTypeOutdoors;

    @NonNull
    public final View selMapTypePhotosAerienne;

    @NonNull
    public final View selMapTypePlanIgn;

    @NonNull
    public final View selMapTypeSpain;

    @NonNull
    public final View selMapTypeSwiss;

    /**
     * Last of the eleven sel… views; its suffix pairs with llMapTypeTop25 and txtMapTypeTop25.
     */
    @NonNull
    public final View selMapTypeTop25;

    /**
     * First of nine SwitchCompat fields; five of them (Dfci, Drones, GsmCover, GsmCover2,
     * Roadspaths) have a separate …Text TextView, while Parcelles, Pistes, Slopes30 and
     * WinterTrails have none.
     */
    @NonNull
    public final SwitchCompat swDfci;

    /**
     * A separate TextView from the switch; checking or setting the switch state goes through
     * swDfci, not this field.
     */
    @NonNull
    public final TextView swDfciText;

    @NonNull
    public final SwitchCompat swDrones;

    @NonNull
    public final TextView swDronesText;

    @NonNull
    public final SwitchCompat swGsmCover;

    /**
     * The two cover switches differ only by the 2 suffix and share one type, so using one in place
     * of the other compiles without any warning.
     */
    @NonNull
    public final SwitchCompat swGsmCover2;

    /**
     * Fields follow alphabetical order, so swGsmCover2Text comes before swGsmCoverText and each
     * text view is not next to its own switch.
     */
    @NonNull
    public final TextView swGsmCover2Text;

    @NonNull
    public final TextView swGsmCoverText;

    @NonNull
    public final SwitchCompat swParcelles;

    @NonNull
    public final SwitchCompat swPistes;

    @NonNull
    public final SwitchCompat swRoadspaths;

    @NonNull
    public final TextView swRoadspathsText;

    @NonNull
    public final SwitchCompat swSlopes30;

    /**
     * Last of the nine switches, with no matching …Text field.
     */
    @NonNull
    public final SwitchCompat swWinterTrails;

    /**
     * First of eleven txtMapType… TextViews, one for each suffix used by the llMapType… and
     * selMapType… fields.
     */
    @NonNull
    public final TextView txtMapTypeCartes1950;

    @NonNull
    public final TextView txtMapTypeCartesIgn;

    @NonNull
    public final TextView txtMapTypeMilitary1866;

    @NonNull
    public final TextView txtMapTypeOaci;

    @NonNull
    public final TextView txtMapTypeOsmCycle;

    @NonNull
    public final TextView txtMapTypeOutdoors;

    @NonNull
    public final TextView txtMapTypePhotosAerienne;

    @NonNull
    public final TextView txtMapTypePlanIgn;

    @NonNull
    public final TextView txtMapTypeSpain;

    @NonNull
    public final TextView txtMapTypeSwiss;

    /**
     * Last field; bind looks it up last, so it is the final check before the binding is built.
     */
    @NonNull
    public final TextView txtMapTypeTop25;

    /**
     * Private so that instances come only from bind, which supplies every argument only after
     * checking it is non-null. The argument order in bind must match this list exactly; with long
     * runs of same-typed parameters (twelve LinearLayouts, eleven Views, sixteen TextViews, nine
     * switches), swapping two of the same type still compiles.
     */
    private MapSelectorBinding(@NonNull LinearLayout rootView,
                               @NonNull ImageButton btnSelectGsmProvider, @NonNull LinearLayout gsmLayersLl,
                               @NonNull LinearLayout llMapTypeCartes1950,
                               @NonNull LinearLayout llMapTypeCartesIgn,
                               @NonNull LinearLayout llMapTypeMilitary1866,
                               @NonNull LinearLayout llMapTypeOaci,
                               @NonNull LinearLayout llMapTypeOsmCycle,
                               @NonNull LinearLayout llMapTypeOutdoors,
                               @NonNull LinearLayout llMapTypePhotosAerienne,
                               @NonNull LinearLayout llMapTypePlanIgn,
                               @NonNull LinearLayout llMapTypeSpain,
                               @NonNull LinearLayout llMapTypeSwiss,
                               @NonNull LinearLayout llMapTypeTop25,
                               @NonNull TableLayout mapTypes,
                               @NonNull View selMapTypeCartes1950,
                               @NonNull View selMapTypeCartesIgn,
                               @NonNull View selMapTypeMilitary1866,
                               @NonNull View selMapTypeOaci,
                               @NonNull View selMapTypeOsmCycle,
                               @NonNull View selMapTypeOutdoors,
                               @NonNull View selMapTypePhotosAerienne,
                               @NonNull View selMapTypePlanIgn,
                               @NonNull View selMapTypeSpain,
                               @NonNull View selMapTypeSwiss,
                               @NonNull View selMapTypeTop25,
                               @NonNull SwitchCompat swDfci, @NonNull TextView swDfciText,
                               @NonNull SwitchCompat swDrones, @NonNull TextView swDronesText,
                               @NonNull SwitchCompat swGsmCover, @NonNull SwitchCompat swGsmCover2,
                               @NonNull TextView swGsmCover2Text, @NonNull TextView swGsmCoverText,
                               @NonNull SwitchCompat swParcelles, @NonNull SwitchCompat swPistes,
                               @NonNull SwitchCompat swRoadspaths,
                               @NonNull TextView swRoadspathsText, @NonNull SwitchCompat swSlopes30,
                               @NonNull SwitchCompat swWinterTrails,
                               @NonNull TextView txtMapTypeCartes1950,
                               @NonNull TextView txtMapTypeCartesIgn,
                               @NonNull TextView txtMapTypeMilitary1866,
                               @NonNull TextView txtMapTypeOaci,
                               @NonNull TextView txtMapTypeOsmCycle,
                               @NonNull TextView txtMapTypeOutdoors,
                               @NonNull TextView txtMapTypePhotosAerienne,
                               @NonNull TextView txtMapTypePlanIgn, @NonNull TextView txtMapTypeSpain,
                               @NonNull TextView txtMapTypeSwiss, @NonNull TextView txtMapTypeTop25) {
        // Plain assignments with no checks and no copies; the non-null guarantee rests entirely on
        // bind.
        this.rootView = rootView;
        this.btnSelectGsmProvider = btnSelectGsmProvider;
        this.gsmLayersLl = gsmLayersLl;
        this.llMapTypeCartes1950 = llMapTypeCartes1950;
        this.llMapTypeCartesIgn = llMapTypeCartesIgn;
        this.llMapTypeMilitary1866 = llMapTypeMilitary1866;
        this.llMapTypeOaci = llMapTypeOaci;
        this.llMapTypeOsmCycle = llMapTypeOsmCycle;
        this.llMapTypeOutdoors = llMapTypeOutdoors;
        this.llMapTypePhotosAerienne = llMapTypePhotosAerienne;
        this.llMapTypePlanIgn = llMapTypePlanIgn;
        this.llMapTypeSpain = llMapTypeSpain;
        this.llMapTypeSwiss = llMapTypeSwiss;
        this.llMapTypeTop25 = llMapTypeTop25;
        this.mapTypes = mapTypes;
        this.selMapTypeCartes1950 = selMapTypeCartes1950;
        this.selMapTypeCartesIgn = selMapTypeCartesIgn;
        this.selMapTypeMilitary1866 = selMapTypeMilitary1866;
        this.selMapTypeOaci = selMapTypeOaci;
        this.selMapTypeOsmCycle = selMapTypeOsmCycle;
        this.selMapTypeOutdoors = selMapTypeOutdoors;
        this.selMapTypePhotosAerienne = selMapTypePhotosAerienne;
        this.selMapTypePlanIgn = selMapTypePlanIgn;
        this.selMapTypeSpain = selMapTypeSpain;
        this.selMapTypeSwiss = selMapTypeSwiss;
        this.selMapTypeTop25 = selMapTypeTop25;
        this.swDfci = swDfci;
        this.swDfciText = swDfciText;
        this.swDrones = swDrones;
        this.swDronesText = swDronesText;
        this.swGsmCover = swGsmCover;
        this.swGsmCover2 = swGsmCover2;
        this.swGsmCover2Text = swGsmCover2Text;
        this.swGsmCoverText = swGsmCoverText;
        this.swParcelles = swParcelles;
        this.swPistes = swPistes;
        this.swRoadspaths = swRoadspaths;
        this.swRoadspathsText = swRoadspathsText;
        this.swSlopes30 = swSlopes30;
        this.swWinterTrails = swWinterTrails;
        this.txtMapTypeCartes1950 = txtMapTypeCartes1950;
        this.txtMapTypeCartesIgn = txtMapTypeCartesIgn;
        this.txtMapTypeMilitary1866 = txtMapTypeMilitary1866;
        this.txtMapTypeOaci = txtMapTypeOaci;
        this.txtMapTypeOsmCycle = txtMapTypeOsmCycle;
        this.txtMapTypeOutdoors = txtMapTypeOutdoors;
        this.txtMapTypePhotosAerienne = txtMapTypePhotosAerienne;
        this.txtMapTypePlanIgn = txtMapTypePlanIgn;
        this.txtMapTypeSpain = txtMapTypeSpain;
        this.txtMapTypeSwiss = txtMapTypeSwiss;
        this.txtMapTypeTop25 = txtMapTypeTop25;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        // Returns the stored LinearLayout, the same object passed to bind, narrowing the View
        // return type of ViewBinding.getRoot through a covariant override.
        return rootView;
    }

    @NonNull
    public static MapSelectorBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and no attaching, the tree comes back detached and its root gets no
        // layout parameters from a parent; the caller must add it to a container itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MapSelectorBinding inflate(@NonNull LayoutInflater inflater,
                                             @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false even when attaching is requested: with true, LayoutInflater would
        // return the parent instead of the layout's own root, and bind needs the root. The parent
        // is still passed so the root's layout parameters are built for that parent.
        View root = inflater.inflate(R.layout.map_selector, parent, false);
        // Attaching needs a non-null parent; with attachToParent true and parent null, addView is
        // called on null and throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after addView, so if a lookup fails the inflated view has already been added
        // to parent when the exception is thrown.
        return bind(root);
    }

    @NonNull
    public static MapSelectorBinding bind(@NonNull View rootView) {
        // Declared outside the labeled block so that, after any break, it still holds the ID whose
        // lookup failed, for the error message below.
        int id;
        // Each lookup breaks out of this block on null; only passing every check reaches the
        // return, so the code after the block runs only on failure.
        missingId:
        {
            // Setting id before each lookup ties the error message to the right view; a lookup
            // added without setting id first would report the previous ID. For example, if
            // btn_select_gsm_provider is absent, id still equals R.id.btn_select_gsm_provider at
            // the break.
            id = R.id.btn_select_gsm_provider;
            // findChildViewById searches the children of rootView and returns null when none has
            // the ID; its generic result is cast to the variable's type at this assignment, so a
            // view with the right ID but the wrong class throws ClassCastException here, not the
            // missing-ID error.
            ImageButton btnSelectGsmProvider = ViewBindings.findChildViewById(
                        rootView, id);
            if (btnSelectGsmProvider == null) {
                break missingId;
            }

            id = R.id.gsm_layers_ll;
            LinearLayout gsmLayersLl = ViewBindings.findChildViewById(
                        rootView, id);
            if (gsmLayersLl == null) {
                break missingId;
            }

            id = R.id.ll_map_type_cartes_1950;
            LinearLayout llMapTypeCartes1950 = ViewBindings.findChildViewById(
                        rootView, id);
            if (llMapTypeCartes1950 == null) {
                break missingId;
            }

            id = R.id.ll_map_type_cartes_ign;
            LinearLayout llMapTypeCartesIgn = ViewBindings.findChildViewById(
                        rootView, id);
            if (llMapTypeCartesIgn == null) {
                break missingId;
            }

            id = R.id.ll_map_type_military_1866;
            LinearLayout llMapTypeMilitary1866 = ViewBindings.findChildViewById(
                        rootView, id);
            if (llMapTypeMilitary1866 == null) {
                break missingId;
            }

            id = R.id.ll_map_type_oaci;
            LinearLayout llMapTypeOaci = ViewBindings.findChildViewById(
                        rootView, id);
            if (llMapTypeOaci == null) {
                break missingId;
            }

            id = R.id.ll_map_type_osm_cycle;
            LinearLayout llMapTypeOsmCycle = ViewBindings.findChildViewById(
                        rootView, id);
            if (llMapTypeOsmCycle == null) {
                break missingId;
            }

            id = R.id.ll_map_type_outdoors;
            LinearLayout llMapTypeOutdoors = ViewBindings.findChildViewById(
                        rootView, id);
            if (llMapTypeOutdoors == null) {
                break missingId;
            }

            id = R.id.ll_map_type_photos_aerienne;
            LinearLayout llMapTypePhotosAerienne = ViewBindings.findChildViewById(
                        rootView, id);
            if (llMapTypePhotosAerienne == null) {
                break missingId;
            }

            id = R.id.ll_map_type_plan_ign;
            LinearLayout llMapTypePlanIgn = ViewBindings.findChildViewById(
                        rootView, id);
            if (llMapTypePlanIgn == null) {
                break missingId;
            }

            id = R.id.ll_map_type_spain;
            LinearLayout llMapTypeSpain = ViewBindings.findChildViewById(
                        rootView, id);
            if (llMapTypeSpain == null) {
                break missingId;
            }

            id = R.id.ll_map_type_swiss;
            LinearLayout llMapTypeSwiss = ViewBindings.findChildViewById(
                        rootView, id);
            if (llMapTypeSwiss == null) {
                break missingId;
            }

            id = R.id.ll_map_type_top_25;
            LinearLayout llMapTypeTop25 = ViewBindings.findChildViewById(
                        rootView, id);
            if (llMapTypeTop25 == null) {
                break missingId;
            }

            // Like every other lookup, this table is searched from rootView, so the order of steps
            // does not depend on how the views are nested.
            id = R.id.map_types;
            TableLayout mapTypes = ViewBindings.findChildViewById(
                        rootView, id);
            if (mapTypes == null) {
                break missingId;
            }

            // These lookups assign into plain View variables, so a view of any class with the ID
            // passes; unlike the typed lookups above, no class mismatch can fail here.
            id = R.id.sel_map_type_cartes_1950;
            View selMapTypeCartes1950 = ViewBindings.findChildViewById(
                        rootView, id);
            if (selMapTypeCartes1950 == null) {
                break missingId;
            }

            id = R.id.sel_map_type_cartes_ign;
            View selMapTypeCartesIgn = ViewBindings.findChildViewById(
                        rootView, id);
            if (selMapTypeCartesIgn == null) {
                break missingId;
            }

            id = R.id.sel_map_type_military_1866;
            View selMapTypeMilitary1866 = ViewBindings.findChildViewById(
                        rootView, id);
            if (selMapTypeMilitary1866 == null) {
                break missingId;
            }

            id = R.id.sel_map_type_oaci;
            View selMapTypeOaci = ViewBindings.findChildViewById(
                        rootView, id);
            if (selMapTypeOaci == null) {
                break missingId;
            }

            id = R.id.sel_map_type_osm_cycle;
            View selMapTypeOsmCycle = ViewBindings.findChildViewById(
                        rootView, id);
            if (selMapTypeOsmCycle == null) {
                break missingId;
            }

            id = R.id.sel_map_type_outdoors;
            View selMapTypeOutdoors = ViewBindings.findChildViewById(
                        rootView, id);
            if (selMapTypeOutdoors == null) {
                break missingId;
            }

            id = R.id.sel_map_type_photos_aerienne;
            View selMapTypePhotosAerienne = ViewBindings.findChildViewById(
                        rootView, id);
            if (selMapTypePhotosAerienne == null) {
                break missingId;
            }

            id = R.id.sel_map_type_plan_ign;
            View selMapTypePlanIgn = ViewBindings.findChildViewById(
                        rootView, id);
            if (selMapTypePlanIgn == null) {
                break missingId;
            }

            id = R.id.sel_map_type_spain;
            View selMapTypeSpain = ViewBindings.findChildViewById(
                        rootView, id);
            if (selMapTypeSpain == null) {
                break missingId;
            }

            id = R.id.sel_map_type_swiss;
            View selMapTypeSwiss = ViewBindings.findChildViewById(
                        rootView, id);
            if (selMapTypeSwiss == null) {
                break missingId;
            }

            id = R.id.sel_map_type_top_25;
            View selMapTypeTop25 = ViewBindings.findChildViewById(
                        rootView, id);
            if (selMapTypeTop25 == null) {
                break missingId;
            }

            // A view with this ID that is not a SwitchCompat gets past the null check only in the
            // sense that the cast on assignment throws first, with a ClassCastException that
            // carries no resource name.
            id = R.id.sw_dfci;
            SwitchCompat swDfci = ViewBindings.findChildViewById(
                        rootView, id);
            if (swDfci == null) {
                break missingId;
            }

            id = R.id.sw_dfciText;
            TextView swDfciText = ViewBindings.findChildViewById(
                        rootView, id);
            if (swDfciText == null) {
                break missingId;
            }

            id = R.id.sw_drones;
            SwitchCompat swDrones = ViewBindings.findChildViewById(
                        rootView, id);
            if (swDrones == null) {
                break missingId;
            }

            id = R.id.sw_dronesText;
            TextView swDronesText = ViewBindings.findChildViewById(
                        rootView, id);
            if (swDronesText == null) {
                break missingId;
            }

            id = R.id.sw_gsm_cover;
            SwitchCompat swGsmCover = ViewBindings.findChildViewById(
                        rootView, id);
            if (swGsmCover == null) {
                break missingId;
            }

            id = R.id.sw_gsm_cover2;
            SwitchCompat swGsmCover2 = ViewBindings.findChildViewById(
                        rootView, id);
            if (swGsmCover2 == null) {
                break missingId;
            }

            // Cover2Text is looked up before CoverText because the order follows the field names;
            // the order only decides which ID is reported when several are missing.
            id = R.id.sw_gsm_cover2Text;
            TextView swGsmCover2Text = ViewBindings.findChildViewById(
                        rootView, id);
            if (swGsmCover2Text == null) {
                break missingId;
            }

            id = R.id.sw_gsm_coverText;
            TextView swGsmCoverText = ViewBindings.findChildViewById(
                        rootView, id);
            if (swGsmCoverText == null) {
                break missingId;
            }

            id = R.id.sw_parcelles;
            SwitchCompat swParcelles = ViewBindings.findChildViewById(
                        rootView, id);
            if (swParcelles == null) {
                break missingId;
            }

            id = R.id.sw_pistes;
            SwitchCompat swPistes = ViewBindings.findChildViewById(
                        rootView, id);
            if (swPistes == null) {
                break missingId;
            }

            id = R.id.sw_roadspaths;
            SwitchCompat swRoadspaths = ViewBindings.findChildViewById(
                        rootView, id);
            if (swRoadspaths == null) {
                break missingId;
            }

            id = R.id.sw_roadspathsText;
            TextView swRoadspathsText = ViewBindings.findChildViewById(
                        rootView, id);
            if (swRoadspathsText == null) {
                break missingId;
            }

            id = R.id.sw_slopes30;
            SwitchCompat swSlopes30 = ViewBindings.findChildViewById(
                        rootView, id);
            if (swSlopes30 == null) {
                break missingId;
            }

            id = R.id.sw_winter_trails;
            SwitchCompat swWinterTrails = ViewBindings.findChildViewById(
                        rootView, id);
            if (swWinterTrails == null) {
                break missingId;
            }

            // The txt… lookups come last, so a layout missing both a switch and one of these views
            // reports the switch ID.
            id = R.id.txt_map_type_cartes_1950;
            TextView txtMapTypeCartes1950 = ViewBindings.findChildViewById(
                        rootView, id);
            if (txtMapTypeCartes1950 == null) {
                break missingId;
            }

            id = R.id.txt_map_type_cartes_ign;
            TextView txtMapTypeCartesIgn = ViewBindings.findChildViewById(
                        rootView, id);
            if (txtMapTypeCartesIgn == null) {
                break missingId;
            }

            id = R.id.txt_map_type_military_1866;
            TextView txtMapTypeMilitary1866 = ViewBindings.findChildViewById(
                        rootView, id);
            if (txtMapTypeMilitary1866 == null) {
                break missingId;
            }

            id = R.id.txt_map_type_oaci;
            TextView txtMapTypeOaci = ViewBindings.findChildViewById(
                        rootView, id);
            if (txtMapTypeOaci == null) {
                break missingId;
            }

            id = R.id.txt_map_type_osm_cycle;
            TextView txtMapTypeOsmCycle = ViewBindings.findChildViewById(
                        rootView, id);
            if (txtMapTypeOsmCycle == null) {
                break missingId;
            }

            id = R.id.txt_map_type_outdoors;
            TextView txtMapTypeOutdoors = ViewBindings.findChildViewById(
                        rootView, id);
            if (txtMapTypeOutdoors == null) {
                break missingId;
            }

            id = R.id.txt_map_type_photos_aerienne;
            TextView txtMapTypePhotosAerienne = ViewBindings.findChildViewById(
                        rootView, id);
            if (txtMapTypePhotosAerienne == null) {
                break missingId;
            }

            id = R.id.txt_map_type_plan_ign;
            TextView txtMapTypePlanIgn = ViewBindings.findChildViewById(
                        rootView, id);
            if (txtMapTypePlanIgn == null) {
                break missingId;
            }

            id = R.id.txt_map_type_spain;
            TextView txtMapTypeSpain = ViewBindings.findChildViewById(
                        rootView, id);
            if (txtMapTypeSpain == null) {
                break missingId;
            }

            id = R.id.txt_map_type_swiss;
            TextView txtMapTypeSwiss = ViewBindings.findChildViewById(
                        rootView, id);
            if (txtMapTypeSwiss == null) {
                break missingId;
            }

            id = R.id.txt_map_type_top_25;
            TextView txtMapTypeTop25 = ViewBindings.findChildViewById(
                        rootView, id);
            if (txtMapTypeTop25 == null) {
                break missingId;
            }

            // Reached only after all fifty lookups returned a view. The cast of rootView to
            // LinearLayout happens here, after the lookups, so a wrong root type shows up as
            // ClassCastException only when every ID was found.
            return new MapSelectorBinding((LinearLayout) rootView, btnSelectGsmProvider,
                        gsmLayersLl, llMapTypeCartes1950, llMapTypeCartesIgn,
                        llMapTypeMilitary1866, llMapTypeOaci, llMapTypeOsmCycle, llMapTypeOutdoors,
                        llMapTypePhotosAerienne, llMapTypePlanIgn, llMapTypeSpain, llMapTypeSwiss,
                        llMapTypeTop25, mapTypes, selMapTypeCartes1950, selMapTypeCartesIgn,
                        selMapTypeMilitary1866, selMapTypeOaci, selMapTypeOsmCycle,
                        selMapTypeOutdoors, selMapTypePhotosAerienne, selMapTypePlanIgn,
                        selMapTypeSpain, selMapTypeSwiss, selMapTypeTop25, swDfci, swDfciText,
                        swDrones, swDronesText, swGsmCover, swGsmCover2, swGsmCover2Text,
                        swGsmCoverText, swParcelles, swPistes, swRoadspaths, swRoadspathsText,
                        swSlopes30, swWinterTrails, txtMapTypeCartes1950, txtMapTypeCartesIgn,
                        txtMapTypeMilitary1866, txtMapTypeOaci, txtMapTypeOsmCycle,
                        txtMapTypeOutdoors, txtMapTypePhotosAerienne, txtMapTypePlanIgn,
                        txtMapTypeSpain, txtMapTypeSwiss, txtMapTypeTop25);
        }
        // getResourceName turns the numeric ID into its full resource name so the message names
        // the view: if sw_drones is the first absent ID, id equals R.id.sw_drones here and the
        // message ends with id/sw_drones. This String shares the label's name, which Java allows
        // because labels have their own namespace.
        String missingId = rootView.getResources().getResourceName(id);
        // One missing view stops the whole binding and no partial object is returned; as an
        // unchecked exception it passes through inflate to its callers as well.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
