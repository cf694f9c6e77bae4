package lanmelia.ignrando.DB.FireBase;

/**
 * Holds connection settings for an external service in two sets, development and production, each
 * with a username, a password, two keys and a base URL. The production flag chooses the set.
 * getUsername, getPassword, getKey_client_server, getKey_server_client and getUrl return the
 * production field when the flag is true, and the development field otherwise, including when it
 * is null. The per-set getters and setters read and write each field directly, so a caller can
 * change one set without touching the choice.
 */
public class SuricateInfo {
    /**
     * enabled and production both start false, so a new object reads the development set and
     * reports the service as off.
     */
    private Boolean enabled = false;
    private Boolean production = false;
    /**
     * Default client ID, kept unless setClientID replaces it.
     */
    private String clientID = "ignrando";

    private String dev_username = "apitest";
    private String dev_password = "YOUR_SURICATE_PASSWORD";
    private String dev_key_client_server = "YOUR_DEV_KEY_CLIENT_SERVER";
    private String dev_key_server_client = "YOUR_DEV_KEY_SERVER_CLIENT";
    private String dev_url = "https://sentinelles-preprod.sportsdenature.fr/rest/suricate-preprod/wsstandard/";
    private String prod_username = "apitest";
    private String prod_password = "YOUR_SURICATE_PASSWORD";
    private String prod_key_client_server = "YOUR_PROD_KEY_CLIENT_SERVER";
    private String prod_key_server_client = "YOUR_PROD_KEY_SERVER_CLIENT";
    private String prod_url = "https://sentinelles.sportsdenature.fr/rest/suricate/wsstandard/";

    /**
     * Returns the raw Boolean, which can be null after setEnabled(null); there is no null-folding
     * reader for this flag.
     */
    public Boolean getEnabled() {
        return enabled;
    }

    public String getClientID() {
        return clientID;
    }

    /**
     * Null counts as development, so setProduction(null) falls back to the development values.
     */
    private boolean isProd(){
        if(production == null) return false;
        return production.booleanValue();
    }
    /**
     * Example: with production true, after setProd_username this returns the new value. Switching
     * production to false returns dev_username with no other change.
     */
    public String getUsername() {
        if(isProd()) return prod_username;
        return dev_username;
    }
    public String getPassword() {
        if(isProd()) return prod_password;
        return dev_password;
    }
    public String getKey_client_server() {
        if(isProd()) return prod_key_client_server;
        return dev_key_client_server;
    }
    public String getKey_server_client() {
        if(isProd()) return prod_key_server_client;
        return dev_key_server_client;
    }
    public String getUrl() {
        if(isProd()) return prod_url;
        return dev_url;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public Boolean getProduction() {
        return production;
    }

    public String getDev_username() {
        return dev_username;
    }

    public String getDev_password() {
        return dev_password;
    }

    public String getDev_key_client_server() {
        return dev_key_client_server;
    }

    public String getDev_key_server_client() {
        return dev_key_server_client;
    }

    public String getDev_url() {
        return dev_url;
    }

    public String getProd_username() {
        return prod_username;
    }

    public String getProd_password() {
        return prod_password;
    }

    public String getProd_key_client_server() {
        return prod_key_client_server;
    }

    public String getProd_key_server_client() {
        return prod_key_server_client;
    }

    public String getProd_url() {
        return prod_url;
    }

    /**
     * Changing this switches all five selecting getters at once; no field values are moved between
     * the two sets.
     */
    public void setProduction(Boolean production) {
        this.production = production;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public void setDev_username(String dev_username) {
        this.dev_username = dev_username;
    }

    public void setDev_password(String dev_password) {
        this.dev_password = dev_password;
    }

    public void setDev_key_client_server(String dev_key_client_server) {
        this.dev_key_client_server = dev_key_client_server;
    }

    public void setDev_key_server_client(String dev_key_server_client) {
        this.dev_key_server_client = dev_key_server_client;
    }

    public void setDev_url(String dev_url) {
        this.dev_url = dev_url;
    }

    public void setProd_username(String prod_username) {
        this.prod_username = prod_username;
    }

    public void setProd_password(String prod_password) {
        this.prod_password = prod_password;
    }

    public void setProd_key_client_server(String prod_key_client_server) {
        this.prod_key_client_server = prod_key_client_server;
    }

    public void setProd_key_server_client(String prod_key_server_client) {
        this.prod_key_server_client = prod_key_server_client;
    }

    public void setProd_url(String prod_url) {
        this.prod_url = prod_url;
    }
}
