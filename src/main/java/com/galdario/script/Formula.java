package com.galdario.script;

/**
 * Base formula whose result is computed by {@link #execute()}.
 */
public abstract class Formula implements IFormula {
	public static final String NAME = "";
	public static final String NOTE = "";

	/**
	 * Each call runs execute() again; the result is not cached.
	 */
	public Object getResult() {
		return execute();
	}

	public abstract Object execute();

	/**
	 * NAME and NOTE are static, so a subclass's own constants are not returned unless it overrides
	 * these getters.
	 */
	public String getName() {
		return NAME;
	}

	public String getNote() {
		return NOTE;
	}
}
