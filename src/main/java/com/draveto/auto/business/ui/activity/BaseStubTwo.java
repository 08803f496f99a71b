/*
 * Declares a second empty abstract base type, also without any members or behavior.
 */
package com.draveto.auto.business.ui.activity;

public abstract class BaseStubTwo {
}
