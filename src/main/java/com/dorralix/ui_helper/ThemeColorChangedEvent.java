package com.dorralix.ui_helper;

/**
 * Posted from {@code MyStyle#setMyStyle(Context)} when the theme color and style are applied.
 */
public class ThemeColorChangedEvent {

}
