/*
 * Empty abstract class that declares no fields, constructors or methods.
 */
package com.component.secure;

public abstract class AbstractBase {}
