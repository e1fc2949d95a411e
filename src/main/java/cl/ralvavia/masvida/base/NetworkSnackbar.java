package cl.ralvavia.masvida.base;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * Aviso fijo de falta de conexion. Queda visible hasta que hideSnackbar lo cierra.
 */
public class NetworkSnackbar {

    private static Snackbar snackbar;

    public static void showSnackbar(Context context, View view) {
        // Un fragment sin vista (aun no creada o ya destruida) no muestra nada.
        if (view == null) {
            return;
        }
        snackbar = Snackbar.make(view, "Sin conexión a internet", Snackbar.LENGTH_INDEFINITE);
        snackbar.show();
    }

    public static void hideSnackbar() {
        if (snackbar != null) {
            snackbar.dismiss();
            snackbar = null;
        }
    }
}
