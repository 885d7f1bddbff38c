/*
 * Declares an abstract class with no fields, methods or constructors.
 */
package com.dorralix.worksclocks;

public abstract class BlankBase {
}
