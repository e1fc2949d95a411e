package cl.ralvavia.masvida.base;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * Aviso fijo que se muestra al intentar cerrar sesion sin conexion. Queda visible hasta que
 * hideSnackbar lo cierra.
 */
public class SesionSnackbar {

    private static Snackbar snackbar;

    public static void showSnackbar(Context context, View view) {
        if (view == null) {
            return;
        }
        snackbar = Snackbar.make(view, "Para cerrar sesión necesita conexión a internet", Snackbar.LENGTH_INDEFINITE);
        snackbar.show();
    }

    public static void hideSnackbar() {
        if (snackbar != null) {
            snackbar.dismiss();
            snackbar = null;
        }
    }
}
