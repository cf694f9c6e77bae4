/*
 * Keeps one process-wide Firestore connection that identifies this device, signs in a user, reads
 * app configuration documents and keeps per-device and per-user records up to date. Init builds
 * the instance with a device ID and document references. Sync first obtains an auth user through
 * AuthUser and EnsureUIDForUser, then runs check, which fetches settings, cell provider data,
 * shops and trials, and through checkSettingDocSnapshot also the device record and the suggestion
 * documents. Results are stored in fields and reported through FirebaseCallback, while several
 * static fields such as limits and map keys are overwritten from the settings document.
 * ActivityStarted and ActivityStopped attach and remove live snapshot listeners, and CheckUser
 * links an email to the Users collection.
 */
package lanmelia.ignrando.DB.FireBase;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.installations.FirebaseInstallations;
import com.jaredrummler.android.device.DeviceName;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.TileProviders.IGN.IGN_Base;
import lanmelia.ignrando.Utils.LocaleHelper;
import lanmelia.ignrando.auth.FirebaseAuthManager;

public class FireBaseDB {

    /**
     * These limits keep the defaults shown (2000, 2000, 250) until checkSettingDocSnapshot
     * overwrites them from non-null max_user_objects, max_community_objects and max_search_results
     * fields in the settings document.
     */
    public static long MAX_USER_OBJECTS = 2000;
    public static long MAX_COMMUNITY_OBJECTS = 2000;
    public static long MAX_SEARCH_RESULTS = 250;

    /**
     * A persisted locale takes precedence, and any non-empty value other than "fr" (ignoring case)
     * counts as English, so "de" gives true and "FR" gives false. With nothing persisted, the
     * system language decides, and "fr" or anything starting with it gives false.
     */
    public static boolean isEnglishSelected(Context context){
        String persisted = LocaleHelper.getPersistedLocale(context);
        if (persisted.length() > 0){
            return persisted.compareToIgnoreCase("fr") != 0;
        }else{
            return ! (Locale.getDefault().getLanguage().startsWith("fr"));
        }
    }

    /**
     * Singleton, replaced by Init only when it is null or when Shutdown has set reInitRequired.
     */
    static FireBaseDB _instance;
    private static boolean reInitRequired;
    /**
     * Resolved by InitHWDeviceID during construction and used as the DeviceIDs document name and
     * inside new uid records.
     */
    public static String DEVICEID;
    public static String DeviceModelName;
    /**
     * Set once Sync runs with an authenticated user and never cleared, so check returns early
     * before that point and Sync starts it only once per instance.
     */
    private boolean syncStarted = false;

    private static final String TAG = "FireBaseDB";
    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    private DocumentReference deviceIDRef = null;
    private DocumentReference userInfoRef = null;
    private DocumentReference settingsRef = null;
    private DocumentReference cellProvidersRef = null;
    private DocumentReference cellProvidersExtraRef = null;
    private DocumentReference cellProvidersLegendRef = null;
    private DocumentReference suricateRef = null;
    private DocumentReference startUpMsgRef = null;
    private DocumentReference trialsRef = null;
    private DocumentReference suggestedCommunesRef = null;
    private DocumentReference suggestedRoutePrefixesRef = null;
    private DocumentReference shopsRef = null;

    /**
     * Stops check from overlapping itself. It is set when check starts and cleared when the
     * settings read fails or when the chained device-record read finishes.
     */
    private boolean checkingDeviceID = false;
    /**
     * Stops checkUser from starting a second Users read while one is pending. Both the success
     * path and the failure path clear it.
     */
    private boolean checkingUser = false;
    /**
     * Time of the last check call, used by getTrialPeriodEnd to retry at most once every 5
     * seconds.
     */
    private long lastCheck = 0;

    private Device device_info = null;
    private User user_info = null;
    private Settings settings = null;
    private CellProviders cellProviders = null;
    private CellProvidersLegend cellProvidersLegend = null;
    private ShopsInfo shopsInfo = new ShopsInfo();
    private SuricateInfo suricateInfo = null;
    private SuggestedCommunities suggestedCommunitiesInfo = null;
    private SuggestedRoutePrefixes suggestedRoutePrefixes = null;
    private Trial trialInfo = null;
    private uid userID = null;

    /**
     * True after the last isInFreeTrial call found an unexpired trial, and false after it found an
     * expired one.
     */
    private boolean lastOK = false;

    String userEmail = "";
    FirebaseAuth firebaseAuth = null;
    FirebaseUser firebaseUser = null;
    /**
     * Prevents Sync from starting a second sign-in while one is pending. It is cleared when the
     * uid document is handled, when that read fails, or when no user appears after the retry.
     */
    boolean checkUserAuth = false;

    /**
     * Gates every listener attached in checkUserListener.
     */
    boolean activityStarted = false;

