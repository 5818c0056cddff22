package com.component.secure;

/**
 * Declares no members and holds no state.
 */
final class EmptyHolder {}
