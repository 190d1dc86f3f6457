/*
 * Declares an empty interface with no methods or constants.
 */
package com.galdario.udgrpm.pri.explain;

public interface PriExpInterface {

}
