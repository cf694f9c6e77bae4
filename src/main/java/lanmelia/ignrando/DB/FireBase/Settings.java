/*
 * Describes application-wide settings: collection and document key names, server selection codes,
 * and private fields exposed through getters. The class has a private constructor and no setters,
 * so its fields can only be filled from outside this code's own members. Any field left unfilled
 * stays null, and only getMaxActiveDevices supplies a fallback.
 */
package lanmelia.ignrando.DB.FireBase;

public class Settings {
    /**
     * Integer codes 0, 1 and 2 for the server choice modes.
     */
    static public final int SERVER_STATUS_AUTO = 0;
    static public final int SERVER_STATUS_IGN = 1;
    static public final int SERVER_STATUS_BACKUP = 2;

    public static final String KEY_COLLECTION_SETTINGS = "Settings";
    public static final String KEY_APPLICATION_SETTINGS = "Application";
    public static final String KEY_COLLECTION_UIDs = "uids";
    public static final String KEY_SUGGESTED_PREFIXES_INFO = "SuggestedRoutePrefixes";


    public static final String KEY_SUGGESTED_COMMUNITIES_INFO = "SuggestedCommunities";
    public static final String KEY_TRIALS_SETTINGS = "Trials";
    public static final String KEY_TRIALS_INFO = "TrialsInfo";
    public static final String KEY_SHOPS_SETTINGS = "shops";
    public static final String KEY_SURICATE_INFO = "suricate";

    private Settings() {}

    /**
     * Every getter except getMaxActiveDevices can return null, so callers unboxing to long or
     * boolean must check the value first.
     */
    public Long getMinAcceptableVersionCode() {
        return minAcceptableVersionCode;
    }

    public Long getMaxActiveDevices() {
        // Falls back to User.MAX_ACTIVE_IDs when no value was stored, so this getter never returns
        // null.
        if(maxActiveDevices == null) return Long.valueOf(User.MAX_ACTIVE_IDs);
        return maxActiveDevices;
    }

    public Long getSwitchToBackupMultiplier() {
        return switchToBackupMultiplier;
    }

    public Long getPerformanceCheckInterval() {
        return performanceCheckInterval;
    }

    public Long getPerformanceCheckSamples() {
        return performanceCheckSamples;
    }

    public Boolean getSubscriptionRequiredAndroid() {
        return subscriptionRequiredAndroid;
    }

    public Long getAltitudeFilterBufferSize() {
        return altitudeFilterBufferSize;
    }

    public Long getAltitudeChangeThreshold() {
        return altitudeChangeThreshold;
    }

    public Long getAltitudeAccuracyThreshold() {
        return altitudeAccuracyThreshold;
    }

    public Long getAltitudeSwitchDebounce() {
        return altitudeSwitchDebounce;
    }

    public String getKey_free() {
        return key_free;
    }

    public String getKey_paid() {
        return key_paid;
    }

    public Long getServerSelect_android() {
        return serverSelect_android;
    }

    public Boolean getWxs_ign_fr_Enabled() {
        return wxs_ign_fr_Enabled;
    }

    public Long getMax_search_results() {
        return max_search_results;
    }

    public Long getMax_user_objects() {
        return max_user_objects;
    }

    public Long getMax_community_objects() {
        return max_community_objects;
    }

    /**
     * Fields are boxed types, so an absent value stays null instead of reading as zero or false.
     */
    private Long minAcceptableVersionCode;
    private Long maxActiveDevices;
    private Long switchToBackupMultiplier;
    private Long performanceCheckInterval;
    private Long performanceCheckSamples;

    private Boolean subscriptionRequiredAndroid;
    private Long altitudeFilterBufferSize;
    private Long altitudeChangeThreshold;
    private Long altitudeAccuracyThreshold;
    private Long altitudeSwitchDebounce;

    private String key_free;
    private String key_paid;
    private Long freePeriodTimeInMinutes;
    private Long serverSelect_android;

    private Boolean wxs_ign_fr_Enabled;
    private Long max_search_results;
    private Long max_user_objects;
    private Long max_community_objects;


}
