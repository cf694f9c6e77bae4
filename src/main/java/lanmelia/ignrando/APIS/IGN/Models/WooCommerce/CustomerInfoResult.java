/*
 * Has no fields, so Gson ignores every key of the answer it is parsed from.
 */
package lanmelia.ignrando.APIS.IGN.Models.WooCommerce;

public class CustomerInfoResult {
}
