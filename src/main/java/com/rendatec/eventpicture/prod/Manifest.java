/*
 * Holds the app's cloud-to-device message permission name as a constant.
 */
package com.rendatec.eventpicture.prod;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.rendatec.eventpicture.prod.permission.C2D_MESSAGE";
    }
}