    /**
     * A non-null registration means that listener is attached. ActivityStopped removes the user,
     * devices, settings and suricate listeners. The legend and shops listeners attached in check
     * are not removed there.
     */
    ListenerRegistration userListener = null;
    ListenerRegistration userDevicesListener = null;
    ListenerRegistration settingsListener = null;
    ListenerRegistration suricateListener = null;
    ListenerRegistration cellProvidersLegendListener = null;
    ListenerRegistration shopsListener = null;

    public static String getDeviceID() { return DEVICEID; }

    public static String getDeviceModelName() { return DeviceModelName;}

    /**
     * Uppercases the first letter of each whitespace-separated word and leaves other characters
     * alone, for example "acme corp" becomes "Acme Corp". Non-letters do not consume the flag, so
     * "1abc" becomes "1Abc".
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }

        return phrase.toString();
    }

    /**
     * Builds a readable model name. The capitalized manufacturer is prefixed unless the model name
     * already starts with it, ignoring case. For example, manufacturer "acme" with model "X1"
     * gives "Acme X1", while model "Acme X1" stays as it is.
     */
    public static void InitDeviceID(Context context){
        DeviceName.init(context);
        DeviceModelName = DeviceName.getDeviceName();
        String manufacturer = Build.MANUFACTURER;

        if (!DeviceModelName.toLowerCase().startsWith(manufacturer.toLowerCase()))
            DeviceModelName = capitalize(manufacturer) + " " + DeviceModelName;
    }


    /**
     * Only marks the instance stale so the next Init builds a new one. Existing listeners are not
     * removed here.
     */
    public static void Shutdown(){
        reInitRequired = true;
    }
    /**
     * Creates the instance only when none exists or after Shutdown. Other calls ignore the new
     * context and callback.
     */
    public static void Init(Context context, FirebaseCallback callback){
        if (_instance == null || reInitRequired) {
            _instance = new FireBaseDB(context, callback);
            reInitRequired = false;
        }
    }

    /**
     * Returns null until Init has run.
     */
    public static FireBaseDB getInstance(){
        return _instance;
    }

    /**
     * InitHWDeviceID must run first because deviceIDRef below is named by DEVICEID. Firestore
     * settings have to be applied before any read or write, so they are set here before the
     * references are used. If the persistent-cache setup throws, a memory-only setup is tried, and
     * a second failure is only logged.
     */
    private FireBaseDB(Context context, FirebaseCallback callback){
        this.context = context;
        this.callback = callback;
        InitHWDeviceID(context);

        try {
            FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                    .setPersistenceEnabled(true)
                    .setCacheSizeBytes(FirebaseFirestoreSettings.CACHE_SIZE_UNLIMITED)
                    .build();
            db.setFirestoreSettings(settings);
        } catch (Exception e) {
            // If enabling persistence fails, retry without it.
            Log.w(TAG, "Failed to enable Firestore persistence, likely due to corrupted DataStore. Retrying without persistence.", e);
            try {
                FirebaseFirestoreSettings fallbackSettings = new FirebaseFirestoreSettings.Builder()
                        .setPersistenceEnabled(false)
                        .build();
                db.setFirestoreSettings(fallbackSettings);
            } catch (Exception ex2) {
                Log.e(TAG, "Failed to initialize Firestore even without persistence", ex2);
            }
        }
        // Only the device document depends on this install; the others are fixed documents in the
        // Settings collection shared by every client.
        deviceIDRef = db.collection("DeviceIDs").document(DEVICEID);
        settingsRef = db.collection("Settings").document("Application");
        trialsRef = db.collection("Settings").document("Trials");
        startUpMsgRef = db.collection("Settings").document("StartupMessage");
        suricateRef = db.collection("Settings").document("suricate");
        suggestedCommunesRef = db.collection("Settings").document("SuggestedCommunities");
        suggestedRoutePrefixesRef = db.collection("Settings").document("SuggestedRoutePrefixes");

        cellProvidersRef = db.collection("Settings").document("CellProviders");
        cellProvidersExtraRef = db.collection("Settings").document("CellProvidersExtra");
        cellProvidersLegendRef = db.collection("Settings").document("CellProvidersLegends");
        shopsRef = db.collection("Settings").document("shops");
    }

    /**
     * Returns null until a CellProviders document has been read.
     */
    public String[] getProvidersNeedReload(){
        if (cellProviders == null) return null;
        return cellProviders.getProvidersNeedReload();
    }
    /**
     * Tries sources in order: the Android secure ID, then the installation ID with an "fcm_"
     * prefix, then the id from AppSettings. A null or empty result moves on to the next source.
     */
    private void InitHWDeviceID(Context context){
        DEVICEID = getSecureDeviceID(context);
        if (DEVICEID == null || DEVICEID.length() == 0)
            DEVICEID = getFireBaseID();

        if (DEVICEID == null || DEVICEID.length() == 0)
            DEVICEID = getDBID();

    }

