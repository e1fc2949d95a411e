/*
 * Fills a list that the caller supplies with branches read from the local BDMasVida database
 * through listarSucursales, one SucursalesModel per cursor row. It then returns that same list
 * object.
 */
package cl.ralvavia.masvida.utils;

import android.content.Context;
import android.database.Cursor;

import cl.ralvavia.masvida.base.BDMasVida;

import java.util.ArrayList;

public class ObtenerSucursales {

    //Llena la lista con las sucursales guardadas en la base local y la devuelve
    public ArrayList<SucursalesModel> cargarSucursales(Context context, ArrayList<SucursalesModel> sucursales) {
        // Clearing first replaces anything the caller's list held, so calling this twice does not
        // duplicate rows.
        sucursales.clear();
        BDMasVida bdmasvida = new BDMasVida(context);
        Cursor c = bdmasvida.listarSucursales();
        // An empty cursor makes moveToFirst false, so the list is returned empty.
        if (c.moveToFirst()) {
            do {
                // Columns are read by position 0 to 9, and positions 5 and 6 as doubles, so the
                // query's column order must match the constructor's parameter order.
                sucursales.add(new SucursalesModel(
                        c.getInt(0),
                        c.getString(1),
                        c.getString(2),
                        c.getString(3),
                        c.getString(4),
                        c.getDouble(5),
                        c.getDouble(6),
                        c.getString(7),
                        c.getString(8),
                        c.getString(9)
                ));
            } while (c.moveToNext());
        }
        c.close();
        return sucursales;
    }
}
