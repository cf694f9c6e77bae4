/*
 * Plain reply with a time and a message; the message starts as an empty string rather than null.
 */
package lanmelia.ignrando.APIS.IGN.Models.Client;

public class GenericResponse {
    double time = 0;
    String message = "";

    public GenericResponse() {
    }

    public double getTime() {
        return time;
    }

    public String getMessage() {
        return message;
    }
}
