/*
 * Backs a list view with ListItems, each drawn in the platform's simple one-line list row.
 */
package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Adapter over ListItems.
 */
public class ListItemAdapter extends ArrayAdapter<ListItem> {
    public ListItemAdapter(Context context, List<ListItem> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }
}
