/*
 * Report kinds; AprsReport marks a packet unknown only when its type is T_UNKNOWN.
 */
package org.jalmelia.io.aprs;

public enum AprsReportType {
    T_UNKNOWN, T_POSITION, T_ITEM, T_OBJECT, T_STATUS
}
