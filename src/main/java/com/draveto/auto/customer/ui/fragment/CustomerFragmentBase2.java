/*
 * Empty abstract class with no members or behavior.
 */
package com.draveto.auto.customer.ui.fragment;

public abstract class CustomerFragmentBase2 {

}
