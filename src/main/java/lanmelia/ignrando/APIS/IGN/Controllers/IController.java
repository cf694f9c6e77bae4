/*
 * Lets ControllersMng discard a registered controller singleton through reset().
 */
package lanmelia.ignrando.APIS.IGN.Controllers;

public interface IController {
    public void reset();
}
