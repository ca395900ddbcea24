package unnamed;

import android.content.Context;

import org.json.JSONObject;

import java.util.List;

/**
 * Spinner adapter over the custom tweaks.
 */
public class NetworkAdapter extends ServerAdapter {
    public NetworkAdapter(Context context, List<JSONObject> items) {
        super(context, items);
    }
}
