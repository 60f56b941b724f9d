package com.ixnevel.corelib.core.oldnetwork;

/**
 * The kinds of request of the old network layer.
 */
public enum RequestTypeEnum {
}
