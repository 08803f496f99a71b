package com.draveto.auto.compose.chat;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;

public abstract class Hilt_ChatActivity extends ComponentActivity implements tb.b_2 {
    /**
     * Volatile so that the unlocked first read in getComponentManager sees a fully built manager
     * published by another thread.
     */
    private volatile rb.a_2 componentManager;
    private final Object componentLock = new Object();
    private boolean injected = false;
    private rb.f_2 activityComponent;

    /**
     * Registering the listener here means it is already in place when the context becomes
     * available during onCreate.
     */
    Hilt_ChatActivity() {
        addInjectionListener();
    }

    @Override
    public final Object a() {
        return getComponentManager().a();
    }

    /**
     * Double-checked lazy creation. Only the first caller under the lock creates the manager, and
     * every caller gets that same instance.
     */
    public final rb.a_2 getComponentManager() {
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    protected rb.a_2 createComponentManager() {
        return new rb.a_2(this);
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the default factory from super instead of replacing it, so the superclass's
        // default behaviour stays as the base.
        return qb.a_2.a(this, super.getDefaultViewModelProviderFactory());
    }

    private void addInjectionListener() {
        addOnContextAvailableListener(new c.b_2() {
            @Override
            public void a(Context context) {
                Hilt_ChatActivity.this.injectOnce();
            }
        });
    }

    /**
     * The flag makes a second context-available callback a no-op. The object returned by a() must
     * implement ChatActivityInjector, or the cast throws ClassCastException.
     */
    protected void injectOnce() {
        if (!injected) {
            injected = true;
            ((ChatActivityInjector) a())
                    .inject((ChatActivity) tb.d_2.a(this));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivityComponent();
    }

    /**
     * Runs only when the application implements tb.b_2. Otherwise activityComponent stays null.
     */
    private void initActivityComponent() {
        if (getApplication() instanceof tb.b_2) {
            activityComponent = getComponentManager().c();
            if (activityComponent.b()) {
                activityComponent.c(getDefaultViewModelCreationExtras());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where initActivityComponent skipped setup.
        if (activityComponent != null) {
            activityComponent.a();
        }
    }
}
