/*
 * Shows one row per licence with its folio, start and end dates, status, payment date and place,
 * and below them that folio's payment details. For each row, getView asks BDMasVida for the
 * details, wraps them in a DetalleLicenciaAdapter and adds its rows straight into the row's
 * detalles layout. When there are no details, it adds a placeholder text instead. swapLicencias
 * replaces the list and refreshes the rows.
 */
package cl.ralvavia.masvida.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cl.ralvavia.masvida.R;
import cl.ralvavia.masvida.base.BDMasVida;

import java.util.ArrayList;

public class LicenciasAdapter extends BaseAdapter {

    private ArrayList<LicenciasModel> licencias;
    private Context context;

    public LicenciasAdapter(Context ctx, ArrayList<LicenciasModel> licencias){
        this.context = ctx;
        this.licencias = licencias;
    }

    public int getCount(){
        return licencias.size();
    }

    public Object getItem(int position){
        return licencias.get(position);
    }

    public long getItemId(int position){
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent){
        View view = convertView;

        if(convertView==null)
        {
            LayoutInflater inflater =  (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A recycled view is reused as it is, and every text field below is overwritten for
            // the new position.
            view = inflater.inflate(R.layout.row_licencias, null);
        }

        TextView folio = view.findViewById(R.id.folio);
        folio.setText(Utils.isNull(licencias.get(position).getFolio()));

        TextView contenido1 = view.findViewById(R.id.licencias_contenido1);
        String fecha_inicio = Utils.validaFecha(Utils.isNull(licencias.get(position).getFechaInicio()));
        contenido1.setText(fecha_inicio);

        TextView contenido2 = view.findViewById(R.id.licencias_contenido2);
        String fecha_termino = Utils.validaFecha(Utils.isNull(licencias.get(position).getFechaFin()));
        contenido2.setText(fecha_termino);

        TextView contenido3 = view.findViewById(R.id.licencias_contenido3);
        contenido3.setText(Utils.isNull(licencias.get(position).getEstado()));

        TextView contenido4 = view.findViewById(R.id.licencias_contenido4);
        String fecha_pago = Utils.validaFecha(Utils.isNull(licencias.get(position).getFechaPago()));
        contenido4.setText(fecha_pago);

        TextView contenido5 = view.findViewById(R.id.licencias_contenido5);
        contenido5.setText(Utils.isNull(licencias.get(position).getLugar()));

        // Payment detail rows are added inline, since this row lives inside a list itself
        LinearLayout linearLayout = view.findViewById(R.id.detalles);
        // A recycled row still holds the detail views of the position it showed before, so without
        // this clearing the details of two folios would pile up.
        linearLayout.removeAllViews();
        // A new BDMasVida is created on every getView call, so each row that scrolls into view
        // repeats the lookup.
        BDMasVida db = new BDMasVida(context);
        ArrayList<PagoLicenciasModel> pagoLicenciasModels = db.listarDetalleLicencias(licencias.get(position).getFolio());
        DetalleLicenciaAdapter detalleLicenciaAdapter = new DetalleLicenciaAdapter(context, pagoLicenciasModels);
        if (detalleLicenciaAdapter.getCount() > 0){
            int adapterCount = detalleLicenciaAdapter.getCount();
            for (int i=0; i < adapterCount; i++){
                // No convertView is passed, so every detail row is freshly inflated.
                View item = detalleLicenciaAdapter.getView(i, null, null);
                linearLayout.addView(item);
            }
        } else {
            TextView sinRegistro = new TextView(context);
            sinRegistro.setText(context.getResources().getString(R.string.licencias_sin_detalle));
            // setPadding takes pixels: 30 on the left and 10 at the bottom.
            sinRegistro.setPadding(30,0,0,10);
            linearLayout.addView(sinRegistro);
        }

        return view;
    }



    public void swapLicencias(ArrayList<LicenciasModel> licencias){
        // The new list is used by reference. notifyDataSetChanged redraws the list, which reruns
        // the detail lookup for each visible row.
        this.licencias = licencias;
        notifyDataSetChanged();
    }
}
