package com.lantaria.mechanismShow;

/**
 * Data access of the institution display. MechanismShowAction only creates it; it reads nothing yet.
 */
public class MechanismShowDao {
}
