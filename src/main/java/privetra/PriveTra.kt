/*
 * Declares an interface with no members.
 */
package privetra

interface PriveTra
