package unnamed;

import android.content.Context;

import org.json.JSONObject;

import java.util.List;

/**
 * Spinner adapter over the config's payloads and tunnels.
 */
public class PayloadAdapter extends ServerAdapter {
    public PayloadAdapter(Context context, List<JSONObject> items) {
        super(context, items);
    }
}
