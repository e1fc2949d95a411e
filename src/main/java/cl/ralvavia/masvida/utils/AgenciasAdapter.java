/*
 * Fills one row per AgenciasModel with a heading made of type plus name, the address, the hours,
 * and a bulleted list of services built as TextViews at runtime.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AgenciasAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<AgenciasModel> agencias;

    public AgenciasAdapter(Context ctx, ArrayList<AgenciasModel> agencias) {
        context = ctx;
        this.agencias = agencias;
    }

    public int getCount() {
        return agencias.size();
    }

    public Object getItem(int position) {
        return agencias.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View v, ViewGroup parent) {
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.row_agencias, null);
        }
        TextView txt = v.findViewById(R.id.tipoagencia);
        // The name is lowercased and passed through Utils.capsFirst before being joined after the
        // type with a space.
        String tp = Utils.isNull(agencias.get(position).getTipo()) + " " + Utils.isNull(Utils.capsFirst(agencias.get(position).getNombre().toLowerCase()));
        txt.setText(tp);
        TextView txt1 = v.findViewById(R.id.agencias_contenido1);
        txt1.setText(Utils.isNull(agencias.get(position).getDireccion()));
        txt1 = v.findViewById(R.id.agencias_contenido2);
        txt1.setText(Utils.isNull(agencias.get(position).getHorario()));
        // Services arrive as one comma-separated string. The regex also removes spaces around each
        // comma, so "A , B" gives ["A", "B"]. Arrays.asList returns a fixed-size list, so only set
        // is used on it.
        List<String> items = Arrays.asList(Utils.isNull(agencias.get(position).getServicios()).split("\\s*,\\s*"));
        for (int i = 0; i < items.size(); i++) {
            items.set(i, items.get(i).toLowerCase());
            items.set(i, Utils.capsFirstLetter(items.get(i)));
        }
        LinearLayout srv = v.findViewById(R.id.servicios);
        // Recycled rows still hold the previous agency's bullets, so they are cleared before new
        // ones are added.
        srv.removeAllViews();
        srv.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < items.size(); i++) {
            TextView item = new TextView(context);
            item.setText("\u2022 " + items.get(i));
            srv.addView(item);
        }
        return v;
    }
}