    /**
     * Returns an empty string if the lookup throws, which sends InitHWDeviceID on to the next
     * source.
     */
    private String getSecureDeviceID(Context context) {
        try {
            return android.provider.Settings.Secure.getString(context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Task.getResult throws if the installation-ID task has not completed yet. That exception is
     * swallowed and "" is returned, so this source gives a value only when the ID is already
     * available at call time.
     */
    public String getFireBaseID() {
        try {
            Task<String> fid = FirebaseInstallations.getInstance().getId();
            return "fcm_" + fid.getResult();
        }catch (Exception e){

        }
        return "";
    }
    /**
     * Returns the stored "UUIDGEN" setting, or "rnd_" plus the current milliseconds as the
     * default. This method does not store the default.
     */
    private String getDBID(){
        return AppSettings.getInstance().getStringSetting("UUIDGEN", "rnd_" + System.currentTimeMillis());
    }
    Context context;
    final FirebaseCallback callback;
    /**
     * Works in two phases. Without a user, the first call starts AuthUser. EnsureUIDForUser then
     * sets firebaseUser and calls Sync again, which starts check once. Later calls do nothing.
     */
    public void Sync(){
        if (firebaseUser == null) {
            if (! checkUserAuth){
                checkUserAuth = true;
                AuthUser();
            }
        }
        else{
            if (! syncStarted) {
                syncStarted = true;
                check();
            }
        }
    }

    /**
     * Asks the auth manager to sign in anonymously if nobody is signed in, then reads the current
     * user. A user that is present right away goes straight to EnsureUIDForUser. Without a
     * context, the flag is cleared so a later Sync can retry.
     */
    private void AuthUser() {
        if (context != null) {

            {
                FirebaseAuthManager instance = FirebaseAuthManager.getInstance(context);
                if (! instance .isUserSignedIn())
                    instance.signInAnonymously();
            }

            // Ensure FirebaseAuth instance exists (this may return null user synchronously)
            if (firebaseAuth == null) {
                firebaseAuth = com.google.firebase.auth.FirebaseAuth.getInstance();
            }

            // Try to get the user first
            final FirebaseUser user = firebaseAuth.getCurrentUser();
            if (user != null) {
                // Proceed immediately with the authenticated user
                EnsureUIDForUser(user);
                return;
            }

            // If no user is immediately available, retry shortly on main thread
            final Handler h = new Handler(Looper.getMainLooper());
            // Makes a single retry after 1000 ms on the main thread. If sign-in is still pending
            // then, nothing here tries again until Sync is called.
            h.postDelayed(() -> {
                final FirebaseUser later = firebaseAuth.getCurrentUser();
                if (later != null) {
                    EnsureUIDForUser(later);
                } else {
                    // Allow a later Sync() call to try again
                    checkUserAuth = false;
                }
            }, 1000);
        } else {
            checkUserAuth = false;
        }
    }

    // Helper to fetch/initialize uid doc for a valid firebaseUser
    private void EnsureUIDForUser(FirebaseUser user) {
        // Loads the uids document for this user, or builds a new uid pairing the user id with
        // DEVICEID, and writes it back through updateUserID. Nothing changes unless the read
        // succeeds.
        if (user == null) return;
        db.collection("uids").document(user.getUid()).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            if (document.exists()) {
                                userID = document.toObject(uid.class);
                            } else {
                                userID = new uid(user.getUid(), DEVICEID);
                            }
                            updateUserID(userID);
                            // firebaseUser must be set before Sync below, or Sync would take the
                            // auth branch again instead of starting check.
                            firebaseUser = user;
                            checkUserAuth = false;
                            Sync();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        checkUserAuth = false;
                    }
                });
    }

