/*
 * Stand-in for the Facebook SDK's logging switches (the sign-in service is not rebuilt here).
 */
package com.facebook;

public enum LoggingBehavior {
    REQUESTS
}
