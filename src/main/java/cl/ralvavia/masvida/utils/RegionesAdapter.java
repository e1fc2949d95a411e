/*
 * Feeds an expandable list with regions as groups and each region's comunas as children. Both
 * names are lowercased, passed through Utils.capsFirst and then Utils.isNull before display. Group
 * and child ids come from the models' hash codes. swapRegiones replaces the list and rebinds the
 * visible rows.
 */
package cl.ralvavia.masvida.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cl.ralvavia.masvida.R;

import java.util.ArrayList;

public class RegionesAdapter extends BaseExpandableListAdapter {

    private Context context;
    private ArrayList<RegionesModel> regiones;

    public RegionesAdapter(Context context, ArrayList<RegionesModel> regiones){
        this.context = context;
        this.regiones = regiones;
    }

    @Override
    public int getGroupCount() {
        return this.regiones.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // getComunas must return a non-null list; an empty one gives a region with no children.
        return regiones.get(groupPosition).getComunas().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return regiones.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return regiones.get(groupPosition).getComunas().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The int hash code is widened to long. Two models with equal hashes get the same id,
        // which hasStableIds returning false allows.
        return regiones.get(groupPosition).hashCode();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return regiones.get(groupPosition).getComunas().get(childPosition).hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {

        View v = view;

        // Each recycled group or child view is reused as is, since each has a single layout.
        if(view == null){
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = layoutInflater.inflate(R.layout.row_regiones, null);
        }

        TextView rowregion = v.findViewById(R.id.rowregion);
        // getNombre must be non-null, since toLowerCase runs before Utils.isNull is reached.
        rowregion.setText(Utils.isNull(Utils.capsFirst(regiones.get(groupPosition).getNombre().toLowerCase())));

        return v;

    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {

        View v = view;

        if(view == null){
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = layoutInflater.inflate(R.layout.row_comunas, null);
        }

        TextView rowcomuna = v.findViewById(R.id.rowcomuna);
        // Same naming rule as the group name, applied to the comuna at childPosition.
        rowcomuna.setText(Utils.isNull(Utils.capsFirst(regiones.get(groupPosition).getComunas().get(childPosition).getNombre().toLowerCase())));

        return v;

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, so child click listeners receive clicks on comunas.
        return true;
    }

    /**
     * Keeps the given list itself and triggers a rebind of the visible rows.
     */
    public void swapRegiones(ArrayList<RegionesModel> regiones) {
        this.regiones = regiones;
        notifyDataSetChanged();
    }

}
