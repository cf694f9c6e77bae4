package lanmelia.ignrando.views;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the open or closed state of SwipeRevealLayout rows by item id, so a recycled row shows
 * the state of the item it is bound to. With openOnlyOne, opening a row closes the others.
 */
public class ViewBinderHelper {

    private final Map<String, Integer> mapStates = new HashMap<>();
    private final Map<String, SwipeRevealLayout> mapLayouts = new HashMap<>();
    private boolean openOnlyOne = false;

    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }

    public void bind(final SwipeRevealLayout swipeLayout, final String id) {
        // A recycled layout drops the id it was bound to before.
        mapLayouts.values().remove(swipeLayout);
        mapLayouts.put(id, swipeLayout);

        swipeLayout.abort();
        swipeLayout.setDragStateChangeListener(new SwipeRevealLayout.DragStateChangeListener() {
            @Override
            public void onDragStateChanged(int state) {
                mapStates.put(id, state);
                if (openOnlyOne && (state == SwipeRevealLayout.STATE_OPEN
                        || state == SwipeRevealLayout.STATE_OPENING
                        || state == SwipeRevealLayout.STATE_DRAGGING))
                    closeOthers(id);
            }
        });

        Integer state = mapStates.get(id);
        if (state != null && (state == SwipeRevealLayout.STATE_OPEN || state == SwipeRevealLayout.STATE_OPENING))
            swipeLayout.open(false);
        else {
            mapStates.put(id, SwipeRevealLayout.STATE_CLOSE);
            swipeLayout.close(false);
        }
    }

    public void closeAll() {
        for (String key : mapStates.keySet())
            mapStates.put(key, SwipeRevealLayout.STATE_CLOSE);
        for (SwipeRevealLayout layout : mapLayouts.values())
            layout.close(true);
    }

    private void closeOthers(String id) {
        for (Map.Entry<String, Integer> entry : mapStates.entrySet()) {
            if (!entry.getKey().equals(id))
                entry.setValue(SwipeRevealLayout.STATE_CLOSE);
        }
        for (Map.Entry<String, SwipeRevealLayout> entry : mapLayouts.entrySet()) {
            if (!entry.getKey().equals(id))
                entry.getValue().close(true);
        }
    }
}
