/*
 * Hosts the app's main screen: a map object plus two tab fragments that the bottom navigation
 * switches between. It routes lifecycle events, permission answers, activity results, broadcasts
 * and sensor readings into the map object and those fragments. onCreate builds the layout,
 * registers result launchers and receivers, and schedules delayed work. onStart and onResume start
 * Firebase, login, GPS, billing and the timer loops, and onPause, onStop and onDestroy largely
 * undo them. Login, subscription and trial results arrive through OnLoginResult and the FireBaseDB
 * callbacks, and many of these paths end in BasicTileProvider.setKeys so tile keys follow the
 * current entitlement. A photo request keeps its listener and destination in fields that are
 * copied to the Bundle and to SharedPreferences, so a result that arrives after the activity is
 * recreated can still be routed.
 */
package lanmelia.ignrando;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.Insets;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.maplibre.android.MapLibre;
import org.maplibre.android.WellKnownTileServer;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.MapView;
import org.maplibre.android.maps.OnMapReadyCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import lanmelia.ignrando.APIS.IGN.Controllers.Client;
import lanmelia.ignrando.APIS.IGN.Controllers.Lanmelia;
import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.APIS.IGN.LoginController;
import lanmelia.ignrando.APIS.IGN.LoginControllerListener;
import lanmelia.ignrando.APIS.IGN.Models.Client.CommunauteInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.Client.Options;
import lanmelia.ignrando.APIS.IGN.Models.Client.PositionPartageResponse;
import lanmelia.ignrando.APIS.IGN.Models.Client.Token;
import lanmelia.ignrando.APIS.IGN.Models.lanmelia.ServerParams;
import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.DB.DB_Commune;
import lanmelia.ignrando.DB.DB_Favorite;
import lanmelia.ignrando.DB.DB_Tile;
import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.DB.FireBase.Analytics;
import lanmelia.ignrando.DB.FireBase.CellProviders;
import lanmelia.ignrando.DB.FireBase.FireBaseDB;
import lanmelia.ignrando.DB.FireBase.Settings;
import lanmelia.ignrando.DB.FireBase.StartupMessage;
import lanmelia.ignrando.DB.FireBase.SuggestedRoutePrefixes;
import lanmelia.ignrando.DB.FireBase.TrialMessage;
import lanmelia.ignrando.DB.FireBase.User;
import lanmelia.ignrando.DB.FireBase.UserDevice;
import lanmelia.ignrando.GoogleBilling.BillingListener;
import lanmelia.ignrando.GoogleBilling.BillingWrapper;
import lanmelia.ignrando.TileProviders.BasicTileProvider;
import lanmelia.ignrando.TileProviders.IGN.IGN_Base;
import lanmelia.ignrando.TileProviders.IGNServerMonitor;
import lanmelia.ignrando.Utils.ClearData;
import lanmelia.ignrando.Utils.DisplayUnitsConvert;
import lanmelia.ignrando.Utils.GpsUtils;
import lanmelia.ignrando.Utils.NetworkStateReceiver;
import lanmelia.ignrando.Utils.OutdoorVision;
import lanmelia.ignrando.Utils.Power;
import lanmelia.ignrando.Utils.PowerMonitor;
import lanmelia.ignrando.Utils.PowerSaveCompat;
import lanmelia.ignrando.Utils.ViewUtils;
import lanmelia.ignrando.activities.GetPointActivity;
import lanmelia.ignrando.activities.ReportMapProblem;
import lanmelia.ignrando.auth.FirebaseAuthManager;
import lanmelia.ignrando.databinding.ActivityMainBinding;
import lanmelia.ignrando.dialogs.DialogBatterySaving;
import lanmelia.ignrando.dialogs.DialogCGU;
import lanmelia.ignrando.dialogs.DialogMessage;
import lanmelia.ignrando.dialogs.DialogRating;
import lanmelia.ignrando.dialogs.DialogStartupMessage;
import lanmelia.ignrando.dialogs.DialogTrial;
import lanmelia.ignrando.dialogs.MaxDevicesReached;
import lanmelia.ignrando.dialogs.PleaseWaitDialog;
import lanmelia.ignrando.dialogs.SaveRoute;
import lanmelia.ignrando.dialogs.ServerStatusWarnDialog;
import lanmelia.ignrando.fragments.fragmentAccount;
import lanmelia.ignrando.fragments.fragmentAccountSettings;
import lanmelia.ignrando.fragments.fragmentIGN;
import lanmelia.ignrando.fragments.fragmentIGNCommunes;
import lanmelia.ignrando.fragments.fragmentIGNMaps;
import lanmelia.ignrando.fragments.fragmentIGNPoints;
import lanmelia.ignrando.fragments.fragmentMap;
import lanmelia.ignrando.objects.NQToast;
import lanmelia.ignrando.services.DownloadMapServiceHandler;
import lanmelia.ignrando.services.GPSManager;
import lanmelia.ignrando.services.ServicesHandler;
import lanmelia.ignrando.suricate.AuthResponse;
import lanmelia.ignrando.suricate.ReportObject;
import lanmelia.ignrando.suricate.Service;
import lanmelia.ignrando.views.LocalizedFragmentActivity;

public class MainActivity extends LocalizedFragmentActivity implements OnMapReadyCallback {
    /**
     * Tab indexes. They are used both as indexes into the fragments array and as the menu order
     * the navigation listener reads through item.getOrder(). Slot 0 of the array never holds a
     * Fragment; the map tab is the separate map field.
     */
    public static final int FRAGMENT_MAP = 0;
    public static final int FRAGMENT_IGN = 1;
    public static final int FRAGMENT_ACCOUNT = 2;

    /**
     * Request codes for the legacy onRequestPermissionsResult path. The *_SETT variants are
     * forwarded to the account fragment instead of being handled in this class.
     */
    public static final int PERMISSION_GPS_REQUEST = 10;
    public static final int PERMISSION_GPS_REQUEST_SETT = 20;
    public static final int PERMISSION_BACKGROUND_GPS_REQUEST = 12;
    public static final int PERMISSION_BACKGROUND_GPS_REQUEST_SETT = 22;
    static final int PERMISSION_EXTERNAL_SD = 11;
    public static final int PERMISSION_NOTIFICATION = 13;

    public static final int PERMISSION_CAMERA_CODE = 23;
    /**
     * Codes checked in onActivityResult. ACTIVITY_RESULT_LOGIN_OK and ACTIVITY_RESULT_LOGIN_FAIL
     * are compared against the result code whatever request produced it. The others are request
     * codes. A result for APP_UPDATE_RESULT_CODE is dropped unread.
     */
    public static final int ACCOUNT_GET_RESULT = 1008;
    public static final int ACTIVITY_RESULT_CODE_MAP_SELECTED = 1000;
    public static final int ACTIVITY_RESULT_CODE_IMPORT_MAPFILE = 1001;
    public static final int ACTIVITY_RESULT_GPS_ENABLED = 1002;
    public static final int ACTIVITY_RESULT_CODE_IMPORT_POIS = 1003;
    public static final int ACTIVITY_RESULT_LOGIN = 1004;
    public static final int ACTIVITY_RESULT_LOGIN_OK = 1005;
    public static final int ACTIVITY_RESULT_LOGIN_FAIL = 1006;
    public static final int ACTIVITY_RESULT_LOGIN_NO_LOGIN = 1007;
    public static final int APP_UPDATE_RESULT_CODE = 1010;
    public static final int OPEN_SURRICATE = 1009;
    public static final int ACTIVITY_RESULT_CODE_IMPORT_MAP = 1011;

    public static final int ACTIVITY_RESULT_CODE_SEARCH_LOCATION = 1012;

    private static final String TAG = "MainActivity";
    /**
     * Period, in milliseconds, at which checkClockWhileRunning reposts itself and ticks the map.
     */
    private static final long UPDATE_INTERVAL = 1000;
    /**
     * Static, so it keeps its value across activity instances in the same process. The clock check
     * treats a current time below this value as the clock having been set back.
     */
    private static long lastTimeCheck = System.currentTimeMillis();

    /**
     * True only while updateBottomNavigationSelection changes the selected item. The item listener
     * then returns true at once instead of switching fragments a second time.
     */
    private boolean isUpdatingNavigation = false;
    
    /**
     * Listener of the photo request in progress. The camera and gallery launchers hand it the
     * Bitmap before trying any fallback.
     */
    IPhotoAcceptListener _photoListener;
    /**
     * Set when the picker or camera is launched and cleared once a result is routed. It is saved
     * with the instance state, so after recreation the launchers know a photo is still due even
     * though the listener is gone.
     */
    private boolean _expectingPhotoResult = false;
    /**
     * Where a photo goes when no listener survives. handlePhotoFromContext acts only on
     * SAVE_ROUTE_DIALOG and ROUTE_INFO_ADAPTER; NONE and OTHER only log a warning.
     */
    private PhotoRequestContext _photoRequestContext = PhotoRequestContext.NONE;
    private String _photoRequestData = "";
    /**
     * Weak reference, so a dismissed SaveRoute dialog is not kept alive by the activity. get() may
     * return null after the dialog is collected.
     */
    private WeakReference<SaveRoute> _activeSaveRouteDialog = null;
    /**
     * A photo that could not be delivered straight away. getAndClearTemporaryPhoto or
     * restoreSaveRouteDialogState picks it up and clears it.
     */
    private Bitmap _temporaryPhoto = null;
    /**
     * Snapshot taken by captureSaveRouteDialogState. It is used only while
     * _shouldReopenSaveRouteDialog is also true.
     */
    private SaveRouteDialogState _pendingSaveRouteState = null;
    private boolean _shouldReopenSaveRouteDialog = false;

    /**
     * Destinations for photos that arrive after their listener has been lost, for example when the
     * activity was recreated while the camera was open.
     */
    public enum PhotoRequestContext {
        NONE,
        SAVE_ROUTE_DIALOG,  
        ROUTE_INFO_ADAPTER,  
        OTHER  
    }

    /**
     * Copy of the SaveRoute dialog fields. It implements Serializable so onSaveInstanceState can
     * put it in the Bundle. The -1 and 0 defaults match the defaults used when the state is read
     * back from SharedPreferences.
     */
    public static class SaveRouteDialogState implements Serializable {
        public String routeName = "";
        public String routeDescription = "";
        public int selectedActivity = -1;
        public int selectedColor = -1;
        public long duration = 0;
        public boolean uploadSelected = false;
        public ArrayList<String> existingImageUrls = new ArrayList<>();
    }

    /**
     * Receives the decoded Bitmap from the camera or gallery launcher, inside the launcher
     * callback.
     */
    public interface IPhotoAcceptListener {
        void onPhotoRead(Bitmap photo);
    }

    /**
     * Request code that makes onActivityResult call SyncFavorites. It has the value 11, like
     * PERMISSION_EXTERNAL_SD, but the two arrive through different callbacks.
     */
    final int LOGIN_REQUEST = 11;

    /**
     * Static, so onStop can unregister the receiver instance that the latest onStart created.
     */
    private static BroadcastReceiver powerSavingReceiver = null;
    /**
     * Static binding, replaced on every onCreate. Code reading it always gets the views of the
     * most recently created activity.
     */
    public static ActivityMainBinding bind = null;
    /**
     * Bottom-sheet behaviours created in onCreate from the three panel roots. They are static so
     * code outside this class can reach them.
     */
    public static BottomSheetBehavior<LinearLayout> bottomSheetBehaviorPanelDetail;
    public static BottomSheetBehavior<LinearLayout> bottomSheetBehaviorPanelFull;
    public static BottomSheetBehavior<LinearLayout> bottomSheetBehaviorPanelStep;
    /**
     * Result launchers. They are assigned in onCreate, before the activity reaches STARTED, which
     * the Activity Result API requires for registration.
     */
    ActivityResultLauncher<String> cameraPermissionLauncher;
    ActivityResultLauncher<String> storagePermissionLauncher;
    ActivityResultLauncher<String[]> locationPermissionLauncher;
    ActivityResultLauncher<String> notificationPermissionLauncher;
    ActivityResultLauncher<String> backgroundLocationPermissionLauncher;
    ActivityResultLauncher<Intent> loginActivityLauncher;
    ActivityResultLauncher<Intent> browseLauncher;
    ActivityResultLauncher<Intent> reportProblemLauncher;

    /**
     * The same view as bind.mapboxView. The lifecycle methods forward to it only when it is
     * non-null.
     */
    private MapView mapboxView = null;

    /**
     * Returns null when neither fine nor coarse location is granted. Otherwise it returns
     * GPSManager's last fused fix, which may itself be null, so callers must handle null in both
     * cases.
     */
    public static Location get_lastLocation(Context context) {
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {

            return null;
        } else {
            return GPSManager.get_lastLocationFused();
        }
    }

    AppUpdateManager appUpdateManager;
    ActivityResultLauncher<IntentSenderRequest> activityAppUpdatesResultLauncher;

    /**
     * When nothing has focus, a throwaway View is created so that hideSoftInputFromWindow still
     * gets a window-token argument.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    public boolean isLocationEnabled() {
        return GPSManager.getInstance(this).isLocationEnabled();
    }

    /**
     * Callback for checkBackgroundLocation. At most one method is called per request. Neither is
     * called on API 29+ when the permission is already granted or the user chose not to be asked
     * again.
     */
    public interface BackGroundGPSPermissionListener {
        void permissionGranted();

        void permissionDeclined();
    }

    public boolean isGpsOn() {
        return gpsOn;
    }

    /**
     * The flag is stored first because startGPS returns early while gpsOn is false. Turning it off
     * stops GPS together with the background service.
     */
    public void setGPSOn(boolean gpsOn) {
        this.gpsOn = gpsOn;
        if (!gpsOn) {
            stopGPS(true);
        } else {
            startGPS();
        }
    }

    public void refreshMap() {
        if (getFragmentMap() != null)
            getFragmentMap().RefreshMap();
    }

    /**
     * Only a short press (false) asks the map to switch GPS on.
     */
    public void LongPressGPSSet(boolean longPressed) {
        if (!longPressed && getFragmentMap() != null) {
            getFragmentMap().setGPS(true);
        }
    }

    /**
     * Asks GpsUtils to turn location on and passes the reported state to locationEnabled.
     */
    public void setGPSOn() {
        new GpsUtils(this).turnGPSOn(new GpsUtils.onGpsListener() {
            @Override
            public void gpsStatus(boolean isGPSEnable) {
                locationEnabled(isGPSEnable);
            }
        });
    }

    /**
     * Clears forceHideWaitGPS whatever disableForceHide holds, then runs the normal banner update.
     */
    public void warning_gps(boolean gpsActive, boolean disableForceHide) {
        forceHideWaitGPS = false;
        warning_gps(gpsActive);
    }

    /**
     * Shows the waiting-for-GPS banner only while a recording exists, forceHideWaitGPS is false,
     * gpsActive is true and the GPS button is on. With a last fix, an accuracy above 100 m keeps
     * the banner and appends the value: 150.4 m gives "(150m)". An accuracy of 100 m or better
     * hides it. With no fix the banner stays, showing the plain text.
     */
    public void warning_gps(boolean gpsActive) {
        DB_Track track = DB_Track.getLastRecording();
        int visbility = View.GONE;

        if (track == null || forceHideWaitGPS || !gpsActive || !isGpsOn()) {
            visbility = View.GONE;
        } else {
            visbility = View.VISIBLE;
        }


        Location lastLocation = get_lastLocation(this);
        String text = getString(R.string.waiting_gps);
        if (visbility == View.VISIBLE && lastLocation != null) {
            // A fix without accuracy counts as 99 m, which is below the 100 m threshold, so such a
            // fix hides the banner.
            double accuracy = lastLocation.hasAccuracy() ? lastLocation.getAccuracy() : 99;
            if (accuracy > 100) {
                text += "(" + (int) accuracy + "m)";
                bind.waitingGps.setText(text);
            } else {
                bind.waitingGps.setText(text);
                visbility = View.GONE;
            }
        } else {
            bind.waitingGps.setText(text);
        }
        bind.waitingGps.setVisibility(visbility);
    }

