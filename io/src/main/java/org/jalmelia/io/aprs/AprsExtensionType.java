/*
 * Enumerates two kinds, T_NONE and T_DIRECTION, with ordinals 0 and 1.
 */
package org.jalmelia.io.aprs;

public enum AprsExtensionType {
    T_NONE, T_DIRECTION
}
