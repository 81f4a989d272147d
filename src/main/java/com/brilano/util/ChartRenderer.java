/*
 * Declares an empty abstract class with no fields or methods, so it cannot be instantiated
 * directly.
 */
package com.brilano.util;

public abstract class ChartRenderer {
}
