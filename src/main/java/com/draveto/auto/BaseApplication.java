package com.draveto.auto;

import androidx.multidex.MultiDexApplication;

/**
 * The application base class. It owns the lazily built root component.
 */
abstract class BaseApplication extends MultiDexApplication implements tb.b_2 {

  private boolean initialized = false;

  private final rb.d_2 componentHolder =
      new rb.d_2(new rb.e_2() {
        @Override
        public Object get() {
          // Runs only when the holder first needs the component, not when the field is created.
          return AppComponent.builder().appModule(new sb.a_2(BaseApplication.this)).build();
        }
      });

  @Override
  public final Object a() {
    return getComponentHolder().a();
  }

  public final rb.d_2 getComponentHolder() {
    return this.componentHolder;
  }

  protected void initApp() {
    // The flag makes injection happen once even if initApp() is called again.
    if (!initialized) {
      initialized = true;
      ((InitListener) a()).inject((InitApp) tb.d_2.a(this));
    }
  }

  @Override
  public void onCreate() {
    // Injection runs before super.onCreate(), so injected state exists before the rest of startup
    // runs.
    initApp();
    super.onCreate();
  }
}
