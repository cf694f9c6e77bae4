/*
 * Carries the active trial ID, which has a getter but no setter.
 */
package lanmelia.ignrando.DB.FireBase;

public class TrialCollection {
    public String getActiveTrialID() {
        return activeTrialID;
    }

    private String activeTrialID;

    private TrialCollection() {
    }

}
