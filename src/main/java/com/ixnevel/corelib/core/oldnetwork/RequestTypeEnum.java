/*
 * Declares no constants, so the only value a callback can receive for it is null.
 */
package com.ixnevel.corelib.core.oldnetwork;

public enum RequestTypeEnum {
}
