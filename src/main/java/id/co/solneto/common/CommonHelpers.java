/*
 * Holder class with a private constructor, so it cannot be instantiated.
 */
package id.co.solneto.common;

public final class CommonHelpers {

	private CommonHelpers() { }

}
