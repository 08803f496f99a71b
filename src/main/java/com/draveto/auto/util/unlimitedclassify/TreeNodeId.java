/*
 * Marks the field that holds a node's id; kept at runtime so TreeHelper can find it by reflection.
 */
package com.draveto.auto.util.unlimitedclassify;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface TreeNodeId {
}
