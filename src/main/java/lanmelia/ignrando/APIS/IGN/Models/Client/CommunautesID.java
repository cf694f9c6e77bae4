/*
 * Wraps one community id, which is 0 when built with the no-argument constructor.
 */
package lanmelia.ignrando.APIS.IGN.Models.Client;

public class CommunautesID {
    private long id;

    public CommunautesID() {
        this.id = 0;
    }

    public CommunautesID(long id) {
        this.id = id;
    }

    public long getId() {
        return this.id;
    }
}
