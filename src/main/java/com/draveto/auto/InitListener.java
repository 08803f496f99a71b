/*
 * Contract for injecting an InitApp; BaseApplication.initApp calls it once.
 */
package com.draveto.auto;

public interface InitListener {

  void inject(InitApp injectable);
}
