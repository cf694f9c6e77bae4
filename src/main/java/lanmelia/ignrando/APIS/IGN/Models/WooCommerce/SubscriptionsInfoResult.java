/*
 * Holds a subscription's numeric id and its next payment date as a raw string, with plain getters
 * and setters and no parsing or checks.
 */
package lanmelia.ignrando.APIS.IGN.Models.WooCommerce;

public class SubscriptionsInfoResult {
    private Integer id;
    private String next_payment_date;

    public Integer getId() {
        return id;
    }

    public void setId(Integer Id) {
        id = Id;
    }

    public String getNext_payment_date() {
        return next_payment_date;
    }

    public void setNext_payment_date(String next_payment_date_gmt) {
        this.next_payment_date = next_payment_date_gmt;
    }
}
