/*
 * Keeps one Robolectric ActivityController per tab id and drives each embedded activity's
 * lifecycle by hand. startActivity builds a controller or reuses the one for the id, brings it to
 * resumed, then pauses and stops the tab that was current before. dispatchResume and dispatchPause
 * follow the host's lifecycle for the current tab only, and dispatchDestroy tears every tab down.
 * The resumed map records which controllers are running, so no controller is paused twice or
 * resumed twice.
 */
package com.evnonor.bsyq.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Host set-up: on SDK 35 the framework's LocalActivityManager start path fails inside
 * Robolectric, so each embedded (tab) activity is built here with Robolectric's controller, its
 * parent set, once per id, and its window handed back to the TabHost as on a phone (not added to
 * the window manager: the TabHost shows its decor view).
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManagerHost {
    /**
     * Set by the constructor and given to every embedded activity as its parent.
     */
    private Activity parent;
    /**
     * Insertion order is kept, so dispatchDestroy tears tabs down in the order they were first
     * started.
     */
    private final Map<String, ActivityController<? extends Activity>> controllers = new LinkedHashMap<>();
    /**
     * True while a tab is between resume and pause; a missing entry counts as not resumed through
     * Boolean.TRUE.equals.
     */
    private final Map<String, Boolean> resumed = new LinkedHashMap<>();
    /**
     * Null until the first startActivity, so getCurrentActivity then returns null.
     */
    private String currentId;

    @Implementation
    protected void __constructor__(Activity parent, boolean singleMode) {
        this.parent = parent;
    }

    @Implementation
    protected Window startActivity(String id, Intent intent) {
        ActivityController<? extends Activity> controller = controllers.get(id);
        // The same id asked for a different activity class gets the old activity fully destroyed
        // and a new one built; the intent must name a component.
        if (controller != null && !intent.getComponent().equals(controller.get().getComponentName())) {
            controller.pause().stop().destroy();
            controllers.remove(id);
            controller = null;
        }
        if (controller == null) {
            controller = build(intent);
            shadowOf(controller.get()).setParent(parent);
            // Full launch with no saved state, ending resumed.
            controller.create().start().postCreate(null).resume().postResume();
            controllers.put(id, controller);
            resumed.put(id, true);
        } else if (!Boolean.TRUE.equals(resumed.get(id))) {
            controller.restart().resume();
            resumed.put(id, true);
        }
        // The previous tab is paused only after the new one runs; choosing the current id again
        // skips this, so the shown tab is never paused.
        if (currentId != null && !currentId.equals(id) && Boolean.TRUE.equals(resumed.get(currentId))) {
            controllers.get(currentId).pause().stop();
            resumed.put(currentId, false);
        }
        currentId = id;
        return controller.get().getWindow();
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> build(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected Activity getCurrentActivity() {
        // Never null here, because currentId is only set after its controller is put in the map.
        return currentId == null ? null : controllers.get(currentId).get();
    }

    @Implementation
    protected String getCurrentId() {
        return currentId;
    }

    @Implementation
    protected Activity getActivity(String id) {
        ActivityController<? extends Activity> c = controllers.get(id);
        return c == null ? null : c.get();
    }

    @Implementation
    protected void dispatchResume() {
        // Only the current tab follows the host; other tabs stay stopped.
        if (currentId != null && !Boolean.TRUE.equals(resumed.get(currentId))) {
            controllers.get(currentId).restart().resume();
            resumed.put(currentId, true);
        }
    }

    @Implementation
    protected void dispatchPause(boolean finishing) {
        if (currentId != null && Boolean.TRUE.equals(resumed.get(currentId))) {
            controllers.get(currentId).pause().stop();
            resumed.put(currentId, false);
        }
    }

    /**
     * Stopping is already done in dispatchPause.
     */
    @Implementation
    protected void dispatchStop() {
    }

    @Implementation
    protected void dispatchDestroy(boolean finishing) {
        for (Map.Entry<String, ActivityController<? extends Activity>> e : controllers.entrySet()) {
            // Running tabs are paused and stopped first so that destroy follows a stopped state;
            // the maps are then cleared so a later start builds fresh controllers.
            if (Boolean.TRUE.equals(resumed.get(e.getKey()))) e.getValue().pause().stop();
            e.getValue().destroy();
        }
        controllers.clear();
        resumed.clear();
        currentId = null;
    }
}
