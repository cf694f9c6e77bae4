/*
 * Keeps a static registry of API controller singletons so resetControllers can discard them all
 * together.
 */
package lanmelia.ignrando.APIS.IGN.Controllers;

import java.util.ArrayList;

public class ControllersMng {
    private static ArrayList<IController> _controllers = new ArrayList<>();

    public synchronized static void addController(IController controller) {
        _controllers.add(controller);
    }

    public synchronized static void removeController(IController controller) {
        _controllers.remove(controller);
    }

    /**
     * Each reset() re-enters removeController on the same thread, which the reentrant class lock
     * allows; clear() then empties the list, even of controllers whose reset returned early.
     */
    public synchronized static void resetControllers() {
        if (_controllers.isEmpty())
            return;

        // Iterate over a copy since reset() removes controllers from the list
        ArrayList<IController> controllersCopy = new ArrayList<>(_controllers);

        for (IController cntrl : controllersCopy) {
            cntrl.reset();
        }
        _controllers.clear();
    }

}
