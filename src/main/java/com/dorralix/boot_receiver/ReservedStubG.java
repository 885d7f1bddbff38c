/*
 * An empty abstract class: it declares no members and cannot be instantiated.
 */
package com.dorralix.boot_receiver;

public abstract class ReservedStubG {}
