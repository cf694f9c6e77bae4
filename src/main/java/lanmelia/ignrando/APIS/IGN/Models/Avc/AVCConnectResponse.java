/*
 * Holds a subscription reply: the holder's name and email, the subscription name, and the start,
 * last-renewal and expiration moments, each as both a date string and a numeric timestamp, plus a
 * success flag. The getters and setters only read and write these fields. isValid is the one
 * method that derives anything, and it decides whether the subscription is still running from the
 * expiration timestamp alone.
 */
package lanmelia.ignrando.APIS.IGN.Models.Avc;

public class AVCConnectResponse {
    private String firstname;
    private String lastname;
    private String email;
    private String subscription_name;
    private String start_date;
    /**
     * Boxed Long, so a missing value stays null instead of reading as 0 the way a primitive long
     * would.
     */
    private Long start_timestamp;
    private String last_renew_date;
    private Long last_renew_timestamp;
    private String expiration_date;
    /**
     * isValid compares this with the current time in seconds, so it is expected in epoch seconds,
     * not milliseconds.
     */
    private Long expiration_timestamp;
    private Boolean success;

    public AVCConnectResponse() {
    }


    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSubscription_name() {
        return subscription_name;
    }

    public void setSubscription_name(String subscription_name) {
        this.subscription_name = subscription_name;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public Long getStart_timestamp() {
        return start_timestamp;
    }

    public void setStart_timestamp(Long start_timestamp) {
        this.start_timestamp = start_timestamp;
    }

    public String getLast_renew_date() {
        return last_renew_date;
    }

    public void setLast_renew_date(String last_renew_date) {
        this.last_renew_date = last_renew_date;
    }

    public Long getLast_renew_timestamp() {
        return last_renew_timestamp;
    }

    public void setLast_renew_timestamp(Long last_renew_timestamp) {
        this.last_renew_timestamp = last_renew_timestamp;
    }

    public String getExpiration_date() {
        return expiration_date;
    }

    public void setExpiration_date(String expiration_date) {
        this.expiration_date = expiration_date;
    }

    public Long getExpiration_timestamp() {
        return expiration_timestamp;
    }

    public void setExpiration_timestamp(Long expiration_timestamp) {
        this.expiration_timestamp = expiration_timestamp;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    /**
     * True only while the current epoch second is strictly below expiration_timestamp, and a null
     * timestamp gives false. For example, with expiration_timestamp 1000, a clock at 999 s gives
     * true and a clock at 1000 s gives false. The date strings and the success flag are not
     * consulted.
     */
    public boolean isValid() {
        long lNowSec = System.currentTimeMillis() / 1000;
        if (expiration_timestamp != null && lNowSec < expiration_timestamp)
            return true;
        return false;
    }
}
