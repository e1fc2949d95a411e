/*
 * Callback that NetworkReceiver runs on the main thread with each status.
 */
package cl.ralvavia.masvida.base;

public interface NetworkStatusListener {

    void connectionChecked(NetworkStatus status);
}
