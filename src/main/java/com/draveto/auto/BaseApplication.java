/*
 * Application base that owns the app component. Its holder builds an AppComponent around this
 * application, and onCreate injects into the app once, before the superclass's onCreate runs.
 */
package com.draveto.auto;

import androidx.multidex.MultiDexApplication;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

abstract class BaseApplication extends MultiDexApplication implements GeneratedComponentManager<Object> {

  /**
   * Guards initApp so inject runs at most once, even if initApp is called again.
   */
  private boolean initialized = false;

  private final ApplicationComponentManager componentHolder =
      new ApplicationComponentManager(new ComponentSupplier() {
        @Override
        public Object get() {
          return AppComponent.builder().appModule(new ApplicationContextModule(BaseApplication.this)).build();
        }
      });

  @Override
  public final Object generatedComponent() {
    // Delegates to the holder. The cast in initApp relies on the result implementing InitListener,
    // which AppComponentBase does.
    return getComponentHolder().generatedComponent();
  }

  public final ApplicationComponentManager getComponentHolder() {
    return this.componentHolder;
  }

  protected void initApp() {
    if (!initialized) {
      initialized = true;
      ((InitListener) generatedComponent()).inject(UnsafeCasts.<InitApp>unsafeCast(this));
    }
  }

  @Override
  public void onCreate() {
    initApp();
    super.onCreate();
  }
}
