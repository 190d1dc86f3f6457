/*
 * Declares an empty class with no fields or methods.
 */
package com.gartanor.hrims.j52.proofread.ex.table;

public class TableLogicRelationHelper {
}
