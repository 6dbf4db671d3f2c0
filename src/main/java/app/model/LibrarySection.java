/*
 * Declares three library section constants with no fields or methods of their own.
 */
package app.model;

public enum LibrarySection { LIBRARY, VIDEOS, FREE }
