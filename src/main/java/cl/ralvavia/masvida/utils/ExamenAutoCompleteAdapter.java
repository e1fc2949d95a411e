/*
 * Offers exam suggestions to an autocomplete field by matching typed text against each exam's
 * combined "name: arancel" string from ExamenModel.getBusqueda. The Filter from getFilter fills
 * the reused sugerencias list from tempExamenes. publishResults replaces the adapter's items with
 * a copy of that list, and getView shows getBusqueda for each item. tempExamenes is copied once in
 * the constructor and is the only list searched.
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

public class ExamenAutoCompleteAdapter extends ArrayAdapter<ExamenModel> implements Filterable {

    private ArrayList<ExamenModel> examenes, sugerencias, tempExamenes;
    private Context context;
    int resource, textViewResourceId;

    public ExamenAutoCompleteAdapter(Context context, int resource, int textViewResourceId, ArrayList<ExamenModel> examenes){
        // The superclass starts with no items, and entries appear only after a filter pass adds
        // matches.
        super(context,textViewResourceId);
        this.context = context;
        this.resource = resource;
        this.textViewResourceId = textViewResourceId;
        this.examenes = examenes;
        tempExamenes = new ArrayList<>(examenes);
        sugerencias = new ArrayList<>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        View view = convertView;

        if (convertView==null){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }

        // The label is set whenever getItem returns an item, without the sugerencias check that
        // the specialty adapter makes.
        ExamenModel examenModel = getItem(position);
        if (examenModel != null){
            TextView lblName = view.findViewById(android.R.id.text1);
            if (lblName != null){
                lblName.setText(examenModel.getBusqueda());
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
                if (constraint != null){
                    sugerencias.clear();
                    for (ExamenModel e : tempExamenes){
                        // Matching runs on the combined string. For nombre "Hemograma" and arancel
                        // "123", the text "Hemograma: 123" is found by typing either "hemo" or
                        // "123".
                        if (e.getBusqueda().toLowerCase().contains(constraint.toString().toLowerCase())){
                            sugerencias.add(e);
                        }
                    }
                    filterResults.values = sugerencias;
                    filterResults.count = sugerencias.size();
                } else {
                    // A null constraint gives a count of 0, which publishResults ignores, so the
                    // current items stay.
                    filterResults = new FilterResults();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                ArrayList<ExamenModel> filterList = (ArrayList<ExamenModel>) results.values;
                ArrayList<ExamenModel> examenList = new ArrayList<>();
                if (results != null && results.count > 0){
                    // Replaces all current items with this pass's matches, then notifies the view
                    // once.
                    clear();
                    try{
                        for (ExamenModel e : filterList) {
                            examenList.add(e);
                        }
                    }catch (Exception e){}
                    for (ExamenModel f : examenList){
                        add(f);
                    }

                    notifyDataSetChanged();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // The combined "name: arancel" text is what fills the field when a suggestion is
                // picked.
                return ((ExamenModel)resultValue).getBusqueda();
            }
        };
        return myFilter;
    }

}
