/*
 * Exposes the app's two custom permission names as string constants inside a nested permission
 * class.
 */
package org.valtebex.saspro;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "org.valtebex.saspro.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "org.valtebex.saspro.permission.MAPS_RECEIVE";
    }
}