    public void locationEnabled(boolean isGPSEnable) {
    }


    /**
     * Returns null until the map object exists.
     */
    public LatLngBounds getVisibleRegion() {
        if (getFragmentMap() != null) {
            return getFragmentMap().getVisibleRegion();
        } else {
            return null;
        }
    }

    /**
     * Callback waiting for a background-location answer. checkBackgroundLocation sets it only when
     * the prompt is launched, and the launcher clears it after reporting either outcome.
     */
    BackGroundGPSPermissionListener _BackGroundGPSPermissionListener = null;


    /**
     * Builds the screen in a fixed order. First the auth listener, the server monitor and the
     * result launchers, which must be registered before the activity starts. Then map-library
     * setup, the layout with the chosen map scale, the bottom sheets, the security provider and
     * the server parameters. After that the content view, window flags, photo-state restore,
     * fragments, navigation, receivers and sensors. Last comes delayed work: insets after the
     * first pass of the queue, intent handling after 1 s and the update check after 5 s.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        firebaseAuthManager = FirebaseAuthManager.getInstance(this);
        // Only sign-out and authentication errors produce UI. The Snackbar is posted to the UI
        // thread because this code does not fix which thread the manager calls back on.
        firebaseAuthManager.addAuthStateListener(new FirebaseAuthManager.AuthStateListener() {
            @Override
            public void onUserSignedIn(FirebaseUser user) {
            }
            @Override
            public void onUserSignedOut() {
                runOnUiThread(() -> {
                    Snackbar.make(findViewById(android.R.id.content), 
                                 getString(R.string.signed_out_successfully), 
                                 Snackbar.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onAuthError(String error) {
                runOnUiThread(() -> {
                    Snackbar.make(findViewById(android.R.id.content), 
                                 getString(R.string.authentication_error, error), 
                                 Snackbar.LENGTH_LONG).show();
                });
            }
        });

        
        // Initialize IGNServerMonitor with backup server awareness
        IGNServerMonitor.getInstance().checkInitialBackupServer();

        // Initialize the in app updates
        appUpdateManager = AppUpdateManagerFactory.create(this);
        
        // The callback only logs the result code of the update flow that startUpdatingApp
        // launches.
        activityAppUpdatesResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartIntentSenderForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        Log.d("IN_APP_UPDATES", "Update flow failed! Result code: " + result.getResultCode());
                    }
                });

        // Completes getImageFromCamera after a permission prompt. On a grant, the parked listener
        // becomes the active one, the request is marked as expected and the camera opens. On a
        // denial, nothing is launched and _pendingPhotoListener stays set.
        cameraPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), 
            granted -> {
                if (granted) {
                    if (_pendingPhotoListener != null) {
                        _photoListener = _pendingPhotoListener;
                        _pendingPhotoListener = null;
                        _expectingPhotoResult = true; 
                        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        getCameraImageLauncher.launch(pictureIntent);
                    }
                }
            });

        storagePermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
        });
        locationPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), permissions -> {
            permissions.getOrDefault(Manifest.permission.ACCESS_FINE_LOCATION, false);
            permissions.getOrDefault(Manifest.permission.ACCESS_COARSE_LOCATION, false);
        });
        notificationPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
        });
        // The stored callback is cleared after either outcome, so a later answer cannot reach an
        // earlier caller.
        backgroundLocationPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(), isGranted -> {
                    if (isGranted) {
                        if (_BackGroundGPSPermissionListener != null) {
                            _BackGroundGPSPermissionListener.permissionGranted();
                        }
                        _BackGroundGPSPermissionListener = null;
                    } else {
                        if (_BackGroundGPSPermissionListener != null) {
                            _BackGroundGPSPermissionListener.permissionDeclined();
                        }
                        _BackGroundGPSPermissionListener = null;
                    }
                });
        loginActivityLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> { 
                });
        // The launcher result carries no request code, so currentBrowseRequestCode, set by
        // BrowseForFile, decides the handling. A multi-select answer arrives as ClipData and a
        // single pick as getData(). Non-OK results and results without data are dropped.
        browseLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                        Intent data = result.getData();
                        switch (currentBrowseRequestCode) {
                            case ACTIVITY_RESULT_CODE_IMPORT_MAPFILE:
                            case ACTIVITY_RESULT_CODE_IMPORT_POIS:
                            case ACTIVITY_RESULT_CODE_IMPORT_MAP:
                                if (data.getClipData() != null) {
                                    int count = data.getClipData().getItemCount();
                                    Uri[] uris = new Uri[count];
                                    for (int i = 0; i < count; i++) {
                                        ClipData.Item item = data.getClipData().getItemAt(i);
                                        uris[i] = item.getUri();
                                        Log.i("Path:", item.toString());
                                    }
                                    importExternalFiles(uris);
                                } else {
                                    importExternalFiles(new Uri[]{data.getData()});
                                }
                                break;
                        }
                    }
                });
        // Sends the report screen's result through onActivityResult under OPEN_SURRICATE. A
        // cancelled result therefore returns early there and no report is sent.
        reportProblemLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onActivityResult(OPEN_SURRICATE, result.getResultCode(), result.getData()));
        // The map library is set up before the layout holding the MapView is inflated, since the
        // library has to be initialised before a MapView is created.
        MapLibre.getInstance(this, getString(R.string.mapbox_access_token), WellKnownTileServer.Mapbox);
        MapLibre.setConnected(true);

        ViewUtils.UpdateFrenchNamesCategoriesPOIS(MainActivity.this);

        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent, so the map placeholder can be swapped before the binding is
        // built.
        View root = inflater.inflate(R.layout.activity_main, null);
        ViewUtils.ensureViewAboveNavButtons(root);

        checkIfActionButtonsOrGesturesUsed(root);

        ViewGroup vg = root.findViewById(R.id.mapContainerFrame);
        // The placeholder map view is removed and replaced by one of five map layouts picked by
        // the map-scale setting. A value of 3, or any value outside 1..5, picks the third layout.
        vg.removeViewInLayout(root.findViewById(R.id.mapboxView));
        int layout;

        switch (AppSettings.getInstance().getMapScale()) {
            case 1:
                layout = R.layout.mapbox_1;
                break;
            case 2:
                layout = R.layout.mapbox_2;
                break;
            case 3:
            default:
                layout = R.layout.mapbox_3;
                break;
            case 4:
                layout = R.layout.mapbox_4;
                break;
            case 5:
                layout = R.layout.mapbox_5;
                break;
        }

        // The inflated layout must carry the map view id, because the binding created next finds
        // its views by id.
        getLayoutInflater().inflate(layout, vg, true);

        // Bound after the swap, so bind.mapboxView refers to the newly inflated map view.
        bind = ActivityMainBinding.bind(root);

        ViewUtils.ensureViewAboveNavButtons(bind.panelDetailAddButton, 1.5f, 1.5f);
        // The MapView gets onCreate with the saved state before the onStart, onResume and later
        // calls this class forwards to it.
        bind.mapboxView.onCreate(savedInstanceState);
        mapboxView = bind.mapboxView;
        LinearLayout bottomSheet1 = bind.panelStep.getRoot();
        LinearLayout bottomSheet2 = bind.panelFull.getRoot();
        LinearLayout bottomSheet3 = bind.panelDetail.getRoot();

        // Three bottom sheets. With fitToContents off, the detail sheet's half-expanded state sits
        // at 60% of the parent height.
        bottomSheetBehaviorPanelStep = BottomSheetBehavior.from(bottomSheet1);
        bottomSheetBehaviorPanelStep.setGestureInsetBottomIgnored(true);
        bottomSheetBehaviorPanelFull = BottomSheetBehavior.from(bottomSheet2);
        bottomSheetBehaviorPanelDetail = BottomSheetBehavior.from(bottomSheet3);
        bottomSheetBehaviorPanelDetail.setFitToContents(false);
        bottomSheetBehaviorPanelDetail.setHalfExpandedRatio(0.6f);

        // On API 24 and later, the security provider is installed through Play services only when
        // they report SUCCESS. Every failure is only logged and startup continues.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                SSLContext.getInstance("TLSv1.2");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            
            GoogleApiAvailability gaa = GoogleApiAvailability.getInstance();
            int resultCode = gaa.isGooglePlayServicesAvailable(this);
            if (resultCode == ConnectionResult.SUCCESS) {
                try {
                    ProviderInstaller.installIfNeeded(getApplicationContext());
                    Log.d(TAG, "Security provider installed successfully");
                } catch (GooglePlayServicesRepairableException e) {
                    Log.w(TAG, "Google Play Services repairable exception", e);
                } catch (GooglePlayServicesNotAvailableException e) {
                    Log.w(TAG, "Google Play Services not available", e);
                } catch (Exception e) {
                    Log.e(TAG, "Unexpected error installing security provider", e);
                }
            } else {
                Log.w(TAG, "Google Play Services not available (code: " + resultCode + "). Security provider installation skipped.");
            }
        }

        // Server parameters are applied only when a body arrives. Success and failure both call
        // IGNServerChanged on the map, so the map re-evaluates its server either way.
        Lanmelia.getInstance().getServerParams(new Callback<ServerParams>() {
            @Override
            public void onResponse(Call<ServerParams> call, Response<ServerParams> response) {
                if (response != null && response.body() != null) {
                    IGNConfiguration.setLanmeliaParams(response.body());
                }
                getFragmentMap().IGNServerChanged();
            }

            @Override
            public void onFailure(Call<ServerParams> call, Throwable t) {
                getFragmentMap().IGNServerChanged();
            }
        });

        ClearData.CheckClearData(this);
        // Content is set only after ClearData.CheckClearData has run.
        setContentView(bind.getRoot());
        
        // Configure edge-to-edge display
        Window window = this.getWindow();
        if (Build.VERSION.SDK_INT >= 30) {
            // Modern approach for API 30+
            window.setStatusBarColor(0x40000000); // Semi-transparent status bar
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setDecorFitsSystemWindows(false);
        } else {
            // Legacy approach for older APIs
            window.setStatusBarColor(0x40000000); // Semi-transparent status bar
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | 
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            );
        }

        Log.d(TAG, "onCreate called with savedInstanceState: " + (savedInstanceState != null));
        // Photo-request state is restored from the Bundle when the activity is recreated.
        // Otherwise it comes from the SharedPreferences copy that onSaveInstanceState also writes.
        if (savedInstanceState != null) {
            Log.d(TAG, "savedInstanceState keys: " + savedInstanceState.keySet());
            restorePhotoStateFromBundle(savedInstanceState);
        } else {
            Log.d(TAG, "No savedInstanceState available, checking SharedPreferences fallback");
            restorePhotoStateFromSharedPreferences();
        }

        // Fragments that the FragmentManager has already restored are reused instead of adding
        // duplicates. They are found by the tag String.valueOf(index), the same tag setFragment
        // uses when it adds them.
        if (savedInstanceState == null || fragments == null) {
            fragments = new Fragment[3];
            map = new fragmentMap();
            map.Create(bind.getRoot(), this);
            Fragment restoredIGN = getSupportFragmentManager().findFragmentByTag(String.valueOf(FRAGMENT_IGN));
            Fragment restoredAccount = getSupportFragmentManager().findFragmentByTag(String.valueOf(FRAGMENT_ACCOUNT));
            fragments[FRAGMENT_IGN] = restoredIGN != null ? restoredIGN : new fragmentIGN();
            fragments[FRAGMENT_ACCOUNT] = restoredAccount != null ? restoredAccount : new fragmentAccount();
        }

        // One-time migration. While the stored value is below 2, fixDuration runs on the tracks
        // returned by DB_Track.getTracks(3). Storing 2 makes later starts skip it.
        if (AppSettings.getInstance().getIntSetting("TRACKS_FIXED_DURATION", 0) < 2) {
            DB_Track[] tracks = DB_Track.getTracks(3);
            if (tracks != null) {
                for (DB_Track t : tracks) {
                    t.fixDuration();
                }
            }
            AppSettings.getInstance().setIntSetting("TRACKS_FIXED_DURATION", 2);
        }

        bind.fullScreen.setOnClickListener(v -> ToggleFullScreen());
        // The tab index is item.getOrder(), so the menu order must match the FRAGMENT_* constants.
        // Returning false before the fragments exist leaves the selection unchanged. The early
        // true during isUpdatingNavigation accepts a selection made in code without switching
        // again.
        bind.navigation.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                if (fragments == null) return false;

                if (isUpdatingNavigation) return true;

                // The map is told the target tab index before the switch happens.
                getFragmentMap().checkManualRecordingControls(item.getOrder());
                int itemId = item.getOrder();
                switch (itemId) {
                    case 0: {
                        setFragment(FRAGMENT_MAP);
                        checkScreenOn(0);
                    }
                    break;
                    case 1: {
                        setFragment(FRAGMENT_IGN);
                        // Tracks and POIs are reloaded only when the fragment is already attached.
                        if (fragments[FRAGMENT_IGN] != null && fragments[FRAGMENT_IGN].isAdded()) {
                            ((fragmentIGN) fragments[FRAGMENT_IGN]).reloadTracks();
                            ((fragmentIGN) fragments[FRAGMENT_IGN]).reloadPois();
                        }
                        if (AppSettings.getInstance().getScreenOnOption() == 2) {
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                        checkScreenOn(1);
                    }

                    break;
                    case 2: {
                        setFragment(FRAGMENT_ACCOUNT);
                        ((fragmentAccount) fragments[FRAGMENT_ACCOUNT]).LoginResult();
                        checkScreenOn(2);
                    }

                    break;
                }

                return true;
            }
        });

        // A launch with showAccountTab opens account page 1, subpage 1, only when there is neither
        // customer info nor a credential sign-in. Otherwise the map tab is selected.
        boolean showAccountTab = getIntent().getBooleanExtra("showAccountTab", false);

        boolean isOnline = firebaseAuthManager != null && firebaseAuthManager.isUserSignedInWithCredentials();

        boolean hasCustomerInfo = IGNConfiguration.getCustomer_info() != null;
        if (showAccountTab) {
            if (!hasCustomerInfo && !isOnline) {
                ShowMyAccount(1,1);
            } else {
                bind.navigation.setSelectedItemId(R.id.action_map);
            }
        } else {
            bind.navigation.setSelectedItemId(R.id.action_map);
        }
        ignRandoAppUrl = "";

        checkScreenOn(0);

        bind.navigation.setLabelVisibilityMode(NavigationBarView.LABEL_VISIBILITY_LABELED);
        bind.navigation.setItemTextColor(ContextCompat.getColorStateList(this, R.color.navigation_bar_colors));
        bind.navigation.setItemIconTintList(ContextCompat.getColorStateList(this, R.color.navigation_bar_colors));

        BasicTileProvider.setKeys();
        // The raw GPS receiver is registered here, and startGPS unregisters it before registering
        // it again, so only one registration exists at a time.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRawGPSReceiver,
                new IntentFilter("lanmelia.ignrando.GPSLocationUpdates"));
        DB_Tile.deleteCacheTiles();

        LocalBroadcastManager.getInstance(this).registerReceiver(mDownloadStatusReceiver,
                new IntentFilter("lanmelia.ignrando.IGNRandoDownloadUpdates"));

        ViewUtils.setStatusBarHeightSpacer(this, bind.notchSpacer);

        // Posted to the main queue so it runs after the current setup. A nav-bar height of 0 is
        // skipped. The inset listener handles later changes.
        android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                int systemNavHeight = ViewUtils.getNavigationBarHeight(MainActivity.this);
                if (systemNavHeight > 0) {
                    adjustBottomSheetsForNavigationBar(systemNavHeight);
                }
            }
        });

        // An always-enabled callback that sends every back press to BackPressedHandler.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                BackPressedHandler();
            }
        });

        // The launching intent is handled after 1000 ms. Intents that arrive later come through
        // onNewIntent and are handled at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkIncomingIntent(getIntent());
            }
        }, 1000);

        fragmentIGNMaps.reloadData(false);
        // Both accelerometer and magnetometer events feed compassListener. They are unregistered
        // in onDestroy.
        mCompassManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (mCompassManager != null) {
            mCompassManager.registerListener(compassListener, mCompassManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);
            mCompassManager.registerListener(compassListener, mCompassManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        }
        // checkForAppUpdates runs once after 5000 ms. If the activity is not resumed by then, it
        // returns without retrying.
        new android.os.Handler(Looper.getMainLooper())
                .postDelayed(() -> {
                    checkForAppUpdates();
                }, 5000);

        DialogCGU.checkCGU(this);
    }

    /**
     * Left or right system-gesture insets above 0 mark gesture navigation; below API 29 gesture
     * navigation is always reported as off. The bottom navigation-bar inset becomes the margin of
     * the second panel container.
     */
    private void checkIfActionButtonsOrGesturesUsed(View root) {
        root.setOnApplyWindowInsetsListener((v, insets) -> {
            boolean hasGestureInsets = false;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // API 30+ - Use WindowInsets.Type.systemGestures()
                    Insets gestureInsets = insets.getInsets(WindowInsets.Type.systemGestures());
                    hasGestureInsets = gestureInsets.left > 0 || gestureInsets.right > 0;
                } else {
                    // API 29 - Use deprecated but correct method (will warn but works)
                    Insets gestureInsets = insets.getSystemGestureInsets();
                    hasGestureInsets = gestureInsets.left > 0 || gestureInsets.right > 0;
                }

                DisplayUnitsConvert.setUserUsesGestures(hasGestureInsets);
            } else {
                DisplayUnitsConvert.setUserUsesGestures(false);
            }

            int bottomPadding = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    ? insets.getInsets(WindowInsets.Type.navigationBars()).bottom
                    : insets.getSystemWindowInsetBottom(); // Deprecated but works on older APIs

            adjustBottomSheetsForNavigationBar(bottomPadding);

            return insets;
        });
    }

    /**
     * Only positive values are applied, so an inset that drops to 0 leaves the previous margin in
     * place.
     */
    private void adjustBottomSheetsForNavigationBar(int bottomPadding) {
        if (bind != null && bottomPadding > 0) {
            if (bind.panelsContainer2 != null) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bind.panelsContainer2.getLayoutParams();
                params.bottomMargin = bottomPadding;
                bind.panelsContainer2.setLayoutParams(params);
            }
        }
    }

    /**
     * Only IMMEDIATE updates are started. When an update is unavailable, or only flexible updates
     * are allowed, nothing happens.
     */
    private void checkForAppUpdates() {
        // Don't create dialogs before onResume() 
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            return;
        }
        
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    startUpdatingApp(appUpdateInfo, AppUpdateType.IMMEDIATE);
                }
            }
        });
    }

    private void startUpdatingApp(AppUpdateInfo appUpdateInfo, int updateType) {
        appUpdateManager.startUpdateFlowForResult(
                appUpdateInfo,
                activityAppUpdatesResultLauncher,
                AppUpdateOptions.newBuilder(updateType).build());
    }

    /**
     * Keeps the latest accelerometer and magnetometer vectors. Each event replaces one of them,
     * and the heading is recomputed from both, so an azimuth appears only once getRotationMatrix
     * accepts the pair.
     */
    private SensorEventListener compassListener = new SensorEventListener() {
        private float[] accelerometerReading = new float[3];
        private float[] magnetometerReading = new float[3];

        private float[] rotationMatrix = new float[9];
        private float[] orientationAngles = new float[3];

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            int azimuth = 0;
            if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                System.arraycopy(sensorEvent.values, 0, accelerometerReading,
                        0, accelerometerReading.length);
            } else if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                System.arraycopy(sensorEvent.values, 0, magnetometerReading,
                        0, magnetometerReading.length);
            } else {
                return;
            }

            if (SensorManager.getRotationMatrix(rotationMatrix, orientationAngles,
                    accelerometerReading, magnetometerReading)) {
                // getOrientation returns the azimuth in radians between -π and π. In degrees,
                // adding 360, truncating to int and taking the remainder of 360 maps it into
                // 0..359. For example, -90.4° becomes 269.6, then 269, then 269; and 10° becomes
                // 370, then 10.
                azimuth = (int) (Math.toDegrees(SensorManager.getOrientation(rotationMatrix, orientationAngles)[0]) + 360);
                azimuth = azimuth % 360;
                azimuth = Math.round(azimuth);

                if (getFragmentMap() != null) {
                    getFragmentMap().UpdateAngle(azimuth, true);
                    getFragmentMap().UpdataAngleAccuracy(sensorEvent.accuracy);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {
            Log.d("onAccuracyChanged", "SensorType = " + sensor.getType() + " ->Accuracy = " + i);
            // Only a magnetometer accuracy change is passed to the map.
            if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD && getFragmentMap() != null) {
                getFragmentMap().UpdataAngleAccuracy(i);
            }
        }
    };

    /**
     * An auto-disable option of -1 turns followed reporting off and stops the service without
     * asking the server. Otherwise the service starts only when the server lists at least one
     * sharing client and followed reporting is still enabled when the answer arrives. Failures and
     * empty lists change nothing.
     */
    private void CheckFollowed() {
        if (AppSettings.getInstance().getReportingAutoDisOption() == -1) {
            AppSettings.getInstance().setReportingFollowedEnabled(0);
            StartStopReportingService(false, false);
            return;
        }
        
        Client.getInstance().getPartages(new Callback<PositionPartageResponse>() {
            @Override
            public void onResponse(Call<PositionPartageResponse> call, Response<PositionPartageResponse> response) {
                if (response != null && response.body() != null && response.body().getClients() != null && response.body().getClients().length > 0) {
                    if (!(AppSettings.getInstance().getReportingFollowedEnabled() == 1)) {
                        return;
                    }
                    StartStopReportingService(true, false);
                }
            }

            @Override
            public void onFailure(Call<PositionPartageResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Applies the keep-screen-on option for the given tab index. 0 never keeps the screen on. 1
     * keeps it on while a recording exists or the map is navigating. 2 keeps it on only on the map
     * tab (index 0). 3 always keeps it on. Other values leave the flag unchanged.
     */
    public void checkScreenOn(int index) {
        switch (AppSettings.getInstance().getScreenOnOption()) {
            case 0:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            case 1: {
                if (DB_Track.getLastRecording() != null || (getFragmentMap() != null && getFragmentMap().isInNavigationMode())) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
            break;
            case 2: {
                if (index == 0) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
            break;
            case 3: {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * Copies tile keys from settings (the paid key to four map families, the free key to the
     * generic one), starts analytics and initialises FireBaseDB with callbacks. Those callbacks
     * react to remote settings, the device id, email data, trials, provider lists and messages.
     * When a login finished before FireBaseDB existed, firebaseNeedsSync triggers the deferred
     * Sync at the end.
     */
    private void Firebase_Init() {
        // Keys
        IGN_Base.KEY_LOCKED_MAPS = AppSettings.getInstance().getIGNKeyPaid();
        IGN_Base.KEY_CARTES_MULTI = AppSettings.getInstance().getIGNKeyPaid();
        IGN_Base.KEY_TOP25 = AppSettings.getInstance().getIGNKeyPaid();
        IGN_Base.KEY_OACI = AppSettings.getInstance().getIGNKeyPaid();
        IGN_Base.KEY_GENERIC = AppSettings.getInstance().getIGNKeyFree();
        
        // Initialize Analytics
        Analytics.Init(this);

        FireBaseDB.Init(this, new FireBaseDB.FirebaseCallback() {
            @Override
            public void OnSettingsRead(Settings settings, boolean isFirstCheck) {
                BasicTileProvider.setKeys();

                // Remote settings are applied only when the activity is not finishing. A missing
                // value in each setting leaves the current value untouched.
                if (settings != null) {
                    try {
                        if (settings.getSubscriptionRequiredAndroid() != null) {
                            AppSettings.getInstance().setIsSubscriptionRequired(settings.getSubscriptionRequiredAndroid() ? 1 : 0);
                        }
                        PackageInfo pInfo = null;
                        if (!isFinishing()) {
                            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            int appVerCode = pInfo.versionCode;

                            // When this build's versionCode is below the remote minimum, a toast
                            // is shown and the store listing opens through the market scheme,
                            // falling back to the web listing if no app handles that scheme. The
                            // activity itself keeps running.
                            if (settings.getMinAcceptableVersionCode() > appVerCode) {
                                NQToast.makeText(getApplicationContext(), R.string.non_compatible_version, NQToast.LENGTH_LONG).show();

                                final String appPackageName = getPackageName();
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                }
                            }
                            if (settings.getSwitchToBackupMultiplier() != null)
                                IGNServerMonitor.SwitchToBackupMultiplier = settings.getSwitchToBackupMultiplier();
                            // The interval arrives in seconds and is stored in milliseconds. For
                            // example, 60 becomes 60000.
                            if (settings.getPerformanceCheckInterval() != null)
                                IGNServerMonitor.PERFORMANCE_CHECK_INTERVAL = settings.getPerformanceCheckInterval() * 1000L;
                            // Sample counts outside 3..999 are ignored, and the previous value is
                            // kept.
                            if (settings.getPerformanceCheckSamples() != null && settings.getPerformanceCheckSamples() > 2 && settings.getPerformanceCheckSamples() < 1000) {
                                IGNServerMonitor.NO_OF_SAMPLES = settings.getPerformanceCheckSamples().intValue();
                            }
                            
                            // Handle server selection from Firebase
                            if (settings.getServerSelect_android() != null) {
                                IGN_Base.SetServerMode(settings.getServerSelect_android().intValue());
                            }
                        }

                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                }

            }

            @Override
            public void OnIDRead() {
                BasicTileProvider.setKeys();
                // Check the clock
                if (!FireBaseDB.getInstance().CheckClock()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                NQToast.makeText(getApplicationContext(), getString(R.string.invaiid_login), NQToast.LENGTH_LONG).show();
                            }
                            finish();
                        }
                    });
                }
            }

            @Override
            public void OnEmailDataRead() {
                checkFireBaseSubscription();

                BasicTileProvider.setKeys();
                FireBaseDB.getInstance().checkUserListener();
                CheckMultiDevices();
            }

            @Override
            public void OnTrialsRead() {
                checkTrials();
                FireBaseDB.getInstance().checkStartupMessage();
            }

            @Override
            public void GSMProvidersUpdated(CellProviders cellProviders) {
                String[] providersNeedReload = FireBaseDB.getInstance().getProvidersNeedReload();
                if (providersNeedReload != null) {
                    for (String provider : providersNeedReload) {
                        if (provider.equals("112")) {
                            getFragmentMap().SOURCE_112_LOADED = false;
                            getFragmentMap().Ensure112Layer();
                        }
                    }
                }
            }

            @Override
            public void OnStartupMessageRead(StartupMessage msg) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Messages the user marked as do-not-show are skipped by their id.
                        if (msg != null && !AppSettings.getInstance().IsStartMsgDoNotShowSet(msg.getId())) {
                            showStartupMsg(msg);
                        }
                    }
                });
            }

            @Override
            public void OnSuggestedRoutePrefixesRead(SuggestedRoutePrefixes prefixes) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (fragmentAccountSettings.getInstance() != null) {
                            fragmentAccountSettings.getInstance().setupProMode();
                        }
                    }
                });
            }

        });
        if (firebaseNeedsSync) {
            FireBaseDB.getInstance().Sync();
        }
    }

    /**
     * Reconciles subscription options. Valid local customer options win and are written to
     * Firebase. Otherwise the JSON stored in Firebase is parsed with Gson: valid options are
     * adopted and the keys refreshed. JSON that parses but holds no valid options clears the
     * stored value. Malformed JSON is ignored and leaves everything unchanged.
     */
    private void checkFireBaseSubscription() {
        if (FireBaseDB.getInstance() == null) {
            return;
        }

        // Current customer options are valid - save them to Firebase
        if (IGNConfiguration.getCustomer_options() != null) {
            Options.Option[] google_options = IGNConfiguration.getCustomer_options().getValidOptions();
            if (google_options != null && google_options.length > 0) {
                FireBaseDB.getInstance().setUserSubscription(AppSettings.getInstance().getSubscriptions());
                return;
            }
        }

        // Otherwise load them from Firebase
        if (FireBaseDB.getInstance().getUserSubscription() != null && !FireBaseDB.getInstance().getUserSubscription().isEmpty()) {
            Gson gson = new Gson();
            try {
                Options opts = gson.fromJson(FireBaseDB.getInstance().getUserSubscription(), Options.class);
                Options.Option[] options_from_firebase = opts.getValidOptions();
                if (options_from_firebase != null && options_from_firebase.length > 0) {
                    // Firebase has valid options - use them and update configuration
                    IGNConfiguration.setCustomer_options(opts);
                    BasicTileProvider.setKeys();
                    return;
                } else {
                    // Firebase options are empty
                    FireBaseDB.getInstance().setUserSubscription("");
                }
            } catch (Exception e) {
                // Invalid JSON in Firebase
            }
        }
    }

    /**
     * While the activity is inactive, the message is parked in lastTrialMsg and onStart shows it
     * later. lastTrialMsg is cleared only when a dialog is actually shown.
     */
    private void ShowTrial(final TrialMessage msgToShow) {
        if (msgToShow == null) return;

        if (!isActvityActive) {
            lastTrialMsg = msgToShow;
            return;
        }

        if (!isFinishing()) {
            DialogTrial dlg = new DialogTrial(MainActivity.this, msgToShow, new DialogTrial.DialogTrialCb() {
                @Override
                public void onShowSubscriptions() {
                    MainActivity.this.ShowMyAccount(1);
                }
            });
            dlg.setCancelable(true);
            lastTrialMsg = null;
            dlg.show();
        }
    }

    TrialMessage lastTrialMsg = null;
    StartupMessage lastMsg = null;
    boolean startupMsgShown = false;

    /**
     * start_date and end_date are compared with System.currentTimeMillis, and 0 means no bound. A
     * message with start 0 and end 0 is always in its window. At most one startup message is shown
     * per activity instance, because startupMsgShown is never reset.
     */
    private void showStartupMsg(StartupMessage msg) {
        if (msg == null || startupMsgShown) {
            return;
        }
        if (msg.getStart_date() > 0 && msg.getStart_date() > System.currentTimeMillis()) {
            return;
        }
        if (msg.getEnd_date() > 0 && msg.getEnd_date() < System.currentTimeMillis()) {
            return;
        }

        if (!isActvityActive) {
            lastMsg = msg;
            return;
        }

        if (!isFinishing()) {
            DialogStartupMessage dlg = new DialogStartupMessage(MainActivity.this, msg);
            dlg.setCancelable(true);
            lastMsg = null;
            startupMsgShown = true;
            dlg.show();
        }

    }

    /**
     * Counts days of use. On the first run it stores the current time. A later start at least one
     * whole day after the stored time increments the day counter and restamps the time. The dialog
     * appears when the counter goes from 2 to 3. After that it appears only when more than 90 days
     * passed since the last counted start. Do-not-show stops counting, but the first-run timestamp
     * is still written.
     */
    private void CheckRating() {
        long lastRunDate = AppSettings.getInstance().getLongSetting("Rating_lastRunValue", 0);
        if (lastRunDate == 0) {
            lastRunDate = System.currentTimeMillis();
            AppSettings.getInstance().setLongSetting("Rating_lastRunValue", lastRunDate);
        }
        int runDays = AppSettings.getInstance().getIntSetting("Rating_DaysRunValue", 0);
        if (AppSettings.getInstance().getIntSetting("Rating_DoNotShow", 0) == 1) {
            return;
        }
        long timeSpan = System.currentTimeMillis() - lastRunDate;
        // Whole days elapsed. For example, 1.5 days is 129,600,000 ms, which gives (129,600,000 -
        // 43,200,000) / 86,400,000 = 1.
        long daysSpan = (timeSpan - (timeSpan % DAY_IN_MSEC)) / DAY_IN_MSEC;
        if (daysSpan < 1) return;

        AppSettings.getInstance().setLongSetting("Rating_lastRunValue", System.currentTimeMillis());
        AppSettings.getInstance().setIntSetting("Rating_DaysRunValue", runDays + 1);
        if (runDays < 3) {
            if (runDays + 1 >= 3) {
                ShowRating();
            }
        } else {
            // The time was already restamped above, so a gap of 90 days or less only restamps and
            // returns. A gap of more than 90 days shows the dialog.
            if (daysSpan > 90) {
                AppSettings.getInstance().setLongSetting("Rating_lastRunValue", System.currentTimeMillis());
                AppSettings.getInstance().setIntSetting("Rating_DaysRunValue", runDays + 1);
            } else {
                return;
            }

            ShowRating();
        }


    }

    private void ShowRating() {
        if (!isFinishing()) {
            DialogRating dlg = new DialogRating(MainActivity.this);
            dlg.setCancelable(true);
            dlg.show();
        }
    }

    /**
     * Credential sign-in state at the last favourites sync, so OnLoginResult syncs only when that
     * state changes.
     */
    boolean lastLoginStatus = false;

    /**
     * A dedicated handler, so checkTrials can cancel its own pending post without affecting other
     * callbacks.
     */
    final Handler trialsMessageHandler = new Handler(Looper.getMainLooper());

    /**
     * Debounced: each call cancels the pending check and posts a new one 5000 ms later.
     * HandleLocation calls it for every fix, so while fixes arrive more often than every 5 s the
     * check keeps being pushed back. It is skipped while logging in, with a paid subscription, or
     * before FireBaseDB exists.
     */
    private void checkTrials() {
        if(isLoggingIn || IGNConfiguration.HasPaidSubscription(false) || FireBaseDB.getInstance() == null)
            return;
        
        // Remove any previous callbacks
        trialsMessageHandler.removeCallbacksAndMessages(null);
        
        // Post in 5 seconds time
        trialsMessageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final TrialMessage msgToShow = FireBaseDB.getInstance().checkTrials();
                if (msgToShow != null) {
                    BasicTileProvider.setKeys();
                    // The paid status is checked again because it may have changed during the 5 s
                    // delay.
                    if (!IGNConfiguration.HasPaidSubscription(false)) {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ShowTrial(msgToShow);
                            }
                        });
                    }
                }
            }
        }, 5000); // 5 seconds delay
    }

    /**
     * Counts devices that are not banned. If the current device is banned, it is unbanned and
     * counted as active. Above User.MAX_ACTIVE_IDs a dialog lets the user ban a device; at or
     * below the limit, any open dialog is closed. For example, with a limit of 3, three active
     * devices plus a banned current device give a count of 4 and the dialog opens.
     */
    private void CheckMultiDevices() {
        if (FireBaseDB.getInstance() == null) {
            return;
        }

        FireBaseDB.getInstance().checkUserListener();

        List<UserDevice> deviceIDs = FireBaseDB.getInstance().getDeviceIDs();
        if (deviceIDs == null) return;
        int noOfActives = 0;
        boolean currentIsBanned = false;
        for (UserDevice did : deviceIDs) {
            if (did.getBanned() == 1) {
                if (did.getDeviceID().equals(FireBaseDB.getDeviceID())) {
                    currentIsBanned = true;
                }
            } else {
                noOfActives++;
            }
        }
        if(currentIsBanned ) {
            FireBaseDB.getInstance().setDeviceBan(FireBaseDB.getDeviceID(), false);
            noOfActives ++;
        }
        if (noOfActives > User.MAX_ACTIVE_IDs) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        // One dialog instance is shared through MaxDevicesReached's static
                        // accessor, so repeated checks refresh it instead of stacking new dialogs.
                        if (MaxDevicesReached.get_instance() != null) {
                            MaxDevicesReached.get_instance().Refresh();
                        } else {
                            MaxDevicesReached dlg = new MaxDevicesReached(MainActivity.this, new MaxDevicesReached.OnDeviceSelected() {
                                @Override
                                public void OnAction(final MaxDevicesReached dialog, String deviceID) {
                                    FireBaseDB.getInstance().setDeviceBan(deviceID, true);
                                    dialog.Destroy();
                                }
                            });
                            MaxDevicesReached.set_instance(dlg);
                            dlg.show();
                        }
                    }
                }
            });
        } else {
            if (MaxDevicesReached.get_instance() != null) {
                MaxDevicesReached.get_instance().Destroy();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkIncomingIntent(intent);
    }


    /**
     * Returns true only when access is already granted. Otherwise it launches the storage prompt
     * and returns false, so callers must call again after the grant.
     */
    public boolean requestForPermissionToReadSD() {
        if (!canAccessExternalSd()) {
            storagePermissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE);
            return false;
        } else {
            return true;
        }
    }

    public boolean canAccessExternalSd() {
        return (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE));
    }

    private boolean hasPermission(String perm) {
        return (PackageManager.PERMISSION_GRANTED ==
                ContextCompat.checkSelfPermission(this, perm));
    }

    public int getRouteToShowOnLoad() {
        return routeToShowOnLoad;
    }

    /**
     * Switches to the map tab before storing the id for the map to read through
     * getRouteToShowOnLoad.
     */
    public void setRouteToShowOnLoad(int routeToShowOnLoad) {
        setFragment(0);
        this.routeToShowOnLoad = routeToShowOnLoad;
    }

    public int getPoiToShowOnLoad() {
        return poiToShowOnLoad;
    }

    public void setPoiToShowOnLoad(int poiToShowOnLoad) {
        setFragment(0);
        this.poiToShowOnLoad = poiToShowOnLoad;
    }

    /**
     * filesToImport is kept for the retry after PERMISSION_EXTERNAL_SD is granted. The ids are set
     * from incoming links and read by the map. ignRandoAppUrl keeps a link path when the account
     * fragment is not ready yet.
     */
    Uri[] filesToImport = null;
    int routeToShowOnLoad = 0;
    int poiToShowOnLoad = 0;
    String ignRandoAppUrl = "";

    /**
     * Handles three kinds of input from the launching or a new intent: a list of file URIs to
     * import, a cancel action for the map download service, and VIEW links to routes, points of
     * interest or app pages. Any exception inside is printed and does not reach the caller.
     */
    private void checkIncomingIntent(Intent intent) {
        // Check for any files to be imported passed to the application
        try {
            if (intent.hasExtra("files_to_import")) {
                final ArrayList<Uri> files;
                // API 33 added the typed getter; older releases use the untyped one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    files = intent.getParcelableArrayListExtra("files_to_import", Uri.class);
                } else {
                    // Deprecated for Android API level 33
                    files = intent.getParcelableArrayListExtra("files_to_import");
                }
                if (files != null && files.size() > 0) {
                    filesToImport = files.toArray(new Uri[0]);
                    // We do want to show the dialog of the import actions
                    fragmentMap.lastFolderToImport = -1;
                    importExternalFiles(filesToImport);
                }
            }

            // Check if we have to stop download if running
            if (intent.hasExtra("DOWNLOAD_MAP_BUTTON_ACTION")) {
                String code = intent.getStringExtra("DOWNLOAD_MAP_BUTTON_ACTION");
                if (code.compareToIgnoreCase("CANCEL") == 0) {
                    DownloadMapServiceHandler.StopService(this.getApplication());
                }
            }

            // Intent.ACTION_VIEW
            String action = intent.getAction();
            // URI that is consists of a base file name split
            Uri uri = intent.getData();
            if (Intent.ACTION_VIEW.equals(action) && uri != null) {
                // The URL is lowercased and a trailing slash is removed, so prefix matching
                // ignores case and a final slash.
                String url = uri.toString().toLowerCase();
                // remove trailing /
                if (url.endsWith("/")) url = url.substring(0, url.length() - 1);

                // Route links. For the fiche/details/id form, the last segment is the id:
                // ".../id/1234" gives 1234. Any other form uses the last segment up to its first
                // hyphen: "1234-tour-du-lac" gives 1234. A parse failure gives -1 and leaves
                // routeToShowOnLoad unchanged.
                String prefix = "https://ignrando.fr/fr/parcours/";
                if (url.startsWith(prefix)) {
                    int id = -1;

                    prefix += "fiche/";
                    prefix += "details/";
                    prefix += "id/";
                    if (url.startsWith(prefix)) {
                        try {
                            id = Integer.parseInt(url.substring(url.lastIndexOf('/') + 1));
                        } catch (Exception e) {
                            id = -1;
                        }
                    } else {
                        try {
                            url = url.substring(url.lastIndexOf('/') + 1);
                            id = Integer.parseInt(url.substring(0, url.indexOf('-')));
                        } catch (Exception e) {
                            id = -1;
                        }
                    }
                    // If the map does not exist yet, the stored id waits until the map reads it.
                    if (id != -1) {
                        routeToShowOnLoad = id;
                        if (map != null) {
                            map.checkShowFromUrl();
                        }
                    }
                    return;
                }

                // Point-of-interest links, parsed the same way into poiToShowOnLoad.
                prefix = "https://ignrando.fr/fr/pointsinteret/";
                if (url.startsWith(prefix)) {
                    int id = -1;

                    prefix += "fiche/";
                    prefix += "details/";
                    prefix += "id/";

                    if (url.startsWith(prefix)) {
                        try {
                            id = Integer.parseInt(url.substring(url.lastIndexOf('/') + 1));
                        } catch (Exception e) {
                            id = -1;
                        }
                    } else {
                        try {
                            url = url.substring(url.lastIndexOf('/') + 1);
                            id = Integer.parseInt(url.substring(0, url.indexOf('-')));
                        } catch (Exception e) {
                            id = -1;
                        }
                    }
                    if (id != -1) {
                        poiToShowOnLoad = id;
                        if (map != null) {
                            map.checkShowFromUrl();
                        }
                    }
                    return;
                }

                // App links open account page 1, subpage 1, when the account fragment exists.
                // Otherwise the rest of the lowercased URL is stored in ignRandoAppUrl.
                prefix = "https://ignrando.app/";
                if (url.startsWith(prefix)) {
                    if (fragments != null && fragments[FRAGMENT_ACCOUNT] != null) {
                        ShowMyAccount(1, 1);
                    } else {
                        ignRandoAppUrl = url.substring(prefix.length());
                    }
                    return;
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Refreshes the keys, then acts on the login option: 2 runs the automatic login, and every
     * other value stops there.
     */
    private void CheckLogin() {
        BasicTileProvider.setKeys();
        
        int isLoginOptions = AppSettings.getInstance().getLoginOptions();
        if (isLoginOptions == 0) {
            return;
        }
        if (isLoginOptions == 2) {
            PeformLogin();
        }


    }

    private FirebaseAuthManager firebaseAuthManager;

    /**
     * Counters of pending additions, reported by the sync callbacks below.
     */
    int favsToAdd = 0;
    int communesToAdd = 0;

    /**
     * Runs the favourites sync with the POI sync indicator on until OnResult. The callbacks keep a
     * pending count: three addedFavorite calls make it 3, and three hasPendingAdding(true) calls
     * bring it to 2, 1, then 0, when the method returns false.
     */
    public void SyncFavorites() {
        favsToAdd = 0;
        fragmentIGNPoints.startStopPoisUpdateSync(true);
        DB_Favorite.syncFavorites(this, new DB_Favorite.OnSyncResult() {
            @Override
            public void OnResult(boolean ok) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (fragments != null && fragments[FRAGMENT_IGN] != null && fragments[FRAGMENT_IGN].isAdded()) {
                            ((fragmentIGN) fragments[FRAGMENT_IGN]).FavoritesUpdated();
                        }
                        fragmentIGNPoints.startStopPoisUpdateSync(false);

                    }
                });
            }

            @Override
            public void addedFavorite() {
                favsToAdd++;
                Log.d("FAVORITES", String.format("addedFavorite %d", favsToAdd));
            }

            @Override
            public boolean hasPendingAdding(boolean done) {
                if (done) {
                    favsToAdd--;
                }

                Log.d("FAVORITES", String.format("hasPendingAdding %d", favsToAdd));
                return favsToAdd > 0;
            }
        });
    }

    /**
     * Builds the fiche/details/id path with the numeric id, so route 42 ends in
     * "/parcours/fiche/details/id/42". That is the same form checkIncomingIntent parses back into
     * an id.
     */
    public void ShareLink(boolean isRoute, int id) {
        String link = String.format("https://ignrando.fr/fr/%s/fiche/details/id/%d", isRoute ? "parcours" : "pointsinteret", id);

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/html");
        shareIntent.putExtra(Intent.EXTRA_TEXT, link);
        startActivity(Intent.createChooser(shareIntent, getString(isRoute ? R.string.share_route_title : R.string.share_poi_title)));
    }

    /**
     * Returns without calling cb unless there is customer info or a credential sign-in. callBack
     * controls the progress dialog and the sync indicator. A null oneCommune makes updateAll true,
     * so all communes are synced. cb gets the outcome on the UI thread after the fragment refresh.
     */
    public void SyncFavoritesCommunes(CommunauteInfoResult oneCommune, boolean callBack, boolean force, final DB_Commune.OnSyncResult cb) {
        final boolean isLogged = IGNConfiguration.getCustomer_info() != null ? true : false;
        final boolean isOnline = (FirebaseAuthManager.getInstance() != null && FirebaseAuthManager.getInstance().isUserSignedInWithCredentials()) ? true : false;
        if (!isLogged && !isOnline) {
            return;
        }

        final PleaseWaitDialog dlg = new PleaseWaitDialog(this, getString(R.string.downloading));
        communesToAdd = 0;
        if (callBack) {
            fragmentIGNCommunes.startStopCommunesUpdateSync(true);
            dlg.show();
        }
        DB_Commune.syncCommunes(this, oneCommune, new DB_Commune.OnSyncResult() {
            @Override
            public boolean updateAll() {
                return oneCommune == null;
            }

            @Override
            public void addedFavorite() {
                communesToAdd++;
            }

            @Override
            public boolean hasPendingAdding(boolean done) {
                if (done) {
                    communesToAdd--;
                }
                return communesToAdd > 0;
            }

            @Override
            public boolean forceUpdate() {
                return force;
            }

            @Override
            public void OnResult(boolean ok) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (fragments != null && fragments[FRAGMENT_IGN] != null) {
                            ((fragmentIGN) fragments[FRAGMENT_IGN]).FavoritesCommunesUpdated();
                        }
                        fragmentIGNCommunes.startStopCommunesUpdateSync(false);
                        if (callBack) {
                            dlg.dismiss();
                        }
                        if (cb != null) {
                            cb.OnResult(ok);
                        }
                    }
                });
            }
        });


    }

    /**
     * isLoggingIn stays true until OnLoginResult, which keeps checkTrials from running. Success
     * and failure both end in OnLoginResult; an unauthorized answer only refreshes the keys and
     * shows a toast.
     */
    public void PeformLogin() {
        isLoggingIn = true;
        LoginController loginController = new LoginController(new LoginControllerListener() {
            @Override
            public void OnResultFailed(boolean fatal) {
                OnLoginResult(false);
                BasicTileProvider.setKeys();
            }

            @Override
            public void OnResultOK() {
                BasicTileProvider.setKeys();
                OnLoginResult(true);
            }

            @Override
            public void OnUnauthorized(final String error) {
                BasicTileProvider.setKeys();
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            String msg = getString(R.string.invaiid_login);
                            if (error != null && error.length() > 0)
                                msg = error;

                            NQToast.makeText(getApplicationContext(), msg, NQToast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
        loginController.DoAutoLogin(this);
    }

    /**
     * On success, favourites and communes are synced only when the credential sign-in state
     * differs from the last one seen. When customer info exists, the subscription is reconciled
     * and shared links and followed reporting are checked. Firebase is synced now, or later
     * through firebaseNeedsSync if FireBaseDB is missing. The fragments then refresh, the login
     * gate opens and a trial check is scheduled.
     */
    public void OnLoginResult(boolean ok) {
        if (ok) {
            if (FirebaseAuthManager.getInstance().isUserSignedInWithCredentials() != lastLoginStatus) {
                lastLoginStatus = FirebaseAuthManager.getInstance().isUserSignedInWithCredentials();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SyncFavoritesCommunes(null, false, false, null);
                        SyncFavorites();
                    }
                });
            }

            if (IGNConfiguration.getCustomer_info() != null) {
                checkFireBaseSubscription();
                BasicTileProvider.setKeys();
                if (map != null) {
                    map.checkShowFromUrl();
                    CheckFollowed();
                }
            }
        }
        if (FireBaseDB.getInstance() != null) {
            FireBaseDB.getInstance().Sync();
        } else {
            firebaseNeedsSync = true;
        }

        if (fragments != null) {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((fragmentAccount) fragments[FRAGMENT_ACCOUNT]).LoginResult();
                    map.LoginResult();
                }
            });
        }

        isLoggingIn = false;
        checkTrials();

    }

    /**
     * Returns true only when both fine and coarse location are granted. checkLockingSettings makes
     * it return false when the user chose not to be asked. With request true it also launches the
     * prompt; its callback only reads the result, so callers learn of a grant on their next check.
     */
    public boolean CheckGPSPermission(boolean checkLockingSettings, boolean request) {
        if (checkLockingSettings && AppSettings.getInstance().getDontAskGPSPermission() == 1) {
            return false;
        }
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) {

            if (request) {
                locationPermissionLauncher.launch(new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                });
            }
            return false;
        }
        return true;

    }

    /**
     * Below API 33 notifications need no runtime permission, so the method returns true there.
     */
    public boolean checkNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) !=
                    PackageManager.PERMISSION_GRANTED) {
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                return false;
            }

            return true;
        }

        return true;
    }

    /**
     * True between onStart and onStop. Messages that arrive while it is false wait in lastMsg or
     * lastTrialMsg.
     */
    boolean isActvityActive = false;

    /**
     * Registers the receivers and the network callback, then initialises Firebase before
     * FireBaseDB.getInstance() is used in this method. After that it checks login, starts GPS and
     * replays pending messages. The map view's onStart comes last.
     */
    @Override
    protected void onStart() {
        super.onStart();
        registerGPStatusListener(true);
        setupPowerSavingReceiver();
        setupBatteryMonitorReceiver();
        isActvityActive = true;
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // networkCallbackRegistered keeps a second onStart from registering the same callback
            // twice.
            if (connectivityManager != null && networkCallback != null && !networkCallbackRegistered) {
                try {
                    connectivityManager.registerDefaultNetworkCallback(networkCallback);
                    networkCallbackRegistered = true;
                } catch (Exception e) {
                    // The exception is recognised by its simple class name, so only that kind is
                    // logged as a warning.
                    if (e.getClass().getSimpleName().contains("TooManyRequestsException")) {
                        Log.w(TAG, "Too many network callback requests, skipping registration", e);
                    } else {
                        Log.e(TAG, "Error registering network callback", e);
                    }
                }
            }
        } else {
            // Legacy path: the receiver is unregistered first so repeated starts do not register
            // it twice. The exception thrown when it was not registered is swallowed.
            try {
                unregisterReceiver(connectionMonitor);
            } catch (Exception ex) {
            }
            registerReceiver(connectionMonitor,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        Firebase_Init();
        FireBaseDB.getInstance().ActivityStarted();
        CheckLogin();
        startGPS();

        // A pending startup message takes priority over a pending trial message. The rating check
        // runs only when neither is pending, so one of the three runs per start.
        if (lastMsg != null) {
            showStartupMsg(lastMsg);
        } else if (lastTrialMsg != null) {
            ShowTrial(lastTrialMsg);
        } else {
            CheckRating();
        }
        if (mapboxView != null) {
            mapboxView.onStart();
        }
    }

    /**
     * Reacts only to the "CHECK_STOP" status, refreshing the UI that depends on the service on the
     * UI thread.
     */
    private BroadcastReceiver mRawGPSReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("Status").equals("CHECK_STOP")) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RefreshUIOnStopService();
                    }
                });


            }
        }
    };

    /**
     * Latest download state from broadcasts. An id and progress of -1 mean no download is running.
     * The getters expose them.
     */
    private String lastDnldType = "";
    private long lastDnldId = -1;
    private int lastDnldProgress = -1;

    public long getLastDownloadID() {
        return this.lastDnldId;
    }

    public int getLastDownloadProgress() {
        return this.lastDnldProgress;
    }

    public String getLastDownloadType() {
        return this.lastDnldType;
    }

    /**
     * Handles download broadcasts: start (1001) records the type and group id, progress (1000)
     * records the percent, and finish (1100) resets the state and reloads the map list. For "rect"
     * downloads the map list is also reloaded: Integer.MAX_VALUE on start, -1 on finish, false on
     * progress. For other types, finishing invalidates the tracks.
     */
    private BroadcastReceiver mDownloadStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String KEY_SUCCESS = "result";
            final String KEY_TOTAL = "total";
            final String KEY_PROGRESS = "progress";
            final String KEY_PERCENT = "percent";
            final String KEY_ACTION = "action";
            final String KEY_DOWNLOAD_ID = "groupid";
            final String KEY_DOWNLOAD_TYPE = "dnld_type";
            final int ACTION_PROGRESS = 1000;
            final int ACTION_START = 1001;
            final int ACTION_FINISHED = 1100;
            int action = intent.getIntExtra(KEY_ACTION, 0);
            boolean isRectdnld = false;

            if (action == ACTION_PROGRESS) {
                int ktotal = intent.getIntExtra(KEY_TOTAL, -1);
                int kprogress = intent.getIntExtra(KEY_PROGRESS, -1);
                int kpercent = intent.getIntExtra(KEY_PERCENT, -1);
                lastDnldProgress = kpercent;
            } else if (action == ACTION_START) {
                lastDnldType = intent.getStringExtra(KEY_DOWNLOAD_TYPE);
                long dnldGroupID = intent.getLongExtra(KEY_DOWNLOAD_ID, -1);
                lastDnldId = dnldGroupID;
                lastDnldProgress = 0;
            } else if (action == ACTION_FINISHED) {
                intent.getIntExtra(KEY_SUCCESS, -1);
                lastDnldId = -1;
                lastDnldProgress = -1;
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fragmentIGNMaps.reloadData(false);
                    }
                });

            }

            // The type is read before it is cleared on finish, so the final refresh still knows a
            // "rect" download ended.
            isRectdnld = lastDnldType.compareTo("rect") == 0 ? true : false;
            if (action == ACTION_FINISHED) {
                lastDnldType = "";
            }
            final int resultCode = action;
            final boolean isRectdnldCode = isRectdnld;

            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (resultCode != ACTION_PROGRESS) {
                        if (isRectdnldCode) {
                            fragmentIGNMaps.reloadData(resultCode == ACTION_START ? Integer.MAX_VALUE : -1);
                        } else if (resultCode == ACTION_FINISHED) {
                            ((fragmentIGN) fragments[FRAGMENT_IGN]).invalidateTracks();
                        }
                    } else if (isRectdnldCode) {
                        fragmentIGNMaps.reloadData(false);
                    }
                }
            });
        }
    };
    private BroadcastReceiver mBatInfoReceiver = new PowerMonitor();

    /**
     * Undoes what onStart set up: the GPS status receiver, the power-save receivers and the
     * network monitoring. It also tells FireBaseDB the activity stopped and stops the map view.
     */
    @Override
    protected void onStop() {
        super.onStop();
        registerGPStatusListener(false);
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(powerSavingReceiver);
        } catch (Exception ex) {
        }
        PowerSaveCompat.Instance.unregisterPowerSaveModeChange(MainActivity.this);
        isActvityActive = false;
        
        // Unregister network callback using new API
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null && networkCallback != null && networkCallbackRegistered) {
                try {
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                    networkCallbackRegistered = false;
                } catch (Exception ex) {
                    Log.d(TAG, "Error unregistering network callback", ex);
                }
            }
        } else {
            // Use legacy method for older devices
            try {
                unregisterReceiver(connectionMonitor);
            } catch (Exception ex) {
                Log.d(TAG, "Error unregistering connection monitor", ex);
            }
        }
        FireBaseDB.getInstance().ActivityStopped();
        if (mapboxView != null) {
            mapboxView.onStop();
        }
    }

    /**
     * Stops the free-trial and clock loops and unregisters the battery receiver; onResume starts
     * all three again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        handlerFireBaseCheck.removeCallbacksAndMessages(null);
        handlerClockCheck.removeCallbacksAndMessages(null);
        unregisterReceiver(mBatInfoReceiver);
        if (mapboxView != null) {
            mapboxView.onPause();
        }
    }

    /**
     * stopGPS(false) keeps GPS running while the map is recording. The compass, the local
     * receivers and the map view are released before FireBaseDB shuts down.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopGPS(false);
        if (mCompassManager != null) {
            mCompassManager.unregisterListener(compassListener);
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDownloadStatusReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRawGPSReceiver);

        if (mapboxView != null) {
            mapboxView.onDestroy();
        }
        FireBaseDB.Shutdown();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // With login option 0, CheckLogin only refreshes the keys and returns.
        if (AppSettings.getInstance().getLoginOptions() == 0)
            CheckLogin();

        // The power-saving check runs only while a recording exists or the battery-saving dialog
        // is open. Its result is not used here.
        if (DB_Track.getLastRecording() != null || DialogBatterySaving.getInstance() != null) {
            Power.CheckPowerSaving(MainActivity.this, true, new Power.IPowerOptionListener() {
                @Override
                public void OnResult(boolean turnOn) {

                }
            });
        }

        // startGPS does nothing if GPS is already started or switched off.
        startGPS();
        if (DB_Track.getLastRecording() != null) {
            if (map != null) {
                map.reloadTrack(-1);
            }

        }

        ServerStatusWarnDialog.checkAndShow(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // Restarts the loops that onPause cancelled. checkClockWhileRunning reposts itself every
        // second until the next pause.
        checkFreeTrial();
        checkClockWhileRunning();
        registerReceiver(mBatInfoReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (mapboxView != null) {
            mapboxView.onResume();
        }

        if(getFragmentMap() != null) {
            getFragmentMap().setGPSIcon();
        }

        BillingWrapper.get_instance().Init(this, new BillingListener(this));

        // Runs only when isNetworkAvailable reports no network. Both callbacks ignore the outcome.
        if(!lanmelia.ignrando.Utils.Network.isNetworkAvailable(this))
            Client.getInstance().checkrelogin(new Callback<Token>() {
                @Override
                public void onResponse(Call<Token> call, Response<Token> response) {
                }

                @Override
                public void onFailure(Call<Token> call, Throwable t) {

                }
            });



        // Resumes an immediate update that was already in progress. It uses
        // APP_UPDATE_RESULT_CODE, whose result onActivityResult drops.
        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(info -> {
                    if (info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                        try {
                            appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, this, APP_UPDATE_RESULT_CODE);
                        } catch (IntentSender.SendIntentException e) {
                        }
                    }

                });
    }

    /**
     * The photo-request state goes both into the Bundle and, as a second copy, into
     * SharedPreferences. The copy covers a start without a Bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapboxView != null) {
            mapboxView.onSaveInstanceState(outState);
        }

        outState.putBoolean("expectingPhotoResult", _expectingPhotoResult);
        outState.putString("photoRequestContext", _photoRequestContext.name());
        outState.putString("photoRequestData", _photoRequestData);
        outState.putBoolean("shouldReopenSaveRouteDialog", _shouldReopenSaveRouteDialog);
        if (_pendingSaveRouteState != null) {
            outState.putSerializable("pendingSaveRouteState", _pendingSaveRouteState);
        }
        
        savePhotoStateToSharedPreferences();
    }

    /**
     * Reads the same keys as restorePhotoStateFromBundle, so running both gives the same values.
     * An unknown context name falls back to NONE.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        _expectingPhotoResult = savedInstanceState.getBoolean("expectingPhotoResult", false);
        String contextName = savedInstanceState.getString("photoRequestContext", PhotoRequestContext.NONE.name());
        try {
            _photoRequestContext = PhotoRequestContext.valueOf(contextName);
        } catch (IllegalArgumentException e) {
            _photoRequestContext = PhotoRequestContext.NONE;
        }
        _photoRequestData = savedInstanceState.getString("photoRequestData", "");
        _shouldReopenSaveRouteDialog = savedInstanceState.getBoolean("shouldReopenSaveRouteDialog", false);
        if (savedInstanceState.containsKey("pendingSaveRouteState")) {
            _pendingSaveRouteState = (SaveRouteDialogState) savedInstanceState.getSerializable("pendingSaveRouteState");
        }
        
        Log.d(TAG, "State restored - expecting: " + _expectingPhotoResult + 
              ", context: " + _photoRequestContext + ", data: " + _photoRequestData +
              ", shouldReopen: " + _shouldReopenSaveRouteDialog);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapboxView != null) {
            mapboxView.onLowMemory();
        }
    }

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000.
     */
    static final long DAY_IN_MSEC = 86400000L;
    /**
     * Set when a login finished before FireBaseDB existed. Firebase_Init consumes it.
     */
    private boolean firebaseNeedsSync = false;
    /**
     * Separate handlers, so onPause can cancel each loop with removeCallbacksAndMessages(null).
     */
    final Handler handlerFireBaseCheck = new Handler(Looper.getMainLooper());
    final Handler handlerClockCheck = new Handler(Looper.getMainLooper());
    /**
     * Records the time after each check, so the next run compares the clock against this moment.
     */
    Runnable clockCheckRunnable = new Runnable() {
        @Override
        public void run() {
            checkClockWhileRunning();
            lastTimeCheck = System.currentTimeMillis();
        }
    };

    /**
     * If the wall clock is earlier than the last recorded time, a toast is shown and the activity
     * finishes. With a last check at 1,000,000 ms and a current time of 940,000 ms, the activity
     * closes. It then ticks the map and posts the runnable again after UPDATE_INTERVAL.
     */
    private void checkClockWhileRunning() {
        if (System.currentTimeMillis() < lastTimeCheck) {
            // The clock was reset, do not allow the app to use the current user
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        NQToast.makeText(getApplicationContext(), getString(R.string.invaiid_login), NQToast.LENGTH_LONG).show();
                    }
                    finish();
                }
            });
        }

        if (getFragmentMap() != null) {
            getFragmentMap().onTimerTick();
        }

        // re-post the same code to be run again after 1 second
        handlerClockCheck.postDelayed(clockCheckRunnable, UPDATE_INTERVAL);
    }

    // Refreshes the tile keys and, while a free trial is running, re-checks it every 30 seconds
    private void checkFreeTrial() {
        // 0 means no free trial is running. The keys are refreshed once and no further check is
        // scheduled.
        if (FireBaseDB.isInFreeTrial() == 0) {
            BasicTileProvider.setKeys();
            return;
        }

        // The user is using a free trial, check again 30 seconds later
        handlerFireBaseCheck.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkFreeTrial();
            }
        }, 30 * 1000);

        // The keys are refreshed on every run, so they track changes in the trial state every
        // 30,000 ms while the trial lasts.
        BasicTileProvider.setKeys();

    }

    /**
     * Sensor manager registered in onCreate and released in onDestroy.
     */
    SensorManager mCompassManager = null;

    /**
     * Exceptions thrown during view dispatch are swallowed, and the event is then reported as not
     * handled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        try {
            return super.dispatchTouchEvent(event);
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * True between a successful startGPS and stopGPS. It keeps the listener from being added
     * twice.
     */
    boolean isGPSStarted = false;
    /**
     * While true, warning_gps hides the banner. The two-argument warning_gps clears it.
     */
    private boolean forceHideWaitGPS;
    /**
     * Starts true, so checkTrials waits for the first login result.
     */
    private boolean isLoggingIn = true;

    // GPS on/off button on map screen
    private boolean gpsOn = true;
    private GPSManager.GPSListener gpsListener = new GPSManager.GPSListener() {
        @Override
        public boolean NeedsNMEA() {
            return false;
        }

        @Override
        public void OnProviderStateChanged(String provider, boolean enabled) {
            if (getFragmentMap() != null) {
                getFragmentMap().setGPSIcon();
            }
        }

        @Override
        public void HandleLocation(Location location, boolean isDifferential) {
            if (location == null) {
                return;
            }
            
            if (location == GPSManager.getLocation()) {
                double acc = 99;
                if (location.hasAccuracy()) {
                    acc = location.getAccuracy();
                }
                if (acc > 100) {
                    warning_gps(true);
                } else {
                    warning_gps(false);
                }
            }

            fragmentMap frag = MainActivity.this.getFragmentMap();
            if (frag != null) {
                frag.LocationUpdated(location, isDifferential);
            }
            checkTrials();
        }
    };

    /**
     * Returns early when GPS is already started or switched off. Either fine or coarse location is
     * enough to add the listener. The map is told whether location is enabled and is given the
     * last fused fix at once, if there is one.
     */
    private void startGPS() {
        if (isGPSStarted || !gpsOn) {
            return;
        }

        boolean hasPermission = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED;
        if (hasPermission) {
            GPSManager.getInstance(this).AddListener(gpsListener);
            isGPSStarted = true;
            // Unregistering first avoids duplicating the registration made in onCreate or in an
            // earlier start.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mRawGPSReceiver);
            LocalBroadcastManager.getInstance(this).registerReceiver(mRawGPSReceiver,
                    new IntentFilter("lanmelia.ignrando.GPSLocationUpdates"));

            if (getFragmentMap() != null) {
                getFragmentMap().gpsEnabled(isLocationEnabled());
            }

            Location location = GPSManager.get_lastLocationFused();
            if (location != null) {
                if (getFragmentMap() != null) {
                    getFragmentMap().LocationUpdated(location, true);
                    getFragmentMap().showLastLocation();
                }
            } else {
                getFragmentMap().showLastLocation();
            }
        }
    }

    /**
     * The banner and the last fused fix are pushed before the tracking service starts or stops, so
     * the map reflects the current fix right away.
     */
    public void StartStopService(boolean start, boolean saveAndUpload) {
        warning_gps(start);
        gpsListener.HandleLocation(GPSManager.get_lastLocationFused(), false);
        if (start) {
            ServicesHandler.StartService(getApplication());

        } else {
            ServicesHandler.StopService(getApplication(), saveAndUpload);
        }
    }

    /**
     * Refreshes the UI that depends on the service before starting or stopping it. forceStop is
     * passed as the service's stop argument.
     */
    public void StartStopReportingService(boolean start, boolean forceStop) {
        RefreshUIOnStopService();
        if (start) {
            ServicesHandler.StartService(getApplication());

        } else {
            ServicesHandler.StopService(getApplication(), forceStop);
        }
        
    }

    public void RefreshUIOnStopService() {
        getFragmentAccount().RefreshUIOnStopService();
        getFragmentMap().RefreshUIOnStopService();
    }

    public void UpdateGPSNotification(boolean recording) {
        warning_gps(recording);
        ServicesHandler.UpdateNotification(getApplication());
    }

    public void HideNotification() {
        StartStopService(false, false);
    }

    /**
     * Registered in onStart and unregistered in onStop, so the GPS switch state is followed only
     * while the activity is visible.
     */
    private void registerGPStatusListener(boolean register) {
        IntentFilter intentFilter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        intentFilter.addAction(Intent.ACTION_PROVIDER_CHANGED);

        if (register) {
            ContextCompat.registerReceiver(this, locationStateReceiver, intentFilter, ContextCompat.RECEIVER_EXPORTED);
        } else {
            unregisterReceiver(locationStateReceiver);
        }
    }

    private LocationSwitchStateReceiver locationStateReceiver = new LocationSwitchStateReceiver();

    /**
     * On PROVIDERS_CHANGED, reads whether the GPS provider is enabled and passes it to the map
     * through GPSStatus. Other actions that pass the filter are not acted on.
     */
    public class LocationSwitchStateReceiver extends BroadcastReceiver {
        private GpsUtils.onGpsListener listener;

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

                if(locationManager != null) {
                    boolean isGpsProviderEnabled = locationManager
                            .isProviderEnabled(LocationManager.GPS_PROVIDER);
                    GPSStatus(isGpsProviderEnabled);
                }

            }
        }

    }

    /**
     * Receiver callbacks can arrive off the UI path, so the map update is posted to the UI thread.
     */
    private void GPSStatus(final boolean on) {
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getFragmentMap() != null) {
                    getFragmentMap().gpsEnabled(on);
                }
            }
        });
    }


    /**
     * Below API 29 there is no separate background permission, so the callback gets
     * permissionGranted at once. On API 29 and later, a rationale dialog appears only when the
     * permission is missing, the activity is not finishing and the user has not opted out. OK
     * launches the request, Cancel declines, and the neutral button stores the opt-out and
     * declines.
     */
    public void checkBackgroundLocation(BackGroundGPSPermissionListener listener) {
        final BackGroundGPSPermissionListener callback = listener;

        _BackGroundGPSPermissionListener = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (callback != null) {
                callback.permissionGranted();
            }
            return;
        }
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && !isFinishing() && AppSettings.getInstance().getCheckBackgroundGPS() == 0){
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(R.string.gps_permission_message);

            // set positive button: Yes message
            alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        _BackGroundGPSPermissionListener = callback;
                        backgroundLocationPermissionLauncher.launch(
                                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                    }
                }
            });

            // set negative button: No message
            alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if (callback != null) {
                        callback.permissionDeclined();
                    }
                }
            });

            // set neutral button: Do not ask again
            alertDialogBuilder.setNeutralButton(R.string.battery_optimization_do_not_show, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    AppSettings.getInstance().setCheckBackgroundGPS(1);
                    if (callback != null) {
                        callback.permissionDeclined();
                    }
                }
            });

            // show alert
            alertDialogBuilder.show();

        }
    }


    /**
     * Does nothing if GPS was never started. Without stopService it also keeps GPS running while
     * the map is recording. Otherwise it removes the listener, stops the service with the given
     * flag and drops the raw GPS receiver.
     */
    private void stopGPS(boolean stopService) {
        if (!isGPSStarted) {
            return;
        }
        if (!stopService && getFragmentMap() != null && getFragmentMap().isRecording()) {
            return;
        }
        GPSManager.getInstance(this).RemoveListener(gpsListener);
        ServicesHandler.StopService(getApplication(), stopService);
        isGPSStarted = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRawGPSReceiver);

    }

    /**
     * Switches tabs on the UI thread and returns without action until the fragments exist. It also
     * syncs the bottom navigation.
     */
    public void setFragment(final int index) {
        if (fragments == null) return;

        // Use runOnUiThread to ensure we're on the main thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The map tab shows both panel containers and hides the fragment container; the
                // other tabs do the reverse.
                bind.fragmentContainer.setVisibility(index != 0 ? View.VISIBLE : View.GONE);
                bind.panelsContainer1.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
                bind.panelsContainer2.setVisibility(index != 0 ? View.GONE : View.VISIBLE);

                // Update bottom navigation selection WITHOUT triggering setFragment again
                updateBottomNavigationSelection(index);

                // Use a single transaction for better performance and reliability
                FragmentTransaction transaction = null;

                // Hide all other fragments first
                for (int i = 1; i < fragments.length; i++) {
                    if (i != index) {
                        if (fragments[i] != null && fragments[i].isAdded()) {
                            if (transaction == null) {
                                transaction = getSupportFragmentManager().beginTransaction();
                            }
                            transaction.hide(fragments[i]);
                        }
                    }
                }
                
                // Show the selected fragment
                if(index != 0) {
                    if (fragments[index] != null) {
                        if (transaction == null) {
                            transaction = getSupportFragmentManager().beginTransaction();
                        }
                        if (fragments[index].isAdded()) {
                            transaction.show(fragments[index]);
                        } else {
                            // The tag is the index as a string, so onCreate can find the fragment
                            // again after recreation.
                            transaction.add(R.id.fragment_container, fragments[index], String.valueOf(index));
                        }
                    }
                }
                
                // Commit the transaction if we have one
                if (transaction != null) {
                    // If commitNow throws, the same transaction is tried with
                    // commitAllowingStateLoss, and a second failure is dropped.
                    try {
                        // Use commitNow for synchronous commit on main thread
                        transaction.commitNow();
                    } catch (Exception e) {
                        // If commitNow fails, fall back to commitAllowingStateLoss
                        try {
                            transaction.commitAllowingStateLoss();
                        } catch (Exception ex) {
                            // Ignore, don't crash
                        }
                    }
                }
            }
        });
    }
    
    /**
     * Sets the menu item for a tab without switching again. The flag makes the listener return
     * early, and the finally block resets it even if setSelectedItemId throws. Unknown indexes,
     * and calls made while the flag is set, do nothing.
     */
    private void updateBottomNavigationSelection(int fragmentIndex) {
        // Update bottom navigation selection without triggering listener
        if (bind == null || bind.navigation == null || isUpdatingNavigation) return;
        
        int menuItemId;
        switch (fragmentIndex) {
            case FRAGMENT_MAP:
                menuItemId = R.id.action_map;
                break;
            case FRAGMENT_IGN:
                menuItemId = R.id.action_ign;
                break;
            case FRAGMENT_ACCOUNT:
                menuItemId = R.id.action_account;
                break;
            default:
                return;
        }
        
        // Only update if it's different from the current selection
        if (bind.navigation.getSelectedItemId() != menuItemId) {
            isUpdatingNavigation = true;
            try {
                bind.navigation.setSelectedItemId(menuItemId);
            } finally {
                isUpdatingNavigation = false;
            }
        }
    }

    /**
     * Request code of the picker that is open. browseLauncher reads it because its result does not
     * carry one.
     */
    private int currentBrowseRequestCode;

    public void BrowseForFile(int requestCode, String[] allowedExtensions) {
        currentBrowseRequestCode = requestCode;
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        if (allowedExtensions != null && allowedExtensions.length > 0) {
            String[] mimeTypes = new String[allowedExtensions.length];
            for (int i = 0; i < allowedExtensions.length; i++) {
                String ext = allowedExtensions[i].toLowerCase();
                if (ext.equals(".gpx") || ext.equals(".kml")) {
                    mimeTypes[i] = "*/*";
                } else if (ext.equals(".gpkg")) {
                    mimeTypes[i] = "*/*";
                } else {
                    mimeTypes[i] = "*/*";
                }
            }
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        } else {
            intent.setType("*/*");
        }

        browseLauncher.launch(intent);
    }

    /**
     * Does nothing until the IGN fragment exists. Otherwise it shows that tab, makes the bottom
     * bar visible and selects the requested page.
     */
    public void ShowMyIGN(int selectedPageIndex) {
        if (fragments != null && fragments[FRAGMENT_IGN] != null) {
            setFragment(FRAGMENT_IGN);
            SetNavigationBarVisible(View.VISIBLE);
            ((fragmentIGN) fragments[FRAGMENT_IGN]).SelectPage(selectedPageIndex);
        }
    }

    public void ShowMyAccount(int selectedPageIndex) {
        ShowMyAccount(selectedPageIndex, -1);
    }

    /**
     * subpage -1 is what the one-argument overload passes.
     */
    public void ShowMyAccount(int selectedPageIndex, int subpage) {
        if (fragments != null && fragments[FRAGMENT_ACCOUNT] != null) {
            setFragment(FRAGMENT_ACCOUNT);
            SetNavigationBarVisible(View.VISIBLE);
            ((fragmentAccount) fragments[FRAGMENT_ACCOUNT]).SelectPage(selectedPageIndex, subpage);
        }
    }

    public void reloadTracks() {
        if (fragments != null && fragments[FRAGMENT_IGN] != null) {
            ((fragmentIGN) fragments[FRAGMENT_IGN]).reloadTracks();
        }
    }

    public void reloadPois() {
        if (fragments != null && fragments[FRAGMENT_IGN] != null) {
            ((fragmentIGN) fragments[FRAGMENT_IGN]).reloadPois();
        }
    }

    public void ShowMap() {
        ShowMap(false);
    }

    /**
     * The bar is only shown, never hidden, here; setFragment then switches to the map.
     */
    public void ShowMap(boolean showNavBar) {
        if (showNavBar) {
            SetNavigationBarVisible(View.VISIBLE);
        }
        setFragment(FRAGMENT_MAP);
    }

    fragmentMap map = null;

    public fragmentMap getFragmentMap() {
        return map;
    }

    /**
     * Casts without a null check, so it assumes onCreate has already filled the array.
     */
    public fragmentIGN getFragmentIGN() {
        return (fragmentIGN) fragments[FRAGMENT_IGN];
    }

    public fragmentAccount getFragmentAccount() {
        return (fragmentAccount) fragments[FRAGMENT_ACCOUNT];
    }

    public boolean isNavigationBarVisible() {
        return true; // Bottom navigation is always visible
    }

    public void SetNavigationBarVisible(int state) {
        bind.navigation.setVisibility(state);
    }

    Fragment[] fragments = null;

    /**
     * Path-based overload, passed straight to the map's ImportFiles.
     */
    private void importExternalFiles(final String[] paths) {
        getFragmentMap().ImportFiles(paths);
    }

    private void importExternalFiles(final Uri[] mFileList) {
        getFragmentMap().ImportFiles(this, mFileList);
    }

    /**
     * Drops cancelled results and update-flow results. It then handles search results, file
     * imports, the login request, report results and login result codes. The import branch matches
     * browseLauncher for results that arrive through this legacy path.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == Activity.RESULT_CANCELED)
            return;

        if(requestCode == APP_UPDATE_RESULT_CODE)
            return;


        // Missing coordinates read as 0.
        if (requestCode == ACTIVITY_RESULT_CODE_SEARCH_LOCATION && resultCode == Activity.RESULT_OK) {
            double latitude = data.getDoubleExtra("latitude", 0);
            double longitude = data.getDoubleExtra("longitude", 0);
            String fulltext = data.getStringExtra("fulltext");
            String kind = data.getStringExtra("kind");
            
            getFragmentMap().handleSearchResult(latitude, longitude, fulltext, kind);
            return;
        }

        if (requestCode == ACTIVITY_RESULT_CODE_IMPORT_MAPFILE ||
                requestCode == ACTIVITY_RESULT_CODE_IMPORT_POIS ||
                requestCode == ACTIVITY_RESULT_CODE_IMPORT_MAP) {
            if (data.getClipData() != null) {
                int count = data.getClipData().getItemCount();
                Uri[] uris = new Uri[count];
                for (int i = 0; i < count; i++) {
                    ClipData.Item item = data.getClipData().getItemAt(i);
                    uris[i] = item.getUri();
                    Log.i("Path:", item.toString());
                }
                importExternalFiles(uris);
            } else {
                importExternalFiles(new Uri[]{data.getData()});
            }
            return;
        }

        if (requestCode == LOGIN_REQUEST) {
            SyncFavorites();
        }

        if (requestCode == OPEN_SURRICATE) {
            handleSurricateResponse(resultCode);
        }

        // Checked against the result code whatever the request was, so any activity returning
        // these codes completes a login.
        if (resultCode == ACTIVITY_RESULT_LOGIN_OK || resultCode == ACTIVITY_RESULT_LOGIN_FAIL) {
            if (resultCode == ACTIVITY_RESULT_LOGIN_OK)
                OnLoginResult(true);
            else
                OnLoginResult(false);
        }
    }

    /**
     * Opens the report screen at the current map centre and zoom. A null object is sent as an
     * empty string. The result returns through reportProblemLauncher.
     */
    public void OpenSurricate(String object) {
        Intent intent = new Intent(this, ReportMapProblem.class);

        LatLng ll = getFragmentMap().getMapCenter();

        intent.putExtra("LAT", ll.getLatitude());
        intent.putExtra("LNG", ll.getLongitude());
        intent.putExtra("ZOOM", getFragmentMap().getZoom());
        intent.putExtra("OBJECT", object == null ? "" : object);
        reportProblemLauncher.launch(intent);

    }

    /**
     * Only one position request can be pending: a newer call replaces the stored listener.
     */
    public void OpenGetPos(double lat, double lng, GetPointActivity.Listener listener) {
        this.getPoslistener = listener;
        Intent intent = new Intent(this, GetPointActivity.class);
        intent.putExtra("LAT", lat);
        intent.putExtra("LNG", lng);
        intent.putExtra("ZOOM", getFragmentMap().getZoom());
        intenGetPosListener.launch(intent);

    }

    GetPointActivity.Listener getPoslistener = null;

    /**
     * Registered in a field initialiser, which happens before the activity starts. RESULT_OK
     * delivers LAT and LNG, defaulting to 0. Any other result calls OnCancel.
     */
    ActivityResultLauncher<Intent> intenGetPosListener =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    double latitude = data.getDoubleExtra("LAT", 0);
                    double longitude = data.getDoubleExtra("LNG", 0);
                    if (getPoslistener != null) {
                        getPoslistener.OnResultOK(latitude, longitude);
                    }
                } else {
                    if (getPoslistener != null) {
                        getPoslistener.OnCancel();
                    }
                }
            });

    /**
     * Sends the report held in ReportObject.lastObject while a wait dialog is shown. The report's
     * user id is stored as the email setting before the outcome dialog appears. Both callbacks
     * dismiss the wait dialog on the UI thread.
     */
    private void handleSurricateResponse(int resultCode) {
        final ReportObject obj = ReportObject.lastObject;

        final PleaseWaitDialog dlgWait = new PleaseWaitDialog(this);
        dlgWait.show();
        Service.getInstance().sendReport(obj, new Callback<AuthResponse>() {
            @Override
            public void onResponse(Call<AuthResponse> call, Response<AuthResponse> response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dlgWait.dismiss();
                        String msg = "Request failed";

                        String objectCode = obj.getId_user();
                        AppSettings.getInstance().setSurricateEmail(objectCode);

                        // A report counts as sent only with an HTTP success, a body and getCode_ok
                        // true. An error message from the body replaces the default text.
                        if (response.isSuccessful() && response.body() != null && response.body().getCode_ok()) {
                            msg = response.body().getMessage();

                            onSuricateResponse(true, msg, "yes");
                        } else {
                            if (response.body() != null && response.body().getError() != null) {
                                msg = response.body().getError().getMessage();
                            }
                            onSuricateResponse(false, msg, "yes");
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<AuthResponse> call, Throwable t) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dlgWait.dismiss();
                        onSuricateResponse(false, "General Network Error", "yes");
                    }
                });
            }
        });


    }

    /**
     * Success shows a single OK button and clears ReportObject.lastObject. Failure shows retry and
     * back: retry reopens the report screen with resultCode as its object, and back clears the
     * stored report.
     */
    private void onSuricateResponse(boolean responseOk, String msg, String resultCode) {
        final boolean ok = responseOk;
        DialogMessage.Buttons btns = DialogMessage.Buttons.OK_BACK;
        btns = ok ? DialogMessage.Buttons.OK : btns;
        String title = getString(R.string.suricate);
        String btn1 = ok ? getString(android.R.string.ok) : getString(R.string.retry);
        final String objectCode = resultCode;
        final DialogMessage dlgMsg = new DialogMessage(this, msg, title, btn1, btns);
        dlgMsg.setCallback(new DialogMessage.DialogMessageCB() {
            @Override
            public void onBackPressed() {
                ReportObject.lastObject = null;
            }

            @Override
            public void onOKPressed() {
                if (!ok) {
                    OpenSurricate(objectCode);
                } else {
                    ReportObject.lastObject = null;
                }
            }
        });
        dlgMsg.show();
    }

    /**
     * Handles answers to permission requests made with the legacy request codes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // After storage access is granted, the import of filesToImport is retried on the UI
            // thread.
            case PERMISSION_EXTERNAL_SD:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            importExternalFiles(filesToImport);
                        }
                    });
                    break;
                }
                break;
            // Calls the stored background-location callback for either answer. Without a stored
            // callback nothing happens.
            case PERMISSION_BACKGROUND_GPS_REQUEST:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (_BackGroundGPSPermissionListener != null) {
                        _BackGroundGPSPermissionListener.permissionGranted();
                        break;
                    }
                    break;
                }
                if (_BackGroundGPSPermissionListener != null) {
                    _BackGroundGPSPermissionListener.permissionDeclined();
                    break;
                }
                break;
            case PERMISSION_BACKGROUND_GPS_REQUEST_SETT:
            case PERMISSION_GPS_REQUEST_SETT:
                getFragmentAccount().PermissionsResult(requestCode, permissions, grantResults);
                break;
            // On a grant, the map's GPS icon is updated and GPS started. On a denial, the map
            // shows the last location and a Snackbar offers a shortcut to the app settings.
            case PERMISSION_GPS_REQUEST:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (getFragmentMap() != null)
                        getFragmentMap().setGPSIcon();
                    startGPS();
                } else {
                    if (getFragmentMap() != null) {
                        getFragmentMap().showLastLocation();
                    }
                    if (getFragmentMap() != null) {
                        getFragmentMap().setGPSIcon();
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Check what was actually denied
                            boolean fineLocationDenied = ActivityCompat.checkSelfPermission(MainActivity.this, 
                                    android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
                            boolean coarseLocationDenied = ActivityCompat.checkSelfPermission(MainActivity.this,
                                    android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;
                            
                            // Determine appropriate message based on what was denied
                            int messageResId;
                            // Both denied means location is fully blocked. Otherwise only precise
                            // location was refused while approximate location was kept.
                            if (fineLocationDenied && coarseLocationDenied) {
                                // Both denied - location is completely blocked
                                messageResId = R.string.location_permission_denied;
                            } else {
                                // Only part of the location access was granted
                                messageResId = R.string.location_precise_denied;
                            }
                            
                            final Snackbar alertSnackbar = Snackbar.make(
                                    bind.mainItem,
                                    getString(messageResId),
                                    Snackbar.LENGTH_LONG).setAction(
                                    getString(R.string.settings),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Opens this app's details page in the system
                                            // settings.
                                            Intent intent = new Intent();
                                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                            startActivity(intent);
                                        }
                                    });

                            // 5000 ms replaces the LENGTH_LONG given when the Snackbar was made.
                            alertSnackbar.setDuration(5000);
                            alertSnackbar.setActionTextColor(ContextCompat.getColor(MainActivity.this, R.color.blue));

                            alertSnackbar.show();
                        }
                    });


                }
                break;
            // A refusal shows a dialog whose positive button only closes it. The negative button
            // opens the app settings.
            case PERMISSION_NOTIFICATION:
                if (!(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    AlertDialog.Builder materialAlertDialogBuilder =
                            new AlertDialog.Builder(this);
                    materialAlertDialogBuilder.setMessage
                            (R.string.post_notification_warning);
                    materialAlertDialogBuilder.setTitle(R.string.app_name);
                    materialAlertDialogBuilder.setCancelable(true);
                    materialAlertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    materialAlertDialogBuilder.setNegativeButton(R.string.open_settings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            startActivity(intent);
                        }
                    });

                    materialAlertDialogBuilder.create();
                    materialAlertDialogBuilder.show();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Time of the last accepted back press. Presses within 300 ms of it are ignored.
     */
    private long timeBackPressed = 0;

    /**
     * On the map tab, back first hides a visible panel fragment when not navigating, then lets the
     * map handle it. If the map does not handle it, two presses within 1200 ms exit. For example,
     * presses at 0 and 800 ms exit, while a second press at 1500 ms only shows the prompt again.
     * On the IGN tab the fragment handles back, falling back to the map tab. The account tab
     * returns to the map.
     */
    public void BackPressedHandler() {
        long tnow = System.currentTimeMillis();
        long diff = Math.abs(timeBackPressed - tnow);
        if (diff > 300) {
            timeBackPressed = tnow;
            boolean handled = false;
            if (bind.navigation.getSelectedItemId() == R.id.action_map) {
                if (!getFragmentMap().isInNavigationMode() && getFragmentMap().isFragmentVisible()) {
                    getFragmentMap().HideFragment();
                } else {
                    handled = getFragmentMap().HandleBack();
                    if (!handled) {
                        long now = System.currentTimeMillis();
                        if ((now - lastTimeBackPressed) < 1200) {
                            // The previous press time is pushed 1,000,000 ms into the past, so no
                            // leftover press can count as a second tap.
                            lastTimeBackPressed = now - 1000000;
                            BackPressedHandler();
                            ServerStatusWarnDialog.ResetShown();
                            finish();
                        } else {
                            lastTimeBackPressed = now;
                            TapTwiceToExit();
                        }
                    }
                }
            } else if (bind.navigation.getSelectedItemId() == R.id.action_ign) {
                handled = ((fragmentIGN) fragments[FRAGMENT_IGN]).handleBack();
                if (!handled) {
                    setFragment(FRAGMENT_MAP);
                }
            } else {
                setFragment(FRAGMENT_MAP);
            }
        }
    }

    /**
     * Starts 100 s in the past, so the first back press never counts as a second tap.
     */
    long lastTimeBackPressed = System.currentTimeMillis() - 100000;

    /**
     * The 1000 ms Snackbar is shorter than the 1200 ms double-tap window.
     */
    private void TapTwiceToExit() {
        String text = getString(R.string.prompt_exit);
        Snackbar.make(bind.mainItem, text, 1000).show();
    }

    /**
     * Routes and points use the same extensions but different request codes, which decide the
     * import in browseLauncher.
     */
    public void importRoute() {
        BrowseForFile(ACTIVITY_RESULT_CODE_IMPORT_MAPFILE, new String[]{".gpx", ".kml"});
    }

    public void importPoints() {
        BrowseForFile(ACTIVITY_RESULT_CODE_IMPORT_POIS, new String[]{".gpx", ".kml"});
    }

    public void importMap() {
        BrowseForFile(ACTIVITY_RESULT_CODE_IMPORT_MAP, new String[]{".gpkg"});
    }

    public void showDownloadArea(double north, double west, double south, double east) {
        setFragment(FRAGMENT_MAP);
        getFragmentMap().showDownloadArea(north, west, south, east);
    }

    /**
     * Full screen here only hides the bottom navigation bar.
     */
    boolean fullScreen = false;

    public void ToggleFullScreen() {
        fullScreen = !fullScreen;
        setFullScreen(fullScreen);
    }

    public void setFullScreen(final boolean fullScreen) {
        SetNavigationBarVisible(fullScreen ? View.GONE : View.VISIBLE);
    }

    /**
     * Hands the map instance to the map object, then runs OutdoorVision.checkUnsent.
     */
    @Override
    public void onMapReady(@NonNull MapLibreMap mapLibreMap) {
        this.map.onMapReady(mapLibreMap);
        OutdoorVision.checkUnsent(this);
    }

    // Power saving status
    private void setupPowerSavingReceiver() {
        // The current state is applied once, then followed through two paths: a local broadcast
        // receiver and PowerSaveCompat's monitor. A new receiver replaces the static field on each
        // start, and onStop unregisters that instance.
        boolean currentStatus = PowerSaveCompat.Instance.isPowerSaveMode(this);
        showPowerSaveState(currentStatus);

        powerSavingReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                boolean isPowerSavingMode = PowerSaveCompat.Instance.isPowerSaveMode(MainActivity.this);
                showPowerSaveState(isPowerSavingMode);
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(powerSavingReceiver,
                new IntentFilter("android.os.action.POWER_SAVE_MODE_CHANGED"));

        PowerSaveCompat.Instance.monitorPowerSaveModeChange(this, () -> {
            boolean isPowerSavingMode = PowerSaveCompat.Instance.isPowerSaveMode(MainActivity.this);
            showPowerSaveState(isPowerSavingMode);
        });
    }

    private void showPowerSaveState(boolean isPowerSaving) {
    }

    /**
     * Returns the full window height in pixels from the window bounds on API 30 and later. Older
     * releases read it from the display metrics.
     */
    public int getScreenHeight() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // API 30+ - use new WindowMetrics API
            android.view.WindowMetrics metrics = getWindowManager().getCurrentWindowMetrics();
            return metrics.getBounds().height();
        } else {
            // API 29 and below - use deprecated method (will give deprecation warning)
            @SuppressWarnings("deprecation")
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            return displayMetrics.heightPixels;
        }
    }

    private void setupBatteryMonitorReceiver() {
    }

    /**
     * Requests without a destination use OTHER, which the context fallback only logs.
     */
    public void getImageFromGallery(IPhotoAcceptListener photoListener) {
        getImageFromGallery(photoListener, PhotoRequestContext.OTHER, "");
    }

    /**
     * The listener, context and data are stored before launching. If the activity is recreated
     * while the picker is open, onSaveInstanceState can then persist the request.
     */
    public void getImageFromGallery(IPhotoAcceptListener photoListener, PhotoRequestContext context, String requestData) {
        Log.d(TAG, "getImageFromGallery called with context: " + context + ", data: " + requestData);
        _photoListener = photoListener;
        _expectingPhotoResult = true; 
        _photoRequestContext = context;
        _photoRequestData = requestData;
        Log.d(TAG, "Set _photoListener: " + (_photoListener != null) + 
              ", _expectingPhotoResult: " + _expectingPhotoResult);
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        
        browseForImageLauncher.launch(Intent.createChooser(intent, getString(R.string.report_problem_select_pic)));
    }

    public void getImageFromCamera(IPhotoAcceptListener photoListener) {
        getImageFromCamera(photoListener, PhotoRequestContext.OTHER, "");
    }

    /**
     * Without camera permission, the listener is parked in _pendingPhotoListener and
     * _expectingPhotoResult is left unchanged until cameraPermissionLauncher reports a grant. With
     * permission, the request state is set and the camera opens at once.
     */
    public void getImageFromCamera(IPhotoAcceptListener photoListener, PhotoRequestContext context, String requestData) {
        Log.d(TAG, "getImageFromCamera called with context: " + context + ", data: " + requestData);
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Camera permission not granted, storing pending listener");
            _pendingPhotoListener = photoListener;
            _photoRequestContext = context;
            _photoRequestData = requestData;
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA);
            return;
        }
        _photoListener = photoListener;
        _expectingPhotoResult = true; 
        _photoRequestContext = context;
        _photoRequestData = requestData;
        Log.d(TAG, "Set _photoListener: " + (_photoListener != null) + 
              ", _expectingPhotoResult: " + _expectingPhotoResult);
        Intent getCameraImageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        getCameraImageLauncher.launch(getCameraImageIntent);
    }

    /**
     * Listener waiting for the camera permission answer. cameraPermissionLauncher moves it to
     * _photoListener on a grant.
     */
    IPhotoAcceptListener _pendingPhotoListener;

    public void registerSaveRouteDialog(SaveRoute dialog) {
        Log.d(TAG, "Registering SaveRoute dialog: " + dialog);
        _activeSaveRouteDialog = new WeakReference<>(dialog);
    }
    
    public void unregisterSaveRouteDialog() {
        Log.d(TAG, "Unregistering SaveRoute dialog");
        _activeSaveRouteDialog = null;
    }
    
    /**
     * Used only when the launcher has no listener but a photo was expected with a known
     * destination.
     */
    private void handlePhotoFromContext(Bitmap photo) {
        switch (_photoRequestContext) {
            case SAVE_ROUTE_DIALOG:
                handleSaveRoutePhoto(photo);
                break;
            case ROUTE_INFO_ADAPTER:
                handleRouteInfoAdapterPhoto(photo);
                break;
            default:
                Log.w(TAG, "Cannot handle photo - unknown context: " + _photoRequestContext);
                break;
        }
    }
    
    /**
     * A visible dialog gets the photo directly. Otherwise both branches keep it in
     * _temporaryPhoto, and restoreSaveRouteDialogState or getAndClearTemporaryPhoto delivers it
     * later.
     */
    private void handleSaveRoutePhoto(Bitmap photo) {
        SaveRoute dialogInstance = _activeSaveRouteDialog != null ? _activeSaveRouteDialog.get() : null;
        
        Log.d(TAG, "handleSaveRoutePhoto - dialog ref exists: " + (_activeSaveRouteDialog != null) + 
              ", dialog instance: " + (dialogInstance != null) + 
              ", dialog showing: " + (dialogInstance != null && dialogInstance.isShowing()));
              
        if (dialogInstance != null && dialogInstance.isShowing()) {
            Log.d(TAG, "Adding photo to SaveRoute dialog");
            dialogInstance.addPhotoFromMainActivity(photo);
        } else {
            if (_pendingSaveRouteState != null && _shouldReopenSaveRouteDialog) {
                Log.w(TAG, "SaveRoute dialog was destroyed - storing photo and state for restoration");
                _temporaryPhoto = photo;
            } else {
                Log.w(TAG, "SaveRoute dialog not found or not showing - storing photo temporarily");
                _temporaryPhoto = photo;
            }
        }
    }
    
    private void handleRouteInfoAdapterPhoto(Bitmap photo) {
        Log.w(TAG, "RouteInfo adapter context lost - storing photo temporarily");
        _temporaryPhoto = photo;
    }
    
    /**
     * Read-and-clear, so a stored photo is delivered only once.
     */
    public Bitmap getAndClearTemporaryPhoto() {
        Bitmap photo = _temporaryPhoto;
        _temporaryPhoto = null;
        return photo;
    }
    
    public boolean hasTemporaryPhoto() {
        return _temporaryPhoto != null;
    }
    
    /**
     * Called before the camera opens, so the dialog's entries can be rebuilt if it is destroyed
     * meanwhile. It does nothing when no dialog is registered or the dialog has been collected.
     */
    public void captureSaveRouteDialogState() {
        SaveRoute dialogInstance = _activeSaveRouteDialog != null ? _activeSaveRouteDialog.get() : null;
        
        if (dialogInstance != null) {
            Log.d(TAG, "Capturing SaveRoute dialog state before photo capture");
            _pendingSaveRouteState = new SaveRouteDialogState();

            _pendingSaveRouteState.routeName = dialogInstance.getText();
            _pendingSaveRouteState.routeDescription = dialogInstance.getDesc();
            _pendingSaveRouteState.selectedActivity = dialogInstance.getActivityCode();

            _pendingSaveRouteState.duration = dialogInstance.getDuration();
            _pendingSaveRouteState.uploadSelected = dialogInstance.getUploadSelected();
            
            _shouldReopenSaveRouteDialog = true;
            Log.d(TAG, "Dialog state captured - name: " + _pendingSaveRouteState.routeName);
        }
    }
    
    /**
     * Acts only when both a snapshot and the reopen flag exist. It restores the fields, attaches
     * any stored photo, then clears the state so it is applied once.
     */
    public void restoreSaveRouteDialogState(SaveRoute dialogInstance) {
        if (_pendingSaveRouteState != null && _shouldReopenSaveRouteDialog) {
            Log.d(TAG, "Restoring SaveRoute dialog state - name: " + _pendingSaveRouteState.routeName);
            // Use the existing restoreState method from SaveRoute class
            dialogInstance.restoreState(_pendingSaveRouteState);
            if (_temporaryPhoto != null) {
                Log.d(TAG, "Adding captured photo to restored dialog");
                dialogInstance.addPhotoFromMainActivity(_temporaryPhoto);
                _temporaryPhoto = null; // Clear after use
            }
            _pendingSaveRouteState = null;
            _shouldReopenSaveRouteDialog = false;
        }
    }
    
    /**
     * Reads the same keys onSaveInstanceState writes. An unknown context name falls back to NONE.
     */
    private void restorePhotoStateFromBundle(Bundle savedInstanceState) {
        Log.d(TAG, "Restoring photo state from onCreate bundle");

        _expectingPhotoResult = savedInstanceState.getBoolean("expectingPhotoResult", false);
        String contextName = savedInstanceState.getString("photoRequestContext", PhotoRequestContext.NONE.name());
        try {
            _photoRequestContext = PhotoRequestContext.valueOf(contextName);
        } catch (IllegalArgumentException e) {
            _photoRequestContext = PhotoRequestContext.NONE;
        }
        _photoRequestData = savedInstanceState.getString("photoRequestData", "");
        _shouldReopenSaveRouteDialog = savedInstanceState.getBoolean("shouldReopenSaveRouteDialog", false);
        if (savedInstanceState.containsKey("pendingSaveRouteState")) {
            _pendingSaveRouteState = (SaveRouteDialogState) savedInstanceState.getSerializable("pendingSaveRouteState");
        }
        
        Log.d(TAG, "Photo state restored from onCreate - expecting: " + _expectingPhotoResult + 
              ", context: " + _photoRequestContext + 
              ", shouldReopen: " + _shouldReopenSaveRouteDialog + 
              ", hasPendingState: " + (_pendingSaveRouteState != null));
    }
    
    /**
     * Writes to the "PhotoCaptureState" preferences file. Dialog fields are written only when a
     * snapshot exists. apply() commits asynchronously.
     */
    private void savePhotoStateToSharedPreferences() {
        Log.d(TAG, "Saving photo state to SharedPreferences");

        SharedPreferences prefs = getSharedPreferences("PhotoCaptureState", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("expectingPhotoResult", _expectingPhotoResult);
        editor.putString("photoRequestContext", _photoRequestContext.name());
        editor.putString("photoRequestData", _photoRequestData);
        editor.putBoolean("shouldReopenSaveRouteDialog", _shouldReopenSaveRouteDialog);
        
        if (_pendingSaveRouteState != null) {
            editor.putString("routeName", _pendingSaveRouteState.routeName);
            editor.putString("routeDescription", _pendingSaveRouteState.routeDescription);
            editor.putInt("selectedActivity", _pendingSaveRouteState.selectedActivity);
            editor.putInt("selectedColor", _pendingSaveRouteState.selectedColor);
            editor.putLong("duration", _pendingSaveRouteState.duration);
            editor.putBoolean("uploadSelected", _pendingSaveRouteState.uploadSelected);
        }
        
        editor.apply();
        Log.d(TAG, "Photo state saved to SharedPreferences");
    }
    
    /**
     * Rebuilds the dialog snapshot only when the reopen flag was saved. Missing keys fall back to
     * the same defaults SaveRouteDialogState uses.
     */
    private void restorePhotoStateFromSharedPreferences() {
        Log.d(TAG, "Restoring photo state from SharedPreferences");

        SharedPreferences prefs = getSharedPreferences("PhotoCaptureState", MODE_PRIVATE);

        _expectingPhotoResult = prefs.getBoolean("expectingPhotoResult", false);
        String contextName = prefs.getString("photoRequestContext", PhotoRequestContext.NONE.name());
        try {
            _photoRequestContext = PhotoRequestContext.valueOf(contextName);
        } catch (IllegalArgumentException e) {
            _photoRequestContext = PhotoRequestContext.NONE;
        }
        _photoRequestData = prefs.getString("photoRequestData", "");
        _shouldReopenSaveRouteDialog = prefs.getBoolean("shouldReopenSaveRouteDialog", false);

        if (_shouldReopenSaveRouteDialog) {
            _pendingSaveRouteState = new SaveRouteDialogState();
            _pendingSaveRouteState.routeName = prefs.getString("routeName", "");
            _pendingSaveRouteState.routeDescription = prefs.getString("routeDescription", "");
            _pendingSaveRouteState.selectedActivity = prefs.getInt("selectedActivity", -1);
            _pendingSaveRouteState.selectedColor = prefs.getInt("selectedColor", -1);
            _pendingSaveRouteState.duration = prefs.getLong("duration", 0);
            _pendingSaveRouteState.uploadSelected = prefs.getBoolean("uploadSelected", false);
        }
        
        Log.d(TAG, "Photo state restored from SharedPreferences - expecting: " + _expectingPhotoResult + 
              ", context: " + _photoRequestContext + 
              ", shouldReopen: " + _shouldReopenSaveRouteDialog + 
              ", hasPendingState: " + (_pendingSaveRouteState != null));

        // The stored state is cleared after reading, so a later cold start does not replay an old
        // request.
        if (_expectingPhotoResult || _shouldReopenSaveRouteDialog) {
            clearPhotoStateFromSharedPreferences();
        }
    }
    
    private void clearPhotoStateFromSharedPreferences() {
        Log.d(TAG, "Clearing photo state from SharedPreferences");
        SharedPreferences prefs = getSharedPreferences("PhotoCaptureState", MODE_PRIVATE);
        prefs.edit().clear().apply();
    }



    /**
     * Takes the thumbnail Bitmap from the "data" extra of the capture result. The photo goes to
     * the listener if there is one, otherwise to the context fallback, otherwise it is dropped.
     * Cancelled results, or results without extras, leave the request state untouched.
     */
    ActivityResultLauncher<Intent> getCameraImageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null && result.getData().getExtras() != null) {
            Bitmap photo;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                photo = result.getData().getExtras().getParcelable("data", Bitmap.class);
            } else {
                photo = (Bitmap) result.getData().getExtras().getParcelable("data");
            }
            Log.d(TAG, "Camera result received - photo: " + (photo != null) + 
                  ", listener: " + (_photoListener != null) + 
                  ", expecting: " + _expectingPhotoResult + 
                  ", context: " + _photoRequestContext);
                  
            boolean handled = false;
            if (photo != null) {
                if (_photoListener != null) {
                    Log.d(TAG, "Using normal listener flow");
                    _photoListener.onPhotoRead(photo);
                    handled = true;
                } else if (_expectingPhotoResult && _photoRequestContext != PhotoRequestContext.NONE) {
                    Log.w(TAG, "Photo received from camera but no listener available, trying context fallback");
                    handlePhotoFromContext(photo);
                    handled = true;
                } else {
                    Log.w(TAG, "Photo received but not expecting result or no context - ignoring");
                }
            }

            // Keep the request state while a result is still expected
            if (!handled && _expectingPhotoResult) {
                return;
            }
            
            _expectingPhotoResult = false;
            _photoRequestContext = PhotoRequestContext.NONE;
            _photoRequestData = "";
        }
    });

    /**
     * Decodes the chosen image with ImageDecoder on API 28 and later, or with MediaStore on older
     * releases. An IOException leaves photo null, so an expected request keeps its state. Routing
     * then follows the same order as the camera launcher.
     */
    ActivityResultLauncher<Intent> browseForImageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() != Activity.RESULT_OK) {
            return;
        }

        Intent data = result.getData();
        if (data == null) {
            return;
        }

        Uri uri = data.getData();
        if (uri == null) {
            return;
        }

        Bitmap photo = null;
        try {

            if (Build.VERSION.SDK_INT >= 28) {
                ImageDecoder.Source source = ImageDecoder.createSource(this.getContentResolver(), uri);
                photo = ImageDecoder.decodeBitmap(source);
            } else {
                photo = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        
        Log.d(TAG, "Gallery result received - photo: " + (photo != null) + 
              ", listener: " + (_photoListener != null) + 
              ", expecting: " + _expectingPhotoResult + 
              ", context: " + _photoRequestContext);
              
        boolean handled = false;
        if (photo != null) {
            if (_photoListener != null) {
                Log.d(TAG, "Using normal listener flow");
                _photoListener.onPhotoRead(photo);
                handled = true;
            } else if (_expectingPhotoResult && _photoRequestContext != PhotoRequestContext.NONE) {
                Log.w(TAG, "Photo received from gallery but no listener available, trying context fallback");
                handlePhotoFromContext(photo);
                handled = true;
            } else {
                Log.w(TAG, "Photo received but not expecting result or no context - ignoring");
            }
        }

        // Keep the request state while a result is still expected
        if (!handled && _expectingPhotoResult) {
            return;
        }
        
        _expectingPhotoResult = false;
        _photoRequestContext = PhotoRequestContext.NONE;
        _photoRequestData = "";
    });

    /**
     * Used below API 24 instead of the network callback. onStart registers it and onStop
     * unregisters it.
     */
    NetworkStateReceiver connectionMonitor = new NetworkStateReceiver();
    
    /**
     * Registered as the default network callback on API 24 and later while the activity is
     * started.
     */
    private ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);

        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
        }
    };
    
    /**
     * Tracks registration of the network callback, so onStart and onStop each act only once per
     * pair.
     */
    private boolean networkCallbackRegistered = false;

}
