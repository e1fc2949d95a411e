/*
 * Shows, in a list, the branches of one commune read from the local SQLite base. onCreateView only
 * inflates the layout and places it below the toolbar. onActivityCreated then reads the commune id
 * from the arguments, opens the base, and wires the list to its adapter and empty view. It fills
 * the agencias list through cargarAgencias before the adapter is attached. The adapter holds that
 * same ArrayList instance, so cargarAgencias refills it in place instead of replacing it.
 */
package cl.ralvavia.masvida.agencia;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cl.ralvavia.masvida.R;
import cl.ralvavia.masvida.base.BDMasVida;
import cl.ralvavia.masvida.utils.AgenciasAdapter;
import cl.ralvavia.masvida.utils.AgenciasModel;

import java.util.ArrayList;

/**
 * Lista las agencias (SUCURSAL) de la comuna que AgenciasDetalleActivity entrega en el argumento
 * "comuna"; sin agencias se muestra la vista vacia del layout.
 */
public class AgenciasDetalleFragment extends Fragment {

    private ArrayList<AgenciasModel> agencias = new ArrayList<>();
    private ListView listView;
    private AgenciasAdapter agenciasAdapter;
    private BDMasVida bdmasvida;
    private SQLiteDatabase bd;
    /**
     * Commune id used in the query; stays 0 when the fragment has no arguments.
     */
    private int id = 0;

    public AgenciasDetalleFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRelativeLayout = inflater.inflate(R.layout.fragment_agencias_detalle, container, false);

        //Coloque debajo de la ToolBar
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.toolbar);
        mRelativeLayout.setLayoutParams(params);

        return mRelativeLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle parametros = getArguments();
        if (parametros != null) {
            // getInt returns 0 when the key is missing, the same value as the field's default.
            id = parametros.getInt("comuna");
        }

        bdmasvida = new BDMasVida(getContext());
        bd = bdmasvida.getReadableDatabase();

        listView = getView().findViewById(R.id.list_agencias);
        // While the adapter has no rows, the list shows the android.R.id.empty view in place of
        // itself.
        listView.setEmptyView(getView().findViewById(android.R.id.empty));
        agenciasAdapter = new AgenciasAdapter(getContext(), agencias);

        // Loaded before setAdapter, so the adapter is attached with its rows already in the list.
        cargarAgencias();
        listView.setAdapter(agenciasAdapter);
    }

    public void cargarAgencias() {
        // Cleared first so that calling this again does not duplicate rows; the adapter shares
        // this list.
        agencias.clear();
        if (bd != null) {
            Cursor c = bdmasvida.listarSucComunas(id);
            // moveToFirst is false on an empty result, so no row is added and the empty view
            // shows.
            if (c.moveToFirst()) {
                do {
                    // Columnas en el orden de listarSucComunas: id, nombre, tipo, servicios,
                    // direccion, latitud, longitud, horario, fono, comuna
                    agencias.add(new AgenciasModel(
                            c.getInt(0),
                            c.getString(1),
                            c.getString(2),
                            c.getString(3),
                            c.getString(4),
                            c.getDouble(5),
                            c.getDouble(6),
                            c.getString(7),
                            c.getString(8),
                            c.getInt(9)
                    ));
                } while (c.moveToNext());
            }
            // Closed after the loop, and also when the result was empty.
            c.close();
        }
    }
}
