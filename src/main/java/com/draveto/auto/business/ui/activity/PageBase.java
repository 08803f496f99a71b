/*
 * Abstract base type with no members, so it adds no behavior.
 */
package com.draveto.auto.business.ui.activity;

public abstract class PageBase {
}
