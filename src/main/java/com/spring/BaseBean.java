package com.spring;

/**
 * Marks the entity beans of the application.
 */
public interface BaseBean {
}
