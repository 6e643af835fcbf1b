/*
 * Stand-in for the outside annotation ej.annotation.NonNullByDefault, which no
 * package registry reachable here serves: marks a package whose values are not
 * null unless marked Nullable. It carries no behaviour.
 */
package ej.annotation;

import java.lang.annotation.Documented;

@Documented
public @interface NonNullByDefault {
}
