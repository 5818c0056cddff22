/*
 * Implements the PriveTra interface with an empty body, so it needs no members of its own.
 */
package builderimpl

import privetra.PriveTra

class DslBuilderImpl : PriveTra
