/*
 * Has no fields, so Gson serializes it as an empty JSON object.
 */
package lanmelia.ignrando.APIS.IGN.Models.Avc;

public class TokenRequest {
}
