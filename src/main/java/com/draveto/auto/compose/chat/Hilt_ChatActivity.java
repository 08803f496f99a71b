package com.draveto.auto.compose.chat;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base activity that ties Hilt injection to the activity lifecycle. The constructor registers a
 * context-available listener that injects once through ChatActivityInjector. getComponentManager
 * creates a single ActivityComponentManager on demand, under a lock. onCreate fetches a
 * SavedStateHandleHolder when the application is a GeneratedComponentManager, and onDestroy clears
 * it. The default view-model factory is wrapped by DefaultViewModelFactories.getActivityFactory.
 */
public abstract class Hilt_ChatActivity extends ComponentActivity implements GeneratedComponentManager<Object> {
    /**
     * The field is volatile so that the unlocked first check in getComponentManager sees a fully
     * constructed manager.
     */
    private volatile ActivityComponentManager componentManager;
    /**
     * A dedicated lock object guards creation of the manager, so other code that synchronizes on
     * this activity does not block it.
     */
    private final Object componentLock = new Object();
    private boolean injected = false;
    /**
     * The field stays null until initActivityComponent finds a GeneratedComponentManager
     * application.
     */
    private SavedStateHandleHolder activityComponent;

    Hilt_ChatActivity() {
        // The listener is registered in the constructor so that it is in place before
        // ComponentActivity dispatches context availability during onCreate.
        addInjectionListener();
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    public final ActivityComponentManager getComponentManager() {
        // The outer check avoids taking the lock once the manager exists. The inner check stops
        // two threads that both saw null from each creating a manager.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    /**
     * getComponentManager calls this at most once per instance, and subclasses may override it to
     * supply another manager.
     */
    protected ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hilt's factory wraps the one from ComponentActivity, so the original factory remains
        // available as its fallback.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    private void addInjectionListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                Hilt_ChatActivity.this.injectOnce();
            }
        });
    }

    /**
     * The flag makes a second context-available callback a no-op. The object returned by
     * generatedComponent() must implement ChatActivityInjector, or the cast throws
     * ClassCastException.
     */
    protected void injectOnce() {
        if (!injected) {
            // The flag is set before inject is called, so if inject throws, later callbacks still
            // skip injection rather than retrying.
            injected = true;
            ((ChatActivityInjector) generatedComponent())
                    .inject(UnsafeCasts.<ChatActivity>unsafeCast(this));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate, by which point the context-available callback, and so
        // injectOnce, has already run.
        initActivityComponent();
    }

    /**
     * Runs only when the application implements GeneratedComponentManager. Otherwise
     * activityComponent stays null.
     */
    private void initActivityComponent() {
        if (getApplication() instanceof GeneratedComponentManager) {
            activityComponent = getComponentManager().getSavedStateHandleHolder();
            // Extras are set only when the holder reports itself invalid, and they come from the
            // activity's default view-model creation extras.
            if (activityComponent.isInvalid()) {
                activityComponent.setExtras(getDefaultViewModelCreationExtras());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When the application is not a GeneratedComponentManager, this check lets onDestroy skip
        // clear.
        if (activityComponent != null) {
            activityComponent.clear();
        }
    }
}
