/*
 * Base for data that follows a position, tagging each instance with its extension type. The
 * no-argument constructor uses T_NONE, and toString prints only the type.
 */
package org.jalmelia.io.aprs;

/**
 * Information after POSIT
 */
public class AprsExtension {
    private final AprsExtensionType type;

    protected AprsExtension() {
        this.type = AprsExtensionType.T_NONE;
    }

    protected AprsExtension(AprsExtensionType type) {
        this.type = type;
    }

    public AprsExtensionType getType() {
        return type;
    }
    
    public String toString() {
        StringBuffer s = new StringBuffer("Extension Type: ");
        s.append(getType());
        return s.toString();
    }
}
