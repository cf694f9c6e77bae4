/*
 * Read-only result of an image upload, holding a time value, the parcours_id as a string and an
 * image string, with no setters.
 */
package lanmelia.ignrando.APIS.IGN.Models;

public class TrackUploadImageResult {
    private double time = 0;
    private String parcours_id = "";
    private String image = "";

    public double getTime() {
        return time;
    }

    public String getParcours_id() {
        return parcours_id;
    }

    public String getImage() {
        return image;
    }
}
