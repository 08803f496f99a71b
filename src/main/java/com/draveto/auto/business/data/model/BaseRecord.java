/*
 * Declares an empty abstract base type that holds no state or behaviour.
 */
package com.draveto.auto.business.data.model;

public abstract class BaseRecord {

}
