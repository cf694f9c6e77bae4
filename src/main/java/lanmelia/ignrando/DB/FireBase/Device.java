/*
 * Records one registered device: its ID, registration time, last access time and trial fields, all
 * times held as Long values. The private no-argument constructor plus setters let outside code
 * fill the fields. setDateLastAccess keeps the last access time from moving backwards.
 */
package lanmelia.ignrando.DB.FireBase;

public class Device {
    public static final String COLLECTION_IDs = "DeviceIDs";

    private String deviceID;
    private Long dateRegistered;
    /**
     * Set at creation so every new object already has a time; the constructor may still advance
     * it.
     */
    private Long dateLastAccess = System.currentTimeMillis();
    private Long dateTrialExpires = 0L;
    private Long dateTrialStarted = 0L;
    private String trialName = "";

    /**
     * Leaves deviceID and dateRegistered null, while the other fields keep their initial values.
     */
    private Device() {}

    public Device(String deviceID, long dateRegistered) {
        this.deviceID = deviceID;
        this.dateRegistered = dateRegistered;
        setDateLastAccess(System.currentTimeMillis());
    }

    public String getDeviceID() {
        return deviceID;
    }

    public Long getDateRegistered() {
        return dateRegistered;
    }

    public void setDateRegistered(long dateRegistered) {
        this.dateRegistered = dateRegistered;
    }

    public Long getDateLastAccess() {
        // A null stored value is replaced with the current time on the first read, so this getter
        // never returns null.
        if(dateLastAccess == null){
            setDateLastAccess(System.currentTimeMillis());
        }
        return dateLastAccess;
    }

    // Only moves the last access time forward
    public void setDateLastAccess(Long newTime) {
        // A null newTime is stored and clears the value. If the stored value is null, any newTime
        // is accepted. A time equal to the stored one is ignored.
        if(newTime != null && this.dateLastAccess != null && newTime <= this.dateLastAccess){
            return;
        }
        this.dateLastAccess = newTime;
    }

    public Long getDateTrialStarted() {
        return dateTrialStarted;
    }

    public void setDateTrialStarted(Long dateTrialStarted) {
        this.dateTrialStarted = dateTrialStarted;
    }

    public Long getDateTrialExpires() {
        return dateTrialExpires;
    }

    public void setDateTrialExpires(Long dateTrialExpires) {
        this.dateTrialExpires = dateTrialExpires;
    }

    public String getTrialName() {
        return trialName;
    }

    public void setTrialName(String trialName) {
        this.trialName = trialName;
    }
}
