/*
 * Connection state that NetworkReceiver hands to its listeners.
 */
package cl.ralvavia.masvida.base;

public enum NetworkStatus {
    ONLINE,
    OFFLINE
}
