/*
 * Shows and edits the app's stored preferences in one settings screen. Each control is loaded from
 * the AppSettings singleton, and a listener then writes changes back, sometimes also calling
 * MainActivity to refresh the map, reopen the maps database or change orientation. Listeners are
 * attached before the code sets a control's initial value only where that listener needs to run at
 * startup, such as the scale sliders and the object-scale switch. Pro-mode prefix controls come
 * from FireBaseDB's suggested route prefixes and show in one of three layouts. Location
 * permissions go through a chain of requests: CheckGPSPermissions starts it, and PermissionsResult
 * decides the next step from request codes 20 and 22.
 */
package lanmelia.ignrando.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.verify.domain.DomainVerificationManager;
import android.content.pm.verify.domain.DomainVerificationUserState;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.DB.DBMapsHelper;
import lanmelia.ignrando.DB.DB_Tile;
import lanmelia.ignrando.DB.FireBase.FireBaseDB;
import lanmelia.ignrando.DB.FireBase.SuggestedRoutePrefixes;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.FileUtils;
import lanmelia.ignrando.Utils.LocaleHelper;
import lanmelia.ignrando.Utils.OutdoorVision;
import lanmelia.ignrando.Utils.ViewUtils;
import lanmelia.ignrando.adapters.RoutePrefixePartAdapter;
import lanmelia.ignrando.databinding.FragmentAccountSettingsBinding;
import lanmelia.ignrando.dialogs.CopyFileDialog;
import lanmelia.ignrando.dialogs.PleaseWaitDialog;
import lanmelia.ignrando.dialogs.UploadSFTPDialog;
import lanmelia.ignrando.objects.NQToast;

/**
 * Keeps a static reference to itself while its view exists, so other code can reach
 * PermissionsResult and UpdateOutDoorVisionInfo through getInstance.
 */
public class fragmentAccountSettings extends Fragment {

    /**
     * View binding created in onCreateView. Every control read or written in this class goes
     * through it, so it must be set before setupAppSettings runs.
     */
    FragmentAccountSettingsBinding bind;
    final int[] ScreenOnSwitches = {R.id.sw_screenon_off, R.id.sw_screenon_rec, R.id.sw_screenon_onmap };
    /**
     * A choice's index in this array is the stored out-of-route option: 0 off, 1 once, 2 every 30
     * seconds, 3 continuous. The radio listener stores the index, and startup maps the stored
     * value back to an id.
     */
    final int [] OutOfRouteSwitches = {R.id.out_of_route_alarm_off, R.id.out_of_route_alarm_once,
                                        R.id.out_of_route_alarm_30sec, R.id.out_of_route_alarm_continuous };

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is non-null only while this fragment
     * has a view.
     */
    static fragmentAccountSettings instance;

    /**
     * Returns null when no settings view is live, so callers must check the result before using
     * it.
     */
    public static fragmentAccountSettings getInstance() {
        return instance;
    }

