package com.dorralix.Billing;

/**
 * Static billing configuration; the class holds only this constant.
 */
public class AppProperties {
    /* Base64-encoded RSA public key from the publisher account. */
    public static final String BASE_64 = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
}
