/*
 * Declares an empty abstract type with no members or behavior.
 */
package com.dorralix.Gps.Currency;

public abstract class CurrencyBase {
}