    /**
     * The document is named from the argument's uid, but the object written is the userID field.
     * Every caller here passes that field. When an email is known it is stored as the username
     * first. Write results are ignored.
     */
    private void updateUserID(uid userID){
        if (userID == null)
            return;
        DocumentReference docRef = db.collection("uids").document(userID.getUid());
        if (userEmail != null && userEmail.length() > 0)
            userID.setUsername(userEmail);
        docRef.set(this.userID)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                    }
                });
    }
    /**
     * Runs only after Sync has started and while no check is pending. The reads below run
     * independently and finish in any order. Only the settings read chains further, into the
     * device record and the suggestion documents. The legend and shops listeners are attached once
     * and stay attached.
     */
    private void check(){
        if (!syncStarted || checkingDeviceID)
            return;

        // getTrialPeriodEnd compares against this to avoid calling check more than once every 5
        // seconds.
        lastCheck = System.currentTimeMillis();
        checkingDeviceID = true;
            settingsRef.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                checkSettingDocSnapshot(documentSnapshot, false);
            }
        })
        .addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                checkingDeviceID = false;
                if (callback != null)
                    callback.OnSettingsRead(null, false);
            }
        });

        // The base and extra documents both merge into one CellProviders object. The extra flag
        // tells checkCellProvidersSnapShot which part each one fills.
        cellProvidersRef.get()
                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            checkCellProvidersSnapShot(documentSnapshot, false);
                        }
                    });

            cellProvidersExtraRef.get()
                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            checkCellProvidersSnapShot(documentSnapshot, true);
                        }
                    });

            if (cellProvidersLegendListener == null)
                cellProvidersLegendListener = cellProvidersLegendRef
                    .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                        @Override
                        public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                            checkCellProvidersLegendSnapShot(snapshot);
                        }
                    });

            if (shopsListener == null)
                shopsListener = shopsRef.addSnapshotListener(new EventListener<DocumentSnapshot>() {
                @Override
                public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                    checkShopsSnapShot(snapshot);
                }
            });

        // A failed trials read reports OnSettingsRead(null, false), the same as a failed settings
        // read.
        trialsRef.get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        checkTrialsSnapshot(documentSnapshot);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (callback != null)
                            callback.OnSettingsRead(null, false);
                    }
                });
    }

    /**
     * A null snapshot, as delivered with a listener error, keeps the current legend. A missing
     * document clears it.
     */
    private void checkCellProvidersLegendSnapShot(@Nullable DocumentSnapshot snapshot) {
        if (snapshot == null) return;
        if (snapshot.exists()) {
            cellProvidersLegend = new CellProvidersLegend(context, snapshot.getData());

        } else {
            cellProvidersLegend = null;
        }
    }

    /**
     * A missing document keeps the previous value, which starts as an empty ShopsInfo, so
     * getShopsInfo has a default object before the first read.
     */
    private void checkShopsSnapShot(@Nullable DocumentSnapshot snapshot) {
        if (snapshot == null) return;
        if (snapshot.exists()) {
            shopsInfo = snapshot.toObject(ShopsInfo.class);
        }
    }

    /**
     * Writes the document IDs of Users whose email field sorts at or after "u" as one
     * List.toString text, such as "[id1, id2]". Failures are only printed or logged.
     */
    public void exportUsers(File exportFile){
        db.collection("Users")
            .whereGreaterThanOrEqualTo("email", "u")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            List<String> allUsers = new ArrayList<String>();
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                allUsers.add(document.getId());
                            }
                            byte[] buffer = allUsers.toString().getBytes(StandardCharsets.UTF_8);
                            try(OutputStream out = new FileOutputStream(exportFile)) {
                                out.write(buffer, 0, buffer.length);
                                out.flush();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            Log.d(TAG, allUsers.toString());
                        } else {
                            Log.d(TAG, "Error getting documents: ", task.getException());
                        }
                    }
                });
    }
    /**
     * Creates a Device record stamped with the current time when none is loaded, then writes the
     * whole record to this device's document. Write results are ignored.
     */
    private void SaveID(){
        String deviceID = DEVICEID;
        if (device_info == null)
            device_info = new Device(deviceID, System.currentTimeMillis());
        deviceIDRef.set(device_info)
            .addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                }
            })
            .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                }
            });
    }

    /**
     * Returns -1 when no device record has loaded yet or when it has no expiry. While the record
     * is missing, each call also restarts check, throttled to once every 5 seconds by lastCheck.
     */
    private long getTrialPeriodEnd(){
        if (device_info == null){
            if (System.currentTimeMillis() - lastCheck > 5000)
                check();
            return -1;
        }
        Long val = device_info.getDateTrialExpires();
        if (val == null) return -1;
        return val;
    }

    /**
     * Result codes are -1 when unknown (no instance, no record or no expiry), -2 for any other
     * negative expiry, 0 when expired and 1 when active. For example, an expiry of 0 is not
     * negative and is below now, so it returns 0.
     */
    public static int isInFreeTrial(){
        if (_instance == null)
            return -1;
        long toStamp = _instance.getTrialPeriodEnd();
        if (toStamp < 0)
            if (toStamp == -1)
                return -1;
            else
                return -2;
        if (toStamp < System.currentTimeMillis()){
            if (_instance.lastOK)
                _instance.lastOK = false;
            return 0;
        }
        _instance.lastOK = true;
        return 1;
    }

    /**
     * Does nothing once a user record is loaded, so only the first successful check binds the
     * email.
     */
    public static void CheckUser(String user){
        if (_instance != null)
            if (_instance.user_info == null)
                _instance.checkUser(user);
    }

    /**
     * Parses the user document if it exists, then reads its Devices subcollection to fill the
     * device list and make sure this DEVICEID is listed. When the user document is missing, the
     * user is built from the devices alone. Save is true for the one-off read from checkUser and
     * false for the live listener.
     */
    private void checkUserDocSnapshot(DocumentSnapshot documentSnapshot, boolean save){
        if (documentSnapshot.exists()) {
            user_info = documentSnapshot.toObject(User.class);
            Long dateReg = user_info.getDateFirstRegistered();
        }
        userInfoRef.collection("Devices").get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            if (user_info != null){
                                user_info.Load(task.getResult());
                                user_info.checkAdd(FireBaseDB.getDeviceID());
                                if (save)
                                    SaveUser();
                            }else if (task.isSuccessful()){
                                user_info = new User(task.getResult());
                                user_info.checkAdd(FireBaseDB.getDeviceID());
                                if (save)
                                    SaveUser();
                            }
                        }
                        // Keeps the device registration date no later than the user's first
                        // registration. For example, user 1000 and device 2000 set the device to
                        // 1000 and save it.
                        if (device_info != null && user_info != null)
                            if (user_info.getDateFirstRegistered() < device_info.getDateRegistered()) {
                                device_info.setDateRegistered(user_info.getDateFirstRegistered());
                                SaveID();
                            }
                        checkingUser = false;
                        if (callback != null)
                            callback.OnEmailDataRead();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        checkingUser = false;
                    }
                });
    }

    public String getUserEmail(){
        if (user_info != null)
            return user_info.getEmail();
        return "";
    }

    /**
     * Returns null when no user record is loaded.
     */
    public String getUserSubscription() { return (user_info != null) ? user_info.getSubscription() : null; }
    /**
     * Saves only when the value changes, but a stored null always counts as a change, even when
     * null is passed.
     */
    public void setUserSubscription(String subscription) {
        if (user_info != null && ((user_info.getSubscription() == null || !user_info.getSubscription().equals(subscription)))) {
            user_info.setSubscription(subscription);
            SaveUser();
        }
    }

    /**
     * Device-list updates are ignored until a user record exists, because there is nothing to load
     * them into.
     */
    private void checkUserDevicesSnapshot(QuerySnapshot result){
        if (user_info != null) {
            user_info.Load(result);
            if (callback != null)
                callback.OnEmailDataRead();
        }
    }

    /**
     * After any non-null snapshot, suricateInfo is non-null, since a missing or unparseable
     * document falls back to a default object.
     */
    private void checkSuricateDocSnapshot(DocumentSnapshot documentSnapshot){
        if (documentSnapshot != null) {
            if (documentSnapshot.exists()) {
                suricateInfo = documentSnapshot.toObject(SuricateInfo.class);
            } else
                suricateInfo = null;
            if (suricateInfo == null)
                suricateInfo = new SuricateInfo();
        }
    }

    /**
     * Same pattern as the suricate handler: after a non-null snapshot a default object replaces a
     * missing or unparseable document.
     */
    private void checkSuggestedCommunesSnapShot(DocumentSnapshot documentSnapshot){
        if (documentSnapshot != null) {
            if (documentSnapshot.exists()) {
                suggestedCommunitiesInfo = documentSnapshot.toObject(SuggestedCommunities.class);
            } else
                suggestedCommunitiesInfo = null;
            if (suggestedCommunitiesInfo == null)
                suggestedCommunitiesInfo = new SuggestedCommunities();
        }
    }

    /**
     * The enabled flag is read from the document separately and set on the parsed object. A
     * missing document yields a default object. The callback fires for every non-null snapshot.
     */
    private void checkSuggestedRoutePrefixes(DocumentSnapshot documentSnapshot){
        if (documentSnapshot != null) {
            if (documentSnapshot.exists()) {
                suggestedRoutePrefixes = documentSnapshot.toObject(SuggestedRoutePrefixes.class);
                if (suggestedRoutePrefixes != null) {
                    // Get the enabled field separately and include it in the object
                    Boolean enabled = documentSnapshot.getBoolean("enabled");
                    suggestedRoutePrefixes.setEnabled(enabled);
                }
            } else
                suggestedRoutePrefixes = null;
            if (suggestedRoutePrefixes == null)
                suggestedRoutePrefixes = new SuggestedRoutePrefixes();
            if (callback != null)
                callback.OnSuggestedRoutePrefixesRead(suggestedRoutePrefixes);
        }
    }

    /**
     * The first existing document creates the CellProviders object and later ones merge into it. A
     * missing base document clears everything and returns without a callback. A missing extra
     * document is ignored. Each existing document triggers GSMProvidersUpdated.
     */
    private void checkCellProvidersSnapShot(DocumentSnapshot documentSnapshot, boolean extra) {
        if (documentSnapshot != null) {
            if (documentSnapshot.exists()) {
                if (cellProviders == null)
                    cellProviders = new CellProviders(context, documentSnapshot.getData(), extra);
                else
                    cellProviders.setProviders(context, documentSnapshot.getData(), extra);
            } else {
                if (!extra)
                    cellProviders = null;
                return;
            }
            if (callback != null)
                callback.GSMProvidersUpdated(cellProviders);
        }
    }
    /**
     * Applies settings to static fields and persisted app settings, notifies the callback, then
     * starts the device-record read and the suricate and suggestion reads. It runs from check,
     * from forceReadSettings and from the settings listener, so every live settings change repeats
     * those reads.
     */
    private void checkSettingDocSnapshot(DocumentSnapshot documentSnapshot, boolean save)
    {
        if (documentSnapshot == null)
            return;
        if (documentSnapshot.exists()) {
            settings = documentSnapshot.toObject(Settings.class);
        } else
            settings = null;
        if (settings != null) {
            // A non-empty paid key replaces all four locked map keys and is persisted. A null or
            // empty key keeps the previous values.
            if (settings.getKey_paid() != null && settings.getKey_paid().length() > 0) {
                IGN_Base.KEY_LOCKED_MAPS = settings.getKey_paid();
                IGN_Base.KEY_CARTES_MULTI = IGN_Base.KEY_LOCKED_MAPS;
                IGN_Base.KEY_TOP25 = IGN_Base.KEY_LOCKED_MAPS;
                IGN_Base.KEY_OACI = IGN_Base.KEY_LOCKED_MAPS;
                AppSettings.getInstance().setIGNKeyPaid(IGN_Base.KEY_LOCKED_MAPS);
            }
            if (settings.getKey_free() != null && settings.getKey_free().length() > 0) {
                IGN_Base.KEY_GENERIC = settings.getKey_free();
                AppSettings.getInstance().setIGNKeyFree(IGN_Base.KEY_GENERIC);
            }
            // Unlike the optional fields below, this value is copied on every read.
            User.MAX_ACTIVE_IDs = settings.getMaxActiveDevices();

            // Each optional threshold is stored as a long and narrowed to int when persisted. Null
            // fields leave the current setting.
            if (settings.getAltitudeAccuracyThreshold() != null)
                AppSettings.getInstance().setDebugAltAccuracy((int)settings.getAltitudeAccuracyThreshold().longValue());
            if (settings.getAltitudeChangeThreshold() != null)
                AppSettings.getInstance().setDebugDAltThreshold((int)settings.getAltitudeChangeThreshold().longValue());
            if (settings.getAltitudeFilterBufferSize() != null)
                AppSettings.getInstance().setDebugAltFilterBufferSize((int)settings.getAltitudeFilterBufferSize().longValue());
            if (settings.getAltitudeSwitchDebounce() != null)
                AppSettings.getInstance().setDebugSwitchAltitudeDebounce((int)settings.getAltitudeSwitchDebounce().longValue());

            if (settings.getWxs_ign_fr_Enabled() != null)
                IGN_Base.USE_WXS = settings.getWxs_ign_fr_Enabled();
            if (settings.getMax_search_results() != null)
                MAX_SEARCH_RESULTS = settings.getMax_search_results();
            if (settings.getMax_user_objects() != null)
                MAX_USER_OBJECTS = settings.getMax_user_objects();
            if (settings.getMax_community_objects() != null)
                MAX_COMMUNITY_OBJECTS = settings.getMax_community_objects();
        }
        if (callback != null)
            callback.OnSettingsRead(settings, save);
        // An existing device record gets its last-access time refreshed and saved. A missing one
        // is recreated by SaveID with the current time. Only after this read is checkingDeviceID
        // cleared, so a new check can start.
        deviceIDRef.get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        if (documentSnapshot.exists()) {
                            device_info = documentSnapshot.toObject(Device.class);
                            device_info.setDateLastAccess(System.currentTimeMillis());
                            SaveID();
                        } else {
                            device_info = null;
                            SaveID();
                        }
                        checkingDeviceID = false;
                        if (callback != null)
                            callback.OnIDRead();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        checkingDeviceID = false;
                    }
                });

        suricateRef.get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        // A missing document leaves the previous value. A failed read clears it,
                        // and getSuricateInfo then returns a default.
                        if (documentSnapshot.exists()) {
                            checkSuricateDocSnapshot(documentSnapshot);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        suricateInfo = null;
                    }
                });

        suggestedCommunesRef.get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        if (documentSnapshot.exists()) {
                            checkSuggestedCommunesSnapShot(documentSnapshot);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        suggestedCommunitiesInfo = null;
                    }
                });

        suggestedRoutePrefixesRef.get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        if (documentSnapshot.exists()) {
                            checkSuggestedRoutePrefixes(documentSnapshot);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        suggestedRoutePrefixes = null;
                    }
                });
    }

    /**
     * These getters never return null. When nothing is stored they return a new default object,
     * which is not kept.
     */
    public SuricateInfo getSuricateInfo(){
        return (suricateInfo != null) ? suricateInfo : new SuricateInfo();
    }

    public SuggestedCommunities getSuggestedCommunitiesInfo(){
        return (suggestedCommunitiesInfo != null) ? suggestedCommunitiesInfo : new SuggestedCommunities();
    }

    public SuggestedRoutePrefixes getSuggestedRoutePrefixes(){
        return (suggestedRoutePrefixes != null) ? suggestedRoutePrefixes : new SuggestedRoutePrefixes();
    }

    /**
     * Runs independently of Sync. A missing document gives OnStartupMessageRead(null), and so does
     * a failed read.
     */
    public void checkStartupMessage() {
        startUpMsgRef.get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        StartupMessage startupMessage = null;
                        if (documentSnapshot.exists())
                            startupMessage = documentSnapshot.toObject(StartupMessage.class);
                        callback.OnStartupMessageRead(startupMessage);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (callback != null)
                            callback.OnStartupMessageRead(null);
                    }
                });
    }

    /**
     * Reads the active trial id from the trials document, then loads TrialsInfo/<id> and its
     * Messages subcollection into trialInfo. Once the id is known, every path ends with
     * OnTrialsRead. A missing or unparseable trials document returns with no callback.
     */
    private void checkTrialsSnapshot(DocumentSnapshot snapshot) {
        if (snapshot == null || !snapshot.exists())
            return;

        TrialCollection collection = snapshot.toObject(TrialCollection.class);
        if (collection == null)
            return;

        String activeTrial = collection.getActiveTrialID();

        DocumentReference trialsInfoRef = trialsRef.collection("TrialsInfo").document(activeTrial);
        trialsInfoRef.get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        if (documentSnapshot.exists()) {
                            trialInfo = documentSnapshot.toObject(Trial.class);
                            // trialInfo is assigned before its messages arrive. Load then attaches
                            // the messages and the trial id, so checkTrials can run in between and
                            // see no messages.
                            trialsInfoRef.collection("Messages").get()
                                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                        @Override
                                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                            if (task.isSuccessful()) {
                                                if (trialInfo != null)
                                                    trialInfo.Load(activeTrial, task.getResult());
                                            }
                                            if (callback != null)
                                                callback.OnTrialsRead();
                                        }
                                    })
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            if (callback != null)
                                                callback.OnTrialsRead();
                                        }
                                    });
                        }
                        else{
                            trialInfo = null;
                            if (callback != null)
                                callback.OnTrialsRead();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (callback != null)
                            callback.OnTrialsRead();
                            }
                });
    }

    /**
     * The first call binds the email. It stores the email, rewrites the uid record with it as
     * username and points userInfoRef at Users/<email>. Later calls with another email reuse that
     * first binding. Only one read runs at a time.
     */
    private void checkUser(String userEmail){

        if (userInfoRef == null) {
            this.userEmail = userEmail;
            updateUserID(userID);
            userInfoRef = _instance.db.collection("Users").document(userEmail);
        }

        if (checkingUser)
            return;

        checkingUser = true;

        userInfoRef.get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        checkUserDocSnapshot(documentSnapshot, true);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        checkingUser = false;
                    }
                });
    }

    /**
     * Listeners for the user document attach only when userInfoRef is already set. A call to
     * checkUserListener after checkUser is needed to attach them later.
     */
    public void ActivityStarted(){
        activityStarted = true;
        checkUserListener();
    }

    /**
     * Passes save=true, which reaches OnSettingsRead as bFirstRun. cb.onSuccess runs once
     * processing has started, while the chained device and suggestion reads are still pending.
     */
    public void forceReadSettings(SettingReadCallback cb){
        settingsRef.get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        checkSettingDocSnapshot(documentSnapshot, true);
                        cb.onSuccess();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        cb.onFailure();
                    }
                });
    }

    public interface SettingReadCallback{
        void onSuccess();
        void onFailure();
    }
    /**
     * Each listener is attached at most once while an activity is started. The settings and
     * suricate listeners skip errors and missing documents. The devices listener hands its value
     * straight to checkUserDevicesSnapshot.
     */
    public void checkUserListener(){
        if (activityStarted && settingsListener == null){
            settingsListener = settingsRef
                .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                @Override
                public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                    if (e == null) {
                        if (snapshot != null && snapshot.exists())
                            checkSettingDocSnapshot(snapshot, false);
                    }
                }
            });
        }
        if (activityStarted && userListener == null && userInfoRef != null){
            userListener = userInfoRef
                    .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                @Override
                public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                    if (e == null) {
                        if (snapshot.exists())
                            checkUserDocSnapshot(snapshot, false);
                    }
                }
            });
            userDevicesListener = userInfoRef.collection("Devices")
                    .addSnapshotListener(new EventListener<QuerySnapshot>() {
                @Override
                public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException e) {
                    checkUserDevicesSnapshot(value);
                }
            });
        }
        if (activityStarted && suricateListener == null && suricateRef != null){
            suricateListener = suricateRef
                    .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                        @Override
                        public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                            if (e == null) {
                                if (snapshot.exists())
                                    checkSuricateDocSnapshot(snapshot);
                            }
                        }
                    });
        }
    }

    /**
     * Removes only the four activity-scoped listeners and nulls them, so checkUserListener can
     * attach them again on the next start.
     */
    public void ActivityStopped(){
        activityStarted = false;
        if (userListener != null){
            userListener.remove();
            userListener = null;
        }
        if (userDevicesListener != null){
            userDevicesListener.remove();
            userDevicesListener = null;
        }
        if (settingsListener != null){
            settingsListener.remove();
            settingsListener = null;
        }
        if (suricateListener != null){
            suricateListener.remove();
            suricateListener = null;
        }
    }


    /**
     * Does nothing without a user record. Otherwise it updates the ban flag and saves the whole
     * user.
     */
    public void setDeviceBan(String id, boolean bBan){
        if (user_info == null)
            return;
        user_info.BanDevice(id, bBan);
        SaveUser();
    }
    public List<UserDevice> getDeviceIDs(){
        if (user_info == null)
            return null;
        return user_info.getDeviceIDs();
    }

    /**
     * Does nothing until a user record is loaded. The record is written to the Users document
     * chosen in checkUser.
     */
    public void SaveUser(){
        if (user_info != null)
            user_info.Save(userInfoRef);
    }

    /**
     * Shows each message at most once per trial, using a persisted flag of 1. For trial "T" and
     * message "start" the key is "Trial_T_start". The first call sets the flag and returns the
     * message, and any later call returns null.
     */
    public TrialMessage checkMsgShow(TrialMessage msg, String trialName){
        if (msg == null)
            return null;
        String key = "Trial_" + trialName + "_" + msg.getName();
        if (AppSettings.getInstance().getIntSetting(key, 0) == 1){
            return null;
        }
        AppSettings.getInstance().setIntSetting(key, 1);
        return msg;
    }
    /**
     * A trial name that differs from the device record starts the trial for this device. The
     * expiry becomes now plus hours times 3,600,000 ms, so 48 hours gives now + 172,800,000. The
     * start message is returned and the record is saved. Without both trialInfo and a device
     * record, the result is null.
     */
    public TrialMessage checkTrials(){
        if (trialInfo != null && device_info != null){
            String curTrialName = trialInfo.getName();
            if (curTrialName.length() == 0)
                return null;
            if (! device_info.getTrialName().equals(curTrialName)){
                device_info.setTrialName(curTrialName);
                device_info.setDateTrialStarted(System.currentTimeMillis());
                device_info.setDateTrialExpires(System.currentTimeMillis() + trialInfo.getPeriodInHours() * 3600000L);
                TrialMessage startMsg = checkMsgShow(trialInfo.getStartMessage(), curTrialName);
                SaveID();
                return startMsg;
            }
            else {
                // For the same trial, an expiry of 0 means no trial is running. A past expiry
                // yields the end message, once.
                if (device_info.getDateTrialExpires() == 0)
                    return null;
                long now = System.currentTimeMillis();
                if (device_info.getDateTrialExpires() < now) {
                    return checkMsgShow(trialInfo.getEndMessage(), curTrialName);
                }
                List<TrialMessage> allMsgs = trialInfo.getMessages();
                if (allMsgs == null)
                    return null;
                TrialMessage toShow = null;
                // Start and end messages are skipped. Every other message whose checkShow passes
                // goes through checkMsgShow and is marked as shown, but only the result for the
                // last match is kept.
                for (TrialMessage msg: allMsgs){
                    if (msg.isStartEnd())
                        continue;
                    if (msg.checkShow(now, device_info.getDateTrialExpires())){
                        toShow = checkMsgShow(msg, curTrialName);
                    }
                }
                if (toShow != null)
                    return toShow;
            }
        }
        return null;
    }

    /**
     * Passes true for the second argument when English is not selected. Without a loaded legend
     * the result is "".
     */
    public String getGSMLegend(Context context, String id){
        if (cellProvidersLegend != null)
            return cellProvidersLegend.getLegend(id, !isEnglishSelected(context));
        return "";
    }

    public ShopsInfo getShopsInfo(){
        return shopsInfo;
    }

    /**
     * Always returns true; no clock comparison happens here.
     */
    public boolean CheckClock() {
        return true;
    }


    /**
     * By default these are called from Firestore task and snapshot listeners on the main thread.
     * bFirstRun receives the save flag, which is true only for reads from forceReadSettings.
     */
    public interface FirebaseCallback{
        void OnIDRead();
        void OnSettingsRead(Settings settings, boolean bFirstRun);
        void OnEmailDataRead();
        void OnTrialsRead();
        void OnStartupMessageRead(StartupMessage message);
        void GSMProvidersUpdated(CellProviders dbProviders);
        void OnSuggestedRoutePrefixesRead(SuggestedRoutePrefixes prefixes);
    }
}
