/*
 * Turns the layout R.layout.fragment_account_settings into one object that holds typed references
 * to its root ScrollView and to 64 views inside it, so callers reach each view through a field
 * instead of calling findViewById themselves. The two inflate overloads build the view tree with a
 * LayoutInflater and hand its root to bind, and bind can also be called alone on a tree that was
 * inflated elsewhere. bind looks up each id in a fixed order, stops at the first one it cannot
 * find and throws, so an instance exists only when all 64 views were found. An instance keeps no
 * state beyond these final references.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

/**
 * Each instance is tied to the one view tree it was built from, and a new tree needs a new binding
 * from inflate or bind. Holding a binding keeps that whole tree reachable, because every field
 * points into it.
 */
public final class FragmentAccountSettingsBinding implements ViewBinding {
    /**
     * Kept private and exposed only through getRoot. It is the same View object that was passed to
     * bind, narrowed to ScrollView by the cast made there.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final Button aboutSettings;

    @NonNull
    public final TextView betaFeatures;

    @NonNull
    public final LinearLayout betaFeaturesLl;

    @NonNull
    public final SwitchCompat btnCenterAlt;

    @NonNull
    public final Button btnClearCache;

    @NonNull
    public final SwitchCompat btnImportMbtiles;

    @NonNull
    public final SwitchCompat btnLandscape;

    @NonNull
    public final SwitchCompat btnLongPressDisableGps;

    @NonNull
    public final SwitchCompat btnObjectScale;

    @NonNull
    public final SwitchCompat btnOutOfAlarm;

    @NonNull
    public final SwitchCompat btnRouteArrows;

    @NonNull
    public final SwitchCompat btnShowGrid;

    @NonNull
    public final SwitchCompat checkProMode;

    @NonNull
    public final ImageView expandBeta;

    @NonNull
    public final ImageView gensettingsEdit;

    @NonNull
    public final SwitchCompat gensettingsSetdbPathSet;

    @NonNull
    public final Button gpsPermissions;

    @NonNull
    public final TextView gpsPermissionsAllowed;

    @NonNull
    public final LinearLayout gpsPermissionsLl;

    /**
     * The four AppCompatSeekBar fields gpsScaleSlide, lineScaleSlide, mapScaleSlide and
     * markerScaleSlide each have a TextView with the matching ScaleText name. This class stores
     * them side by side and leaves any link between a slider and its text to the code that uses
     * the binding.
     */
    @NonNull
    public final AppCompatSeekBar gpsScaleSlide;

    @NonNull
    public final TextView gpsScaleText;

    /**
     * This class sets no adapter, listener or initial state on any view, including the seven
     * Spinner fields. Such wiring, for example Spinner adapters or SwitchCompat change listeners,
     * has to be done by the caller after bind returns.
     */
    @NonNull
    public final Spinner guidanceTolerance;

    @NonNull
    public final Spinner langSelect;

    @NonNull
    public final AppCompatSeekBar lineScaleSlide;

    @NonNull
    public final TextView lineScaleText;

    @NonNull
    public final ListView listRoutePrefixName;

    @NonNull
    public final LinearLayout llAlertOptions;

    @NonNull
    public final LinearLayout llBetaFeatures;

    @NonNull
    public final LinearLayout llOutdoorVision;

    @NonNull
    public final TextView llOutdoorVisionPromo;

    @NonNull
    public final AppCompatSeekBar mapScaleSlide;

    @NonNull
    public final TextView mapScaleText;

    @NonNull
    public final AppCompatSeekBar markerScaleSlide;

    @NonNull
    public final TextView markerScaleText;

    @NonNull
    public final TextView objectScaleRestartWarn;

    @NonNull
    public final LinearLayout objectScalineLayout;

    /**
     * The RadioGroup and the four RadioButton fields after it are each looked up from the root,
     * not from the group. Nothing here checks that the buttons actually sit inside this group;
     * that nesting comes from the layout alone.
     */
    @NonNull
    public final RadioGroup outOfRouteAlarm;

