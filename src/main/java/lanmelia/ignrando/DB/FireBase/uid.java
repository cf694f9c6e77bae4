package lanmelia.ignrando.DB.FireBase;

/**
 * Document of the "uids" collection: a Firebase user id, the device it was first seen on and the
 * user's e-mail.
 */
public class uid {
    private String uid = "";
    private String deviceID = "";
    private String username = "";

    public uid() {
    }

    public uid(String uid, String deviceID) {
        this.uid = uid;
        this.deviceID = deviceID;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
