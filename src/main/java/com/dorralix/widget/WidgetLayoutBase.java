/*
 * Empty abstract base class that declares no members or behavior.
 */
package com.dorralix.widget;

public abstract class WidgetLayoutBase {
}
