/*
 * Holds shared string keys; here that is the intent extra key "task".
 */
package com.prinodex.checkmark.utils;

public class Constants {

    // Intent Extra's
    public static final String EXTRA_TASK = "task";
}
