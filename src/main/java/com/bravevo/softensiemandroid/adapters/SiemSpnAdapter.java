/*
 * Supplies spinner rows from a list of SpinnerItem, writing each item's text into a row inflated
 * from siem_spn_line. The closed view and the drop-down list both go through rowview. It inflates
 * a row only when no recycled view is passed; otherwise it reuses the viewHolder stored in that
 * view's tag.
 */
package com.bravevo.softensiemandroid.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravevo.softensiemandroid.R;
import com.bravevo.softensiemandroid.models.SpinnerItem;

import java.util.List;

public class SiemSpnAdapter extends ArrayAdapter<SpinnerItem> {
    LayoutInflater inflater;

    /**
     * Binds the adapter to siem_spn_line and its spn_item_text view; rowview inflates the same
     * layout itself.
     */
    public SiemSpnAdapter(Context context, List<SpinnerItem> objects) {
        this(context, R.layout.siem_spn_line, R.id.spn_item_text, objects);
    }

    public SiemSpnAdapter(Context context, int resource, int textViewResourceId, List<SpinnerItem> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return rowview(convertView, position, false);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return rowview(convertView, position, true);
    }

    /**
     * isDrop matters only when a new row is inflated: the spn_icon view is then set INVISIBLE,
     * which hides it but keeps its space.
     */
    private View rowview(View convertView, int position, boolean isDrop) {
        SpinnerItem spinnerItem = getItem(position);
        viewHolder holder;
        View rowview;

        if (convertView == null) {
            holder = new viewHolder();
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowview = inflater.inflate(R.layout.siem_spn_line, null, false);
            holder.textItem = rowview.findViewById(R.id.spn_item_text);
            ImageView imageView = rowview.findViewById(R.id.spn_icon);
            if (isDrop) {
                imageView.setVisibility(View.INVISIBLE);
            }
            rowview.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
            rowview = convertView;
        }

        holder.textItem.setText(spinnerItem.getText());
        return rowview;
    }

    private class viewHolder {
        TextView textItem;
    }
}
