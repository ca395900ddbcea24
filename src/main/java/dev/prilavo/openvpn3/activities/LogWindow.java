package dev.prilavo.openvpn3.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.blinkt.openvpn.core.VpnStatus;

/**
 * Shows the log lines the VPN and the injector wrote.
 */
public class LogWindow extends Activity {
    public ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        for (Object line : VpnStatus.log)
            adapter.add(line instanceof Integer ? getString((Integer) line) : line.toString());
        list = new ListView(this);
        list.setAdapter(adapter);
        setContentView(list);
    }
}
