/*
 * Defines the C2D_MESSAGE permission name as a string constant for this package.
 */
package com.evtatro.ironleague;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.evtatro.ironleague.permission.C2D_MESSAGE";
    }
}
