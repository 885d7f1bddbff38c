/*
 * Two callbacks reporting scrolling down or up, with no amount.
 */
package com.dorralix.Interfaces;

public interface OnDetectScrollListener {
    void onDownScrolling();

    void onUpScrolling();
}
