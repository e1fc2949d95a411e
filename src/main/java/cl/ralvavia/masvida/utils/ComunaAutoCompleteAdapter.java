/*
 * Backs an autocomplete field with ComunasModel entries, matching typed text case-insensitively
 * anywhere in a commune name. Filtering always searches tempComunas, a copy made at construction
 * or by swapComunas, and collects hits in the shared sugerencias list. publishResults then replaces
 * the adapter's items with those hits. Each suggestion is drawn as a simple_list_item_1 row and
 * inserted into the field as its name.
 */
package cl.ralvavia.masvida.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

public class ComunaAutoCompleteAdapter extends ArrayAdapter<ComunasModel> implements Filterable {
    private Context context;
    private ArrayList<ComunasModel> comunas, tempComunas, sugerencias;
    int resource;
    int textViewResourceId;

    public ComunaAutoCompleteAdapter(Context context, int resource, int textViewResourceId, ArrayList<ComunasModel> comunas) {
        super(context, textViewResourceId);
        this.context = context;
        this.resource = resource;
        this.textViewResourceId = textViewResourceId;
        this.comunas = comunas;
        // Snapshot taken here and in swapComunas; filtering searches this copy, not the adapter's
        // current items, which publishResults keeps replacing.
        tempComunas = new ArrayList<>(comunas);
        sugerencias = new ArrayList<>();
    }

    public View getView(int pos, View convertView, ViewGroup parent) {
        View view = convertView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ComunasModel comunasModel = getItem(pos);
        if (comunasModel != null) {
            TextView lblName = view.findViewById(android.R.id.text1);
            if (lblName != null)
                lblName.setText(comunasModel.getNombre());
        }
        return view;
    }

    @Override
    public Filter getFilter() {
        Filter myFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                if (constraint != null) {
                    sugerencias.clear();
                    for (ComunasModel comunaTemp : tempComunas) {
                        // Substring match on lowercased text, so "ma" matches any name containing
                        // "ma" in any case.
                        if (comunaTemp.getNombre().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            sugerencias.add(comunaTemp);
                        }
                    }
                    filterResults.values = sugerencias;
                    filterResults.count = sugerencias.size();
                } else {
                    // A null constraint yields count 0, so publishResults leaves the current items
                    // unchanged.
                    filterResults = new FilterResults();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                ArrayList<ComunasModel> filterList = (ArrayList<ComunasModel>) results.values;
                ArrayList<ComunasModel> filterListLocal = new ArrayList<>();
                // With no matches the previous items stay; only a non-empty result clears and
                // refills the adapter.
                if (results != null && results.count > 0) {
                    clear();
                    try {
                        // Matches are copied first, so the add loop below does not iterate
                        // sugerencias itself, which the next filtering pass clears.
                        for (ComunasModel comuna : filterList)
                            filterListLocal.add(comuna);
                    } catch (Exception e) {
                    }
                    for (ComunasModel comuna : filterListLocal) {
                        add(comuna);
                    }
                    notifyDataSetChanged();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // Choosing a suggestion puts its name, not its toString(), into the text field.
                return ((ComunasModel) resultValue).getNombre();
            }
        };
        return myFilter;
    }

    public void swapComunas(ArrayList<ComunasModel> list) {
        // The filter searches the new list from now on.
        comunas = list;
        tempComunas = new ArrayList<>(list);
        notifyDataSetChanged();
    }
}
