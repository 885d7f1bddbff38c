package com.dorralix.ui_helper;

public enum SpinnerType {
    MONTH, YEAR, SORT   // SORT = "sort by" spinner
}
