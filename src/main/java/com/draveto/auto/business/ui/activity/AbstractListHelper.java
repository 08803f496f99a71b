/*
 * Declares an abstract base type that has no members and no behaviour.
 */
package com.draveto.auto.business.ui.activity;

public abstract class AbstractListHelper {
}
