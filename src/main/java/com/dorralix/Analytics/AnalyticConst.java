/*
 * Holds a single public static string labelling premium users.
 */
package com.dorralix.Analytics;

public class AnalyticConst {
    public static String PREMIUM = "Premium user";
}
