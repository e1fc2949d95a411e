/*
 * Shows a list of provider entries, one row_prestadores view per model, with five text fields
 * filled on each bind. swapPrestadores replaces the list and rebinds the visible rows.
 */
package cl.ralvavia.masvida.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cl.ralvavia.masvida.R;

import java.util.ArrayList;

public class PrestacionesAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<PrestacionesModel> prestadores;

    public PrestacionesAdapter(Context context , ArrayList<PrestacionesModel> prestadores){

        this.context = context;
        this.prestadores = prestadores;

    }

    @Override
    public int getCount() {
        return prestadores.size();
    }

    @Override
    public Object getItem(int i) {
        return prestadores.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so item ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        View v = view;

        // Recycled rows are reused as they are, since all rows share one layout.
        if(view == null){
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = layoutInflater.inflate(R.layout.row_prestadores, null);
        }

        TextView fecha = v.findViewById(R.id.fecha);
        // The date goes through Utils.isNull and then Utils.validaFecha before display.
        fecha.setText(Utils.validaFecha(Utils.isNull(prestadores.get(position).getFecha())));

        // contenido1 to contenido4 show beneficiario, prestador, especialidades and direccion, in
        // that order.
        TextView beneficiario = v.findViewById(R.id.prestadores_contenido1);
        beneficiario.setText(Utils.isNull(prestadores.get(position).getBeneficiario()));

        TextView prestador = v.findViewById(R.id.prestadores_contenido2);
        prestador.setText(Utils.isNull(prestadores.get(position).getPrestador()));

        TextView especialidades = v.findViewById(R.id.prestadores_contenido3);
        especialidades.setText(Utils.isNull(prestadores.get(position).getEspecialidades()));

        TextView direccion = v.findViewById(R.id.prestadores_contenido4);
        direccion.setText(Utils.isNull(prestadores.get(position).getDireccion()));

        return v;

    }

    /**
     * Keeps the given list itself and triggers a rebind of the visible rows.
     */
    public void swapPrestadores(ArrayList<PrestacionesModel> prestadores) {
        this.prestadores = prestadores;
        notifyDataSetChanged();
    }



}
