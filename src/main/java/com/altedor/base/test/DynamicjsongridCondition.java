/*
 * Condition type paired with DynamicjsongridBO, adding nothing to BaseCondition.
 */
package com.altedor.base.test;

import com.altedor.base.BaseCondition;

public class DynamicjsongridCondition extends BaseCondition{
}