    @NonNull
    public final RadioButton outOfRouteAlarm30sec;

    @NonNull
    public final RadioButton outOfRouteAlarmContinuous;

    @NonNull
    public final RadioButton outOfRouteAlarmOff;

    @NonNull
    public final RadioButton outOfRouteAlarmOnce;

    @NonNull
    public final AppCompatCheckBox outOfRouteAlarmSound;

    @NonNull
    public final AppCompatCheckBox outOfRouteAlarmVibration;

    @NonNull
    public final TextView outdoorInfo;

    @NonNull
    public final SwitchCompat outdoorVision;

    @NonNull
    public final LinearLayout outdoorVisionLl;

    @NonNull
    public final TextView outdoorVisionSent;

    @NonNull
    public final TextView outdoorVisionTosend;

    @NonNull
    public final SwitchCompat outdoorVisionWifi;

    @NonNull
    public final LinearLayout prefixLayout;

    @NonNull
    public final LinearLayout prefixLayoutParts;

    @NonNull
    public final LinearLayout prefixLayoutSingle;

    @NonNull
    public final TextView restartWarnLang;

    @NonNull
    public final Spinner spinnerAltitudeMode;

    @NonNull
    public final Spinner spinnerBearingMode;

    @NonNull
    public final Spinner spinnerGpsMode;

    @NonNull
    public final Spinner spinnerRoutePrefixName;

    @NonNull
    public final Spinner spinnerTop25options;

    /**
     * swScreenOn is a SwitchCompat, while swScreenonOff, swScreenonOnmap and swScreenonRec are
     * RadioButton fields, and the group around them is the separate swgScreenOn field. All five
     * references are independent, and keeping them in step is left to the caller.
     */
    @NonNull
    public final SwitchCompat swScreenOn;

    @NonNull
    public final RadioButton swScreenonOff;

    @NonNull
    public final RadioButton swScreenonOnmap;

    @NonNull
    public final RadioButton swScreenonRec;

    @NonNull
    public final RadioGroup swgScreenOn;

    @NonNull
    public final Button uploadoutdoor;

