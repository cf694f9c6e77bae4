/*
 * Reply to joining or leaving a community; isSuccess reads the outcome from the message text.
 */
package lanmelia.ignrando.APIS.IGN.Models.Client;

public class CommunautePutDelResponse {
    double time;
    String message;

    public double getTime() {
        return time;
    }

    public String getMessage() {
        return message;
    }

    /**
     * A null message means failure. Success needs either the removal phrase, or both parts of the
     * join phrase, each matched as a case-sensitive substring.
     */
    public boolean isSuccess() {
        boolean success = false;
        if (message == null)
            return false;
        if (message.contains("Communauté suivie supprimée"))
            success = true;
        else if (message.contains("Vous avez rejoint la communauté") && message.contains("avec succès"))
            success = true;
        return success;
    }
}
