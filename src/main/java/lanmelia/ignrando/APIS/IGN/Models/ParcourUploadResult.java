/*
 * Read-only holder for a time value and an integer array, starting at 0 and null.
 */
package lanmelia.ignrando.APIS.IGN.Models;

public class ParcourUploadResult {

    private double time;
    private int[] parcours;

    public ParcourUploadResult() {
        time = 0;
        parcours = null;
    }

    public double getTime() {
        return time;
    }

    public int[] getParcours() {
        return parcours;
    }
}
