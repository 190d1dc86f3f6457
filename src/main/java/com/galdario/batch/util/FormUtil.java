/*
 * Declares an empty utility class with no members.
 */
package com.galdario.batch.util;

public class FormUtil {
}
