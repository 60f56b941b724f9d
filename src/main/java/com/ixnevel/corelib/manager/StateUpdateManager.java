/*
 * Process-wide broadcaster of a single show-or-hide flag. Listeners register on the shared
 * instance, and notifyStateUpdate calls each of them on the caller's thread.
 */
package com.ixnevel.corelib.manager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Tells its listeners when the page asks to show or hide the app's own bars. */
public class StateUpdateManager {

    public interface StateUpdateListener {
        void onStateUpdate(boolean isShow);
    }

    private static final StateUpdateManager instance = new StateUpdateManager();
    /**
     * Copy-on-write, so a listener may remove itself during notifyStateUpdate. Adding the same
     * listener twice makes it hear every update twice.
     */
    private final List<StateUpdateListener> listeners = new CopyOnWriteArrayList<>();

    public static StateUpdateManager getInstance() {
        return instance;
    }

    public void addListener(StateUpdateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(StateUpdateListener listener) {
        listeners.remove(listener);
    }

    public void notifyStateUpdate(boolean isShow) {
        for (StateUpdateListener listener : listeners) {
            listener.onStateUpdate(isShow);
        }
    }
}
