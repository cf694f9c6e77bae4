/*
 * Holds on/off flags for purchase channels and logins, plus two token strings. Every flag starts
 * true in the constructor, so a flag never set stays enabled, while one set to null reads as false
 * through the short getters. Each flag has two readers: a short one that folds null to false, and
 * a raw one that returns the stored Boolean, possibly null.
 */
package lanmelia.ignrando.DB.FireBase;

public class ShopsInfo {
    private Boolean google;
    private Boolean lanmelia_android;
    private Boolean avc_android;
    private Boolean ign_login;
    private Boolean lanmelia_android_login;
    private Boolean avc_android_login;
    private String avc_token_user;
    private String avc_token_pass;

    /**
     * Sets every flag to true; the two token strings get no value and stay null.
     */
    public ShopsInfo(){
        this.google = true;
        this.lanmelia_android = true;
        this.avc_android = true;
        this.ign_login = true;
        this.lanmelia_android_login = true;
        this.avc_android_login = true;
    }

    /**
     * Null reads as false, the same rule used by getLanmelia, getLanmeliaLogin, getAvc,
     * getAvcLogin and getIgnLogin.
     */
    public boolean getGoogle() {
        return google != null && google.booleanValue();
    }

    public void setGoogle(Boolean google) {
        this.google = google;
    }

    public Boolean getLanmelia() {
        return lanmelia_android != null && lanmelia_android.booleanValue();
    }

    public Boolean getLanmeliaLogin() {
        return lanmelia_android_login != null && lanmelia_android_login.booleanValue();
    }

    /**
     * Returns the raw stored value, which may be null after setLanmelia_android(null), unlike
     * getLanmelia.
     */
    public Boolean getLanmelia_android() {
        return lanmelia_android;
    }

    public void setLanmelia_android(Boolean lanmelia_android) {
        this.lanmelia_android = lanmelia_android;
    }

    public Boolean getAvc() {
        return avc_android != null && avc_android.booleanValue();
    }

    public Boolean getAvcLogin() {
        return avc_android_login != null && avc_android_login.booleanValue();
    }

    public Boolean getAvc_android() {
        return avc_android;
    }

    public void setAvc_android(Boolean avc_android) {
        this.avc_android = avc_android;
    }

    /**
     * Example: after setIgn_login(null), this returns false while getIgn_login returns null.
     */
    public Boolean getIgnLogin() {
        return ign_login != null && ign_login.booleanValue();
    }

    public Boolean getIgn_login() {
        return ign_login;
    }

    public void setIgn_login(Boolean ign_login) {
        this.ign_login = ign_login;
    }

    public Boolean getLanmelia_android_login() {
        return lanmelia_android_login;
    }

    public void setLanmelia_android_login(Boolean lanmelia_android_login) {
        this.lanmelia_android_login = lanmelia_android_login;
    }

    public Boolean getAvc_android_login() {
        return avc_android_login;
    }

    public void setAvc_android_login(Boolean avc_android_login) {
        this.avc_android_login = avc_android_login;
    }

    /**
     * No default value, so this is null until setAvc_token_user runs.
     */
    public String getAvc_token_user() {
        return avc_token_user;
    }

    public void setAvc_token_user(String avc_token_user) {
        this.avc_token_user = avc_token_user;
    }

    public String getAvc_token_pass() {
        return avc_token_pass;
    }

    public void setAvc_token_pass(String avc_token_pass) {
        this.avc_token_pass = avc_token_pass;
    }
}
