package com.altedor.util;

/**
 * The same joins as com.galdario.util.StringHelper, under the name its callers import.
 */
public class StringHelper extends com.galdario.util.StringHelper {
}