    /**
     * Private, so bind is the only way to create an instance and its null checks cannot be
     * skipped. The 65 parameters must stay in the same order as the arguments of the call in bind;
     * because many share a type, such as the SwitchCompat, TextView and Spinner ones, swapping two
     * of them still compiles and silently puts one view in the other's field.
     */
    private FragmentAccountSettingsBinding(@NonNull ScrollView rootView,
            @NonNull Button aboutSettings, @NonNull TextView betaFeatures,
            @NonNull LinearLayout betaFeaturesLl, @NonNull SwitchCompat btnCenterAlt,
            @NonNull Button btnClearCache, @NonNull SwitchCompat btnImportMbtiles,
            @NonNull SwitchCompat btnLandscape, @NonNull SwitchCompat btnLongPressDisableGps,
            @NonNull SwitchCompat btnObjectScale, @NonNull SwitchCompat btnOutOfAlarm,
            @NonNull SwitchCompat btnRouteArrows, @NonNull SwitchCompat btnShowGrid,
            @NonNull SwitchCompat checkProMode, @NonNull ImageView expandBeta,
            @NonNull ImageView gensettingsEdit, @NonNull SwitchCompat gensettingsSetdbPathSet,
            @NonNull Button gpsPermissions, @NonNull TextView gpsPermissionsAllowed,
            @NonNull LinearLayout gpsPermissionsLl, @NonNull AppCompatSeekBar gpsScaleSlide,
            @NonNull TextView gpsScaleText, @NonNull Spinner guidanceTolerance,
            @NonNull Spinner langSelect, @NonNull AppCompatSeekBar lineScaleSlide,
            @NonNull TextView lineScaleText, @NonNull ListView listRoutePrefixName,
            @NonNull LinearLayout llAlertOptions, @NonNull LinearLayout llBetaFeatures,
            @NonNull LinearLayout llOutdoorVision, @NonNull TextView llOutdoorVisionPromo,
            @NonNull AppCompatSeekBar mapScaleSlide, @NonNull TextView mapScaleText,
            @NonNull AppCompatSeekBar markerScaleSlide, @NonNull TextView markerScaleText,
            @NonNull TextView objectScaleRestartWarn, @NonNull LinearLayout objectScalineLayout,
            @NonNull RadioGroup outOfRouteAlarm, @NonNull RadioButton outOfRouteAlarm30sec,
            @NonNull RadioButton outOfRouteAlarmContinuous, @NonNull RadioButton outOfRouteAlarmOff,
            @NonNull RadioButton outOfRouteAlarmOnce, @NonNull AppCompatCheckBox outOfRouteAlarmSound,
            @NonNull AppCompatCheckBox outOfRouteAlarmVibration, @NonNull TextView outdoorInfo,
            @NonNull SwitchCompat outdoorVision, @NonNull LinearLayout outdoorVisionLl,
            @NonNull TextView outdoorVisionSent, @NonNull TextView outdoorVisionTosend,
            @NonNull SwitchCompat outdoorVisionWifi, @NonNull LinearLayout prefixLayout,
            @NonNull LinearLayout prefixLayoutParts, @NonNull LinearLayout prefixLayoutSingle,
            @NonNull TextView restartWarnLang, @NonNull Spinner spinnerAltitudeMode,
            @NonNull Spinner spinnerBearingMode, @NonNull Spinner spinnerGpsMode,
            @NonNull Spinner spinnerRoutePrefixName, @NonNull Spinner spinnerTop25options,
            @NonNull SwitchCompat swScreenOn, @NonNull RadioButton swScreenonOff,
            @NonNull RadioButton swScreenonOnmap, @NonNull RadioButton swScreenonRec,
            @NonNull RadioGroup swgScreenOn, @NonNull Button uploadoutdoor) {
        // Plain copies with no checks of their own; nulls are kept out by bind before this
        // constructor runs.
        this.rootView = rootView;
        this.aboutSettings = aboutSettings;
        this.betaFeatures = betaFeatures;
        this.betaFeaturesLl = betaFeaturesLl;
        this.btnCenterAlt = btnCenterAlt;
        this.btnClearCache = btnClearCache;
        this.btnImportMbtiles = btnImportMbtiles;
        this.btnLandscape = btnLandscape;
        this.btnLongPressDisableGps = btnLongPressDisableGps;
        this.btnObjectScale = btnObjectScale;
        this.btnOutOfAlarm = btnOutOfAlarm;
        this.btnRouteArrows = btnRouteArrows;
        this.btnShowGrid = btnShowGrid;
        this.checkProMode = checkProMode;
        this.expandBeta = expandBeta;
        this.gensettingsEdit = gensettingsEdit;
        this.gensettingsSetdbPathSet = gensettingsSetdbPathSet;
        this.gpsPermissions = gpsPermissions;
        this.gpsPermissionsAllowed = gpsPermissionsAllowed;
        this.gpsPermissionsLl = gpsPermissionsLl;
        this.gpsScaleSlide = gpsScaleSlide;
        this.gpsScaleText = gpsScaleText;
        this.guidanceTolerance = guidanceTolerance;
        this.langSelect = langSelect;
        this.lineScaleSlide = lineScaleSlide;
        this.lineScaleText = lineScaleText;
        this.listRoutePrefixName = listRoutePrefixName;
        this.llAlertOptions = llAlertOptions;
        this.llBetaFeatures = llBetaFeatures;
        this.llOutdoorVision = llOutdoorVision;
        this.llOutdoorVisionPromo = llOutdoorVisionPromo;
        this.mapScaleSlide = mapScaleSlide;
        this.mapScaleText = mapScaleText;
        this.markerScaleSlide = markerScaleSlide;
        this.markerScaleText = markerScaleText;
        this.objectScaleRestartWarn = objectScaleRestartWarn;
        this.objectScalineLayout = objectScalineLayout;
        this.outOfRouteAlarm = outOfRouteAlarm;
        this.outOfRouteAlarm30sec = outOfRouteAlarm30sec;
        this.outOfRouteAlarmContinuous = outOfRouteAlarmContinuous;
        this.outOfRouteAlarmOff = outOfRouteAlarmOff;
        this.outOfRouteAlarmOnce = outOfRouteAlarmOnce;
        this.outOfRouteAlarmSound = outOfRouteAlarmSound;
        this.outOfRouteAlarmVibration = outOfRouteAlarmVibration;
        this.outdoorInfo = outdoorInfo;
        this.outdoorVision = outdoorVision;
        this.outdoorVisionLl = outdoorVisionLl;
        this.outdoorVisionSent = outdoorVisionSent;
        this.outdoorVisionTosend = outdoorVisionTosend;
        this.outdoorVisionWifi = outdoorVisionWifi;
        this.prefixLayout = prefixLayout;
        this.prefixLayoutParts = prefixLayoutParts;
        this.prefixLayoutSingle = prefixLayoutSingle;
        this.restartWarnLang = restartWarnLang;
        this.spinnerAltitudeMode = spinnerAltitudeMode;
        this.spinnerBearingMode = spinnerBearingMode;
        this.spinnerGpsMode = spinnerGpsMode;
        this.spinnerRoutePrefixName = spinnerRoutePrefixName;
        this.spinnerTop25options = spinnerTop25options;
        this.swScreenOn = swScreenOn;
        this.swScreenonOff = swScreenonOff;
        this.swScreenonOnmap = swScreenonOnmap;
        this.swScreenonRec = swScreenonRec;
        this.swgScreenOn = swgScreenOn;
        this.uploadoutdoor = uploadoutdoor;
    }

