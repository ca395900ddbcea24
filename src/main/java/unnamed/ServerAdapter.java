/*
 * Fills spinners with JSON entries, drawing both the closed row and each drop-down row as the
 * entry's label.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.List;

/**
 * Spinner adapter over config entries (servers, payloads, tweaks): shows each entry's name and info.
 */
public class ServerAdapter extends ArrayAdapter<JSONObject> {
    public ServerAdapter(Context context, List<JSONObject> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    public static String label(JSONObject item) {
        // optString gives an empty string for a missing key, so an entry with no info shows its
        // name alone; for example, name "A" with info "B" shows "A - B".
        String name = item.optString("name"), info = item.optString("info");
        return info.isEmpty() ? name : name + " - " + info;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The platform spinner layouts have a TextView as root, so the cast holds; the text the
        // superclass set is then replaced with the label.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(label(getItem(position)));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(label(getItem(position)));
        return view;
    }
}
