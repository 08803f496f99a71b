/*
 * Empty abstract base class with no fields or methods.
 */
package com.draveto.auto.main.data.model;

public abstract class AbstractEntity {
}
