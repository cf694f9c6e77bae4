/*
 * Models a user account and its devices, loaded from a Firestore query of device documents and
 * written back by Save. Load rebuilds the device list, moves dateFirstRegistered back to the
 * earliest device and syncs the routes-sent count with AppSettings in both directions. checkAdd
 * and BanDevice change the in-memory device list. Save then merges the user fields into the user
 * document and writes each device into the Devices subcollection under its device ID.
 */
package lanmelia.ignrando.DB.FireBase;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lanmelia.ignrando.DB.AppSettings;

public class User {
    public static long MAX_ACTIVE_IDs = 1;

    public static final String COLLECTION_UserDevices = "Devices";
    public static final String COLLECTION_Users = "Users";
    public static final String KEY_FIRST_REGISTER = "dateFirstRegistered";
    public static final String KEY_LAST_ACCESS = "dateLastAccess";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_SUBSCRIPTION = "subscription";
    public static final String KEY_ROUTES_SENT = "routesSent";
    /**
     * Defaults to creation time, so Load's Math.min can only move it earlier.
     */
    private Long dateFirstRegistered=System.currentTimeMillis();
    private Long routesSent=null;
    private Long dateLastAccess=System.currentTimeMillis();
    private String email="";
    private String subscription = "";
    private List<UserDevice> deviceIDs;

    private User() {
    }

    public User(QuerySnapshot userList) {
       Load(userList);
    }

    public Long getDateFirstRegistered() {
        if (dateFirstRegistered == null) {
            dateFirstRegistered = System.currentTimeMillis();
        }
        return dateFirstRegistered;
    }

    /**
     * Despite its name, this stores the value.
     */
    public void getDateFirstRegistered(Long dateFirstRegistered) {
        this.dateFirstRegistered = dateFirstRegistered;
    }
    public Long getDateLastAccess() {
        if (dateLastAccess == null) {
            dateLastAccess = System.currentTimeMillis();
        }
        return dateLastAccess;
    }

    public Long getRoutesSent() {
        // Falls back to the AppSettings count when no loaded device supplied one.
        return (routesSent==null)? (long)AppSettings.getInstance().getOutdoorVisionSent():routesSent;
    }

    public String getEmail() {
        return email;
    }

    public void setDateLastAccess(Long dateLastAccess) {
        this.dateLastAccess = dateLastAccess;
    }
    public String getSubscription() {
        return subscription;
    }
    public void setSubscription(String subscription) {
        this.subscription = subscription;
    }

    public void Save (DocumentReference uref){
        // Each save stamps the last access with the current time.
        dateLastAccess=System.currentTimeMillis();

        Map<String,Object> map = new HashMap<>();
        map.put(KEY_FIRST_REGISTER, dateFirstRegistered);
        map.put(KEY_LAST_ACCESS, dateLastAccess);
        // The count written comes from AppSettings, not from the routesSent field.
        map.put(KEY_ROUTES_SENT, (long)AppSettings.getInstance().getOutdoorVisionSent());
        // The email field is written as the ID of the referenced document.
        map.put(KEY_EMAIL,uref.getId());
        map.put(KEY_SUBSCRIPTION, subscription);

        // The merge keeps any document fields not in this map.
        uref.set(map, SetOptions.merge());
        if (deviceIDs!=null) {
            for (UserDevice userDevice : deviceIDs) {
                // refreshModel updates only the entry for the current device; the others are
                // rewritten unchanged.
                userDevice.refreshModel();
                uref.collection(COLLECTION_UserDevices).document(userDevice.getDeviceID()).set(userDevice);
            }
        }
    }

    public void Load(QuerySnapshot deviceIDList) {
        if (deviceIDs==null) deviceIDs = new ArrayList<>();
        else deviceIDs.clear();
        if (deviceIDList!=null) {
            for (DocumentSnapshot doc : deviceIDList) {
                UserDevice userDevice = doc.toObject(UserDevice.class);
                // Example: if the field holds 5000 and a device registered at 1000, the result is
                // 1000.
                dateFirstRegistered = Math.min(userDevice.getFirstRegistered(),dateFirstRegistered);
                deviceIDs.add(userDevice);
                // Devices are processed in query order, so the last device decides routesSent; a
                // device with a stored count also overwrites AppSettings.
                if (userDevice.getRoutesSent()==null){
                    routesSent=(long)AppSettings.getInstance().getOutdoorVisionSent();
                }else{
                    routesSent = userDevice.getRoutesSent();
                    AppSettings.getInstance().setOutdoorVisionSent(routesSent.intValue());
                }
            }
        }
    }

   public boolean checkAdd(String deviceID) {
        if (deviceIDs==null) deviceIDs = new ArrayList<>();
       boolean inList = false;
       // The loop does not stop at a match, so every entry with this ID gets a fresh access time.
       for (UserDevice userDevice:deviceIDs) {
            if (userDevice.getDeviceID().equals(deviceID)) {
               inList = true;
                userDevice.setTimeLastAccess(System.currentTimeMillis());
            }
        }
       //Not in list
       if (!inList) {
           UserDevice ud = new UserDevice();
           ud.setDeviceID(deviceID);
           deviceIDs.add(ud);
           // Returns true only when a new device entry was added; it exists only in memory until
           // Save writes it.
           return true;
       }
       return false;
    }

    public void BanDevice(String deviceID, boolean ban) {
        if (deviceIDs!=null) {
            for (UserDevice userDevice : deviceIDs) {
                if (userDevice.getDeviceID().equals(deviceID)) {
                    // Applies to every entry with this ID; unknown IDs are ignored.
                    userDevice.ban(ban);
                }
            }
        }
    }

    public List<UserDevice> getDeviceIDs() {
        return deviceIDs;
    }

}
