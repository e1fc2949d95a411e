/*
 * Exposes one custom permission name as a compile-time string constant.
 */
package cl.ralvavia.masvida;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="cl.ralvavia.masvida.permission.MAPS_RECEIVE";
    }
}
