/*
 * Supplies specialty suggestions to an autocomplete field by matching typed text against each
 * entry's name, ignoring case. The Filter from getFilter fills the shared sugerencias list in
 * performFiltering. publishResults copies that list into the ArrayAdapter's own items, and getView
 * reads those items through getItem. The adapter starts with no items, and rows appear only after
 * a filter pass finds matches.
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

/**
 * Suggestions are filtered from tempEspecialidades, a copy taken at construction or by
 * swapEspecialidades, so later changes to the original list are not searched.
 */
public class EspecialidadAutoCompleteAdapter extends ArrayAdapter<EspecialidadesModel> implements Filterable {

    /**
     * especialidades keeps the caller's list and tempEspecialidades is the list that filtering
     * scans. sugerencias is reused by every filter pass and is cleared at the start of each one.
     */
    private ArrayList<EspecialidadesModel> especialidades, sugerencias, tempEspecialidades;
    private Context context;
    int resource, textViewResourceId;

    public EspecialidadAutoCompleteAdapter(Context context, int resource, int textViewResourceId, ArrayList<EspecialidadesModel> especialidades){
        // No items are passed to the superclass, so the displayed list stays empty until
        // publishResults adds matches.
        super(context,textViewResourceId);
        this.context = context;
        this.resource = resource;
        this.textViewResourceId = textViewResourceId;
        this.especialidades = especialidades;
        tempEspecialidades = new ArrayList<>(especialidades);
        sugerencias = new ArrayList<>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        View view = convertView;

        if (convertView==null){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }

        // Text is set only once filtering has produced suggestions, and the item comes from the
        // adapter's own list rather than from sugerencias.
        if (sugerencias.size() > 0){
            EspecialidadesModel especialidadesModel = getItem(position);
            if (especialidadesModel != null){
                TextView lblName = view.findViewById(android.R.id.text1);
                if (lblName != null){
                    lblName.setText(especialidadesModel.getNombre());
                }
            }
        }

        return view;
    }

    @Override
    public Filter getFilter(){
        Filter myFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                synchronized (filterResults){
                    if (constraint != null){
                        sugerencias.clear();
                        for (EspecialidadesModel e : tempEspecialidades){
                            // Both sides are lowercased, so typing "card" matches a name such as
                            // "Cardiología".
                            if (e.getNombre().toLowerCase().contains(constraint.toString().toLowerCase())){
                                sugerencias.add(e);
                            }
                        }
                        // values points at sugerencias itself, not a copy, and publishResults
                        // copies it into a fresh list before adding the items.
                        filterResults.values = sugerencias;
                        filterResults.count = sugerencias.size();
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                ArrayList<EspecialidadesModel> filterList = (ArrayList<EspecialidadesModel>) results.values;
                ArrayList<EspecialidadesModel> especialidadesList = new ArrayList<>();
                // A count of 0, from a null constraint or from no match, leaves the current items
                // untouched.
                if (results != null && results.count > 0){
                    // Old suggestions are removed before the new ones are added, so the list holds
                    // only the latest matches.
                    clear();
                    try{
                        for (EspecialidadesModel e : filterList) {
                            especialidadesList.add(e);
                        }
                    }catch (Exception e){}
                    for (EspecialidadesModel f : especialidadesList){
                        add(f);
                    }

                    notifyDataSetChanged();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // Supplies the name as the text placed into the field when a suggestion is chosen.
                return ((EspecialidadesModel)resultValue).getNombre();
            }
        };
        return myFilter;
    }

    /**
     * Replaces especialidades and the copy that filtering searches, so new entries appear as
     * suggestions.
     */
    public void swapEspecialidades(ArrayList<EspecialidadesModel> especialidades){
        this.especialidades = especialidades;
        tempEspecialidades = new ArrayList<>(especialidades);
        notifyDataSetChanged();
    }
}