    /**
     * Fulfils ViewBinding.getRoot with the narrower return type ScrollView, which Java allows for
     * an overriding method, so callers get ScrollView methods without a cast. It returns the
     * stored reference, the same object on every call.
     */
    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentAccountSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout parameters from a container and is
        // attached to nothing. The caller must add getRoot() to a container or hand it to whatever
        // expects the view.
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, because addView is then called on it;
     * with false, parent may be null and is used only for layout parameters.
     */
    @NonNull
    public static FragmentAccountSettingsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is passed as false even when attaching: with true, LayoutInflater.inflate
        // would return parent rather than the layout's own root, and bind needs the ScrollView
        // root. parent is still passed so the root's layout parameters are generated from it.
        View root = inflater.inflate(R.layout.fragment_account_settings, parent, false);
        if (attachToParent) {
            // Attaching by hand here has the same effect as inflating with attachToRoot true while
            // keeping root as the inflated view. It runs before bind, so if bind then throws, root
            // is left attached to parent.
            parent.addView(root);
        }
        // Both inflate overloads end here, so every binding, however it was created, passes
        // through the same lookups and checks.
        return bind(root);
    }

    /**
     * Accepts any already inflated tree whose root is this layout's root.
     * ViewBindings.findChildViewById searches the views below rootView and returns null when the
     * id is absent. Its result is cast to the type of the receiving variable, so an id that names
     * a view of another type throws ClassCastException at that assignment instead of breaking out.
     */
    @NonNull
    public static FragmentAccountSettingsBinding bind(@NonNull View rootView) {
        // Declared outside the labeled block so that, after a break, it still holds the id of the
        // lookup that failed and can be turned into a resource name below.
        int id;
        // Labeled block: each break jumps past the return to the code that reports the missing id.
        // Falling off the end of the block is not possible, because the block ends in a return.
        missingId: {
            // The lookups run in the same order as the constructor parameters. Order matters only
            // for error reporting: when several views are missing, the message names the first in
            // this sequence, e.g. with both beta_features and uploadoutdoor absent it names
            // beta_features.
            id = R.id.about_settings;
            Button aboutSettings = ViewBindings.findChildViewById(rootView, id);
            if (aboutSettings == null) {
                break missingId;
            }

            // Every block repeats the same three steps: record the id, look up the view, break on
            // null. Adding a view means adding a block here, a field, a constructor parameter and
            // a constructor argument, all in matching positions.
            id = R.id.beta_features;
            TextView betaFeatures = ViewBindings.findChildViewById(rootView, id);
            if (betaFeatures == null) {
                break missingId;
            }

            id = R.id.beta_features_ll;
            LinearLayout betaFeaturesLl = ViewBindings.findChildViewById(rootView, id);
            if (betaFeaturesLl == null) {
                break missingId;
            }

            id = R.id.btn_center_alt;
            SwitchCompat btnCenterAlt = ViewBindings.findChildViewById(rootView, id);
            if (btnCenterAlt == null) {
                break missingId;
            }

            id = R.id.btn_clear_cache;
            Button btnClearCache = ViewBindings.findChildViewById(rootView, id);
            if (btnClearCache == null) {
                break missingId;
            }

            id = R.id.btn_import_mbtiles;
            SwitchCompat btnImportMbtiles = ViewBindings.findChildViewById(rootView, id);
            if (btnImportMbtiles == null) {
                break missingId;
            }

            id = R.id.btn_landscape;
            SwitchCompat btnLandscape = ViewBindings.findChildViewById(rootView, id);
            if (btnLandscape == null) {
                break missingId;
            }

            id = R.id.btn_long_press_disable_gps;
            SwitchCompat btnLongPressDisableGps = ViewBindings.findChildViewById(rootView, id);
            if (btnLongPressDisableGps == null) {
                break missingId;
            }

            id = R.id.btn_object_scale;
            SwitchCompat btnObjectScale = ViewBindings.findChildViewById(rootView, id);
            if (btnObjectScale == null) {
                break missingId;
            }

            id = R.id.btn_out_of_alarm;
            SwitchCompat btnOutOfAlarm = ViewBindings.findChildViewById(rootView, id);
            if (btnOutOfAlarm == null) {
                break missingId;
            }

            id = R.id.btn_route_arrows;
            SwitchCompat btnRouteArrows = ViewBindings.findChildViewById(rootView, id);
            if (btnRouteArrows == null) {
                break missingId;
            }

            // R.id names copy the layout ids exactly as written, so mixed-case ids such as
            // btn_showGrid or gpsScaleSlide must match the XML. Renaming an id in the layout
            // renames the R.id constant, and these lines stop compiling until they are updated to
            // match.
            id = R.id.btn_showGrid;
            SwitchCompat btnShowGrid = ViewBindings.findChildViewById(rootView, id);
            if (btnShowGrid == null) {
                break missingId;
            }

            id = R.id.check_pro_mode;
            SwitchCompat checkProMode = ViewBindings.findChildViewById(rootView, id);
            if (checkProMode == null) {
                break missingId;
            }

            id = R.id.expand_beta;
            ImageView expandBeta = ViewBindings.findChildViewById(rootView, id);
            if (expandBeta == null) {
                break missingId;
            }

            id = R.id.gensettings_edit;
            ImageView gensettingsEdit = ViewBindings.findChildViewById(rootView, id);
            if (gensettingsEdit == null) {
                break missingId;
            }

            id = R.id.gensettings_setdb_path_set;
            SwitchCompat gensettingsSetdbPathSet = ViewBindings.findChildViewById(rootView, id);
            if (gensettingsSetdbPathSet == null) {
                break missingId;
            }

            id = R.id.gps_permissions;
            Button gpsPermissions = ViewBindings.findChildViewById(rootView, id);
            if (gpsPermissions == null) {
                break missingId;
            }

            id = R.id.gps_permissions_allowed;
            TextView gpsPermissionsAllowed = ViewBindings.findChildViewById(rootView, id);
            if (gpsPermissionsAllowed == null) {
                break missingId;
            }

            id = R.id.gps_permissions_ll;
            LinearLayout gpsPermissionsLl = ViewBindings.findChildViewById(rootView, id);
            if (gpsPermissionsLl == null) {
                break missingId;
            }

            id = R.id.gpsScaleSlide;
            AppCompatSeekBar gpsScaleSlide = ViewBindings.findChildViewById(rootView, id);
            if (gpsScaleSlide == null) {
                break missingId;
            }

            id = R.id.gpsScaleText;
            TextView gpsScaleText = ViewBindings.findChildViewById(rootView, id);
            if (gpsScaleText == null) {
                break missingId;
            }

            id = R.id.guidanceTolerance;
            Spinner guidanceTolerance = ViewBindings.findChildViewById(rootView, id);
            if (guidanceTolerance == null) {
                break missingId;
            }

            id = R.id.langSelect;
            Spinner langSelect = ViewBindings.findChildViewById(rootView, id);
            if (langSelect == null) {
                break missingId;
            }

            id = R.id.lineScaleSlide;
            AppCompatSeekBar lineScaleSlide = ViewBindings.findChildViewById(rootView, id);
            if (lineScaleSlide == null) {
                break missingId;
            }

            id = R.id.lineScaleText;
            TextView lineScaleText = ViewBindings.findChildViewById(rootView, id);
            if (lineScaleText == null) {
                break missingId;
            }

            // findChildViewById matches by id regardless of visibility, so a view that the layout
            // sets to GONE still satisfies its check. Both the ListView here and the Spinner
            // spinnerRoutePrefixName are required, whatever visibility either one has.
            id = R.id.list_route_prefix_name;
            ListView listRoutePrefixName = ViewBindings.findChildViewById(rootView, id);
            if (listRoutePrefixName == null) {
                break missingId;
            }

            id = R.id.ll_alert_options;
            LinearLayout llAlertOptions = ViewBindings.findChildViewById(rootView, id);
            if (llAlertOptions == null) {
                break missingId;
            }

            id = R.id.ll_beta_features;
            LinearLayout llBetaFeatures = ViewBindings.findChildViewById(rootView, id);
            if (llBetaFeatures == null) {
                break missingId;
            }

            id = R.id.ll_outdoor_vision;
            LinearLayout llOutdoorVision = ViewBindings.findChildViewById(rootView, id);
            if (llOutdoorVision == null) {
                break missingId;
            }

            id = R.id.ll_outdoor_vision_promo;
            TextView llOutdoorVisionPromo = ViewBindings.findChildViewById(rootView, id);
            if (llOutdoorVisionPromo == null) {
                break missingId;
            }

            id = R.id.mapScaleSlide;
            AppCompatSeekBar mapScaleSlide = ViewBindings.findChildViewById(rootView, id);
            if (mapScaleSlide == null) {
                break missingId;
            }

            id = R.id.mapScaleText;
            TextView mapScaleText = ViewBindings.findChildViewById(rootView, id);
            if (mapScaleText == null) {
                break missingId;
            }

            id = R.id.markerScaleSlide;
            AppCompatSeekBar markerScaleSlide = ViewBindings.findChildViewById(rootView, id);
            if (markerScaleSlide == null) {
                break missingId;
            }

            id = R.id.markerScaleText;
            TextView markerScaleText = ViewBindings.findChildViewById(rootView, id);
            if (markerScaleText == null) {
                break missingId;
            }

            id = R.id.object_scale_restart_warn;
            TextView objectScaleRestartWarn = ViewBindings.findChildViewById(rootView, id);
            if (objectScaleRestartWarn == null) {
                break missingId;
            }

            id = R.id.objectScalineLayout;
            LinearLayout objectScalineLayout = ViewBindings.findChildViewById(rootView, id);
            if (objectScalineLayout == null) {
                break missingId;
            }

            // Each lookup walks the tree from rootView again, so bind does a separate search per
            // id. That cost is paid once per binding; later field reads are plain references with
            // no search.
            id = R.id.out_of_route_alarm;
            RadioGroup outOfRouteAlarm = ViewBindings.findChildViewById(rootView, id);
            if (outOfRouteAlarm == null) {
                break missingId;
            }

            id = R.id.out_of_route_alarm_30sec;
            RadioButton outOfRouteAlarm30sec = ViewBindings.findChildViewById(rootView, id);
            if (outOfRouteAlarm30sec == null) {
                break missingId;
            }

            id = R.id.out_of_route_alarm_continuous;
            RadioButton outOfRouteAlarmContinuous = ViewBindings.findChildViewById(rootView, id);
            if (outOfRouteAlarmContinuous == null) {
                break missingId;
            }

            id = R.id.out_of_route_alarm_off;
            RadioButton outOfRouteAlarmOff = ViewBindings.findChildViewById(rootView, id);
            if (outOfRouteAlarmOff == null) {
                break missingId;
            }

            id = R.id.out_of_route_alarm_once;
            RadioButton outOfRouteAlarmOnce = ViewBindings.findChildViewById(rootView, id);
            if (outOfRouteAlarmOnce == null) {
                break missingId;
            }

            id = R.id.out_of_route_alarm_sound;
            AppCompatCheckBox outOfRouteAlarmSound = ViewBindings.findChildViewById(rootView, id);
            if (outOfRouteAlarmSound == null) {
                break missingId;
            }

            id = R.id.out_of_route_alarm_vibration;
            AppCompatCheckBox outOfRouteAlarmVibration = ViewBindings.findChildViewById(rootView, id);
            if (outOfRouteAlarmVibration == null) {
                break missingId;
            }

            id = R.id.outdoor_info;
            TextView outdoorInfo = ViewBindings.findChildViewById(rootView, id);
            if (outdoorInfo == null) {
                break missingId;
            }

            id = R.id.outdoor_vision;
            SwitchCompat outdoorVision = ViewBindings.findChildViewById(rootView, id);
            if (outdoorVision == null) {
                break missingId;
            }

            id = R.id.outdoor_vision_ll;
            LinearLayout outdoorVisionLl = ViewBindings.findChildViewById(rootView, id);
            if (outdoorVisionLl == null) {
                break missingId;
            }

            id = R.id.outdoor_vision_sent;
            TextView outdoorVisionSent = ViewBindings.findChildViewById(rootView, id);
            if (outdoorVisionSent == null) {
                break missingId;
            }

            id = R.id.outdoor_vision_tosend;
            TextView outdoorVisionTosend = ViewBindings.findChildViewById(rootView, id);
            if (outdoorVisionTosend == null) {
                break missingId;
            }

            id = R.id.outdoor_vision_wifi;
            SwitchCompat outdoorVisionWifi = ViewBindings.findChildViewById(rootView, id);
            if (outdoorVisionWifi == null) {
                break missingId;
            }

            id = R.id.prefix_layout;
            LinearLayout prefixLayout = ViewBindings.findChildViewById(rootView, id);
            if (prefixLayout == null) {
                break missingId;
            }

            id = R.id.prefix_layout_parts;
            LinearLayout prefixLayoutParts = ViewBindings.findChildViewById(rootView, id);
            if (prefixLayoutParts == null) {
                break missingId;
            }

            id = R.id.prefix_layout_single;
            LinearLayout prefixLayoutSingle = ViewBindings.findChildViewById(rootView, id);
            if (prefixLayoutSingle == null) {
                break missingId;
            }

            id = R.id.restartWarnLang;
            TextView restartWarnLang = ViewBindings.findChildViewById(rootView, id);
            if (restartWarnLang == null) {
                break missingId;
            }

            id = R.id.spinner_altitude_mode;
            Spinner spinnerAltitudeMode = ViewBindings.findChildViewById(rootView, id);
            if (spinnerAltitudeMode == null) {
                break missingId;
            }

            id = R.id.spinner_bearing_mode;
            Spinner spinnerBearingMode = ViewBindings.findChildViewById(rootView, id);
            if (spinnerBearingMode == null) {
                break missingId;
            }

            id = R.id.spinner_gps_mode;
            Spinner spinnerGpsMode = ViewBindings.findChildViewById(rootView, id);
            if (spinnerGpsMode == null) {
                break missingId;
            }

            id = R.id.spinner_route_prefix_name;
            Spinner spinnerRoutePrefixName = ViewBindings.findChildViewById(rootView, id);
            if (spinnerRoutePrefixName == null) {
                break missingId;
            }

            id = R.id.spinner_top25options;
            Spinner spinnerTop25options = ViewBindings.findChildViewById(rootView, id);
            if (spinnerTop25options == null) {
                break missingId;
            }

            id = R.id.sw_screen_on;
            SwitchCompat swScreenOn = ViewBindings.findChildViewById(rootView, id);
            if (swScreenOn == null) {
                break missingId;
            }

            id = R.id.sw_screenon_off;
            RadioButton swScreenonOff = ViewBindings.findChildViewById(rootView, id);
            if (swScreenonOff == null) {
                break missingId;
            }

            id = R.id.sw_screenon_onmap;
            RadioButton swScreenonOnmap = ViewBindings.findChildViewById(rootView, id);
            if (swScreenonOnmap == null) {
                break missingId;
            }

            id = R.id.sw_screenon_rec;
            RadioButton swScreenonRec = ViewBindings.findChildViewById(rootView, id);
            if (swScreenonRec == null) {
                break missingId;
            }

            // swg_screen_on is looked up after its three buttons, while out_of_route_alarm comes
            // before its own. The lookups are independent, so this order only affects which id a
            // missing-view message names.
            id = R.id.swg_screen_on;
            RadioGroup swgScreenOn = ViewBindings.findChildViewById(rootView, id);
            if (swgScreenOn == null) {
                break missingId;
            }

            // Last lookup; reaching the return below means all 64 views were found and none of
            // them is null.
            id = R.id.uploadoutdoor;
            Button uploadoutdoor = ViewBindings.findChildViewById(rootView, id);
            if (uploadoutdoor == null) {
                break missingId;
            }

            // The cast assumes the layout root is a ScrollView; any other root type throws
            // ClassCastException here, after every lookup has already succeeded. Arguments are
            // matched by position only, so they must line up with the constructor parameters.
            return new FragmentAccountSettingsBinding((ScrollView) rootView, aboutSettings,
                    betaFeatures, betaFeaturesLl, btnCenterAlt, btnClearCache, btnImportMbtiles,
                    btnLandscape, btnLongPressDisableGps, btnObjectScale, btnOutOfAlarm,
                    btnRouteArrows, btnShowGrid, checkProMode, expandBeta, gensettingsEdit,
                    gensettingsSetdbPathSet, gpsPermissions, gpsPermissionsAllowed, gpsPermissionsLl,
                    gpsScaleSlide, gpsScaleText, guidanceTolerance, langSelect, lineScaleSlide,
                    lineScaleText, listRoutePrefixName, llAlertOptions, llBetaFeatures,
                    llOutdoorVision, llOutdoorVisionPromo, mapScaleSlide, mapScaleText,
                    markerScaleSlide, markerScaleText, objectScaleRestartWarn, objectScalineLayout,
                    outOfRouteAlarm, outOfRouteAlarm30sec, outOfRouteAlarmContinuous,
                    outOfRouteAlarmOff, outOfRouteAlarmOnce, outOfRouteAlarmSound,
                    outOfRouteAlarmVibration, outdoorInfo, outdoorVision, outdoorVisionLl,
                    outdoorVisionSent, outdoorVisionTosend, outdoorVisionWifi, prefixLayout,
                    prefixLayoutParts, prefixLayoutSingle, restartWarnLang, spinnerAltitudeMode,
                    spinnerBearingMode, spinnerGpsMode, spinnerRoutePrefixName, spinnerTop25options,
                    swScreenOn, swScreenonOff, swScreenonOnmap, swScreenonRec, swgScreenOn,
                    uploadoutdoor);
        }
        // Reached only through a break, so id names the first view that was not found.
        // getResourceName gives the full "package:type/entry" form, for example
        // "lanmelia.ignrando:id/about_settings". If the id is not in the supplied resources, it
        // throws Resources.NotFoundException instead.
        String missingId = rootView.getResources().getResourceName(id);
        // NullPointerException is unchecked, so callers of inflate and bind are not forced to
        // handle it, and a layout missing any of the views fails as soon as it is bound rather
        // than when a field is first used.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
