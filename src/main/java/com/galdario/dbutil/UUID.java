package com.galdario.dbutil;

/**
 * Random (type 4) identifier for new rows and files; toString gives the usual 36-character
 * form, e.g. "3f1c2d4e-5a6b-4c7d-8e9f-0a1b2c3d4e5f".
 */
public final class UUID {
	private final java.util.UUID uuid;

	private UUID(java.util.UUID uuid) {
		this.uuid = uuid;
	}

	/**
	 * A new random value on each call.
	 */
	public static UUID randomUUID() {
		return new UUID(java.util.UUID.randomUUID());
	}

	/**
	 * Lowercase hex digits with hyphens, in the 8-4-4-4-12 layout.
	 */
	public String toString() {
		return uuid.toString();
	}
}
