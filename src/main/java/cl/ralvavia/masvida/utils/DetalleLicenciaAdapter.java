/*
 * Binds each licence payment record in a list to a row of five fields: period, subsidy days,
 * settlement type, payment type and payment method. LicenciasAdapter builds one of these adapters
 * per folio and calls getView with no convertView and no parent, adding the returned rows to its
 * own layout, so this adapter also works outside any ListView.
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

public class DetalleLicenciaAdapter extends BaseAdapter{

    private Context context;
    /**
     * Held by reference rather than copied, so getCount and getView see any change the caller
     * makes to the list.
     */
    private ArrayList<PagoLicenciasModel> pagoLicenciasModels;

    public DetalleLicenciaAdapter(Context ctx, ArrayList<PagoLicenciasModel> pagoLicenciasModels){
        this.context = ctx;
        this.pagoLicenciasModels = pagoLicenciasModels;

    }

    public int getCount(){
        return pagoLicenciasModels.size();
    }

    public Object getItem(int position){
        return pagoLicenciasModels.get(position);
    }

    public long getItemId(int position){
        // Every row reports id 0, so only the position tells rows apart.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent){
        View view = convertView;

        if(convertView==null)
        {
            LayoutInflater inflater =  (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, which matches the null parent that LicenciasAdapter
            // passes in.
            view = inflater.inflate(R.layout.row_detalle_pago, null);
        }

        // Every field is rewritten here, so a recycled view never keeps text from an earlier
        // position.
        TextView contenido1 = view.findViewById(R.id.detalle_contenido1);
        String fecha_periodo = Utils.getFechaPeriodo(Utils.isNull(pagoLicenciasModels.get(position).getPeriodo()));
        contenido1.setText(fecha_periodo);

        TextView contenido2 = view.findViewById(R.id.detalle_contenido2);
        String dias_subsidio = String.valueOf(pagoLicenciasModels.get(position).getDiasSubsidio());
        contenido2.setText(dias_subsidio);

        TextView contenido3 = view.findViewById(R.id.detalle_contenido3);
        contenido3.setText(Utils.isNull(pagoLicenciasModels.get(position).getTipoLiquidacion()));

        TextView contenido4 = view.findViewById(R.id.detalle_contenido4);
        contenido4.setText(Utils.isNull(pagoLicenciasModels.get(position).getTipoPago()));

        TextView contenido5 = view.findViewById(R.id.detalle_contenido5);
        contenido5.setText(Utils.isNull(pagoLicenciasModels.get(position).getMedioPago()));

        return view;
    }



}
