/*
 * Contract for a formula that yields a result, a name and a note.
 */
package com.galdario.script;

public interface IFormula {

	Object getResult();

	String getName();

	String getNote();

}
