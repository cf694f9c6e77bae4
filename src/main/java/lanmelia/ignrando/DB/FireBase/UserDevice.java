/*
 * Per-device record kept under a user's Devices subcollection: ban state, access times, routes
 * sent, model and Android version. The constructor stamps the running device's model and OS
 * release. refreshModel updates these again only when the entry's ID equals
 * FireBaseDB.getDeviceID(). compareTo puts unbanned devices before banned ones, then sorts by most
 * recent access first.
 */
package lanmelia.ignrando.DB.FireBase;

import android.os.Build;

public class UserDevice implements Comparable<UserDevice>{
    private Integer banned=0;
    private Long timeBanned=null;
    private Long timeLastAccess = null;
    private Long routesSent = null;
    private String model="";
    private String androidVer="";
    private boolean isDummy = false;
    private String deviceID="";
    private Long firstRegistered = System.currentTimeMillis();

    /**
     * Firestore's toObject also uses this constructor, and the values read from a document then
     * replace these defaults.
     */
    public UserDevice() {
        timeLastAccess = System.currentTimeMillis();
        model = FireBaseDB.getDeviceModelName();
        androidVer = Build.VERSION.RELEASE;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public Long getFirstRegistered() {
        return firstRegistered;
    }

    public void setFirstRegistered(Long firstRegistered) {
        this.firstRegistered = firstRegistered;
    }

    public Integer getBanned() {
        return banned;
    }

    public void setBanned(Integer banned) {
        this.banned = banned;
    }

    public String getModel() {
        return model;
    }

    public String getAndroidVer() {
        return androidVer;
    }

    public Long getRoutesSent() {
        return routesSent;
    }

    public void setRoutesSent(Long routesSent) {
        this.routesSent = routesSent;
    }

    public void refreshModel() {
        if (deviceID.equals(FireBaseDB.getDeviceID())) {
            setTimeLastAccess(System.currentTimeMillis());
            model = FireBaseDB.getDeviceModelName();
            androidVer = Build.VERSION.RELEASE;
        }
    }

    public void ban(boolean isBan) {
        // Ban state is stored as 1 or 0, and timeBanned is cleared on unban.
        banned = isBan ? 1: 0;
        timeBanned =  isBan ? Long.valueOf(System.currentTimeMillis()): null;
    }
    public Long getTimeBanned() {
        return timeBanned;
    }

    public Long getTimeLastAccess() {
        // Fills a missing time with now, so compareTo never compares against null.
        if (timeLastAccess == null) {
            timeLastAccess = System.currentTimeMillis();
        }
        return timeLastAccess;
    }

    public void setTimeLastAccess(Long timeLastAccess) {
        this.timeLastAccess = timeLastAccess;
    }
    public boolean isDummy() {
        return isDummy;
    }
    public void setDummy(boolean dummy) {
        isDummy = dummy;
    }


    @Override
    public int compareTo(UserDevice udDest) {
        // Here thisBan describes the other device and oldBan describes this one.
        boolean thisBan = (udDest.getBanned()!=null) && (udDest.getBanned()==1);
        boolean oldBan = (getBanned()!=null) && (getBanned()==1);
        if (oldBan  != thisBan) {
            // Example: if this device is banned and the other is not, the result is 1, so this
            // device sorts after it.
            return oldBan  ? 1 : -1; // Banned last
        }
        // Reversed order gives the newest first: if this device was accessed at 2000 and the other
        // at 1000, 1000.compareTo(2000) gives -1, so this device sorts first.
        return udDest.getTimeLastAccess().compareTo(this.getTimeLastAccess()); //UsedLast 1st
    }

}
