/*
 * Declares an empty abstract class with no members of its own.
 */
package com.draveto.auto;

public abstract class ReservedMarkerI {
}
