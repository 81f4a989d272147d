/*
 * Declares an empty class in com.brilano.util with no fields or methods.
 */
package com.brilano.util;

public class DialogUtils {

}
