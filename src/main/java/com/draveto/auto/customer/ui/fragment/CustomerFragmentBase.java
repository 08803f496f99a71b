/*
 * Abstract class that declares no fields, methods or other members.
 */
package com.draveto.auto.customer.ui.fragment;

public abstract class CustomerFragmentBase {
}