    /**
     * Adds nothing to the base behaviour; all setup happens in onCreateView, once the layout
     * exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_account_settings, container, false);
        // The binding wraps the view just inflated, so bind.getRoot() below returns that same
        // view.
        bind = FragmentAccountSettingsBinding.bind(view);
        // Published before setupAppSettings, so the static reference is already set while the
        // controls are being wired.
        instance = this;
        // Reads every stored setting into its control and installs the listeners that write
        // changes back.
        setupAppSettings(view);
        return bind.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Clearing the static reference stops getInstance from handing out a fragment whose view
        // is gone.
        super.onDestroyView();
        instance = null;
    }

// **************************************************************************************
// App Settings
// **************************************************************************************
    private void setupAppSettings(View v) {
    // App preferences
        bind.gensettingsEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty result means there is no external files folder, which keeps the
                // external-storage switch disabled.
                String externalPath = FileUtils.getExternalFilePath(getActivity().getApplicationContext());
                boolean wasEditing = bind.gensettingsSetdbPathSet.isEnabled();
                // wasEditing holds the state before this click. true means the user is leaving edit mode
                // and saving; false means edit mode is being entered. The switch can only become
                // editable when an external files path exists.
                bind.gensettingsSetdbPathSet.setEnabled(!wasEditing && externalPath.length() > 0);
                // While editing, the button shows a save icon; otherwise it shows the edit icon.
                // Edit mode never starts without an external path.
                bind.gensettingsEdit.setImageResource(!wasEditing && externalPath.length() > 0?R.drawable.ic_save_red_24dp:R.drawable.icon_edit_1);
                // On leaving edit mode the chosen location is stored and the database reopened. On
                // entering edit mode the stored path is cleared to the empty value that means
                // internal storage.
                if (wasEditing) {
                    // A checked switch with a known external folder stores that folder; anything
                    // else stores "" (internal). reInitDB then reopens the maps database at the
                    // stored location.
                    if (bind.gensettingsSetdbPathSet.isChecked() && externalPath.length() > 0)
                        AppSettings.getInstance().setMapsDBPath(getContext(), externalPath);
                    else
                        AppSettings.getInstance().setMapsDBPath(getContext(), "");
                    ((MainActivity)getActivity()).reInitDB();
                } else
                    AppSettings.getInstance().setMapsDBPath(getContext(), "");
            }
        });

        // An empty stored path means the maps database is in internal storage; a non-empty one
        // means the external folder.
        String s0 = AppSettings.getInstance().getMapsDBPath(getContext());
        String pathExternal = FileUtils.getExternalFilePath(getActivity().getApplicationContext());
        // Shown checked only when a path is stored and the external folder still exists. If the
        // folder has vanished, the switch reads internal.
        bind.gensettingsSetdbPathSet.setChecked(s0.length() > 0 && pathExternal.length() > 0);
        bind.gensettingsSetdbPathSet.setEnabled(pathExternal.length() > 0);
        // The label follows the stored path, not the checked state, so the two can differ when the
        // external folder is missing.
        bind.gensettingsSetdbPathSet.setText(s0.length() > 0? R.string.map_location_external : R.string.map_location_internal);
        bind.gensettingsSetdbPathSet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed ignores programmatic changes, such as setChecked at startup and
                // toggle() after a failed copy. Without it those changes would start another copy.
                if (buttonView.isPressed() && pathExternal.length() > 0)
                {
                    bind.gensettingsSetdbPathSet.setText(isChecked ? R.string.map_location_external : R.string.map_location_internal);
                    // The external copy of the database is the file ignrando_db directly inside
                    // the app's external files folder.
                    String pathDBFileExt = pathExternal + "/ignrando_db";
                    // The checked state picks the copy direction. Moving out stores
                    // "externalPath/" on success, and moving back stores "". CopyDBFile writes
                    // that path only when the copy succeeds.
                    if (bind.gensettingsSetdbPathSet.isChecked())
                        // Copy of internal db to external storage app folder
                        CopyDBFile(DBMapsHelper.DefaultDataBasePath, pathDBFileExt, pathExternal + "/", true);
                    else
                        // Copy db from external storage to internal
                        CopyDBFile(pathDBFileExt, DBMapsHelper.DefaultDataBasePath, "", true);
                }
            }
        });

        // Deletes all cached map tiles behind a modal wait dialog.
        bind.btnClearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PleaseWaitDialog dlg = new PleaseWaitDialog(getContext());
                // Taken now: the user may leave the screen before the deletion ends.
                final Activity activity = (Activity) getContext();
                // Deletion runs on a worker thread so the UI thread is not blocked while tiles are
                // removed.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DB_Tile.deleteAllCacheTiles();

                        // runOnUiThread from a worker thread posts to the main queue. The dismiss
                        // therefore runs after this click handler has returned and the dialog has
                        // been shown, however fast the deletion is.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dlg.dismiss();
                            }
                        });
                    }
                }).start();
                // Shown after the thread starts; the posted dismiss still cannot run before this
                // line.
                dlg.show();
            }
        });

        bind.aboutSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenAppSettings();
            }
        });

        // Mode 0 starts the permission chain with the fine and coarse location request.
        bind.gpsPermissions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckGPSPermissions(0);
            }
        });
        // Fills the permission summary label from the current grants when the screen opens.
        DisplayGPSPermissions();


    // Screen on option
        int screenOnOption = AppSettings.getInstance().getScreenOnOption();
        // The switch is on for any non-zero stored value. Turning it on always stores 3 and
        // turning it off stores 0.
        bind.swScreenOn.setChecked(screenOnOption != 0);
        bind.swScreenOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
            boolean isChecked) {
                int screenOpt = isChecked?3:0;
                AppSettings.getInstance().setScreenOnOption(screenOpt);
            }
        });

    // Alarm settings
        int alarmMode = AppSettings.getInstance().getOutOfRouteOption();
        // A non-zero stored option means the alarm is on, which also reveals the per-mode options.
        bind.btnOutOfAlarm.setChecked(alarmMode != 0);
        bind.llAlertOptions.setVisibility(alarmMode != 0 ? View.VISIBLE : View.GONE);
        bind.btnOutOfAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checking a radio button here fires the radio group's listener. Turning the alarm
                // on stores option 1 (once), and turning it off stores 0 and disables the sound
                // and vibration boxes.
                if (b) {
                    bind.llAlertOptions.setVisibility(View.VISIBLE);
                    bind.outOfRouteAlarmOnce.setChecked(true);
                }
                else {
                    bind.llAlertOptions.setVisibility(View.GONE);
                    bind.outOfRouteAlarmOff.setChecked(true);
                }
            }
        });

        // Out of route alarm
        if (alarmMode != 0)
            bind.outOfRouteAlarm.check(OutOfRouteSwitches[alarmMode % OutOfRouteSwitches.length]);
        // Turns the checked radio id back into its index in OutOfRouteSwitches and stores that
        // index as the option.
        bind.outOfRouteAlarm.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Ids not in the array are ignored, so nothing is stored for them.
                for (int option = 0; option < OutOfRouteSwitches.length; option++) {
                    if (OutOfRouteSwitches[option] == i)
                    {
                        // Sound and vibration can only be changed while a mode other than off is
                        // selected.
                        bind.outOfRouteAlarmSound.setEnabled(i != R.id.out_of_route_alarm_off);
                        bind.outOfRouteAlarmVibration.setEnabled(i != R.id.out_of_route_alarm_off);
                        // If an active mode is chosen while both sound and vibration are cleared,
                        // both are restored. 3 is sound (1) plus vibration (2). The setChecked
                        // calls then fire the box listeners, which OR their bits into 3 and leave
                        // it unchanged.
                        if (i != R.id.out_of_route_alarm_off && AppSettings.getInstance().getOutOfRouteVibration() == 0)
                        {
                            AppSettings.getInstance().setOutOfRouteVibration(3);
                            bind.outOfRouteAlarmSound.setChecked(true);
                            bind.outOfRouteAlarmVibration.setChecked(true);
                        }
                        // Stored after the bit handling, so the option and the sound/vibration
                        // value are both in place when the listener returns.
                        AppSettings.getInstance().setOutOfRouteOption(option);
                        break;
                    }
                }
            }
        });

        // Vibration alarm
        bind.outOfRouteAlarmVibration.setChecked((AppSettings.getInstance().getOutOfRouteVibration() & 2) == 2);
        // Vibration is bit value 2 of the shared sound/vibration setting, and sound is bit value
        // 1.
        bind.outOfRouteAlarmVibration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Read from storage each time, so the sound box's bit, held in the same value, is
                // kept.
                int s = AppSettings.getInstance().getOutOfRouteVibration();
                if (b)
                    s = s | 2;
                else
                    s = s & 0xfd; /*NOT 2*/
                // With both bits cleared, the alarm is forced to off. The radio listener then
                // stores option 0 and disables both boxes.
                if (s == 0)
                    bind.outOfRouteAlarm.check(R.id.out_of_route_alarm_off);
                AppSettings.getInstance().setOutOfRouteVibration(s);
            }
        });

        // Sound alarm
        bind.outOfRouteAlarmSound.setChecked((AppSettings.getInstance().getOutOfRouteVibration() & 1) == 1);
        bind.outOfRouteAlarmSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Same shared value as the vibration box; here only bit value 1 changes.
                int s = AppSettings.getInstance().getOutOfRouteVibration();
                if (b)
                    s = s | 1;
                else
                    s = s & 0xfe; /*NOT 1*/
                if (s == 0)
                    bind.outOfRouteAlarm.check(R.id.out_of_route_alarm_off);
                AppSettings.getInstance().setOutOfRouteVibration(s);
            }
        });

    // GPS Tolerance settings
        Spinner spinnerGT = bind.guidanceTolerance;
        // Entries map to tolerances in steps of 10: position p stands for (p + 1) * 10, so
        // position 0 is 10 and position 2 is 30.
        ArrayAdapter<CharSequence> adapterGT = ArrayAdapter.createFromResource(getContext(), R.array.guidanceTolerance, android.R.layout.simple_spinner_item);
        adapterGT.setDropDownViewResource(R.layout.spinner_item);
        spinnerGT.setAdapter(adapterGT);
        // Turns the stored tolerance back into a position; for example 30 / 10 - 1 = 2.
        spinnerGT.setSelection(AppSettings.getInstance().getGuidanceTolerance() / 10 - 1);
        spinnerGT.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Inverse of the mapping above; position 3 stores 40.
                AppSettings.getInstance().setGuidanceTolerance((position + 1) * 10);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        Spinner spinner = bind.langSelect;
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), R.array.langSupported, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinner.setAdapter(adapter);
        // The stored language is a position in the langSupported array.
        spinner.setSelection(LocaleHelper.getSelectedLang(getActivity()));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Compares with the stored language so that a report of the current selection does
                // not re-store it or show the restart warning.
                if (LocaleHelper.getSelectedLang(getActivity()) != position)
                {
                    LocaleHelper.setSelectedLang(getActivity(), position);
                    // A language change only takes effect after a restart, so the warning is
                    // shown.
                    bind.restartWarnLang.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Labels for slider progress 0 to 4, shared by the map, line, marker and GPS scale
        // sliders.
        final String [] mapScales = getResources().getStringArray(R.array.mapScales);

        // Map scale
        bind.mapScaleSlide.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seek, int i, boolean b) {
                if (b)
                {
                    // Scales are stored as 1 to 5, one more than the progress, so progress 2
                    // stores 3.
                    AppSettings.getInstance().setMapScale(i + 1);
                    bind.objectScaleRestartWarn.setVisibility(View.VISIBLE);
                    NQToast.makeText(getContext(), R.string.app_restart_required, NQToast.LENGTH_LONG).show();
                }
                bind.mapScaleText.setText(mapScales[i]);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Max 4 gives five positions, matching the five labels in mapScales.
        bind.mapScaleSlide.setMax(4);
        // A stored scale of 3 becomes progress 2 and shows mapScales[2].
        bind.mapScaleSlide.setProgress(AppSettings.getInstance().getMapScale() - 1);

        // Map grid
        bind.btnShowGrid.setChecked(AppSettings.getInstance().getShowGrid());
        // The map is redrawn at once so the grid shows or hides without leaving settings.
        bind.btnShowGrid.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                AppSettings.getInstance().setShowGrid(b);
                ((MainActivity)getActivity()).refreshMap();
            }
        });
        // The MBTiles import switch is only offered with a paid subscription; without one it stays
        // hidden.
        if (IGNConfiguration.HasPaidSubscription())
        {
            bind.btnImportMbtiles.setVisibility(View.VISIBLE);
            bind.btnImportMbtiles.setChecked(AppSettings.getInstance().getImportMBTiles());
            bind.btnImportMbtiles.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    AppSettings.getInstance().setImportMBTiles(b);
                }
            });
        }
        else
            bind.btnImportMbtiles.setVisibility(View.GONE);

        // Map center altitude
        bind.btnCenterAlt.setChecked(AppSettings.getInstance().getShowCenterAlt());
        // Refreshes the map so the centre altitude display changes at once.
        bind.btnCenterAlt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                AppSettings.getInstance().setShowCenterAlt(b);
                ((MainActivity)getActivity()).refreshMap();
            }
        });

    // Long press map
        bind.btnLongPressDisableGps.setChecked(AppSettings.getInstance().getLongPressDisableGps());
        // Stores the choice and passes it to MainActivity, which applies it to the running map.
        bind.btnLongPressDisableGps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                AppSettings.getInstance().setLongPressDisableGps(b);
                ((MainActivity)getActivity()).LongPressGPSSet(b);
            }
        });

    // Allow landscape
        bind.btnLandscape.setChecked(AppSettings.getInstance().getAllowLandscape());
        // Applied to the activity right away: unspecified lets it rotate freely, and portrait
        // locks it.
        bind.btnLandscape.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                AppSettings.getInstance().setAllowLandscape(b);
                if (b)
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                else
                    requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });

    // GPS altitude preference
        ArrayAdapter<CharSequence> adapterGPSAlt = ArrayAdapter.createFromResource(getContext(), R.array.altitude_mode, android.R.layout.simple_spinner_item);
        // The position in the altitude_mode array is stored as the setting itself, with no
        // conversion.
        adapterGPSAlt.setDropDownViewResource(R.layout.spinner_item);
        bind.spinnerAltitudeMode.setAdapter(adapterGPSAlt);
        bind.spinnerAltitudeMode.setSelection(AppSettings.getInstance().getUseGPSAltOnly());
        bind.spinnerAltitudeMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                AppSettings.getInstance().setUseGPSAltOnly(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

    // Location preference
        ArrayAdapter<CharSequence> adapterLocPref = ArrayAdapter.createFromResource(getContext(), R.array.gps_mode, android.R.layout.simple_spinner_item);
        adapterLocPref.setDropDownViewResource(R.layout.spinner_item);
        bind.spinnerGpsMode.setAdapter(adapterLocPref);
        // Same scheme as altitude: the gps_mode array position is the stored location mode.
        bind.spinnerGpsMode.setSelection(AppSettings.getInstance().getUseLocationMode());
        bind.spinnerGpsMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                AppSettings.getInstance().setUseLocationMode(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        // Stored as 1 when enabled and 0 when disabled.
        bind.checkProMode.setChecked(AppSettings.getInstance().getIsProModeEnabled() == 1);
        bind.checkProMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // setupProMode runs again so the prefix layouts follow the new state.
                AppSettings.getInstance().setIsProModeEnabled(bind.checkProMode.isChecked() ? 1 : 0);
                setupProMode();
            }
        });
        // Posted to the main looper, so it runs after onCreateView has returned and not during
        // setup.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                setupProMode();
            }
        });

    // Bearing mode
        ArrayAdapter<CharSequence> adapterBearingMode = ArrayAdapter.createFromResource(getContext(), R.array.bearing_mode, android.R.layout.simple_spinner_item);
        adapterBearingMode.setDropDownViewResource(R.layout.spinner_item);
        bind.spinnerBearingMode.setAdapter(adapterBearingMode);
        // The bearing_mode array position is stored directly.
        bind.spinnerBearingMode.setSelection(AppSettings.getInstance().getBearingMode());
        bind.spinnerBearingMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                AppSettings.getInstance().setBearingMode(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

    // Top25 High Zoom mode
        ArrayAdapter<CharSequence> adapterTop25 = ArrayAdapter.createFromResource(getContext(), R.array.top25options, android.R.layout.simple_spinner_item);
        adapterTop25.setDropDownViewResource(R.layout.spinner_item);
        bind.spinnerTop25options.setAdapter(adapterTop25);
        // A negative stored value is raised to 0, so the spinner falls back to its first entry.
        bind.spinnerTop25options.setSelection(Math.max(0, AppSettings.getInstance().getTop25HighZoom()));
        bind.spinnerTop25options.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                AppSettings.getInstance().setTop25HighZoom(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        // Route arrows
        bind.btnRouteArrows.setChecked(AppSettings.getInstance().getRouteArrows());
        bind.btnRouteArrows.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                AppSettings.getInstance().setRouteArrows(b);
                ((MainActivity)getActivity()).refreshMap();
            }
        });

    // Parametres BETA
        bind.llBetaFeatures.setVisibility(View.GONE);
        // The beta panel starts collapsed. Each click negates the arrow's rotation, and the panel
        // is shown while the rotation is positive.
        bind.expandBeta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bind.expandBeta.setRotation(-bind.expandBeta.getRotation());
                int visibility = bind.expandBeta.getRotation() > 0 ? View.VISIBLE : View.GONE;
                bind.llBetaFeatures.setVisibility(visibility);
            }
        });

        // An unchecked switch means all four scales use the default 3. Turning it off with any
        // other scale stored first offers a reset; the scale sliders hide whatever the answer is.
        bind.btnObjectScale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!bind.btnObjectScale.isChecked()) {
                    if (!(AppSettings.getInstance().getLinesScale() == 3 &&
                            AppSettings.getInstance().getGPSScale() == 3 &&
                            AppSettings.getInstance().getMarkerScale() == 3 &&
                            AppSettings.getInstance().getMapScale() == 3)) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                        alert.setMessage(R.string.do_you_want_to_reset_scale_params);
                        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // Progress 2 is scale 3. These calls have fromUser false, so the
                                // slider listeners only update labels, and the values are stored
                                // explicitly below.
                                bind.mapScaleSlide.setProgress(2);
                                bind.lineScaleSlide.setProgress(2);
                                bind.markerScaleSlide.setProgress(2);
                                bind.gpsScaleSlide.setProgress(2);
                                bind.objectScaleRestartWarn.setVisibility(View.VISIBLE);
                                AppSettings.getInstance().setLinesScale(3);
                                AppSettings.getInstance().setGPSScale(3);
                                AppSettings.getInstance().setMarkerScale(3);
                                AppSettings.getInstance().setMapScale(3);
                                NQToast.makeText(getContext(), R.string.app_restart_required, NQToast.LENGTH_LONG).show();
                            }
                        });

                        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });
                        alert.show();
                    }
                    // Hidden even after cancel, in which case the custom scales stay stored.
                    bind.objectScalineLayout.setVisibility(View.GONE);
                }
                else
                    bind.objectScalineLayout.setVisibility(View.VISIBLE);
            }
        });

        // Linescale
        bind.lineScaleSlide.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seek, int i, boolean b) {
                if (b)
                {
                    AppSettings.getInstance().setLinesScale(i + 1);
                    bind.objectScaleRestartWarn.setVisibility(View.VISIBLE);
                    NQToast.makeText(getContext(), R.string.app_restart_required, NQToast.LENGTH_LONG).show();
                }
                bind.lineScaleText.setText(mapScales[i]);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Five positions, matching stored scales 1 to 5.
        bind.lineScaleSlide.setMax(4);
        bind.lineScaleSlide.setProgress(AppSettings.getInstance().getLinesScale() - 1);

        // Marker scale
        bind.markerScaleSlide.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seek, int i, boolean b) {
                if (b)
                {
                    AppSettings.getInstance().setMarkerScale(i + 1);
                    bind.objectScaleRestartWarn.setVisibility(View.VISIBLE);
                    NQToast.makeText(getContext(), R.string.app_restart_required, NQToast.LENGTH_LONG).show();
                }
                bind.markerScaleText.setText(mapScales[i]);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        bind.markerScaleSlide.setMax(4);
        bind.markerScaleSlide.setProgress(AppSettings.getInstance().getMarkerScale() - 1);


        // GPS Marker scale
        bind.gpsScaleSlide.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seek, int i, boolean b) {
                if (b)
                {
                    AppSettings.getInstance().setGPSScale(i + 1);
                    bind.objectScaleRestartWarn.setVisibility(View.VISIBLE);
                    NQToast.makeText(getContext(), R.string.app_restart_required, NQToast.LENGTH_LONG).show();
                }
                bind.gpsScaleText.setText(mapScales[i]);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        bind.gpsScaleSlide.setMax(4);
        bind.gpsScaleSlide.setProgress(AppSettings.getInstance().getGPSScale() - 1);


        // Set after the switch's listener is attached, so when this changes the checked state the
        // listener updates the sliders' visibility. With all four scales at 3 no reset dialog can
        // appear.
        if (AppSettings.getInstance().getLinesScale() == 3 &&
                AppSettings.getInstance().getGPSScale() == 3 &&
                AppSettings.getInstance().getMarkerScale() == 3 &&
                AppSettings.getInstance().getMapScale() == 3)
            bind.btnObjectScale.setChecked(false);
        else
            bind.btnObjectScale.setChecked(true);


        // OutdoorVision
        if (AppSettings.getInstance().isOutDoorVisionEnabled()) {
            bind.llOutdoorVisionPromo.setVisibility(View.GONE);
            // The panel's first visibility comes from the stored flag, where 1 means on.
            bind.llOutdoorVision.setVisibility(AppSettings.getInstance().getOutdoorVision() == 1 ? View.VISIBLE : View.GONE);
            bind.outdoorVision.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    bind.llOutdoorVision.setVisibility(b ? View.VISIBLE : View.GONE);
                    AppSettings.getInstance().setOutdoorVision(b ? 1 : 0);
                }
            });
            bind.outdoorVisionWifi.setVisibility(View.GONE);
            bind.uploadoutdoor.setVisibility(View.GONE);
            // Set after the listener, so a change of state here also updates panel visibility.
            bind.outdoorVision.setChecked(AppSettings.getInstance().getOutdoorVision() == 1);
            bind.outdoorVisionWifi.setChecked(AppSettings.getInstance().getOutdoorVisionWifi() == 1);
            bind.outdoorInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = getContext().getString(R.string.outdoor_info_url);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    getContext().startActivity(i);
                }
            });
            // Fills the unsent and sent counters when the screen opens.
            UpdateOutDoorVisionInfo();
            bind.uploadoutdoor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is handed to SendFiles before it is shown, and it is shown right
                    // after the send starts.
                    UploadSFTPDialog dlg = new UploadSFTPDialog(getActivity());
                    OutdoorVision.SendFiles(getContext(), dlg);
                    dlg.show();
                }
            });
        }
        else {
            bind.llOutdoorVision.setVisibility(View.GONE);
            bind.llOutdoorVisionPromo.setVisibility(AppSettings.getInstance().getOutdoorVision() == 1 ? View.VISIBLE : View.GONE);
            // Here the switch drives the promo panel in place of the full panel; the stored flag
            // uses the same 1/0 values.
            bind.outdoorVision.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    bind.llOutdoorVisionPromo.setVisibility(b ? View.VISIBLE : View.GONE);
                    AppSettings.getInstance().setOutdoorVision(b ? 1 : 0);
                }
            });
            bind.outdoorVisionWifi.setVisibility(View.GONE);
            bind.outdoorVision.setChecked(AppSettings.getInstance().getOutdoorVision() == 1);
            bind.outdoorInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = getContext().getString(R.string.outdoor_info_url);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    getContext().startActivity(i);
                }
            });
        }
    }

    /**
     * Chooses the prefix layout from the Firebase configuration. With no database instance nothing
     * is shown. With a missing, invalid or disabled config the stored prefix is also cleared. Part
     * names select the multi-part editor; otherwise the single list is used.
     */
    public void setupProMode() {
    // Check firebase setting for specific route prefix
        if (FireBaseDB.getInstance() == null) {
            hideProControls(0);
            return;
        }
        SuggestedRoutePrefixes suggestedRoutePrefixes = FireBaseDB.getInstance().getSuggestedRoutePrefixes();
        if (suggestedRoutePrefixes == null || !suggestedRoutePrefixes.isValid() || !suggestedRoutePrefixes.isEnabled()) {
            AppSettings.getInstance().setRoutePrefix("");
            hideProControls(0);
            return;
        }
        else if (suggestedRoutePrefixes.getPartNames() != null && !suggestedRoutePrefixes.getPartNames().isEmpty()) {
            hideProControls(1);
            setupProModeParts();
        }
        else {
            hideProControls(2);
            setupProModeSingle();
        }
    }

    /**
     * prefixLayout shows whenever a config applies. The single or parts sub-layout shows only
     * while pro mode is enabled and matches proMode.
     */
    private void hideProControls(int proMode /* 0 = none, 1 = parts, 2 = single */) {
        bind.prefixLayout.setVisibility(proMode == 0 ? View.GONE : View.VISIBLE);
        if (AppSettings.getInstance().getIsProModeEnabled() == 1) {
            bind.prefixLayoutSingle.setVisibility(proMode == 2 ? View.VISIBLE : View.GONE);
            bind.prefixLayoutParts.setVisibility(proMode == 1 ? View.VISIBLE : View.GONE);
        } else {
            bind.prefixLayoutSingle.setVisibility(View.GONE);
            bind.prefixLayoutParts.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the single-prefix spinner. Entry 0 is a default label taken from the track-name date
     * format and stored as "". The other entries are the configured prefixes, in order.
     */
    private void setupProModeSingle() {
        final List<String> prefixValues = new ArrayList<>();
        // Keeps the text before "dd/MM/yyyy", trimmed and without single quotes; for example a
        // format "'Route' dd/MM/yyyy" gives "Route".
        prefixValues.add(getString(R.string.track_name_date_format).split("dd/MM/yyyy")[0].trim().replace("'", ""));
        prefixValues.addAll(FireBaseDB.getInstance().getSuggestedRoutePrefixes().getPrefixes());
        final String[] values = prefixValues.toArray(new String[0]);
        ArrayAdapter<CharSequence> adapterLoc = new ArrayAdapter<CharSequence>(getContext(), android.R.layout.simple_spinner_item, values);
        adapterLoc.setDropDownViewResource(R.layout.spinner_item);

        // Defaults to entry 0 when no prefix is stored or the stored one is no longer offered.
        int routePrefixIdx = 0;
        final String currentPrefix = AppSettings.getInstance().getRoutePrefix();
        if (!currentPrefix.isEmpty()) {
            // The search starts at 1, so only configured prefixes can match; the default label is
            // never treated as a stored prefix.
            for (int i = 1; i < prefixValues.size(); i++) {
                if (currentPrefix.equals(prefixValues.get(i))) {
                    routePrefixIdx = i;
                    break;
                }
            }
        }
        bind.spinnerRoutePrefixName.setAdapter(adapterLoc);
        bind.spinnerRoutePrefixName.setSelection(routePrefixIdx);

        bind.spinnerRoutePrefixName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Entry 0 stores the empty prefix, and any other entry stores its own text.
                if (i == 0)
                    AppSettings.getInstance().setRoutePrefix("");
                else
                    AppSettings.getInstance().setRoutePrefix(prefixValues.get(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Builds the multi-part editor; the adapter reports each combined prefix value, which is
     * stored as it changes.
     */
    private void setupProModeParts() {
        final ArrayList<SuggestedRoutePrefixes.PartsDetail> data = FireBaseDB.getInstance().getSuggestedRoutePrefixes().getPartDetails();
        RoutePrefixePartAdapter partAdapter = new RoutePrefixePartAdapter(getContext(), data, new RoutePrefixePartAdapter.onValueChangedListener() {
            @Override
            public void onValueChanged(String newValue) {
                AppSettings.getInstance().setRoutePrefix(newValue);
            }
        });
        bind.listRoutePrefixName.setAdapter(partAdapter);

        final Handler handler = new Handler(Looper.getMainLooper());
        // After 300 ms on the main thread, ViewUtils resizes the list for data.size() rows.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtils.setListViewHeightBasedOnChildren(bind.listRoutePrefixName, data.size());
            }
        }, 300);
    }

    /**
     * Writes a summary of the location grants to the label: the fine or coarse grant, then whether
     * background access is held. With neither granted it shows only the none text.
     */
    private void DisplayGPSPermissions() {
        Context c = getContext();
        boolean coarsePermission = ActivityCompat.checkSelfPermission(c, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean finePermission = ActivityCompat.checkSelfPermission(c, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Before Android Q (API 29) background location is not a separate permission, so it counts
        // as granted.
        boolean backPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            backPermission = ActivityCompat.checkSelfPermission(c, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
        String s = (finePermission || coarsePermission) ? c.getString(backPermission ? R.string.gps_permissions_back : R.string.gps_permissions_noback) : c.getString(R.string.gps_permissions_none);
        // Fine wins when both are granted; the result reads "<fine or coarse> - <back or noback>".
        if (finePermission || coarsePermission)
            s = c.getString(finePermission ? R.string.gps_permissions_fine : R.string.gps_permissions_coarse) + " - " + s;
        bind.gpsPermissionsAllowed.setText(s);
    }

    /**
     * disp picks the step: 0 asks for fine and coarse, 1 asks for background location if needed,
     * and any other value opens the app's system settings page. Request codes 20 and 22 match the
     * cases handled in PermissionsResult.
     */
    private void CheckGPSPermissions(int disp) {
        Activity a = getActivity();
        if (disp == 0)
            // Request code 20: fine/coarse location
            a.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 20);
        else if (disp == 1) {
            // Ask for background location if it is not granted yet
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                if (ActivityCompat.checkSelfPermission(a, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Request code 22: background location
                    a.requestPermissions(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 22);
                    // Returns so the settings page opens only when background access is already
                    // held or not needed.
                    return;
                }
            OpenAppSettings();
        } else
            OpenAppSettings();
    }

    /**
     * Shows a copy dialog, registers its completion monitor, then starts the copy. On success
     * setPath is stored and the database reopened; on failure the switch is flipped back. toggle()
     * leaves isPressed false, so it starts no new copy.
     */
    private void CopyDBFile(String src, String dest, String setPath, boolean rename4file) {
        try {
            CopyFileDialog dlg = new CopyFileDialog(getActivity());
            dlg.show();
            dlg.setMonitor(new CopyFileDialog.ICopyCompleteListener() {
                @Override
                public void OnOperationCompleted(boolean status) {
                    if (status) {
                        AppSettings.getInstance().setMapsDBPath(getContext(), setPath);
                        ((MainActivity)getActivity()).reInitDB();
                    } else
                        bind.gensettingsSetdbPathSet.toggle();
                }
            });
            // rename4file is passed through to FileUtils.copy, and the dialog receives progress
            // and completion.
            FileUtils.copy(src, dest, rename4file, dlg);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows how many OutdoorVision files are still unsent and how many have been sent; a null file
     * list counts as 0.
     */
    public void UpdateOutDoorVisionInfo() {
        File [] list = OutdoorVision.getUnsentFiles(getContext());
        int imgToSend = list == null ? 0 : list.length;
        bind.outdoorVisionTosend.setText(String.valueOf(imgToSend).toString());
        bind.outdoorVisionSent.setText(String.valueOf(AppSettings.getInstance().getOutdoorVisionSent()));
    }

    /**
     * Opens this app's details page in system settings. NEW_TASK is needed to start from a
     * context, and NO_HISTORY and EXCLUDE_FROM_RECENTS keep that page out of the back stack and
     * recents.
     */
    private void OpenAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        getContext().startActivity(intent);
    }

    /**
     * Handles the results of the requests made in CheckGPSPermissions. The label is refreshed
     * first, then the request code picks the next step.
     */
    public void PermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Update display
        DisplayGPSPermissions();
        switch (requestCode){
            case 22: // background location
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // Permission refused for background
                    CheckGPSPermissions(2);
                }
                break;
            case 20: // fine/coarse location
                // Results follow the request order: index 0 is fine and index 1 is coarse. Only
                // when both are granted does the chain move on to background location.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    CheckGPSPermissions(1);
                }
                else {
                    // Permission refused fine/coarse
                    CheckGPSPermissions(2);
                }
                break;
        }
    }

    /**
     * Returns true when this app has a web link host that is neither verified nor selected by the
     * user. Before API 31 it returns false, and a missing package becomes an unchecked exception.
     */
    private boolean hasDisabledLinks() {
        if (Build.VERSION.SDK_INT < 31) {
            return false;
        }
        List<String> disabledHosts = new ArrayList<>();
        List<String> verifiedHosts = new ArrayList<>();
        List<String> selectedHosts = new ArrayList<>();
        DomainVerificationManager manager = getActivity().getSystemService(
                DomainVerificationManager.class);
        try {
            DomainVerificationUserState userState =
                    manager.getDomainVerificationUserState(
                            getActivity().getPackageName());
            Map<String, Integer> hostToStateMap = userState.getHostToStateMap();
            // Any state other than verified or selected counts as disabled.
            for(String key: hostToStateMap.keySet()) {
                Integer state = hostToStateMap.get(key);
                if (state == DomainVerificationUserState.DOMAIN_STATE_VERIFIED) {
                    verifiedHosts.add(key);
                }
                else if (state == DomainVerificationUserState.DOMAIN_STATE_SELECTED) {
                    selectedHosts.add(key);
                }
                else {
                    disabledHosts.add(key);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        return !disabledHosts.isEmpty();
    }

    /**
     * Opens the system "open by default" page for this package, where the user can allow its
     * links.
     */
    private void AskUserToEnableDeepLinks() {
        Intent intent = new Intent(Settings.ACTION_APP_OPEN_BY_DEFAULT_SETTINGS,
                Uri.parse("package:" + getActivity().getPackageName()));
        startActivity(intent);
    }
}
