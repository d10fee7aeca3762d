package fr.cyrovio.dev.callernameandsmstalker;

/**
 * Constant for the C2D_MESSAGE permission name under this package.
 */
public final class Manifest {
    public final static class permission {
        public static final String C2D_MESSAGE = "fr.cyrovio.dev.callernameandsmstalker.permission.C2D_MESSAGE";
    }
}
