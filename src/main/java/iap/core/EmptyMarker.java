/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package iap.core;

public class EmptyMarker {
}
