package cl.ralvavia.masvida.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Recibe los cambios de conectividad (android.net.conn.CONNECTIVITY_CHANGE) y avisa a sus
 * listeners si hay o no internet.
 */
public class NetworkReceiver extends BroadcastReceiver {

    private ArrayList<NetworkStatusListener> listeners = new ArrayList<>();

    public NetworkReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final NetworkStatus status = tieneInternet(context) ? NetworkStatus.ONLINE : NetworkStatus.OFFLINE;
        // El aviso se publica en el hilo principal, como llega en un equipo el broadcast sticky:
        // despues de registerReceiver, cuando la pantalla ya agrego su listener.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (NetworkStatusListener listener : listeners) {
                    listener.connectionChecked(status);
                }
            }
        });
    }

    //Verifica si la red activa esta conectada
    public boolean tieneInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public void addNetworkStatusListener(NetworkStatusListener listener) {
        listeners.add(listener);
    }

    public void removeNetworkStatusListener(NetworkStatusListener listener) {
        listeners.remove(listener);
    }
}
