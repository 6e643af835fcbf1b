/*
 * Stand-in for the outside annotation ej.annotation.Nullable, which no package
 * registry reachable here serves: marks a value that may be null. It carries
 * no behaviour.
 */
package ej.annotation;

import java.lang.annotation.Documented;

@Documented
public @interface Nullable {
}
