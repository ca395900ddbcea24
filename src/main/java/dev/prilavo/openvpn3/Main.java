/*
 * Drives the main screen of a VPN client. It turns the chosen server and payload entries of a JSON
 * configuration into settings on the shared InjectorConfig and starts InjectorService; when that
 * service calls onReady, it imports the generated OpenVPN text as a profile and launches it
 * through LaunchVPN. loadConfigJson reads the configuration from a file in getFilesDir() if one
 * exists, or else from a built-in encoded default; fetchServerConfig and openFilePicker save new
 * copies into that directory and rebuild the spinners, while the tweak dialogs edit a separate
 * plain JSON file. Status comes back through VpnStatus, TunnelStatus, SocksDNSService,
 * InjectorService and ConnectionWatcher callbacks, which update the status text, progress ring,
 * traffic chart and enabled inputs. onCreate must set up prefs, bind services and run
 * initMainViews before initGraphViews and onResume, because later steps read the prefs, spinners
 * and handler these create.
 */
package dev.prilavo.openvpn3;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ParseException;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.onesignal.OneSignal;

import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.InjectorService;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.TrafficHistory;
import de.blinkt.openvpn.core.VpnStatus;

import dev.ekbal.hzvpn.udp.R;
import dev.prilavo.openvpn3.activities.ConfigConverter;
import dev.prilavo.openvpn3.activities.LogWindow;
import dev.prilavo.openvpn3.views.CircleProgressBar;
import dev.prilavo.openvpn3.vpn.SocksDNSService;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.ConnectionLevel;
import unnamed.ConnectionWatcher;
import unnamed.CrashHandler;
import unnamed.FlipMenu;
import unnamed.FlipMenuItem;
import unnamed.HostScanner;
import unnamed.InjectorConfig;
import unnamed.IntegrityCheck;
import unnamed.ListItem;
import unnamed.ListItemAdapter;
import unnamed.NetworkAdapter;
import unnamed.PayloadAdapter;
import unnamed.PayloadCodec;
import unnamed.ProfileStore;
import unnamed.AppGuard;
import unnamed.ServerAdapter;
import unnamed.ServerProfile;
import unnamed.Str;
import unnamed.StyledDialog;
import unnamed.TunnelStatus;
import unnamed.VpnLauncher;

/**
 * Of the listener callbacks declared below, all but onReady and the empty onNetworkType post their
 * work through runOnUiThread, so they may be called from any thread without touching views off the
 * main thread.
 */
public class Main extends BaseActivity implements View.OnClickListener, VpnStatus.StateListener,
		VpnStatus.ByteCountListener, InjectorService.Listener, ConnectionWatcher.Listener, TunnelStatus.StateListener,
		SocksDNSService.Listener {
    /**
     * These three constants are decoded once, when the class is initialised, and are then shared
     * as the same String instances by every reader.
     */
    public static final String KEY_PRIMARY =
            Str.decode(6573931198923468864L);
    public static final String KEY_SECONDARY =
            Str.decode(6573931147383861312L);
    public static final String KEY_TERTIARY =
            Str.decode(6573931070074449984L);
    /**
     * Holds the most recently loaded interstitial, or null. It is null after a failed load and
     * again after showInterstitial has shown it once, so each loaded ad is shown at most one time.
     */
    public InterstitialAd interstitialAd;
    /**
     * Holds the most recently loaded rewarded ad, or null after a failed load; showRewardedAd
     * requests a replacement once the user earns the reward.
     */
    public RewardedAd rewardedAd;
    /**
     * Backs serverAdapter. reloadServers always puts a built-in default entry at index 0, and
     * connectVpn treats spinner position 0 as "pick a random config server" rather than using that
     * entry.
     */
    public ArrayList<JSONObject> servers;
    public ServerAdapter serverAdapter;
    public PayloadAdapter payloadAdapter;
    /**
     * Backs payloadAdapter. It holds the config's payload entries followed by its tunnel entries,
     * sorted by createDescComparator so the highest index value comes first.
     */
    public ArrayList<JSONObject> payloads;
	/**
	 * Backs networkAdapter with the user's custom tweaks and custom payloads from
	 * loadPayloadConfig; it is rebuilt in place by reloadNetworks after every save or delete.
	 */
	public List<JSONObject> networks;
	public NetworkAdapter networkAdapter;
    /**
     * Ad unit ids decoded at construction; loadInterstitialAd and loadRewardedAd pass them to the
     * ad loaders.
     */
    public String interstitialAdUnitId = Str.decode(6574113808047992896L);
    public String rewardedAdUnitId = Str.decode(6574113657724137536L);
	public ListView graphListView;
	public GraphAdapter graphAdapter;
	/**
	 * The three colours are read from resources in initGraphViews and used by GraphAdapter;
	 * importRequestCode is the request code matched in onActivityResult for a profile import
	 * result.
	 */
	public int accentColor, dataOutColor, dataInColor, importRequestCode = 92;
	public TextView speedStatus;
	/**
	 * useLogScale mirrors the checkbox and its activity-private preference. reconnectPending is
	 * set to true by updateState when the current log message matches one of its reconnect or
	 * failure texts.
	 */
	public boolean useLogScale, reconnectPending = false;
	/**
	 * Created in initGraphViews on the main thread; it runs graphUpdater every second, so
	 * initGraphViews must run before onResume posts the first update.
	 */
	public Handler handler;
	public Spinner serverSpinner,payloadSpinner;
	public EditText tweakEdit, username, password;
	public Spinner networksSpinner;
	public ImageView addTweakButton, editTweakButton, deleteTweakButton;
	public Switch customTweaksSwitch;
    public AppUpdateManager appUpdateManager;
    public TextView durationText;
    public AdView adView;
    /**
     * Set to TRUE when a connect attempt passes the credential check in onClick, and back to FALSE
     * on disconnect.
     */
    public Boolean vpnRequested = Boolean.FALSE;
    /**
     * The binder proxy to OpenVPNService, set by vpnConnection. It stays null until the bind
     * completes and after the service disconnects, which is why the disconnect path checks it
     * before calling stopVPN.
     */
    public IOpenVPNServiceInternal vpnService;
	public Button connectButton, disconnectButton;
	public ArrayAdapter<ServerProfile> profileAdapter;
	/**
	 * Last clean log line from VpnStatus, refreshed at the start of every updateState run; the
	 * substring checks in updateState all test this value.
	 */
	public String currentState;
	/**
	 * One editor obtained in onCreate and reused by the spinner listeners with commit(); other
	 * writes create their own editor from prefs.
	 */
	public SharedPreferences.Editor prefsEditor;
	public SharedPreferences prefs;
	/**
	 * Set and cleared only through injectorConnection; stopVpnService checks it for null before
	 * asking the service to stop its tunnel.
	 */
	public InjectorService injectorService;
	public ReviewInfo reviewInfo;
	public ReviewManager reviewManager;
	/**
	 * The receiver returned by ConnectionWatcher.register in onCreate; onDestroy unregisters it.
	 */
	public BroadcastReceiver connectionReceiver;

	/**
	 * Positive-button handler of the welcome dialog. It writes false to a boolean preference; the
	 * View parameter is there only so the method fits the dialog's button-callback method
	 * reference.
	 */
	private void disableAutoStart(View view) {
		prefs.edit().putBoolean(
				Str.decode(6573931336362422336L), false).apply();
	}

	/**
	 * These static methods take a View and do nothing. They are passed as method references for
	 * dialog buttons whose only effect is the dialog's own dismissal handling.
	 */
	public static void ignoreStartNegative(View view) {
	}

	public static void ignoreAnimNegative(View view) {
	}

	public static void ignoreAnimPositive(View view) {
	}

	public static void ignoreWarnNegative(View view) {
	}

	public static void ignoreNotifPositive(View view) {
	}

	public static void ignoreNotifNegative(View view) {
	}

	/**
	 * Static forwarders and accessors from here down take the activity as an argument; the
	 * anonymous listeners in this class call them with Main.this instead of reaching into the
	 * members directly.
	 */
	public static void openExitDialog(Main main) {
		main.showExitDialog();
	}

	public static void openClearAppData(Main main) {
		main.showClearAppDataDialog();
	}

	public static void requestFilePickerFrom(Main main) {
		main.requestStoragePermission();
	}

	public static void openAddTweak(Main main) {
		main.showAddTweakDialog();
	}

	/**
	 * Declared to throw because showEditTweakDialog reads fields of the selected network entry
	 * with JSONObject getters, which throw when a field is missing.
	 */
	public static void openEditTweak(Main view) throws JSONException {
		view.showEditTweakDialog();
	}

	public static void openDeleteTweak(Main view) throws JSONException {
		view.deleteSelectedTweak();
	}

	public static void pruneEntriesIn(Main main, JSONObject payload) throws JSONException {
		main.pruneSelectedEntries(payload);
	}

	public static void openRemoteStatus(Main main) {
		main.fetchRemoteStatus();
	}

	/**
	 * Positive-button handler of the blocked-account dialog. It overwrites both credential fields
	 * with decoded values and then saveCredentials persists them, so the old values do not come
	 * back on the next launch.
	 */
	private void clearCredentials(View view) {
		username.setText(Str.decode(6573931344952356928L));
		password.setText(Str.decode(6573931340657389632L));
		saveCredentials();
	}

	public static Switch getCustomTweaksSwitch(Main x) {
		return x.customTweaksSwitch;
	}

	public static ImageView getEditTweakButton(Main x) {
		return x.editTweakButton;
	}

	public static ImageView getAddTweakButton(Main x) {
		return x.addTweakButton;
	}

	public static ImageView getDeleteTweakButton(Main x) {
		return x.deleteTweakButton;
	}

	public static Button getDisconnectButton(Main x) {
		return x.disconnectButton;
	}

	/**
	 * Hashes the platform-default byte encoding of x with the algorithm named by the decoded
	 * string and renders the digest as lowercase hex, two characters per byte. It returns null
	 * only when that algorithm is unavailable.
	 */
	public static final String digestHex(String x) {
		try {
			MessageDigest digest = MessageDigest.getInstance(Str.decode(6573938483188002880L));
			digest.update(x.getBytes());
			byte[] bytes = digest.digest();
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// The & 0xFF turns a signed byte into 0..255 before formatting. For example, byte
				// -1 becomes 255 and prints as "ff" rather than "ffffffff"; a value under 16
				// yields one character, which the next line pads to two.
				String hex = Integer.toHexString(b & 0xFF);
				while (hex.length() < 2) hex = Str.decode(6573938466008133696L) + hex;
				sb.append(hex);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}

	/**
	 * The static setters below store the value on the given activity and return the same value, so
	 * a caller can assign and use the result in one expression.
	 */
	public static InterstitialAd setInterstitialAd(Main main, InterstitialAd interstitialAd) {
		main.interstitialAd = interstitialAd;
		return interstitialAd;
	}

	public static RewardedAd setRewardedAd(Main main, RewardedAd rewardedAd) {
		main.rewardedAd = rewardedAd;
		return rewardedAd;
	}

	public static boolean setReconnectPending(Main main, boolean reconnectPending) {
		main.reconnectPending = reconnectPending;
		return reconnectPending;
	}

	public static IOpenVPNServiceInternal setVpnService(Main main, IOpenVPNServiceInternal vpnService) {
		main.vpnService = vpnService;
		return vpnService;
	}

	public static String setCurrentState(Main main, String currentState) {
		main.currentState = currentState;
		return currentState;
	}

	/**
	 * On connect the binder is cast to InjectorService.LocalBinder, so the service is expected to
	 * run in this process. This activity then registers itself as the service's listener, which is
	 * how onReady, onStarting and onMessage get called. On disconnect only the field is cleared.
	 */
	public ServiceConnection injectorConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			setInjectorService(Main.this, ((InjectorService.LocalBinder) service).getService());
			getInjectorService(Main.this).setListener(Main.this);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			setInjectorService(Main.this,null);
		}
	};

	public static InjectorService getInjectorService(Main x) {
		return x.injectorService;
	}

	public static InjectorService setInjectorService(Main x, InjectorService service) {
		x.injectorService = service;
		return service;
	}

	/**
	 * Wraps the OpenVPNService binder with the AIDL Stub.asInterface proxy; the disconnect branch
	 * of onClick uses that proxy to call stopVPN.
	 */
	public ServiceConnection vpnConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			setVpnService(Main.this, IOpenVPNServiceInternal.Stub.asInterface(service));
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			setVpnService(Main.this,null);
		}
	};

	public static String getCurrentState(Main x) {
		return x.currentState;
	}

	public static ProfileStore getProfileManagerFor(Main x) {
		return x.getProfileManager();
	}

	public static AppUpdateManager getAppUpdateManager(Main x) {
		return x.appUpdateManager;
	}

	public static SharedPreferences.Editor getPrefsEditor(Main x) {
		return x.prefsEditor;
	}

	/**
	 * Returns true only when the first version string is greater than the second. Both strings are
	 * split on decoded separators; the loop skips the parts that are equal, and the first part
	 * that differs is compared as an integer. A non-numeric part makes Integer.valueOf throw, and
	 * fetchServerConfig swallows that exception.
	 */
	public final boolean isNewerVersion(String local, String network) {
		String[] localParts = local.split(Str.decode(6573938912684732480L));
		String[] networkDateParts = network.split(Str.decode(6573938899799830592L));
		int i = 0;

		// Advances i past the common prefix. For parts [2,10] and [2,9], the loop stops at i=1,
		// where "10" and "9" differ.
		while(i < localParts.length && i < networkDateParts.length) {
			if (!localParts[i].equals(networkDateParts[i])) {
				break;
			}

			++i;
		}

		if (i < localParts.length && i < networkDateParts.length) {
			// Compares numerically rather than as text, so in the example 10 beats 9 and the
			// method returns true, where a string comparison would say the opposite.
			int diff = Integer.valueOf(localParts[i]).compareTo(Integer.valueOf(networkDateParts[i]));
			return Integer.signum(diff) > 0;
		} else {
			// Reached when one part list is a prefix of the other. The longer one counts as newer:
			// [2,1] against [2] gives 2-1 > 0, so true. Identical lists give 0, so equal versions
			// are never treated as newer.
			return Integer.signum(localParts.length - networkDateParts.length) > 0;
		}
	}

	public static Spinner getPayloadSpinner(Main x) {
		return x.payloadSpinner;
	}

	public static boolean setUseLogScale(Main x, boolean useLogScale) {
		x.useLogScale = useLogScale;
		return useLogScale;
	}

	public static GraphAdapter getGraphAdapter(Main x) {
		return x.graphAdapter;
	}

	public static Runnable getGraphUpdater(Main x) {
		return x.graphUpdater;
	}

	public static Handler getHandler(Main x) {
		return x.handler;
	}

	public static TextView getDurationText(Main x) {
		return x.durationText;
	}

	public static TextView getSpeedStatus(Main x) {
		return x.speedStatus;
	}

	public static int getAccentColor(Main x) {
		return x.accentColor;
	}

	public static int getDataOutColor(Main x) {
		return x.dataOutColor;
	}

	public static Button getConnectButton(Main x) {
		return x.connectButton;
	}

	public static int getDataInColor(Main x) {
		return x.dataInColor;
	}

	public static SharedPreferences getPrefs(Main x) {
		return x.prefs;
	}

	public static boolean checkNewerVersion(Main x, String local, String network) {
		return x.isNewerVersion(local, network);
	}

	public static void refreshSpinners(Main x) {
		x.initSpinners();
	}

	public static EditText getTweakEdit(Main x) {
		return x.tweakEdit;
	}

	public static Spinner getNetworksSpinner(Main x) {
		return x.networksSpinner;
	}

	/**
	 * Stores the review info once the review flow request has finished.
	 * @param task result of the review flow request
	 */
	private void storeReviewInfo(Task task) {
		// reviewInfo stays null when the request fails or has not finished; nothing else in this
		// class assigns it.
		if (task.isSuccessful()) {
			reviewInfo = (ReviewInfo) task.getResult();
		}
	}

	/**
	 * Caches the chart and label of one inflated graph row, so a recycled row skips findViewById
	 * in getView.
	 */
	public static class GraphViewHolder {
		public LineChart chart;
		public TextView label;

		public GraphViewHolder() {
		}
	}

	public static void applyStatusResource(Main x, int resId) {
		x.setStatusResource(resId);
	}

	public static void applyStatusText(Main x, String text) {
		x.setStatusText(text);
	}

	public static void enableControlsFrom(Main x) {
		x.enableControls();
	}

	public static void triggerServerConfigFetch(Main x, boolean silent) {
		x.fetchServerConfig(silent);
	}

	public static void disableControlsFrom(Main x) {
		x.disableControls();
	}

	/**
	 * Parses input with one decoded pattern and reformats it with another, both in the default
	 * locale. When parsing fails, the stack trace is printed and a decoded fallback string is
	 * returned instead of the date.
	 */
	public String formatExpiryDate(String input) {
		String inputFormat = Str.decode(6573937890482516032L);
		String outputFormat = Str.decode(6573937804583170112L);

		// SimpleDateFormat is not thread-safe, so fresh instances are created on every call rather
		// than shared.
		SimpleDateFormat inputDateFormat = new SimpleDateFormat(inputFormat);
		SimpleDateFormat outputDateFormat = new SimpleDateFormat(outputFormat);

		try {
			Date date = inputDateFormat.parse(input);
			return outputDateFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}

		return Str.decode(6573937753043562560L);
	}

	/**
	 * Each row is a line chart of per-second traffic. initGraphViews gives this adapter a
	 * one-element list, so in practice one chart is drawn, and graphUpdater's notifyDataSetChanged
	 * calls rebuild it every second.
	 */
	public class GraphAdapter extends ArrayAdapter<Integer> {
        public Context context;

		public GraphAdapter(Context context, List<Integer> levels) {
			super(context, 0, levels);
			this.context = context;
		}

		/**
		 * Squeezes a byte count into the 0..3072 range the right axis shows. Values under 3072
		 * pass through unchanged; larger ones are divided by 3072 raised to the whole part of log
		 * base 3072. For example, 10000 gives exponent 1.14, which floors to 1, and 10000/3072
		 * truncates to 3; 20,000,000 gives exponent 2.09, and 20,000,000/9,437,184 truncates to 2.
		 */
		public long scaleBytes(Long bytes, boolean speed) {
			if (bytes < 3072) {
				return bytes;
			}
			double e = Math.log(bytes) / Math.log(3072);
			return (long) (bytes / Math.pow(3072, (int) e));
		}

		/**
		 * Common style for both series. The fill and line use the same colour at fill alpha 30 out
		 * of 255, circles are turned off, and per-point value labels are hidden.
		 */
		public final void styleDataSet(LineDataSet dataSet, int color) {
			dataSet.setLineWidth(0.8f);
			dataSet.setCircleRadius(0.8f);
			dataSet.setDrawCircles(false);
			dataSet.setCircleColor(getDataInColor(Main.this));
			dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
			dataSet.setCubicIntensity(0.2f);
			dataSet.setDrawFilled(true);
			dataSet.setFillAlpha(30);
			dataSet.setFillColor(color);
			dataSet.setColor(color);
			dataSet.setDrawValues(false);
		}

		/**
		 * Builds the two series from VpnStatus.trafficHistory. Each series is padded with 100 zero
		 * points at x 0..99, one point per history sample is appended, and then the lists are
		 * trimmed from the front to 100 entries. When the connect button is visible, it returns
		 * LineData with no sets, so the chart shows its empty state.
		 */
		public final LineData createLineData(int values) {
			LinkedList<Entry> inData = new LinkedList<>();
			LinkedList<Entry> outData = new LinkedList<>();
			// The history holds cumulative totals per sample, so the loop below turns consecutive
			// samples into per-second deltas.
			LinkedList<TrafficHistory.TrafficDatapoint> trafficData = VpnStatus.trafficHistory.getSeconds();
			// Both lists were just created, so these checks always add the 100-point zero baseline
			// that keeps the chart's x range full before enough samples exist.
			if(inData.isEmpty()) {
				for (int i = 0; i < 100; i++) {
					inData.add(new Entry(i, 0f));
				}
			}
			if(outData.isEmpty()) {
				for (int i = 0; i < 100; i++) {
					outData.add(new Entry(i, 0f));
				}
			}
			// The running totals start at 0, so the first sample's delta equals its whole
			// cumulative total.
			long lastIn = 0, lastOut = 0;
			for (int i = 0; i < trafficData.size(); i++) {
				TrafficHistory.TrafficDatapoint trafficEntry = trafficData.get(i);
				// Delta from the previous sample. For totals 5000 then 8072, the second point is
				// 3072 bytes, which scaleBytes turns into 1.
				long curIn = trafficEntry.in - lastIn;
				long curOut = trafficEntry.out - lastOut;
				lastIn = trafficEntry.in;
				lastOut = trafficEntry.out;
				// Zero or negative deltas, such as after a counter reset, are drawn as 0 instead
				// of being scaled.
				if (curIn <= 0) {
					inData.add(new Entry(inData.size(), 0f));
				} else {
					inData.add(new Entry(inData.size(), scaleBytes(curIn, true)));
				}
				if (curOut <= 0) {
					outData.add(new Entry(outData.size(), 0f));
				} else {
					outData.add(new Entry(outData.size(), scaleBytes(curOut, true)));
				}
			}

			// The legend labels come from the string resources, though getView later turns the
			// legend off.
			ArrayList<ILineDataSet> sets = new ArrayList<>();
			LineDataSet inSet = new LineDataSet(inData, getString(R.string.data_in));
			LineDataSet outSet = new LineDataSet(outData, getString(R.string.data_out));
			styleDataSet(inSet, getAccentColor(Main.this));
			styleDataSet(outSet, getDataOutColor(Main.this));

			// Trims the set and the list from the front while the list holds more than 100
			// entries, so the oldest points go first. With 30 samples, the new points have x
			// values 100 to 129 before trimming.
			if (inData.size() > 100) {
				while (inData.size() > 100) {
					inSet.removeEntry(0);
					inData.remove(0);
				}
			}

			if (outData.size() > 100) {
				while (outData.size() > 100) {
					outData.remove(0);
					outSet.removeEntry(0);
				}
			}
			sets.add(inSet);
			sets.add(outSet);
			// The connect button is visible only while enableControls has put the UI in its idle
			// state. In that state the history list from getSeconds is emptied and no sets are
			// returned.
			if (getConnectButton(Main.this).isShown()) {
				trafficData.clear();
				sets.clear();

				inData.clear();
				outData.clear();
			}
			// With no sets, getDataSetCount() is 0, and getView passes null to setData.
			return new LineData(sets);
		}

		/**
		 * Inflates graph_item only when no recycled row is given, then reconfigures the chart
		 * completely on every call, because the data is rebuilt each time.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GraphViewHolder holder;

			// First use of a row: inflate it, find its views once and keep them in the tag for
			// later calls.
			if (convertView == null) {
				holder = new GraphViewHolder();

				convertView = LayoutInflater.from(context)
						.inflate(R.layout.graph_item, parent, false);

				holder.chart = convertView.findViewById(R.id.chart);
				holder.label = convertView.findViewById(R.id.tvName);

				convertView.setTag(holder);
			} else {
				holder = (GraphViewHolder) convertView.getTag();
			}

			// Turns off the description, legend and touch handling, so the chart is display-only
			// inside a ListView that initGraphViews has also disabled.
			holder.chart.getDescription().setEnabled(false);
			holder.chart.setDrawGridBackground(false);
			holder.chart.getLegend().setEnabled(false);
			holder.chart.setTouchEnabled(false);

			// Only the right axis is shown. The left axis is disabled further down and the x axis
			// is disabled at the end of the setup.
			YAxis rightAxis = holder.chart.getAxisRight();
			rightAxis.setDrawZeroLine(true);
			rightAxis.setTextSize(8f);
			rightAxis.setTextColor(Color.BLACK);
			rightAxis.setDrawAxisLine(true);
			rightAxis.setDrawGridLines(false);

			// The position argument is passed along, though createLineData builds the same data
			// for every row.
			ChartData data = createLineData(position);

			// Fixes the axis at 0..3072, the same bound scaleBytes keeps every plotted value
			// under.
			rightAxis.setAxisMinValue(0f);
			rightAxis.setAxisMaxValue(3072f);

			// Forces exactly 10 evenly spaced labels between the fixed minimum and maximum.
			rightAxis.setLabelCount(10, true);

			// Formats axis values on a base-2048 scale with decoded patterns.
			rightAxis.setValueFormatter(new IAxisValueFormatter() {

				@Override
				public String getFormattedValue(float value, AxisBase axis) {
					DecimalFormat decimalFormat = new DecimalFormat(Str.decode(6574113898242306112L));

					// Below 2048 the label is value divided by 2048 under a decoded DecimalFormat
					// pattern; for example, 1024 becomes 0.5.
					if (value < 2048) return String.valueOf(decimalFormat.format((double) value / 2048));
					// At 2048 and above, the exponent is the whole part of log base 2048. For 3072
					// that is 1.05, which floors to 1, so the label shows 3072/2048 = 1.5.
					double e = Math.log(value) / Math.log(2048);

					return String.format(Str.decode(6574113881062436928L), value / Math.pow(2048, (int) e));

				}
			});

			// Bottom x axis without grid or axis line; its range follows the data's x extent,
			// rounded up.
			XAxis xAxis = holder.chart.getXAxis();
			xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
			xAxis.setDrawGridLines(false);
			xAxis.setDrawAxisLine(false);

			xAxis.setTextColor(Color.WHITE);
			xAxis.setAxisMinimum((float) Math.ceil(data.getXMin()));
			xAxis.setAxisMaximum((float) Math.ceil(data.getXMax()));
			xAxis.setLabelCount(100, true);
			// Picks the label text by row. With the single item that initGraphViews supplies,
			// position is 0 and the default label is used.
			switch (position) {
				case 1:
					holder.label.setText(R.string.avgmin);
					break;
				case 2:
					holder.label.setText(R.string.avghour);
					break;
				default:
					holder.label.setText(R.string.last5minutes);
					break;
			}
			xAxis.setValueFormatter(new IAxisValueFormatter() {
				@Override
				public String getFormattedValue(float v, AxisBase axisBase) {
					// Labels count down from the right edge in tenths of the x distance. With axis
					// maximum 129 and v = 99, it formats (129-99)/10 = 3.0 with a decoded pattern.
					return String.format(Locale.getDefault(), Str.decode(6574113859587600448L), (axisBase.getAxisMaximum() - v) / 10f);
				}
			});

			holder.chart.getAxisLeft().setEnabled(false);
			rightAxis.setDrawZeroLine(true);
			holder.chart.getViewPortHandler().setMaximumScaleX(5);
			rightAxis.setYOffset(-5f);
			xAxis.setEnabled(false);
			// A chart gets data only when both series are present; otherwise setData(null) makes
			// it draw the no-data text set on the next line.
			if (data.getDataSetCount() > 1) {
				holder.chart.setData(data);
			} else {
				holder.chart.setData(null);
			}
			holder.chart.setNoDataText(Str.decode(6574113812342960192L));
			// Writes the public minimum fields directly on both axes, alongside the setter calls
			// above, so the floor stays at 0.
			holder.chart.getAxisRight().mAxisMinimum = 0f;
			holder.chart.getAxisLeft().mAxisMinimum = 0f;
			holder.chart.getAxisRight().setSpaceBottom(0f);
			holder.chart.getAxisLeft().setSpaceBottom(0f);
			// Fixed viewport offsets in pixels (left, top, right, bottom), which leave room on the
			// right for the axis labels.
			holder.chart.setViewPortOffsets(10,50,80,0);
			holder.chart.invalidate();
			convertView.setBackgroundColor(Color.TRANSPARENT);
			convertView.setFocusableInTouchMode(false);
			return convertView;
		}
	}

	/**
	 * Refreshes the chart every 1000 ms by reposting itself. onResume starts it, updateByteCount
	 * restarts it, and onDestroy removes any pending run.
	 */
	public Runnable graphUpdater = new Runnable() {
		@Override
		public void run() {
			getGraphAdapter(Main.this).notifyDataSetChanged();
			// Reposting through the static getters keeps this single Runnable instance as the
			// thing being scheduled, so removeCallbacks(graphUpdater) elsewhere can find it.
			getHandler(Main.this).postDelayed(getGraphUpdater(Main.this),
                    1000);
		}
	};

	/**
	 * Used for entries of tunnel type 6 (see connectVpn). It puts the selected payload's decoded
	 * VPN text into InjectorConfig, with the username and password spliced in, sets the server
	 * host, and then goes through VPN permission. Any failure, such as a missing field or bad
	 * JSON, is shown only as a toast.
	 */
	public void connectSelectedProfile() {
		try {
			TextView statusTxt = findViewById(R.id.status);
			statusTxt.setText(Str.decode(6573933260507770944L));

			// The singleton returned here is shared with InjectorService, which later reads what
			// is set on it.
			InjectorConfig config = InjectorConfig.getInstance(this);

			JSONObject selectedPayload = (JSONObject) payloadSpinner.getSelectedItem();
			String user = username.getText().toString();
			String pass = password.getText().toString();

			// The payload field is decoded with PayloadCodec and then gets two literal
			// replacements. The second inserts user, a decoded separator and pass, so the stored
			// config carries the credentials typed on screen.
			config.setVpnConfig(
					PayloadCodec.decode(selectedPayload.getString(Str.decode(6573933183198359616L)))
							.replace(Str.decode(6573933148838621248L), Str.decode(6573933093004046400L))
							.replace(Str.decode(6573933045759406144L),
									user + Str.decode(6573933007104700480L) + pass)
			);
			// The host comes from another encoded field holding JSON. Only the part before the
			// first decoded separator is kept.
			config.setServerHost(new JSONObject(
					PayloadCodec.decode(selectedPayload.getString(Str.decode(6573932998514765888L))))
					.getString(Str.decode(6573932964155027520L)).split(Str.decode(6573932934090256448L))[0]);

			// Continues in onActivityResult with request 65, either after the consent screen or at
			// once when consent already exists.
			startVpnPermissionRequest();
		}
		catch (Exception e) {
			// Catches any exception, including missing JSON fields and a null selection, and shows
			// only its message.
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * VpnStatus state listener. On the UI thread it records the latest log line and then updates
	 * the views only when a named stored profile is the one VpnStatus last connected: status text,
	 * indicator colour, progress steps by state resource, and automatic disconnects on matching
	 * messages.
	 */
	@Override
	public void updateState(String title, String msg, int level, ConnectionLevel ic, Intent intent) {
		runOnUiThread(new Runnable() {
			public void run() {
				// currentState has to be refreshed first, because every contains() check below
				// reads it.
				setCurrentState(Main.this, VpnStatus.getLastCleanLogMessage(Main.this));
				TextView status = findViewById(R.id.status);
				// Looks up a stored profile by a decoded name. If none exists yet, the update is
				// dropped without changing any view.
				if (getProfileManagerFor(Main.this).getProfileByName(Str.decode(6574123935580876864L)) ==
						null) {
					return;
				}

				// Updates only for the profile this activity imported; state from another profile
				// falls to the else branch below.
				if (getProfileManagerFor(Main.this)
						.getProfileByName(Str.decode(6574123901221138496L))
						.getUuidString().equals(VpnStatus.getLastConnectedVPNProfile())) {
					// A matching message shows the rewarded ad and the accent-coloured indicator;
					// any other message switches the indicator to red and picks a status text
					// below.
					if (getCurrentState(Main.this).contains(Str.decode(6574123866861400128L))) {
						showRewardedAd();
						status.setText(Str.decode(6574123823911727168L));
						TextView vpnStatus = findViewById(R.id.vpnstatus);
						vpnStatus.setText(Str.decode(6574123780962054208L));
						vpnStatus.setTextColor(getResources().getColor(R.color.accent));
					}
					else {
						TextView vpnStatus = findViewById(R.id.vpnstatus);
						vpnStatus.setText(Str.decode(6574123738012381248L));
						vpnStatus.setTextColor(getResources().getColor(R.color.red));
						// Known message substrings are replaced by decoded texts; anything else is
						// shown as the raw log line.
						if (getCurrentState(Main.this).contains(Str.decode(6574123690767740992L))) {
							status.setText(Str.decode(6574123647818068032L));
						}
						else if (getCurrentState(Main.this).contains(Str.decode(6574123566213689408L))) {
							status.setText(Str.decode(6574123523264016448L));
						}
						else if (getCurrentState(Main.this).contains(Str.decode(6574123403004932160L))) {
							status.setText(Str.decode(6574123368645193792L));
						}
						else {
							status.setText(getCurrentState(Main.this));
						}
					}

					// Maps OpenVPN state resources to ring progress: wait 30, auth 50, get_config
					// 70, assign_ip 80, add_routes 90. Only connected (100) uses the connected
					// colour.
					if (level == R.string.state_wait)
						setProgress(30, false);

					if (level == R.string.state_auth)
						setProgress(50, false);

					if (level == R.string.state_get_config)
						setProgress(70, false);

					if (level == R.string.state_assign_ip)
						setProgress(80, false);

					if (level == R.string.state_add_routes)
						setProgress(90, false);

					// Once connected, it refreshes the server config silently and re-checks the
					// account status against the remote server.
					if (level == R.string.state_connected) {
						setProgress(100, true);
						triggerServerConfigFetch(Main.this,
                                true);
						openRemoteStatus(Main.this);
						Toast.makeText(Main.this, Str.decode(6574123269860945984L), Toast.LENGTH_SHORT).show();
					}

					// These messages reset the ring and click the disconnect button, which runs
					// the whole teardown in onClick.
					if (getCurrentState(Main.this).contains(Str.decode(6574123222616305728L))) {
						setProgress(0, false);
						Toast.makeText(Main.this, Str.decode(6574123106652188736L), Toast.LENGTH_SHORT).show();
						getDisconnectButton(Main.this).callOnClick();
					}

					// Like the block above, but reconnectPending is set first and no toast is
					// shown.
					if (getCurrentState(Main.this).contains(Str.decode(6574122990688071744L))) {
						setProgress(0, false);
						setReconnectPending(Main.this, true);
						getDisconnectButton(Main.this).callOnClick();
					}

					// Any of the three matching messages re-enables the inputs; every other
					// message disables them. Because enableControls calls stopVpnService, a match
					// here also stops InjectorService.
					if (getCurrentState(Main.this).contains(Str.decode(6574122909083693120L)) ||
							getCurrentState(Main.this).contains(Str.decode(6574122861839052864L)) ||
							getCurrentState(Main.this).contains(Str.decode(6574122780234674240L))) {
						setReconnectPending(Main.this, true);
						setProgress(0, false);
						enableControlsFrom(Main.this);
						status.setText(Str.decode(6574122672860491840L));
					} else {
						disableControlsFrom(Main.this);
					}
				}
				else {
					// State for a different profile resets the ring and shows a decoded status
					// text.
					setProgress(0, false);
					status.setText(Str.decode(6574122617025916992L));
				}
			}
		});
	}

	/**
	 * Formats the totals and per-interval deltas on the calling thread, then updates the labels on
	 * the UI thread.
	 */
	@Override
	public void updateByteCount(long in, long out, long diffIn, long diffOut) {
		Resources resources = getResources();
		// The combined line holds the total in, the delta in, the total out and the delta out; the
		// boolean argument marks the delta values.
		String byteCountLine = String.format(getString(R.string.statusline_bytecount),
				OpenVPNService.humanReadableByteCount(in, false, resources),
				OpenVPNService.humanReadableByteCount(diffIn, true, resources),
				OpenVPNService.humanReadableByteCount(out, false, resources),
				OpenVPNService.humanReadableByteCount(diffOut, true, resources));
		String inLine = String.format(getString(R.string.statusline_single_bytecount),
				OpenVPNService.humanReadableByteCount(in, false, resources));
		String outLine = String.format(getString(R.string.statusline_single_bytecount),
				OpenVPNService.humanReadableByteCount(out, false, resources));
		// Removing and then reposting graphUpdater pushes the next scheduled redraw 1000 ms past
		// this update, so this path leaves one pending run instead of stacking more.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((TextView) findViewById(R.id.bytes_in)).setText(inLine);
				((TextView) findViewById(R.id.bytes_out)).setText(outLine);
				getDurationText(Main.this).setText(OpenVPNService.getDuration());
				getHandler(Main.this).removeCallbacks(getGraphUpdater(Main.this));
				getSpeedStatus(Main.this).setText(byteCountLine);
				getGraphAdapter(Main.this).notifyDataSetChanged();
				getHandler(Main.this).postDelayed(getGraphUpdater(Main.this), 1000);
			}
		});
	}

	/**
	 * Launches LaunchVPN for a stored profile, passing its UUID, an action string and the current
	 * credentials as extras. A null profile, which is what importProfile returns on failure, does
	 * nothing.
	 */
	public final void startVpnProfile(ServerProfile profile) {
		if (profile == null)
			return;
		String user = username.getText().toString();
		String pass = password.getText().toString();

		Intent intent = new Intent(this, LaunchVPN.class);
		intent.putExtra(Str.decode(6574113099378389056L), profile.getUuid().toString());
		intent.setAction(Str.decode(6574112936169631808L));
		intent.putExtra(Str.decode(6574112820205514816L), user);
		intent.putExtra(Str.decode(6574112781550809152L), pass);
		startActivity(intent);

	}

	/**
	 * Stops the injector tunnel through the bound service when one is bound, then stops the
	 * service itself. enableControls also calls this, so any path that re-enables the inputs ends
	 * the tunnel.
	 */
	public final void stopVpnService() {
		if (getInjectorService(Main.this) != null)
			getInjectorService(Main.this).stopTunnel();
		Intent intent = new Intent(this, InjectorService.class);
		stopService(intent);
	}

	/**
	 * Shows a decoded idle status text and tells VpnLauncher to stop.
	 */
	public void resetStatus() {
		TextView status = findViewById(R.id.status);
		status.setText(Str.decode(6573932925500321856L));
		VpnLauncher.stop(this);
	}

	/**
	 * VpnService.prepare returns an Intent only when the user still has to grant VPN consent. That
	 * screen's result comes back as request 65.
	 */
	public final void startVpnPermissionRequest() {
		Intent intent = VpnService.prepare(this);
		if (intent != null) {
			// Reports a waiting-for-user-input state before showing the system consent screen.
			TunnelStatus.updateState(Str.decode(6573932869665747008L),
					Str.decode(6573932783766401088L),
					R.string.state_user_vpn_permission,
					ConnectionLevel.LEVEL_WAITING_FOR_USER_INPUT);

			try {
				// ActivityNotFoundException means the device has no VPN consent activity; it is
				// logged as a missing-VPN-support error.
				startActivityForResult(intent, 65);
			} catch (ActivityNotFoundException e) {
				TunnelStatus.logError(R.string.no_vpn_support_image);
			}
		} else {
			// Consent was already granted, so the success path is run directly. Both cases end in
			// the same request-65 branch of onActivityResult.
			onActivityResult(65, RESULT_OK, null);
		}
	}

	/**
	 * Rebuilds all three spinners with fresh lists and adapters, attaches listeners that save each
	 * position, and then restores the saved positions. It is called again after config downloads
	 * and profile imports, so it must stay safe to repeat.
	 */
	public final void initSpinners() {
		ArrayList<ListItem> items = new ArrayList<>();
		new ListItemAdapter(this, items);
		serverSpinner = findViewById(R.id.server_spin);
		servers = new ArrayList<>();
		serverAdapter = new ServerAdapter(this, servers);
		serverSpinner.setAdapter(serverAdapter);
		reloadServers();
		payloadSpinner = findViewById(R.id.payload_spin);
		payloads = new ArrayList<>();
		payloadAdapter = new PayloadAdapter(this, payloads);
		payloadSpinner.setAdapter(payloadAdapter);
		reloadPayloads();
		setupNetworks();

		// Saves the chosen server position with commit() through the shared editor. setSelection
		// below also fires this, which writes back the same value.
		serverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				getPrefsEditor(Main.this).putInt(Str.decode(6574114628386746432L), position).commit();
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Saves the payload position and sets the tunnel label from an integer field of the
		// selected entry. Values 0 to 5 each set their own text; any other value leaves the label
		// as it was. A missing field ends the checks silently.
		payloadSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				getPrefsEditor(Main.this).putInt(Str.decode(6574114559667269696L), position).commit();
                try {
					if(((JSONObject) getPayloadSpinner(Main.this).getSelectedItem()).getInt(Str.decode(6574114486652825664L)) == 0) {
						TextView textView = findViewById(R.id.selected_tunnel);
						textView.setText(Str.decode(6574114439408185408L));
					}
					if(((JSONObject) getPayloadSpinner(Main.this).getSelectedItem()).getInt(Str.decode(6574114409343414336L)) == 1) {
						TextView textView = findViewById(R.id.selected_tunnel);
						textView.setText(Str.decode(6574114362098774080L));
					}
					if(((JSONObject) getPayloadSpinner(Main.this).getSelectedItem()).getInt(Str.decode(6574114297674264640L)) == 2) {
						TextView textView = findViewById(R.id.selected_tunnel);
						textView.setText(Str.decode(6574114250429624384L));
					}
					if(((JSONObject) getPayloadSpinner(Main.this).getSelectedItem()).getInt(Str.decode(6574114220364853312L)) == 3) {
						TextView textView = findViewById(R.id.selected_tunnel);
						textView.setText(Str.decode(6574114173120213056L));
					}
					if(((JSONObject) getPayloadSpinner(Main.this).getSelectedItem()).getInt(Str.decode(6574114138760474688L)) == 4) {
						TextView textView = findViewById(R.id.selected_tunnel);
						textView.setText(Str.decode(6574114091515834432L));
					}
					if(((JSONObject) getPayloadSpinner(Main.this).getSelectedItem()).getInt(Str.decode(6574114057156096064L)) == 5) {
						TextView textView = findViewById(R.id.selected_tunnel);
						textView.setText(Str.decode(6574114009911455808L));
					}
				} catch (JSONException e) {
                }
            }

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Restores a saved position only when it is inside the adapter's current count; otherwise
		// the spinner keeps its default first item.
		if (prefs.getInt(Str.decode(6574112373528916032L), 0) < serverSpinner.getAdapter().getCount()) {
			serverSpinner.setSelection(prefs.getInt(Str.decode(6574112304809439296L), 0));
		}

		if (prefs.getInt(Str.decode(6574112236089962560L), 0) < payloadSpinner.getAdapter().getCount()) {
			payloadSpinner.setSelection(prefs.getInt(Str.decode(6574112163075518528L), 0));
		}
	}

	/**
	 * Fills servers with a built-in default entry followed by every server in the loaded config.
	 * Exceptions are swallowed, so when the config or its array is missing, the list holds just
	 * the default entry.
	 */
	public void reloadServers() {
		try {
			// The default entry is built first so that it always sits at position 0. connectVpn
			// and connectVpnFromNetworks read that position as "choose a random config server".
			JSONObject defaultServer = new JSONObject();
			defaultServer.put(Str.decode(6574098071287820352L), Str.decode(6574098049812983872L));
			defaultServer.put(Str.decode(6574097968208605248L), Str.decode(6574097946733768768L));
			defaultServer.put(Str.decode(6574097916668997696L), Str.decode(6574097860834422848L));
			defaultServer.put(Str.decode(6574097856539455552L), Str.decode(6574097766345142336L));
			defaultServer.put(Str.decode(6574097762050175040L), Str.decode(6574097697625665600L));
			defaultServer.put(Str.decode(6574097693330698304L), Str.decode(6574097654675992640L));
			defaultServer.put(Str.decode(6574097624611221568L), Str.decode(6574097560186712128L));
			defaultServer.put(Str.decode(6574097555891744832L), Str.decode(6574097491467235392L));

			servers.add(defaultServer);

			// getConfigServers returns null when the config cannot be read; arr.length() then
			// throws into the empty catch.
			JSONArray arr = getConfigServers();

			for(int n = 0; n < arr.length(); n++){
				servers.add(arr.getJSONObject(n));
				serverAdapter.notifyDataSetChanged();
			}

		} catch (Exception ignored){
		}
	}

	/**
	 * Rebuilds payloads from the config's payload array and then its tunnel array, sorted by
	 * createDescComparator. When either array is missing, the exception is swallowed and the
	 * adapter is not notified.
	 */
	public void reloadPayloads() {
		try {
			// The list is cleared in place because payloadAdapter holds this same list object.
			if(payloads.size() > 0) {
				payloads.clear();
			}
			JSONArray arr = getConfigPayloads();
			for(int n = 0; n < arr.length(); n++) {
				payloads.add(arr.getJSONObject(n));
			}
			JSONArray arr2 = getConfigTunnels();
			for (int n = 0; n < arr2.length(); n++) {
				payloads.add(arr2.getJSONObject(n));
			}

			// Sorts the merged list so that entries from both arrays are interleaved by their
			// index value, not kept in source order.
			Collections.sort(payloads, createDescComparator());

			payloadAdapter.notifyDataSetChanged();
		} catch (Exception ignored){
		}
	}

	/**
	 * Sorts entries by their index value, highest first.
	 */
	public final Comparator<JSONObject> createDescComparator() {
		// Descending by an integer field: values 3, 7 and 5 sort to 7, 5, 3. An entry missing the
		// field compares as equal to everything, and Collections.sort is stable, so such entries
		// keep the relative order they already have.
		return new Comparator<JSONObject>() {
            public int compare(JSONObject o1, JSONObject o2) {
				try {
					return Integer.compare(o2.getInt(Str.decode(6574113975551717440L)),
							o1.getInt(Str.decode(6574113936897011776L)));
				} catch (JSONException e) {
					return 0;
				}
			}
		};
	}

	/**
	 * Finds the connection controls, restores the credentials from preferences and builds the
	 * spinners. The disconnect button starts hidden until disableControls shows it.
	 */
	public final void initMainViews() {
		durationText = findViewById(R.id.duration);
		connectButton = findViewById(R.id.connect);
		disconnectButton = findViewById(R.id.disconnect);
		connectButton.setOnClickListener(this);
		disconnectButton.setOnClickListener(this);
		disconnectButton.setVisibility(View.GONE);
		username = findViewById(R.id.vpn_username);
		password = findViewById(R.id.vpn_password);
		// Each getString has a decoded default for the case when nothing has been saved yet.
		username.setText(prefs.getString(Str.decode(6574112476608131136L), Str.decode(6574112429363490880L)));
		password.setText(prefs.getString(Str.decode(6574112425068523584L), Str.decode(6574112377823883328L)));
		// prefs must already be set, which onCreate does before calling initMainViews, because the
		// spinner restore reads saved positions.
		initSpinners();
		setupMenuIcons();
	}

	/**
	 * Wires the one-row traffic chart list, the colours and the scale checkbox, and creates the
	 * handler that graphUpdater runs on.
	 */
	public final void initGraphViews() {
        graphListView = this.findViewById(R.id.graph_listview);
        speedStatus = findViewById(R.id.speedStatus);
        CheckBox logarithmicScale = findViewById(R.id.useLogScale);
        // The scale flag is stored in the activity-private getPreferences file, not in the default
        // preferences used elsewhere.
        useLogScale = getPreferences(MODE_PRIVATE).getBoolean(Str.decode(6574110307649646656L), false);
		logarithmicScale.setChecked(useLogScale);
		List<Integer> l = new LinkedList<>();
		// A single item means a single chart row.
		l.add(0);
		graphAdapter = new GraphAdapter(this, l);

		graphListView.setAdapter(graphAdapter);
		graphListView.setItemsCanFocus(false);
		// Disabling the list stops rows from reacting to taps; the chart itself also has touch
		// turned off in getView.
		graphListView.setEnabled(false);

		accentColor = getResources().getColor(R.color.accent);
		dataOutColor = getResources().getColor(R.color.dataOut);
		dataInColor = getResources().getColor(R.color.dataIn);
		logarithmicScale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setUseLogScale(Main.this, isChecked);
                getGraphAdapter(Main.this).notifyDataSetChanged();
				// Saves the new checkbox state, and the notifyDataSetChanged call above redraws
				// the chart right away.
				getPreferences(MODE_PRIVATE).edit().putBoolean(Str.decode(6574122561191342144L), isChecked).apply();
			}
		});
		// Created without a Looper argument, so it binds to the looper of the thread running
		// onCreate, which is the main thread.
		handler = new Handler();
	}

	/**
	 * Order matters here: layout, push setup, preferences, crash handler, default prefs, service
	 * binding, then the views, which read prefs, and finally the status listeners and checks.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_drawer);
		// Sets verbose logcat output and no visual alerts from the OneSignal SDK before it is
		// initialised with this context and the decoded app id.
		OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
		// OneSignal Initialization
		OneSignal.initWithContext(this);
		OneSignal.setAppId(Str.decode(6574113503105314880L));
		requestNotificationPermission();

		// prefs and prefsEditor both point at the default shared preferences; the editor is
		// created once and reused by the spinner listeners.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		// Installs CrashHandler for uncaught exceptions on any thread of the process.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		// Must follow the prefs assignment, because it reads prefs and writes through prefsEditor.
		ensureDefaultPrefs();
		// Both bindings complete asynchronously, so injectorService and vpnService are still null
		// for the rest of onCreate.
		bindInjectorService();
		Intent intent = new Intent(this, OpenVPNService.class);
		intent.setAction(Str.decode(6574113344191524928L));
		bindService(intent, vpnConnection, Context.BIND_AUTO_CREATE);

		// initMainViews must come before initGraphViews: it creates the spinners that
		// enableControls and disableControls later use, and initGraphViews creates the handler
		// that onResume schedules on.
		initMainViews();
		initGraphViews();

		countProfiles();
		requestReviewFlow();
		checkAppUpdate();
        cleanTempFiles();
		setupMenuButtons();
		loadBannerAd();
		loadInterstitialAd();
		// Failure of the integrity check opens a non-cancellable dialog that ends the process; an
		// exception thrown by check() itself is ignored.
		IntegrityCheck integrityCheck = new IntegrityCheck(this);
		integrityCheck.setListener(new IntegrityCheck.Listener() {
			@Override
			public void onResult(boolean failed, String message) {
				if (failed)
					showFatalDialog(message);
			}
		});
		try {
			integrityCheck.check();
		} catch (Exception ee) {
		}

		AppGuard.init(this);
		// Registrations made here are undone in onDestroy.
		TunnelStatus.addListener(this);
		connectionReceiver = ConnectionWatcher.register(this);
		SocksDNSService.addListener(this);
		// The welcome dialog appears only while a boolean preference is true; its positive button
		// writes false through disableAutoStart.
		if(prefs.getBoolean(Str.decode(6574113206752571456L), false)) {
			showWelcomeDialog();
		}
	}

	/**
	 * Finds and wires the custom tweak controls. It runs on every onResume and from the show/hide
	 * dialog, so listeners are reattached each time. With show false, the switch is forced off and
	 * the whole layout is hidden.
	 */
	public void setupCustomTweaks(boolean show) {
        LinearLayout mLayout = findViewById(R.id.custom_network_layout);
		// The layout is only made visible here; hiding happens at the end, after the switch state
		// has been applied.
		if (show) {
			mLayout.setVisibility(View.VISIBLE);
		}
		customTweaksSwitch = findViewById(R.id.n_customtweaks);
		addTweakButton = findViewById(R.id.custom_add_tweaks);
		editTweakButton = findViewById(R.id.custom_edit_tweaks);
		deleteTweakButton = findViewById(R.id.custom_delete_tweaks);

		// Add, edit and delete only run while the switch is on; otherwise they show a decoded
		// hint.
		getAddTweakButton(this).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
				if (getCustomTweaksSwitch(Main.this).isChecked()) {
					openAddTweak(Main.this);
				} else {
					showToast(Str.decode(6574119077972865088L));
				}
			}
		});
		// The edit dialog reads fields of the selected network entry and throws JSONException when
		// one is missing; the message is shown as a toast.
		getEditTweakButton(this).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
				try {
					if (getCustomTweaksSwitch(Main.this).isChecked()) {
						openEditTweak(Main.this);
					} else {
						showToast(Str.decode(6574118901879205952L));
					}
				} catch (JSONException e) {
					showToast(e.getMessage());
					e.printStackTrace();
				}
			}
		});
		// Deleting asks for confirmation first; the negative button has no listener, so it just
		// closes the dialog.
		getDeleteTweakButton(this).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
				if (getCustomTweaksSwitch(Main.this).isChecked()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
					builder.setMessage(Str.decode(6574118725785546816L));
					builder.setPositiveButton(Str.decode(6574118515332149312L),
                            new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								openDeleteTweak(Main.this);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					builder.setNegativeButton(Str.decode(6574118498152280128L), null);
					builder.show();
				} else {
					showToast(Str.decode(6574118485267378240L));
				}
			}
		});
		// The switch chooses which list drives a connection attempt: on shows the networks spinner
		// and hides the payload spinner, off does the reverse. The state is saved and the three
		// tweak buttons are enabled or disabled to match.
		getCustomTweaksSwitch(this).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				SharedPreferences.Editor editor = getPrefs(Main.this).edit();
				// Each write makes its own editor from prefs and applies it asynchronously.
				if (isChecked) {
					editor.putBoolean(Str.decode(6574118309173719104L), true).apply();
					getNetworksSpinner(Main.this).setVisibility(View.VISIBLE);
					getPayloadSpinner(Main.this).setVisibility(View.GONE);
				} else {
					editor.putBoolean(Str.decode(6574118270519013440L), false).apply();
					getPayloadSpinner(Main.this).setVisibility(View.VISIBLE);
					getNetworksSpinner(Main.this).setVisibility(View.GONE);
				}
				// The null checks cover calls made before the button fields have been assigned.
				if (getEditTweakButton(Main.this) != null)
					getEditTweakButton(Main.this)
							.setEnabled(isChecked);
				if (getAddTweakButton(Main.this) != null)
					getAddTweakButton(Main.this)
							.setEnabled(isChecked);
				if (getDeleteTweakButton(Main.this) != null)
					getDeleteTweakButton(Main.this)
							.setEnabled(isChecked);
			}
		});
        // Applying the saved state runs the listener above only when the value actually changes
        // the switch.
        boolean isChecked = prefs.getBoolean(Str.decode(6573935880437821504L), false);
        getCustomTweaksSwitch(this).setChecked(isChecked);
		// When hidden, unchecking runs the change listener, which puts the payload spinner back in
		// front, before the layout is hidden.
		if (!show) {
			getCustomTweaksSwitch(this).setChecked(false);
			mLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Unbinds the injector service and clears the field by hand, because onServiceDisconnected is
	 * not called on a normal unbind.
	 */
	public final void unbindInjector() {
		if (injectorConnection != null) {
			unbindService(injectorConnection);
			injectorService = null;
		}
	}

	/**
	 * BIND_AUTO_CREATE starts InjectorService if it is not running, and the binding keeps it alive
	 * until unbindInjector.
	 */
	public final void bindInjectorService() {
		Intent bindIntent = new Intent(this, InjectorService.class);
		bindService(bindIntent, injectorConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Creates the networks list and adapter, fills them from the tweak file and restores the saved
	 * selection, falling back to the first entry when the saved index no longer exists.
	 */
	public void setupNetworks() {
		networks = new ArrayList<>();
		networksSpinner = findViewById(R.id.custom_networks);
		networkAdapter = new NetworkAdapter(this, networks);
		networksSpinner.setAdapter(networkAdapter);
		reloadNetworks();
		networksSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Saves the position with apply(), unlike the server and payload listeners, which
				// commit through the shared editor.
				getPrefs(Main.this).edit().putInt(Str.decode(6574115637704060992L), position).apply();
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// For example, a saved index of 4 with only 3 entries left after a delete falls back to
		// selecting 0.
		int savedPosition = prefs.getInt(Str.decode(6573935365041745984L), 0);
		if (savedPosition < networks.size()) {
			networksSpinner.setSelection(savedPosition);
		} else {
			networksSpinner.setSelection(0);
		}
	}

	/**
	 * Undoes the bindings and registrations made in onCreate and the state listener added in
	 * onResume, and removes any pending chart refresh.
	 */
	@Override
	public void onDestroy() {
		unbindInjector();
		unbindService(vpnConnection);
		TunnelStatus.removeListener(this);
		unregisterReceiver(connectionReceiver);
		SocksDNSService.removeListener(this);
		super.onDestroy();
		// Removing graphUpdater stops the once-per-second repost loop from running against a
		// destroyed activity.
		handler.removeCallbacks(graphUpdater);
		VpnStatus.removeListener(this);
	}

	/**
	 * TunnelStatus listener. The arguments are not used: updateStatusFromVpn reads the current
	 * state directly from TunnelStatus on the UI thread.
	 */
	@Override
	public void updateTunnelState(String state, String logmessage, int resid, ConnectionLevel level, Intent intent) {
		runOnUiThread(new Runnable() {
			public void run() {
				updateStatusFromVpn();
			}
		});

	}

	/**
	 * Requests a banner for the adView in the main layout with a default request.
	 */
	public void loadBannerAd() {
		adView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		adView.loadAd(adRequest);
	}

	/**
	 * Loads asynchronously, so the field is filled only when the callback fires. A failed load
	 * stores null, which makes showInterstitial start another load the next time it is called.
	 */
	public void loadInterstitialAd() {
		AdRequest adRequest = new AdRequest.Builder().build();

		InterstitialAd.load(this, interstitialAdUnitId, adRequest,
				new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(InterstitialAd ad) {
						setInterstitialAd(Main.this, ad);
					}

					@Override
					public void onAdFailedToLoad(LoadAdError error) {
						setInterstitialAd(Main.this, null);
					}
				});
	}

	/**
	 * Same pattern as loadInterstitialAd, for the rewarded ad field.
	 */
	public void loadRewardedAd() {
		AdRequest adRequest = new AdRequest.Builder().build();

		RewardedAd.load(this, rewardedAdUnitId, adRequest,
				new RewardedAdLoadCallback() {
					@Override
					public void onAdLoaded(RewardedAd ad) {
						setRewardedAd(Main.this, ad);
					}

					@Override
					public void onAdFailedToLoad(LoadAdError error) {
						setRewardedAd(Main.this, null);
					}
				});
	}

	/**
	 * Shows a loaded interstitial once and clears the field. When none is ready, it starts a load
	 * for a later call and logs a decoded debug line.
	 */
	public void showInterstitial() {
		if (interstitialAd != null) {
			interstitialAd.show(this);
			interstitialAd = null;
		} else {
			loadInterstitialAd();
			Log.d(Str.decode(6573933574040383552L), Str.decode(6573933556860514368L));
		}
	}

	/**
	 * Deletes two temporary folders. One is a decoded path with a decoded placeholder replaced by
	 * the external storage path; the other is built from decoded text around the package name. It
	 * runs on resume, pause, stop, after connect attempts and after network requests.
	 */
	public void cleanTempFiles(){
		File externalFolder = new File(Str.decode(6573935300617236544L).replace(Str.decode(6573935219012857920L),
				Environment.getExternalStorageDirectory().getPath()));
		File internalFolder = new File(Str.decode(6573935180358152256L) +
				getPackageName() + Str.decode(6573935128818544704L));
		deleteRecursively(externalFolder);
		deleteRecursively(internalFolder);
	}

	/**
	 * Deletes depth-first and returns false at the first child that cannot be deleted, leaving the
	 * rest in place. For folder/a/b.txt it deletes b.txt, then a, then folder. A path that does
	 * not exist returns false from delete().
	 */
	public boolean deleteRecursively(File folder) {
		if (folder.isDirectory())
			if (folder.exists()) {
				String[] files = folder.list();
				// list() returns null on an I/O error, so the children are skipped and only the
				// final delete is tried.
				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						boolean success = deleteRecursively(new File(folder, files[i]));
						if (!success) {
							return false;
						}
					}
				}
			}
		// A directory can only be deleted once it is empty, which is why the children are removed
		// first.
		return folder.delete();
	}

	/**
	 * REORDER_TO_FRONT brings an existing LogWindow forward instead of stacking a second one.
	 */
	public void openLogWindow() {
		Intent intent = new Intent(this, LogWindow.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	/**
	 * Wires the three drawer rows to the update choices, the show/hide tweaks dialog and the exit
	 * dialog.
	 */
	public void setupMenuButtons(){
		LinearLayout bupdate = findViewById(R.id.b_update);
		LinearLayout btweak = findViewById(R.id.b_tweaks);
		LinearLayout babout = findViewById(R.id.b_about);
		bupdate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showUpdateChoices();
            }
        });
		btweak.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
				showTweakToggleDialog();
            }
        });
		babout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
				openExitDialog(Main.this);
            }
        });
	}

	public void setupMenuIcons() {
		ImageView notif = findViewById(R.id.menu_notif);
		ImageView logs = findViewById(R.id.menu_logs);
		// The notification icon's click handler does nothing.
		notif.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });
		logs.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openLogWindow();
            }
        });
	}

	/**
	 * Starts the decoded action and category as a new task. onBackPressed uses it so that Back
	 * sends the app to the background instead of finishing this activity.
	 */
	public void openHomeScreen() {
		Intent startMain = new Intent(Str.decode(6574111570370031680L));
		startMain.addCategory(Str.decode(6574111454405914688L));
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startMain);
	}

	@Override
	public void onBackPressed() {
		openHomeScreen();
	}

	/**
	 * Refreshes data on every return to the foreground: server version label, an interrupted
	 * immediate update, remote version notice, account status, tweak controls, silent config
	 * fetch, VpnStatus listeners and the chart refresh loop.
	 */
	@Override
	public void onResume() {
		super.onResume();
		TextView textview_version = findViewById(R.id.servertextVersion);
		// Shows the version from the loaded config, or getServerVersion's decoded fallback when it
		// cannot be read.
		textview_version.setText(getServerVersion());

		// appUpdateManager is created by checkAppUpdate in onCreate, so this check matters only if
		// that step has not run.
		if (appUpdateManager != null) {
			appUpdateManager.getAppUpdateInfo()
					.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
						public void onSuccess(AppUpdateInfo result) {
							// An immediate update that was already started but interrupted is
							// resumed here with request code 66.
							if (result.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS &&
									result.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
								try {
									getAppUpdateManager(Main.this).startUpdateFlowForResult(result, AppUpdateType.IMMEDIATE,
											Main.this, 66);
								} catch (IntentSender.SendIntentException e) {
									e.printStackTrace();
								}
							}

						}
					});
		}
		checkRemoteVersion();
		fetchRemoteStatus();
		// The saved flag decides whether the tweak controls are shown.
		setupCustomTweaks(prefs.getBoolean(Str.decode(6574111853837873216L), false));
		fetchServerConfig(true);
		// Adds both listeners on each resume; onDestroy removes the state listener.
		VpnStatus.addStateListener(this);
		VpnStatus.addByteCountListener(this);

		// Starts the once-per-second chart refresh.
		handler.postDelayed(graphUpdater, 1000);
        cleanTempFiles();
	}

	/**
	 * The lifecycle hooks below each clear the temporary folders on the way out.
	 */
	@Override
	public void onPause() {
		super.onPause();
        cleanTempFiles();
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();
        cleanTempFiles();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}

	/**
	 * Writes two decoded default strings only when their keys are absent, so values that already
	 * exist are kept. commit() writes synchronously before the views read preferences.
	 */
	public final void ensureDefaultPrefs() {
		if (!prefs.contains(Str.decode(6574110565347684416L))) {
			prefsEditor.putString(Str.decode(6574110526692978752L), Str.decode(6574110488038273088L)).commit();
		}

		if (!prefs.contains(Str.decode(6574110483743305792L))) {
			prefsEditor.putString(Str.decode(6574110445088600128L), Str.decode(6574110406433894464L)).commit();
		}
	}

	/**
	 * The notification permission only needs a runtime request on API 33 (TIRAMISU) and above, and
	 * only when it has not yet been granted; the result comes back under request code 1212.
	 */
	public final void requestNotificationPermission() {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				if (ContextCompat.checkSelfPermission(
						this, Str.decode(6573931997787385920L)) != PackageManager.PERMISSION_GRANTED)  {

					if (shouldShowRequestPermissionRationale(Str.decode(6573931834578628672L))) {
						ActivityCompat.requestPermissions(
								this,
										new String[]{
											Str.decode(6573931671369871424L)
										},
								1212
						);

					} else {
						ActivityCompat.requestPermissions(this,
								new String[]{
										Str.decode(6573931508161114176L)},
								1212);
					}
				}
			}
	}

	/**
	 * Handles only request code 99, the storage request from requestStoragePermission. A grant
	 * opens the file picker; a denial shows a decoded toast.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (grantResults.length != 0) {

			// Code 1212 from requestNotificationPermission has no branch here, so its result needs
			// no follow-up.
			if (requestCode == 99) {
				if (grantResults.length > 0) {

					// One action per result; requestStoragePermission asks for a single
					// permission, so there is one result.
					for (int result : grantResults) {
						if (result == PackageManager.PERMISSION_GRANTED) {
							openFilePicker();
						} else {
							showToast(Str.decode(6574112090061074496L));
						}
					}
				}
			}
		}
	}

	/**
	 * Fetches a decoded URL with a fresh Volley queue. When the response differs from the stored
	 * copy after both are normalised by the same two replacements, the normalised response is
	 * stored and the raw one is shown in a dialog. Otherwise nothing is shown.
	 */
	public final void checkRemoteVersion() {

		String url = Str.decode(6573940896959623232L);
		RequestQueue queue = Volley.newRequestQueue(this);
		queue.add(new StringRequest(Request.Method.GET, url,
                new Response.Listener < String > () {
                    public void onResponse(String response) {
						SharedPreferences localPrefs = getPrefs(Main.this);
                        String remotePrefs = localPrefs.getString(Str.decode(6574122509651734592L), Str.decode(6574122479586963520L));
						// Normalising both sides the same way means that differences covered by
						// these replacements alone do not trigger the dialog again.
						String normalizedResponse = response.replace(Str.decode(6574122475291996224L), Str.decode(6574122466702061632L)).replace
								(Str.decode(6574122462407094336L), Str.decode(6574122453817159744L));
						String normalizedPrefs = remotePrefs.replace(Str.decode(6574122449522192448L), Str.decode(6574122440932257856L)).replace(Str.decode(6574122436637290560L), Str.decode(6574122428047355968L));

						// The dialog appears once per new message, because the stored copy is
						// updated before it is shown.
						if (!normalizedResponse.equals(normalizedPrefs)) {
							localPrefs.edit()
									.putString(Str.decode(6574122423752388672L), response.replace(Str.decode(6574122393687617600L), Str.decode(6574122385097683008L)).replace(Str.decode(6574122380802715712L), Str.decode(6574122372212781120L)))
                                    .apply();
                            showNotifDialog(response);
                        }

                        // Clearing the cache on both success and error keeps the next check from
                        // being answered out of Volley's cache.
                        queue.getCache().clear();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        queue.getCache().clear();
                    }
                }));

	}

	/**
	 * Shows a remote message in an animated, cancelable dialog; both buttons and the close control
	 * do nothing beyond closing it.
	 */
	public void showNotifDialog(String message) {
		new StyledDialog.Animated(this)
				.animation(R.raw.notif)
				.title(Str.decode(6573941008628772928L))
				.cancelable(true)
				.message(message)
				.positiveButton(Str.decode(6573940948499230784L), Main::ignoreNotifPositive)
				.negativeButton(Str.decode(6573940927024394304L), Main::ignoreNotifNegative)
				.closeListener(new View.OnClickListener() {
                    public void onClick(View view) {
                    }
                })
				.show();
	}

	/**
	 * Requests review info asynchronously; storeReviewInfo keeps the result only on success.
	 */
	public void requestReviewFlow() {
		reviewManager = ReviewManagerFactory.create(this);
		Task < ReviewInfo > request = reviewManager.
        requestReviewFlow();
		request.addOnCompleteListener(task -> {
			storeReviewInfo(task);
		});
	}

	/**
	 * Neutral clears the app data, negative imports a config file through the storage permission,
	 * and positive downloads the config with the progress dialog shown (silent false).
	 */
	public void showUpdateChoices() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int button) {
				switch (button) {
                    case DialogInterface.BUTTON_NEUTRAL:
						openClearAppData(Main.this);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
						requestFilePickerFrom(Main.this);
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
						triggerServerConfigFetch(Main.this,
								false);
				}
			}
		};

		AlertDialog alertDialog = new AlertDialog.Builder(this,
                R.style.blinkt_alertDialog).create();

		alertDialog.setTitle(Str.decode(6573935103048740928L));
		alertDialog.setMessage(Str.decode(6573935038624231488L));
		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, Str.decode(6573934433033842752L), listener);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, Str.decode(6573934385789202496L), listener);
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, Str.decode(6573934355724431424L), listener);
		alertDialog.show();
	}

	/**
	 * Show and Hide each save a boolean preference and rebuild the tweak controls straight away,
	 * before the dialog closes.
	 */
	public void showTweakToggleDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				R.style.blinkt_alertDialog);
		View sc = getLayoutInflater().inflate(R.layout.showhide_layout, null);
		Button showbutton = sc.findViewById(R.id.show_btn);
		Button hidebutton = sc.findViewById(R.id.hide_btn);

        builder.setView(sc);
		final AlertDialog dialog = builder.create();
		showbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
				getPrefs(Main.this).edit()
						.putBoolean(Str.decode(6574121740852588608L), true)
                        .apply();
				// Applies the change now rather than waiting for the next onResume.
				setupCustomTweaks(true);
				dialog.cancel();
            }
        });
		hidebutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
				getPrefs(Main.this).edit()
						.putBoolean(Str.decode(6574121693607948352L), false)
						.apply();
				setupCustomTweaks(false);
				dialog.cancel();
            }
        });
		dialog.show();
	}

	/**
	 * Handles the results of VPN consent (65), profile import (importRequestCode), config
	 * conversion (231) and file or URI selection (43, 392). Only 43 and 392 continue on to open
	 * ConfigConverter.
	 */
	@Override
	public void onActivityResult(int request, int result, Intent data) {
		super.onActivityResult(request, result, data);
		// Consent granted, whether from the system screen or the direct call in
		// startVpnPermissionRequest, so VpnLauncher starts the tunnel.
		if (request == 65 && result == RESULT_OK) {
			VpnLauncher.start(this);
		}
		// Assumes the result Intent is present and carries a profile UUID. It reloads that
		// profile, saves it again, rebuilds the spinners and then falls through to the chain
		// below, which returns.
		if (request == importRequestCode) {
			String profileUUID = data.getStringExtra(Str.decode(6574111110808531008L));
			ServerProfile mResult = ProfileStore.get(this, profileUUID);
			getProfileManager();
			ProfileStore.saveProfile(this,mResult);
			initSpinners();
			countProfiles();
		}
		// uri is assigned only in the 43 and 392 branches; every other path returns before
		// openConfigConverter.
		Uri uri;
		if (request == 43) {
			String filename = data.getStringExtra(Str.decode(6574110981959512128L));
			uri = new Uri.Builder()
					.path(filename)
					.scheme(Str.decode(6574110930419904576L))
					.build();
		} else if (request == 231) {
			// The converter's result adds the profile to profileAdapter and rebuilds the spinners;
			// no further conversion is started.
			String profileUUID = data.getStringExtra(Str.decode(6574110908945068096L));
			profileAdapter.add(ProfileStore.get(this, profileUUID));
			initSpinners();
			return;
		} else if (request == 392) {
			if (data != null) {
				// A null Intent, such as from a cancelled picker, ends here without opening the
				// converter.
				uri = data.getData();
			} else {
				return;
			}
		} else {
			return;
		}
		openConfigConverter(uri);
	}

	/**
	 * Connect needs both credentials and then picks the network-based or payload-based builder
	 * from a preference. Disconnect stops the injector service, resets the status, shows an
	 * interstitial, asks OpenVPNService to stop and restores the idle controls.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();

		if (id == R.id.connect) {
			String Username = username.getText().toString();
			String Password = password.getText().toString();
			boolean usernameGiven = true;
			boolean passwordGiven = true;

			if (Username.isEmpty())
				usernameGiven = false;
			if (Password.isEmpty())
				passwordGiven = false;
			// Both fields must be non-empty; otherwise only a toast is shown and nothing starts.
			if (usernameGiven && passwordGiven) {
				// The preference selects connectVpnFromNetworks, which builds from the networks
				// spinner, instead of connectVpn, which builds from the payload spinner.
				if (prefs.getBoolean(Str.decode(6574112674176626752L), false))
					connectVpnFromNetworks();
				else
					connectVpn();

				// These run even if the builder above failed and showed a toast, so the UI
				// switches to the connecting state regardless.
				saveCredentials();
				disableControls();
				fetchRemoteStatus();
				// Both ads are preloaded now so they can be ready by disconnect time and when
				// updateState shows the rewarded one.
				loadInterstitialAd();
				loadRewardedAd();
				vpnRequested = Boolean.TRUE;
			} else {
				Toast.makeText(this, Str.decode(6574112635521921088L), Toast.LENGTH_SHORT).show();
			}
		} else if (id == R.id.disconnect) {
			// Stops the injector tunnel first; the OpenVPN side is stopped through the binder
			// below, if bound.
			stopVpnService();
			resetStatus();
			showInterstitial();
			if (vpnService != null) {
				try {
					// A RemoteException, such as from a dead service process, is ignored;
					// enableControls still runs afterwards.
					vpnService.stopVPN(true);
				} catch (RemoteException e) {

				}
			}
			vpnRequested = Boolean.FALSE;
			enableControls();
		}
	}

	/**
	 * Builds the full connection from the selected server and payload entry into InjectorConfig:
	 * server fields, injector or SOCKS settings, host choice by tunnel type, override host, server
	 * key, user agent and SNI, plus a generated OpenVPN profile text. It then starts
	 * InjectorService, whose onReady imports and launches that profile. Tunnel type 6 takes the
	 * separate connectSelectedProfile path instead.
	 */
	public final void connectVpn() {
		try {
			InjectorConfig config = InjectorConfig.getInstance(this);

			// The random index is computed before the position check. An empty server array makes
			// nextInt throw, and the outer catch shows that as a toast.
			int random = new Random().nextInt(getConfigServers().length());
			JSONObject s;

			// Position 0 is the built-in default entry from reloadServers, so it means "any config
			// server", chosen at random.
			if (serverSpinner.getSelectedItemPosition() == 0) {
				s = getConfigServers().getJSONObject(random);
			} else {
				s = findSelectedServer();
			}
			// Every later branch reads from s, so a null from findSelectedServer fails here and
			// ends in the toast.
			String serverName = s.getString(Str.decode(6574110213160366144L));
			String serverHost = s.getString(Str.decode(6574110191685529664L));
			String cloudfrontHost = s.getString(Str.decode(6574110135850954816L));

			config.setServerName(serverName);
			config.setServerHost(serverHost);
			config.setServerPort(s.getString(Str.decode(6574110045656641600L)));
			config.setServerKey(s.getString(Str.decode(6574109981232132160L)));

			// Default remote line: decoded prefix, serverHost, decoded separator and a port field.
			// The branches below rebuild it for specific tunnel types.
			String remoteServer = Str.decode(6574109916807622720L) + serverHost + Str.decode(6574109882447884352L)
					+ s.getString(Str.decode(6574109873857949760L));
			// Default proxy line from a decoded format and a decoded argument; tunnel type 0
			// replaces it near the end.
			String remoteProxy = String.format(Str.decode(6574109809433440320L), Str.decode(6574109440066252864L));

			JSONObject obj = (JSONObject) payloadSpinner.getSelectedItem();

			// Every branch below is selected by this integer.
			int tunnelType = obj.getInt(Str.decode(6574109375641743424L));
			config.setTunnelType(tunnelType);
			// Type 6 does not start InjectorService here. connectSelectedProfile stores the
			// payload's own VPN text and asks for VPN permission instead.
			if (tunnelType == 6) {
				config.setOpenVpnMode(true);
				connectSelectedProfile();
				disableControls();
			} else {
				config.setOpenVpnMode(false);
				config.setPayload(obj.getString(Str.decode(6574109328397103168L)));

				// The injector config and the SSL SOCKS config are used only when the entry has
				// both fields. A non-empty injector config wins and the SOCKS config is set to a
				// decoded value; otherwise a non-empty SOCKS config is used. When both are empty,
				// the injector is turned off.
				if (obj.has(Str.decode(6574109306922266688L)) && obj.has(Str.decode(6574109259677626432L))) {

					String injectorConfig = obj.getString(Str.decode(6574109216727953472L));
					String sslSocks = obj.getString(Str.decode(6574109169483313216L));

					if (!injectorConfig.isEmpty() || !sslSocks.isEmpty()) {
						if (!injectorConfig.isEmpty()) {
							config.setInjectorEnabled(true);
							config.setInjectorConfig(injectorConfig);
							config.setSocksConfig(Str.decode(6574109126533640256L));
						} else if (!sslSocks.isEmpty()) {
							config.setInjectorEnabled(true);
							config.setSocksConfig(sslSocks);
							config.setInjectorConfig(Str.decode(6574109122238672960L));
						}
					} else {
						config.setInjectorEnabled(false);
					}
				} else {
					config.setInjectorEnabled(false);
				}

				// Types 2 and 5 share the override-host logic below; type-specific host selection
				// comes first.
				if (tunnelType == 2 || tunnelType == 5) {
					// A payload field chooses the host. One decoded value selects serverHost, a
					// second selects cloudfrontHost, and a third selects an alternative server
					// field when it is present and non-empty, falling back to serverHost
					// otherwise. The remote line is rebuilt to match.
					if (tunnelType == 2 && obj.has(Str.decode(6574109117943705664L))) {

						if (obj.getString(Str.decode(6574109057814163520L)).equals(Str.decode(6574108997684621376L))) {
							remoteServer = Str.decode(6574108984799719488L) + serverHost + Str.decode(6574108950439981120L)
									+ s.getString(Str.decode(6574108941850046528L));
							config.setServerHost(serverHost);
						} else if (obj.getString(Str.decode(6574108877425537088L)).equals(Str.decode(6574108817295994944L))) {
							remoteServer = Str.decode(6574108804411093056L) + cloudfrontHost + Str.decode(6574108770051354688L)
									+ s.getString(Str.decode(6574108761461420096L));
							config.setServerHost(cloudfrontHost);
						} else if (obj.getString(Str.decode(6574108697036910656L)).equals(Str.decode(6574108636907368512L))) {
							if (s.has(Str.decode(6574108615432532032L))) {
								if (!s.getString(Str.decode(6574108551008022592L)).isEmpty()) {
									config.setServerHost(s.getString(Str.decode(6574108486583513152L)));
									remoteServer = Str.decode(6574108422159003712L) + s.getString(Str.decode(6574108387799265344L))
											+ Str.decode(6574108323374755904L) + s.getString(Str.decode(6574108314784821312L));

								} else {
									remoteServer = Str.decode(6574108250360311872L) + serverHost + Str.decode(6574108216000573504L)
											+ s.getString(Str.decode(6574108207410638912L));
									config.setServerHost(serverHost);
								}
							} else {
								remoteServer = Str.decode(6574108142986129472L) + serverHost + Str.decode(6574108108626391104L)
										+ s.getString(Str.decode(6574108100036456512L));
								config.setServerHost(serverHost);
							}
						}
					}

					// Same three-way host choice as for type 2, applied to type 5.
					if (tunnelType == 5 && obj.has(Str.decode(6574108035611947072L))) {
						if (obj.getString(Str.decode(6574107975482404928L)).equals(Str.decode(6574107915352862784L))) {
							remoteServer = Str.decode(6574107902467960896L) + serverHost + Str.decode(6574107868108222528L)
									+ s.getString(Str.decode(6574107859518287936L));
							config.setServerHost(serverHost);
						} else if (obj.getString(Str.decode(6574107795093778496L)).equals(Str.decode(6574107734964236352L))) {
							remoteServer = Str.decode(6574107722079334464L) + cloudfrontHost + Str.decode(6574107687719596096L)
									+ s.getString(Str.decode(6574107679129661504L));
							config.setServerHost(cloudfrontHost);
						} else if (obj.getString(Str.decode(6574107614705152064L)).equals(Str.decode(6574107554575609920L))) {
							if (s.has(Str.decode(6574107533100773440L))) {
								if (!s.getString(Str.decode(6574107468676264000L)).isEmpty()) {
									config.setServerHost(s.getString(Str.decode(6574107404251754560L)));
									remoteServer = Str.decode(6574107339827245120L) + s.getString(Str.decode(6574107305467506752L))
											+ Str.decode(6574107241042997312L) + s.getString(Str.decode(6574107232453062720L));

								} else {
									remoteServer = Str.decode(6574107168028553280L) + serverHost + Str.decode(6574107133668814912L)
											+ s.getString(Str.decode(6574107125078880320L));
									config.setServerHost(serverHost);
								}
							} else {
								remoteServer = Str.decode(6574107060654370880L) + serverHost + Str.decode(6574107026294632512L)
										+ s.getString(Str.decode(6574107017704697920L));
								config.setServerHost(serverHost);
							}
						}
					}

					// With a header object, its encoded value becomes the override host unless it
					// is empty or contains a decoded marker; in that case a payload field picks
					// serverHost, cloudfrontHost or the alternative field, with serverHost as the
					// fallback. Without a header object, a server field is the override host and a
					// decoded traffic type is set.
					if (obj.has(Str.decode(6574106953280188480L))) {
						JSONObject customHeader = obj.getJSONObject(Str.decode(6574106893150646336L));
						// The header value is stored encoded and is decoded with PayloadCodec
						// before use.
						String hex = PayloadCodec.decode(customHeader.getString(Str.decode(6574106833021104192L)));
						config.setTrafficType(customHeader.getString(Str.decode(6574106807251300416L)));

						if (hex.contains(Str.decode(6574106785776463936L)) ||
								hex.isEmpty()) {
							// When the selector field is missing, the override host is serverHost.
							if (obj.has(Str.decode(6574106751416725568L))) {
								if (obj.getString(Str.decode(6574106691287183424L)).equals(Str.decode(6574106631157641280L))) {
									if (s.has(Str.decode(6574106609682804800L))) {
										if (!s.getString(Str.decode(6574106545258295360L)).isEmpty()) {
											config.setOverrideHost(s.getString(Str.decode(6574106480833785920L)));
										} else {
											config.setOverrideHost(serverHost);
										}
									} else {
										config.setOverrideHost(serverHost);
									}
								}

								if (obj.getString(Str.decode(6574106416409276480L)).equals(Str.decode(6574106356279734336L))) {
									if (s.has(Str.decode(6574106343394832448L))) {
										if (!s.getString(Str.decode(6574106253200519232L)).isEmpty()) {
											config.setOverrideHost(cloudfrontHost);
										} else {
											config.setOverrideHost(serverHost);
										}
									} else {
										config.setOverrideHost(serverHost);
									}
								}

								if (obj.getString(Str.decode(6574106163006206016L)).equals(Str.decode(6574106102876663872L))) {
									config.setOverrideHost(serverHost);
								}
							} else {
								config.setOverrideHost(serverHost);
							}

						} else {
							// A concrete decoded value is used as the override host exactly as
							// given.
							config.setOverrideHost(hex);
						}
					} else {
						config.setOverrideHost(s.getString(Str.decode(6574106089991761984L)));
						config.setTrafficType(Str.decode(6574106034157187136L));

					}
				}

				// Types 3 and 4 use the same three-way host choice for the server host and remote
				// line, without override-host handling.
				if (tunnelType == 3) {

					if (obj.has(Str.decode(6574106012682350656L))) {

						if (obj.getString(Str.decode(6574105952552808512L)).equals(Str.decode(6574105892423266368L))) {
							remoteServer = Str.decode(6574105879538364480L) + serverHost + Str.decode(6574105845178626112L)
									+ s.getString(Str.decode(6574105836588691520L));
							config.setServerHost(serverHost);
						} else if (obj.getString(Str.decode(6574105772164182080L)).equals(Str.decode(6574105712034639936L))) {
							remoteServer = Str.decode(6574105699149738048L) + cloudfrontHost + Str.decode(6574105664789999680L)
									+ s.getString(Str.decode(6574105656200065088L));
							config.setServerHost(cloudfrontHost);

						} else if (obj.getString(Str.decode(6574105591775555648L)).equals(Str.decode(6574105531646013504L))) {

							if (s.has(Str.decode(6574105510171177024L))) {

								if (!s.getString(Str.decode(6574105445746667584L)).isEmpty()) {
									config.setServerHost(s.getString(Str.decode(6574105381322158144L)));
									remoteServer = Str.decode(6574105316897648704L) + s.getString(Str.decode(6574105282537910336L))
											+ Str.decode(6574105218113400896L) + s.getString(Str.decode(6574105209523466304L));

								} else {
									remoteServer = Str.decode(6574105145098956864L) + serverHost + Str.decode(6574105110739218496L)
											+ s.getString(Str.decode(6574105102149283904L));
									config.setServerHost(serverHost);

								}
							} else {
								remoteServer = Str.decode(6574105037724774464L) + serverHost + Str.decode(6574105003365036096L)
										+ s.getString(Str.decode(6574104994775101504L));
								config.setServerHost(serverHost);
							}
						}
					}
				}

				if (tunnelType == 4) {

					if (obj.has(Str.decode(6574104930350592064L))) {

						if (obj.getString(Str.decode(6574104870221049920L)).equals(Str.decode(6574104810091507776L))) {
							remoteServer = Str.decode(6574104797206605888L) + serverHost + Str.decode(6574104762846867520L)
									+ s.getString(Str.decode(6574104754256932928L));
							config.setServerHost(serverHost);
						} else if (obj.getString(Str.decode(6574104689832423488L)).equals(Str.decode(6574104629702881344L))) {
							remoteServer = Str.decode(6574104616817979456L) + cloudfrontHost + Str.decode(6574104582458241088L)
									+ s.getString(Str.decode(6574104573868306496L));
							config.setServerHost(cloudfrontHost);
						} else if (obj.getString(Str.decode(6574104509443797056L)).equals(Str.decode(6574104449314254912L))) {

							if (s.has(Str.decode(6574104427839418432L))) {
								if (!s.getString(Str.decode(6574104363414908992L)).isEmpty()) {
									config.setServerHost(s.getString(Str.decode(6574104298990399552L)));
									remoteServer = Str.decode(6574104234565890112L) + s.getString(Str.decode(6574104200206151744L))
											+ Str.decode(6574104135781642304L) + s.getString(Str.decode(6574104127191707712L));

								} else {
									remoteServer = Str.decode(6574104062767198272L) + serverHost + Str.decode(6574104028407459904L)
											+ s.getString(Str.decode(6574104019817525312L));
									config.setServerHost(serverHost);
								}
							} else {
								remoteServer = Str.decode(6574103955393015872L) + serverHost + Str.decode(6574103921033277504L)
										+ s.getString(Str.decode(6574103912443342912L));
								config.setServerHost(serverHost);
							}
						}
					}
				}

				// Type 5 can bring its own server key. A non-empty key field replaces the key and
				// rebuilds the remote line with a port from the payload; otherwise the server's
				// key is used. For all other types the key is switched off.
				if (tunnelType == 5) {

					if (obj.has(Str.decode(6574103848018833472L))) {
						if (!obj.getString(Str.decode(6574103787889291328L)).isEmpty()) {
							// Key enablement follows whether the payload has one particular field.
							config.setKeyEnabled(obj.has(Str.decode(6574103727759749184L)));
							config.setServerKey(obj.getString(Str.decode(6574103667630207040L)));
							remoteServer = Str.decode(6574103607500664896L) + serverHost + Str.decode(6574103573140926528L)
									+ obj.getString(Str.decode(6574103564550991936L));

						} else {
							config.setKeyEnabled(false);
							config.setServerKey(s.getString(Str.decode(6574103504421449792L)));
						}
					} else {
						config.setServerKey(s.getString(Str.decode(6574103439996940352L)));
					}
				} else {
					config.setKeyEnabled(false);
				}

				// A preference can override the user agent and SNI with stored values; otherwise
				// both come from the payload with host placeholders filled in.
				if (prefs.getBoolean(Str.decode(6574103375572430912L), false)) {
					String oppUrl = prefs.getString(Str.decode(6574103302557986880L), Str.decode(6574103242428444736L));
					String userAgent = prefs.getString(Str.decode(6574103238133477440L), Str.decode(6574103190888837184L));

					config.setUserAgent(userAgent);
					config.setSni(oppUrl);

				} else {

					// The user agent is decoded with PayloadCodec when the field is non-empty and
					// a selector field picks which host replaces the placeholder. An empty field
					// is used raw with both hosts substituted.
					if (obj.has(Str.decode(6574103186593869888L))) {
						String userAgent;
						// Note the order: the branch on isEmpty decides whether PayloadCodec is
						// applied at all.
						if (!obj.getString(Str.decode(6574103152234131520L)).isEmpty()) {
							if (obj.has(Str.decode(6574103117874393152L))) {
								if (obj.getString(Str.decode(6574103057744851008L)).equals(Str.decode(6574102997615308864L))) {
									if (s.has(Str.decode(6574102976140472384L))) {
										if (!s.getString(Str.decode(6574102911715962944L)).isEmpty()) {
											config.setUserAgent(PayloadCodec.decode(obj.getString(Str.decode(6574102847291453504L)))
													.replace(Str.decode(6574102812931715136L),
															s.getString(Str.decode(6574102782866944064L))));
										} else {
											config.setUserAgent(PayloadCodec.decode(obj.getString(Str.decode(6574102718442434624L)))
													.replace(Str.decode(6574102684082696256L), serverHost));
										}
									} else {
										config.setUserAgent(PayloadCodec.decode(obj.getString(Str.decode(6574102654017925184L)))
												.replace(Str.decode(6574102619658186816L), serverHost));
									}
								}

								if (obj.getString(Str.decode(6574102589593415744L)).equals(Str.decode(6574102529463873600L))) {
									if (s.has(Str.decode(6574102516578971712L))) {
										if (!s.getString(Str.decode(6574102426384658496L)).isEmpty()) {
											config.setUserAgent(PayloadCodec.decode(obj.getString(Str.decode(6574102336190345280L)))
													.replace(Str.decode(6574102301830606912L), cloudfrontHost));
										} else {
											config.setUserAgent(PayloadCodec.decode(obj.getString(Str.decode(6574102271765835840L)))
													.replace(Str.decode(6574102237406097472L), serverHost));
										}
									} else {
										config.setUserAgent(PayloadCodec.decode(obj.getString(Str.decode(6574102207341326400L)))
												.replace(Str.decode(6574102172981588032L), serverHost));
									}
								}

								if (obj.getString(Str.decode(6574102142916816960L)).equals(Str.decode(6574102082787274816L))) {
									userAgent = PayloadCodec.decode(obj.getString(Str.decode(6574102069902372928L)))
											.replace(Str.decode(6574102035542634560L), serverHost);
									config.setUserAgent(userAgent);
								}
							} else {
								userAgent = PayloadCodec.decode(obj.getString(Str.decode(6574102005477863488L)))
										.replace(Str.decode(6574101971118125120L), serverHost);
								config.setUserAgent(userAgent);
							}
						} else {
							// Raw path: both placeholders are replaced, serverHost first and then
							// cloudfrontHost.
							userAgent = obj.getString(Str.decode(6574101941053354048L))
									.replace(Str.decode(6574101906693615680L), serverHost)
									.replace(Str.decode(6574101876628844608L), cloudfrontHost);
							config.setUserAgent(userAgent);
						}
					}

					// The SNI always gets cloudfrontHost in its placeholder, whether the field is
					// decoded or used raw.
					if (obj.has(Str.decode(6574101842269106240L))) {
						String sni;
						// When the checked field is empty, another field is used unencoded;
						// otherwise the value goes through PayloadCodec.
						if (obj.getString(Str.decode(6574101807909367872L)).isEmpty()) {
							sni = obj.getString(Str.decode(6574101773549629504L))
									.replace(Str.decode(6574101739189891136L), cloudfrontHost);
						} else {
							sni = PayloadCodec.decode(obj.getString(Str.decode(6574101704830152768L)))
									.replace(Str.decode(6574101670470414400L), cloudfrontHost);
						}
						config.setSni(sni);
					}
				}

				// Type 0 replaces both the remote line and the proxy line with its own decoded
				// forms.
				if (tunnelType == 0) {
					remoteServer = Str.decode(6574101636110676032L) + serverHost + Str.decode(6574101601750937664L)
							+ s.getString(Str.decode(6574101593161003072L));
					remoteProxy = Str.decode(6574101528736493632L);
				}

				// The rest of the profile comes from a decoded asset file with two literal
				// replacements; a read failure leaves it empty, as readAssetText returns what was
				// read.
				String override = readAssetText(Str.decode(6574101520146559040L))
						.replace(Str.decode(6574101477196886080L), Str.decode(6574101442837147712L))
						.replace(Str.decode(6574101404182442048L), Str.decode(6574101339757932608L));

				// Assembles the profile text as remote line, proxy line, a decoded line and then
				// the asset text, separated by the decoded newline.
				String newline = Str.decode(6574101275333423168L);
				String remoteVpnProfile =
						remoteServer + newline
								+ remoteProxy + newline +
								Str.decode(6574101266743488576L) + newline + override;

				// InjectorService later reads this text; onReady imports it with ConfigParser, so
				// it must be valid OpenVPN config syntax.
				config.setRemoteProfile(remoteVpnProfile);
				// Added again here so that state updates for this attempt reach updateState.
				VpnStatus.addStateListener(this);
				// Starting the service with the decoded action begins the tunnel; progress comes
				// back through onStarting, onMessage and onReady.
				startService(new Intent(this, InjectorService.class)
						.setAction(Str.decode(6574101258153553984L)));
			}
			cleanTempFiles();
		}
		catch (Exception e) {
			// Any exception, including JSON errors and a null selection, is shown only as a toast;
			// the UI changes made by onClick still happen.
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Network-based version of connectVpn, fed by the networks spinner. It has no type 6 path and
	 * offers an optional forced tunnel type. Its override host comes straight from the entry's
	 * override object, and its user agent and SNI placeholders are filled without PayloadCodec.
	 */
	public final void connectVpnFromNetworks() {
		try {
			InjectorConfig config = InjectorConfig.getInstance(this);

			// As in connectVpn, an empty server array makes nextInt throw into the toast.
			int random = new Random().nextInt(getConfigServers().length());
			JSONObject s;

			if (serverSpinner.getSelectedItemPosition() == 0) {
				s = getConfigServers().getJSONObject(random);
			} else {
				s = findSelectedServer();
			}

			String serverName = s.getString(Str.decode(6574101232383750208L));
			String serverHost = s.getString(Str.decode(6574101210908913728L));
			String cloudfrontHost = s.getString(Str.decode(6574101155074338880L));

			config.setServerName(serverName);
			config.setServerHost(serverHost);
			config.setServerPort(s.getString(Str.decode(6574101064880025664L)));
			config.setServerKey(s.getString(Str.decode(6574101000455516224L)));

			String remoteServer = Str.decode(6574100936031006784L) + serverHost + Str.decode(6574100901671268416L)
					+ s.getString(Str.decode(6574100893081333824L));
			String remoteProxy = String.format(Str.decode(6574100828656824384L), Str.decode(6574100459289636928L));

			// Entries come from the user's tweak file through networksSpinner rather than from the
			// payload spinner.
			JSONObject obj = (JSONObject) networksSpinner.getSelectedItem();

			int tunnelType = obj.getInt(Str.decode(6574100394865127488L));
			// When a preference is set, an automatic mode forces the tunnel type: 0 gives 2, 1
			// gives 3, 2 gives 0, and any other mode keeps the entry's own type.
			if (prefs.getBoolean(Str.decode(6574100347620487232L), false)) {
				int autoMode = prefs.getInt(Str.decode(6574100274606043200L), 0);
				if (autoMode == 0)
					tunnelType = 2;

				if (autoMode == 1)
					tunnelType = 3;

				if (autoMode == 2)
					tunnelType = 0;
			}

			// The possibly forced type is what InjectorConfig receives and what the branches below
			// test.
			config.setTunnelType(tunnelType);
			config.setPayload(obj.getString(Str.decode(6574100184411729984L)));

			// Same injector and SOCKS precedence as in connectVpn: a non-empty injector config
			// wins over SSL SOCKS, and both empty turns the injector off.
			if (obj.has(Str.decode(6574100162936893504L)) && obj.has(Str.decode(6574100115692253248L))) {

				String injectorConfig = obj.getString(Str.decode(6574100072742580288L));
				String sslSocks = obj.getString(Str.decode(6574100025497940032L));

				if (!injectorConfig.isEmpty() || !sslSocks.isEmpty()) {
					if (!injectorConfig.isEmpty()) {
						config.setInjectorEnabled(true);
						config.setInjectorConfig(injectorConfig);
						config.setSocksConfig(Str.decode(6574099982548267072L));
					} else if (!sslSocks.isEmpty()) {
						config.setInjectorEnabled(true);
						config.setSocksConfig(sslSocks);
						config.setInjectorConfig(Str.decode(6574099978253299776L));
					}
				} else {
					config.setInjectorEnabled(false);

				}
			} else {
				config.setInjectorEnabled(false);
			}

			// For types 2 and 5, a concrete value in the override object becomes the override
			// host. An empty value or one containing the decoded marker falls back to serverHost.
			// Without an override object, a server field and a decoded traffic type are used.
			if (tunnelType == 2 || tunnelType == 5) {
				if (obj.has(Str.decode(6574099973958332480L))) {
					JSONObject override = obj.getJSONObject(Str.decode(6574099913828790336L));
					String trafficType = override.getString(Str.decode(6574099853699248192L));
					config.setTrafficType(override.getString(Str.decode(6574099827929444416L)));

					// Both tests must pass for the value to be used; either one failing selects
					// serverHost.
					if (!trafficType.contains(Str.decode(6574099806454607936L)) && !trafficType.isEmpty()) {
						config.setOverrideHost(trafficType);
					} else {
						config.setOverrideHost(serverHost);
					}
				} else {
					// The fallback override host is a field of the chosen server, not of the
					// network entry.
					config.setOverrideHost(s.getString(Str.decode(6574099772094869568L)));
					config.setTrafficType(Str.decode(6574099716260294720L));
				}
			}

			// Types 3, 4 and 5 each rebuild the remote line with their own decoded prefix and
			// separator.
			if (tunnelType == 3) {
				remoteServer = Str.decode(6574099694785458240L) + serverHost + Str.decode(6574099660425719872L)
						+ s.getString(Str.decode(6574099651835785280L));
			}

			if (tunnelType == 4) {
				remoteServer = Str.decode(6574099587411275840L) + serverHost + Str.decode(6574099553051537472L)
						+ s.getString(Str.decode(6574099544461602880L));
			}

			// Type 5 may bring its own key and port, which replace the server's and rebuild the
			// remote line again.
			if (tunnelType == 5) {
				remoteServer = Str.decode(6574099480037093440L) + serverHost + Str.decode(6574099445677355072L)
						+ s.getString(Str.decode(6574099437087420480L));
				// Without the key field, or with it empty, the server's key stays in use.
				if (obj.has(Str.decode(6574099372662911040L))) {
					if (!obj.getString(Str.decode(6574099312533368896L)).isEmpty()) {
						config.setKeyEnabled(obj.has(Str.decode(6574099252403826752L)));
						config.setServerKey(obj.getString(Str.decode(6574099192274284608L)));
						remoteServer = Str.decode(6574099132144742464L) + serverHost + Str.decode(6574099097785004096L)
								+ obj.getString(Str.decode(6574099089195069504L));

					} else {
						config.setKeyEnabled(false);
						config.setServerKey(s.getString(Str.decode(6574099029065527360L)));
					}
				} else {
					config.setServerKey(s.getString(Str.decode(6574098964641017920L)));
				}
			} else {
				config.setKeyEnabled(false);
			}

			// The stored user agent and SNI take priority over the entry's values when the
			// preference is on.
			if (prefs.getBoolean(Str.decode(6574098900216508480L), false)) {
				String oppUrl = prefs.getString(Str.decode(6574098827202064448L), Str.decode(6574098767072522304L));
				String userAgent = prefs.getString(Str.decode(6574098762777555008L), Str.decode(6574098715532914752L));

				config.setUserAgent(userAgent);
				config.setSni(oppUrl);

			} else {

				// Both placeholders are replaced in the user agent, serverHost first and then
				// cloudfrontHost.
				if (obj.has(Str.decode(6574098711237947456L))) {
					String userAgent = obj.getString(Str.decode(6574098676878209088L))
							.replace(Str.decode(6574098642518470720L), serverHost)
							.replace(Str.decode(6574098612453699648L), cloudfrontHost);
					config.setUserAgent(userAgent);
				}

				// The SNI placeholder always gets cloudfrontHost.
				if (obj.has(Str.decode(6574098578093961280L))) {
					String sni = obj.getString(Str.decode(6574098543734222912L))
							.replace(Str.decode(6574098509374484544L), cloudfrontHost);
					config.setSni(sni);
				}
			}

			// Type 0 uses its own remote line and replaces the proxy line.
			if (tunnelType == 0) {
				remoteServer = Str.decode(6574098475014746176L) + serverHost + Str.decode(6574098440655007808L)
						+ s.getString(Str.decode(6574098432065073216L));
				remoteProxy = Str.decode(6574098367640563776L);
			}

			// Same profile assembly as in connectVpn: remote, proxy, a decoded line and the
			// adjusted asset text.
			String override = readAssetText(Str.decode(6574098359050629184L))
					.replace(Str.decode(6574098316100956224L), Str.decode(6574098281741217856L))
					.replace(Str.decode(6574098243086512192L), Str.decode(6574098178662002752L));

			String newline = Str.decode(6574098114237493312L);
			String remoteVpnProfile =
					remoteServer + newline
							+ remoteProxy + newline +
							Str.decode(6574098105647558720L) + newline + override;

			// Starting InjectorService with the decoded action hands over to the service; onReady
			// finishes the launch.
			config.setRemoteProfile(remoteVpnProfile);
			VpnStatus.addStateListener(this);
			startService(new Intent(this, InjectorService.class)
					.setAction(Str.decode(6574098097057624128L)));
			cleanTempFiles();
		}
		catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Saves the current username and password as two separate apply() edits, so both writes happen
	 * asynchronously.
	 */
	public final void saveCredentials() {

		String username = this.username.getText().toString();

		String password = this.password.getText().toString();

		getPrefs(Main.this).edit().putString(Str.decode(6574110402138927168L), username).apply();

		getPrefs(Main.this).edit().putString(Str.decode(6574110354894286912L), password).apply();
	}

	/**
	 * Returns the config server whose name-type field equals that of the selected spinner entry.
	 * The spinner entry is read again on each pass.
	 */
	public final JSONObject findSelectedServer() throws JSONException {
		JSONArray servers = getConfigServers();
		for (int n = 0; n < servers.length(); n++) {
			JSONObject server = servers.getJSONObject(n);
			JSONObject selected = (JSONObject) serverSpinner.getSelectedItem();
			// With duplicate values, the first matching server in config order is returned.
			if (server.getString(Str.decode(6574110256110039104L)).equals(selected.getString(Str.decode(6574110234635202624L)))) {
				return server;
			}
		}
		// No match returns null; callers dereference the result inside their try blocks, so the
		// failure turns into a toast.
		return null;
	}

	/**
	 * Reads an asset one byte at a time and converts it with the platform default charset. An
	 * IOException is printed and whatever was read so far, possibly nothing, is returned.
	 */
	public final String readAssetText(String fileName) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		try {
			InputStream inputStream = getAssets().open(fileName);
			int byteValue;
			// read() returns -1 at end of stream, which ends the loop.
			while ((byteValue = inputStream.read()) != -1) {
				byteArrayOutputStream.write(byteValue);
			}
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return byteArrayOutputStream.toString();
	}

	/**
	 * Positive disconnects and exits the process with status 1, neutral only closes the dialog,
	 * and negative sends the app to the home screen.
	 */
	public final void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
                R.style.blinkt_alertDialog);
        builder.setCancelable(true);
        builder.setMessage(Str.decode(6574111806593232960L));
        builder.setPositiveButton(Str.decode(6574111660564344896L),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
						// The disconnect click runs first, so the tunnel is torn down before
						// System.exit ends the process.
						getDisconnectButton(Main.this).callOnClick();
                        System.exit(1);
                    }
                });
        builder.setNeutralButton(Str.decode(6574111639089508416L),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        builder.setNegativeButton(Str.decode(6574111609024737344L),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        openHomeScreen();
                    }
                });
        builder.show();
    }

	/**
	 * Opens ConfigConverter for the given URI with a decoded action; its result returns as request
	 * 231.
	 */
	public final void openConfigConverter(Uri uri) {
		Intent openConfigConverter =
				new Intent(this, ConfigConverter.class);
		openConfigConverter.setAction(Str.decode(6574110711376572480L));
		openConfigConverter.setData(uri);
		startActivityForResult(openConfigConverter, 231);
	}

	/**
	 * Parses bytes as an OpenVPN config into a profile named with a decoded constant and carrying
	 * the on-screen credentials. It replaces any stored profile with that name, saves it, marks it
	 * as last used and returns it. On failure it shows a toast and returns null, and
	 * startVpnProfile ignores a null.
	 */
	public final ServerProfile importProfile(byte[] bytes) {
		ConfigParser cp = new ConfigParser();
		try {
			// The ByteArrayInputStream is read with the platform default charset through
			// InputStreamReader.
			cp.parseConfig(new InputStreamReader(new ByteArrayInputStream(bytes)));
			ServerProfile mProfile = cp.convertProfile();
			mProfile.name = Str.decode(6574112742896103488L);
			String user = username.getText().toString();
			String password = this.password.getText().toString();

			mProfile.username = user;
			mProfile.password = password;

			// Removing the old profile first keeps only one profile under this name; updateState
			// looks up a profile by name.
			ServerProfile existing = getProfileManager().getProfileByName(Str.decode(6574112708536365120L));
			if (existing != null)
				getProfileManager().removeProfile(this, existing);
			// The profile is added to the store, saved on its own, and then the profile list is
			// saved, so both the profile and the list of profiles are written.
			getProfileManager().addProfile(mProfile);

			getProfileManager();
			ProfileStore.saveProfile(this, mProfile);
			getProfileManager().saveProfileList(this);
			getProfileManager();
			// Marking it as last used lets other parts of the app that read the last used profile
			// pick this one.
			ProfileStore.setLastUsedProfile(this, mProfile);
			return mProfile;
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			return null;
		}
	}

	/**
	 * Asks before wiping. clearApplicationUserData removes all of the app's data and ends the app;
	 * failures are only printed.
	 */
	public final void showClearAppDataDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(Str.decode(6573934321364693056L));
        builder.setMessage(Str.decode(6573934274120052800L));
        builder.setPositiveButton(Str.decode(6573934098026393664L),
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
				try {
					((ActivityManager) getSystemService(
                            Str.decode(6574115573279551552L)))
							.clearApplicationUserData();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).setNegativeButton(Str.decode(6573934085141491776L), null).show();
	}

	/**
	 * Builds the add-tweak dialog. A mode spinner shows and hides fields, and Save validates the
	 * input, appends a new entry to an array in the tweak file, writes it to getFilesDir(),
	 * reloads the networks and selects the entry by name.
	 */
	public final void showAddTweakDialog() {
		View view = getLayoutInflater().inflate(R.layout.custom_tweak_dialog, null);

		EditText mName = view.findViewById(R.id.custom_tweak_name);
		Spinner mMode = view.findViewById(R.id.custom_tweak_mode);
		// tweakEdit is an activity field, so listeners that call getTweakEdit read the edit box of
		// the most recently inflated tweak dialog.
		tweakEdit = view.findViewById(R.id.custom_tweak_edit);
		LinearLayout mProxyLayout = view.findViewById(R.id.custom_tweak_proxy_layout);
		EditText mSni = view.findViewById(R.id.custom_tweak_sni);
		EditText mInfo = view.findViewById(R.id.custom_tweak_info);
		EditText mFrontQuery = view.findViewById(R.id.custom_tweak_frontq);
		EditText mBackQuery = view.findViewById(R.id.custom_tweak_backq);
		EditText mProxy = view.findViewById(R.id.custom_tweak_proxy);
		EditText mProxyPort = view.findViewById(R.id.custom_tweak_proxy_port);
		Switch custom_tweak_default_proxy = view.findViewById(R.id.custom_tweak_default_proxy);
		ImageView custom_tweak_generate = view.findViewById(R.id.custom_tweak_generate);

		// The default-proxy switch is turned on before its listener is attached, so the block
		// below fills the proxy fields directly.
		custom_tweak_default_proxy.setChecked(true);
		if (custom_tweak_default_proxy.isChecked()) {
				mProxy.setText(Str.decode(6573935841783115840L));
				mProxy.setEnabled(false);
				mProxyPort.setText(Str.decode(6573935798833442880L));
		} else {
				mProxy.setEnabled(true);
				mProxy.setText(Str.decode(6573935777358606400L));
				mProxyPort.setText(Str.decode(6573935773063639104L));
		}

		// These start hidden to match position 0, which the mode spinner selects below.
		mSni.setVisibility(View.GONE);
		custom_tweak_generate.setVisibility(View.GONE);
		tweakEdit.setVisibility(View.GONE);

		// Five modes. On save, positions 0 and 2 store tunnel types 0 and 2, and positions 1, 3
		// and 4 store types 3, 4 and 5.
		String[] payloadModes = new String[]{
                Str.decode(6573935768768671808L),
                Str.decode(6573935691459260480L),
                Str.decode(6573935627034751040L),
                Str.decode(6573935579790110784L),
                Str.decode(6573935511070634048L)};

		mMode.setAdapter(new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, payloadModes));
		// Position 0 hides the SNI, generator, tweak text and proxy fields; 1 shows only SNI; 2
		// shows everything except SNI; 3 and 4 show everything.
		mMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View popView, int position, long rowId) {
                if (position == 0) {
						mSni.setVisibility(View.GONE);
						custom_tweak_generate.setVisibility(View.GONE);
						getTweakEdit(Main.this).setVisibility(View.GONE);
						mProxyLayout.setVisibility(View.GONE);
                }

                if (position == 1) {
						mSni.setVisibility(View.VISIBLE);
						custom_tweak_generate.setVisibility(View.GONE);
						getTweakEdit(Main.this).setVisibility(View.GONE);
						mProxyLayout.setVisibility(View.GONE);
                }

                if (position == 2) {
						mSni.setVisibility(View.GONE);
						custom_tweak_generate.setVisibility(View.VISIBLE);
						getTweakEdit(Main.this).setVisibility(View.VISIBLE);
						mProxyLayout.setVisibility(View.VISIBLE);
                }

                if (position == 3) {
						mSni.setVisibility(View.VISIBLE);
						custom_tweak_generate.setVisibility(View.VISIBLE);
						getTweakEdit(Main.this).setVisibility(View.VISIBLE);
						mProxyLayout.setVisibility(View.VISIBLE);
                }

                if (position == 4) {
						mSni.setVisibility(View.VISIBLE);
						custom_tweak_generate.setVisibility(View.VISIBLE);
						getTweakEdit(Main.this).setVisibility(View.VISIBLE);
						mProxyLayout.setVisibility(View.VISIBLE);
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
		// Passing false selects without animation; the listener still sets the position-0
		// visibility.
		mMode.setSelection(0, false);

		// Turning the switch on locks the proxy field to decoded defaults; turning it off unlocks
		// it and fills decoded values for the user to edit.
		custom_tweak_default_proxy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				try {
					if (isChecked) {
							mProxy.setText(Str.decode(6574118231864307776L));
							mProxy.setEnabled(false);
							mProxyPort.setText(Str.decode(6574118188914634816L));
					} else {
							mProxy.setEnabled(true);
							mProxy.setText(Str.decode(6574118167439798336L));
							mProxyPort.setText(Str.decode(6574118163144831040L));
					}
				} catch (Exception e) {
						showToast(e.getMessage());
				}
            }
        });
		Button mSave = view.findViewById(R.id.custok_tweak_save);
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(Str.decode(6573935407991418944L));
        dialog.setView(view);

		// HostScanner delivers a host asynchronously, which is put into the tweak text field; a
		// cancel changes nothing.
		custom_tweak_generate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                HostScanner scanner = new HostScanner(Main.this);
				scanner.setListener(new HostScanner.Listener() {
					@Override
					public void onCancel() {
					}

					@Override
					public void onResult(String host) {
						getTweakEdit(Main.this).setText(host);
					}
				});
				scanner.start();
            }
        });

		// Validation order: name first, then the mode group, then that mode's required fields.
		mSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
				String tweakName = mName.getText().toString();
                if (!tweakName.isEmpty()) {
					int mode = mMode.getSelectedItemPosition();
                    // The non-short-circuit | gives the same result as || here, because both sides
                    // are plain comparisons.
                    if (mode == 0 | mode == 2) {
						String customTweakEdit = getTweakEdit(Main.this).getText().toString();
						String Proxy = mProxy.getText().toString();
						String ProxyPort = mProxyPort.getText().toString();

                        // With tweak text, proxy and port all filled, both positions 0 and 2 save.
                        if (!customTweakEdit.isEmpty() && !Proxy.isEmpty() && !ProxyPort.isEmpty()) {
                            JSONObject mCustomPayload = new JSONObject();
                            try {
								mCustomPayload.put(Str.decode(6574117252611764288L), tweakName);
								mCustomPayload.put(Str.decode(6574117231136927808L), customTweakEdit);
                                mCustomPayload.put(Str.decode(6574117196777189440L),
                                        mInfo.getText().toString());

								// Spinner position 0 stores type 0 and position 2 stores type 2.
								if (mode == 0)
									mCustomPayload.put(Str.decode(6574117175302352960L), 0);
								else
									mCustomPayload.put(Str.decode(6574117128057712704L), 2);
								String FQ = mFrontQuery.getText().toString();
								String BQ = mBackQuery.getText().toString();


								if (!FQ.isEmpty())
									mCustomPayload.put(Str.decode(6574117080813072448L), FQ);
								if (!BQ.isEmpty())
									mCustomPayload.put(Str.decode(6574117033568432192L), BQ);

								JSONObject mProxy = new JSONObject();
								mProxy.put(Str.decode(6574116990618759232L), Proxy);
								mProxy.put(Str.decode(6574116964848955456L), ProxyPort);

								// The proxy host and port are kept in a nested object.
								mCustomPayload.put(Str.decode(6574116943374118976L), mProxy);

								// loadPayloadConfig returns the local file if present, otherwise
								// the bundled default, so the first save copies the defaults into
								// the local file along with the new entry.
								JSONObject payloads = loadPayloadConfig();

								JSONArray modesArray = payloads.getJSONArray(Str.decode(6574116883244576832L));
								modesArray.put(mCustomPayload);

								// The whole document is rewritten with two-space indentation; the
								// stream is flushed and closed before the networks are reloaded.
								OutputStream out = new FileOutputStream(new File(getFilesDir(),
                                        Str.decode(6574116844589871168L)));
								out.write(payloads.toString(2).getBytes());
								out.flush();
								out.close();
								showToast(Str.decode(6574116762985492544L));
								dialog.dismiss();
								// Reloading clears and refills networks in place, so the loop
								// below searches the new contents.
								reloadNetworks();

                                // The loop does not break, so with duplicate names the last match
                                // stays selected.
                                for (int n = 0; n < networks.size(); n++) {
                                    if (tweakName.equals(networks.get(n)
                                            .getString(
                                                    Str.decode(6574116651316342848L)))) {
										getNetworksSpinner(Main.this)
												.setSelection(n);
                                    }
                                }
                            } catch (Exception e) {
								showToast(Str.decode(6574116629841506368L)
                                        + e.getMessage());
                            }

                        } else {
                            // A missing field is accepted only for position 0, which saves with
                            // whatever values are present; position 2 shows a decoded error toast
                            // instead.
                            if (mode == 0) {
                                JSONObject mCustomPayload = new JSONObject();
                                try {
									mCustomPayload.put(Str.decode(6574118072950517824L), tweakName);
									mCustomPayload.put(Str.decode(6574118051475681344L), customTweakEdit);
									mCustomPayload.put(Str.decode(6574118017115942976L),
                                            mInfo.getText().toString());

									if (mode == 0)
										mCustomPayload.put(Str.decode(6574117995641106496L), 0);
									else
										mCustomPayload.put(Str.decode(6574117948396466240L), 2);
									String FQ = mFrontQuery.getText().toString();
									String BQ = mBackQuery.getText().toString();

									if (!FQ.isEmpty())
										mCustomPayload.put(Str.decode(6574117901151825984L), FQ);
									if (!BQ.isEmpty())
										mCustomPayload.put(Str.decode(6574117853907185728L), BQ);

									JSONObject mProxy = new JSONObject();
									mProxy.put(Str.decode(6574117810957512768L), Proxy);
									mProxy.put(Str.decode(6574117785187708992L), ProxyPort);

									mCustomPayload.put(Str.decode(6574117763712872512L), mProxy);

									JSONObject payloads = loadPayloadConfig();

									JSONArray modesArray = payloads.getJSONArray(Str.decode(6574117703583330368L));
									modesArray.put(mCustomPayload);

									OutputStream out = new FileOutputStream(new File(getFilesDir(),
                                            Str.decode(6574117664928624704L)));
									out.write(payloads.toString(2).getBytes());
									out.flush();
									out.close();
									showToast(Str.decode(6574117583324246080L));
									dialog.dismiss();
									reloadNetworks();

                                    for (int n = 0; n < networks.size(); n++) {
                                        if (tweakName.equals(networks.get(n)
                                                .getString(
                                                        Str.decode(6574117471655096384L)))) {
											getNetworksSpinner(Main.this)
                                                            .setSelection(n);
                                        }
                                    }
                                } catch (Exception e) {
									showToast(Str.decode(6574117450180259904L) + e.getMessage());
                                }

                            } else {
								// Position 2 needs tweak text, proxy and port.
								showToast(Str.decode(6574117372870848576L));
                            }
                        }
                    } else {
						// Positions 1, 3 and 4 need a non-empty SNI; the tweak text and proxy are
						// saved as entered.
						String tweakSni = mSni.getText().toString();
						String customTweakEdit = getTweakEdit(Main.this).getText().toString();
                        // tweakName was already checked above, so here only the SNI decides.
                        if (!tweakName.isEmpty() && !tweakSni.isEmpty()) {
                            try {
                                JSONObject mCustomTweak = new JSONObject();
								mCustomTweak.put(Str.decode(6574116432273010752L), tweakName);
								mCustomTweak.put(Str.decode(6574116410798174272L), tweakSni);
                                mCustomTweak.put(Str.decode(6574116376438435904L),
                                        mInfo.getText().toString());

								mCustomTweak.put(Str.decode(6574116354963599424L), customTweakEdit);

								String FQ = mFrontQuery.getText().toString();
								String BQ = mBackQuery.getText().toString();

								if (!FQ.isEmpty())
									mCustomTweak.put(Str.decode(6574116320603861056L), FQ);
								if (!BQ.isEmpty())
									mCustomTweak.put(Str.decode(6574116273359220800L), BQ);

								// Maps spinner positions 1, 3 and 4 to stored tunnel types 3, 4
								// and 5; the edit dialog uses the inverse mapping.
								if (mode == 1)
									mCustomTweak.put(Str.decode(6574116230409547840L), 3);
                                if (mode == 3)
									mCustomTweak.put(Str.decode(6574116183164907584L), 4);
                                if (mode == 4)
									mCustomTweak.put(Str.decode(6574116135920267328L), 5);

								String Proxy = mProxy.getText().toString();
								String ProxyPort = mProxyPort.getText().toString();

								JSONObject proxyObject = new JSONObject();
								proxyObject.put(Str.decode(6574116088675627072L), Proxy);
								proxyObject.put(Str.decode(6574116062905823296L), ProxyPort);

								mCustomTweak.put(Str.decode(6574116041430986816L), proxyObject);

								JSONObject payloads = loadPayloadConfig();
								JSONArray modesArray = payloads.getJSONArray(Str.decode(6574115981301444672L));
								modesArray.put(mCustomTweak);

								OutputStream out = new FileOutputStream(new File(getFilesDir(),
                                        Str.decode(6574115929761837120L)));
								out.write(payloads.toString(2).getBytes());
								out.flush();
								out.close();
								showToast(Str.decode(6574115848157458496L));
								dialog.dismiss();
								reloadNetworks();

                                for (int n = 0; n < networks.size(); n++) {
                                    if (tweakName.equals(networks.get(n)
                                            .getString(
                                                    Str.decode(6574115736488308800L)))) {
										getNetworksSpinner(Main.this)
                                                        .setSelection(n);
                                    }
                                }
                            } catch (Exception e) {
								showToast(Str.decode(6574115715013472320L) + e.getMessage());
                            }
                        } else {
							showToast(Str.decode(6574116552532095040L));

                        }
                    }
                } else {
					// An empty name shows a decoded toast and nothing is saved.
					showToast(Str.decode(6574118158849863744L));
                }
            }
        });
		// The dialog stays open after a failed save; only successful saves call dismiss.
		dialog.show();
	}

	/**
	 * Edit version of the add dialog. It prefills fields from the selected network entry and maps
	 * its stored type back to a spinner position. Saving removes the entries with the selected
	 * name through pruneEntriesIn before appending the new one, which replaces the entry in place
	 * of the old one.
	 */
	public final void showEditTweakDialog() throws JSONException {
		// Reads the name, info and type fields with getters that throw when a field is missing,
		// which the caller reports as a toast.
		JSONObject mCurrentPayload = (JSONObject) networksSpinner.getSelectedItem();
		String mode_name = mCurrentPayload.getString(Str.decode(6573937534000230464L));
		String mode_info = mCurrentPayload.getString(Str.decode(6573937512525393984L));
		// The stored tunnel type, translated to a spinner position further down.
		int mode = mCurrentPayload.getInt(Str.decode(6573937491050557504L));
		View view = getLayoutInflater().inflate(R.layout.custom_tweak_dialog, null);

		EditText mName = view.findViewById(R.id.custom_tweak_name);
		mName.setText(mode_name);
		Spinner mMode = view.findViewById(R.id.custom_tweak_mode);
		// Reassigns the shared field to this dialog's box, the same way the add dialog does.
		tweakEdit = view.findViewById(R.id.custom_tweak_edit);
		if (mCurrentPayload.has(Str.decode(6573937443805917248L))){
			tweakEdit.setText(mCurrentPayload.getString(Str.decode(6573937409446178880L)));
		}
		LinearLayout mProxyLayout = view.findViewById(R.id.custom_tweak_proxy_layout);
		EditText mSni = view.findViewById(R.id.custom_tweak_sni);
		if (mCurrentPayload.has(Str.decode(6573937375086440512L))){
			mSni.setText(mCurrentPayload.getString(Str.decode(6573937340726702144L)));
		}
		EditText mInfo = view.findViewById(R.id.custom_tweak_info);
		mInfo.setText(mode_info);
		EditText mFrontQuery = view.findViewById(R.id.custom_tweak_frontq);
		EditText mBackQuery = view.findViewById(R.id.custom_tweak_backq);
		if (mCurrentPayload.has(Str.decode(6573937306366963776L))){
			mFrontQuery.setText(mCurrentPayload.getString(Str.decode(6573937259122323520L)));
		}

		if (mCurrentPayload.has(Str.decode(6573937211877683264L))){
			mBackQuery.setText(mCurrentPayload.getString(Str.decode(6573937168928010304L)));
		}

		EditText mProxy = view.findViewById(R.id.custom_tweak_proxy);
		EditText mProxyPort = view.findViewById(R.id.custom_tweak_proxy_port);
		Switch mDefaultProxy = view.findViewById(R.id.custom_tweak_default_proxy);
		ImageView custom_tweak_generate = view.findViewById(R.id.custom_tweak_generate);

		// With a stored proxy object, its values prefill the fields. A host containing a decoded
		// marker is shown as decoded text with the default switch on; without the object, the
		// switch starts on.
		if (mCurrentPayload.has(Str.decode(6573937125978337344L))) {

			JSONObject modesObj = mCurrentPayload.getJSONObject(Str.decode(6573937065848795200L));
			String Proxy = modesObj.getString(Str.decode(6573937005719253056L));
			String ProxyPort = modesObj.getString(Str.decode(6573936979949449280L));

				mProxy.setText(Proxy);
				mProxyPort.setText(ProxyPort);

				// The switch is set here, before its listener is attached, so no listener runs
				// during prefill.
				if (Proxy.contains(Str.decode(6573936958474612800L))) {
					mProxy.setText(Str.decode(6573936924114874432L));
					mDefaultProxy.setChecked(true);
				} else
					mDefaultProxy.setChecked(false);

		} else {

				// No stored proxy: decoded default text with the switch on.
				mProxy.setText(Str.decode(6573936881165201472L));
				mDefaultProxy.setChecked(true);

		}

		// Hidden until the mode selection below sets the visibility for the stored type.
		mSni.setVisibility(View.GONE);
		custom_tweak_generate.setVisibility(View.GONE);
		tweakEdit.setVisibility(View.GONE);

		String[] payloadModes = new String[]{
                Str.decode(6573936838215528512L),
                Str.decode(6573936760906117184L),
                Str.decode(6573936696481607744L),
                Str.decode(6573936649236967488L),
                Str.decode(6573936580517490752L)};

		mMode.setAdapter(new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, payloadModes));
		mMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View popView, int position, long rowId) {
                if (position == 0) {
					mSni.setVisibility(View.GONE);
					custom_tweak_generate.setVisibility(View.GONE);
					getTweakEdit(Main.this).setVisibility(View.GONE);
					mProxyLayout.setVisibility(View.GONE);
                }

                if (position == 1) {
					mSni.setVisibility(View.VISIBLE);
					custom_tweak_generate.setVisibility(View.GONE);
					getTweakEdit(Main.this).setVisibility(View.GONE);
					mProxyLayout.setVisibility(View.GONE);
                }

                if (position == 2) {
					mSni.setVisibility(View.GONE);
					custom_tweak_generate.setVisibility(View.VISIBLE);
					getTweakEdit(Main.this).setVisibility(View.VISIBLE);
					mProxyLayout.setVisibility(View.VISIBLE);
                }

                if (position == 3) {
					mSni.setVisibility(View.VISIBLE);
					custom_tweak_generate.setVisibility(View.VISIBLE);
					getTweakEdit(Main.this).setVisibility(View.VISIBLE);
					mProxyLayout.setVisibility(View.VISIBLE);
                }

                if (position == 4) {
					mSni.setVisibility(View.VISIBLE);
					custom_tweak_generate.setVisibility(View.VISIBLE);
					getTweakEdit(Main.this).setVisibility(View.VISIBLE);
					mProxyLayout.setVisibility(View.VISIBLE);
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Stored type to spinner position: 0 gives 0, 2 gives 2, 3 gives 1, 4 gives 3, 5 gives 4.
        // Any other stored type leaves the spinner at its first item.
        if (mode == 0) {
            mMode.setSelection(0, false);
        }

        if (mode == 2) {
            mMode.setSelection(2, false);
        }

        if (mode == 3) {
            mMode.setSelection(1, false);
        }

        if (mode == 4) {
            mMode.setSelection(3, false);
        }

        if (mode == 5) {
            mMode.setSelection(4, false);
        }

		// Unlike the add dialog, turning the switch off only unlocks the proxy field; the current
		// text and port stay as they are.
		mDefaultProxy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				try {
					if (isChecked) {
						mProxy.setText(Str.decode(6574121646363308096L));
						mProxy.setEnabled(false);
					} else {
						mProxy.setEnabled(true);
					}
				} catch (Exception e) {
				showToast(e.getMessage());
                }
            }
        });
		Button mSave = view.findViewById(R.id.custok_tweak_save);
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(Str.decode(6573936477438275648L));
		dialog.setView(view);

		custom_tweak_generate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                HostScanner scanner = new HostScanner(Main.this);
				scanner.setListener(new HostScanner.Listener() {
					@Override
					public void onCancel() {
					}

					@Override
					public void onResult(String host) {
						getTweakEdit(Main.this).setText(host);
					}
				});
				scanner.start();
            }
        });

		// Same validation and type mapping as the add dialog's save, with pruning of the old entry
		// before appending.
		mSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
				String tweakName = mName.getText().toString();
                if (!tweakName.isEmpty()) {
					int mode = mMode.getSelectedItemPosition();
                    if (mode == 0 | mode == 2) {
						String customTweakEdit = getTweakEdit(Main.this).getText().toString();
						String Proxy = mProxy.getText().toString();
                        String ProxyPort = mProxyPort.getText().toString();

                        if (!customTweakEdit.isEmpty() && !Proxy.isEmpty() && !ProxyPort.isEmpty()) {
                            JSONObject mCustomPayload = new JSONObject();
                            try {
								mCustomPayload.put(Str.decode(6574120697175535680L), tweakName);
								mCustomPayload.put(Str.decode(6574120675700699200L), customTweakEdit);
                                mCustomPayload.put(Str.decode(6574120641340960832L),
                                        mInfo.getText().toString());

								if (mode == 0)
									mCustomPayload.put(Str.decode(6574120619866124352L), 0);
								else
									mCustomPayload.put(Str.decode(6574120572621484096L), 2);
								String FQ = mFrontQuery.getText().toString();
								String BQ = mBackQuery.getText().toString();

								if (!FQ.isEmpty())
									mCustomPayload.put(Str.decode(6574120525376843840L), FQ);
								if (!BQ.isEmpty())
									mCustomPayload.put(Str.decode(6574120478132203584L), BQ);

								JSONObject mProxy = new JSONObject();
								mProxy.put(Str.decode(6574120435182530624L), Proxy);
								mProxy.put(Str.decode(6574120409412726848L), ProxyPort);

								mCustomPayload.put(Str.decode(6574120387937890368L), mProxy);

								JSONObject payloads = loadPayloadConfig();

								// Removes every entry whose name matches the currently selected
								// one from both arrays, so the edited entry replaces it instead of
								// sitting next to a copy.
								pruneEntriesIn(Main.this, payloads);

								JSONArray modesArray = payloads.getJSONArray(Str.decode(6574120327808348224L));
								modesArray.put(mCustomPayload);

								OutputStream out = new FileOutputStream(new File(getFilesDir(),
                                        Str.decode(6574120289153642560L)));
								out.write(payloads.toString(2).getBytes());
								out.flush();
								out.close();
								showToast(Str.decode(6574120207549263936L));
								dialog.dismiss();
								reloadNetworks();

                                for (int n = 0; n < networks.size(); n++) {
                                    if (tweakName.equals(networks.get(n)
                                            .getString(
                                                    Str.decode(6574120100175081536L)))) {
										getNetworksSpinner(Main.this).setSelection(n);
                                    }
                                }
                            } catch (Exception e) {
								showToast(Str.decode(6574120078700245056L)
                                        + e.getMessage());
                            }

                        } else {
                            // For position 0 with missing fields, the entry is appended without
                            // the pruning step used by the other save paths here.
                            if (mode == 0) {
                                JSONObject mCustomPayload = new JSONObject();
                                try {
									mCustomPayload.put(Str.decode(6574121517514289216L), tweakName);
									mCustomPayload.put(Str.decode(6574121496039452736L), customTweakEdit);
									mCustomPayload.put(Str.decode(6574121461679714368L),
                                            mInfo.getText().toString());

									if (mode == 0)
										mCustomPayload.put(Str.decode(6574121440204877888L), 0);
									else
										mCustomPayload.put(Str.decode(6574121392960237632L), 2);
									String FQ = mFrontQuery.getText().toString();
									String BQ = mBackQuery.getText().toString();

									if (!FQ.isEmpty())
										mCustomPayload.put(Str.decode(6574121345715597376L), FQ);
									if (!BQ.isEmpty())
										mCustomPayload.put(Str.decode(6574121298470957120L), BQ);

									JSONObject mProxy = new JSONObject();
									mProxy.put(Str.decode(6574121255521284160L), Proxy);
									mProxy.put(Str.decode(6574121229751480384L), ProxyPort);

									mCustomPayload.put(Str.decode(6574121208276643904L), mProxy);

									JSONObject payloads = loadPayloadConfig();
									JSONArray modesArray = payloads.getJSONArray(Str.decode(6574121148147101760L));
									modesArray.put(mCustomPayload);

									OutputStream out = new FileOutputStream(new File(getFilesDir(),
                                            Str.decode(6574121109492396096L)));
									out.write(payloads.toString(2).getBytes());
									out.flush();
									out.close();
									showToast(Str.decode(6574121027888017472L));
									dialog.dismiss();
									reloadNetworks();

                                    for (int n = 0; n < networks.size(); n++) {
                                        if (tweakName.equals(networks.get(n)
                                                .getString(
                                                        Str.decode(6574120916218867776L)))) {
											getNetworksSpinner(Main.this)
                                                            .setSelection(n);
                                        }
                                    }
                                } catch (Exception e) {
									showToast(Str.decode(6574120894744031296L) + e.getMessage());
                                }

                            } else {
								showToast(Str.decode(6574120817434619968L));
                            }
                        }
                    } else {
						String tweakSni = mSni.getText().toString();
						String customTweakEdit = getTweakEdit(Main.this).getText().toString();
                        if (!tweakName.isEmpty() && !tweakSni.isEmpty()) {
                            try {
                                JSONObject mCustomTweak = new JSONObject();
								mCustomTweak.put(Str.decode(6574119876836782144L), tweakName);
								mCustomTweak.put(Str.decode(6574119855361945664L), tweakSni);
                                mCustomTweak.put(Str.decode(6574119821002207296L),
                                        mInfo.getText().toString());

								mCustomTweak.put(Str.decode(6574119799527370816L), customTweakEdit);

								String FQ = mFrontQuery.getText().toString();
								String BQ = mBackQuery.getText().toString();
								String Proxy = mProxy.getText().toString();
								String ProxyPort = mProxyPort.getText().toString();

								if (!FQ.isEmpty())
									mCustomTweak.put(Str.decode(6574119765167632448L), FQ);
								if (!BQ.isEmpty())
									mCustomTweak.put(Str.decode(6574119717922992192L), BQ);

                                // In SNI mode (position 1), the stored port is set to a decoded
                                // value whatever the port field holds.
                                if (mode == 1) {
									mCustomTweak.put(Str.decode(6574119674973319232L), 3);
                                    // Reassigning ProxyPort here means the proxy object below gets
                                    // the decoded value.
                                    ProxyPort = Str.decode(6574119627728678976L);
                                }

                                if (mode == 3)
									mCustomTweak.put(Str.decode(6574119623433711680L), 4);
                                if (mode == 4)
									mCustomTweak.put(Str.decode(6574119576189071424L), 5);


								JSONObject proxyObject = new JSONObject();
								proxyObject.put(Str.decode(6574119528944431168L), Proxy);
								proxyObject.put(Str.decode(6574119503174627392L), ProxyPort);

								mCustomTweak.put(Str.decode(6574119481699790912L), proxyObject);

								JSONObject payloads = loadPayloadConfig();

								// Pruning happens on the loaded document before the append, so a
								// rename also removes the entry under the old name.
								pruneEntriesIn(Main.this, payloads);

								JSONArray modesArray = payloads.getJSONArray(Str.decode(6574119421570248768L));
								modesArray.put(mCustomTweak);

								OutputStream out = new FileOutputStream(new File(getFilesDir(),
                                        Str.decode(6574119370030641216L)));
								out.write(payloads.toString(2).getBytes());
								out.flush();
								out.close();
								showToast(Str.decode(6574119288426262592L));
								dialog.dismiss();
								reloadNetworks();

                                for (int n = 0; n < networks.size(); n++) {
                                    if (tweakName.equals(networks.get(n)
                                            .getString(
                                                    Str.decode(6574119181052080192L)))) {
										getNetworksSpinner(Main.this)
                                                .setSelection(n);
                                    }
                                }
                            } catch (Exception e) {
								showToast(Str.decode(6574119159577243712L) + e.getMessage());
                            }
                        } else {
							showToast(Str.decode(6574119997095866432L));
                        }
                    }
                } else {
					showToast(Str.decode(6574121603413635136L));
                }
            }
        });
		dialog.show();
	}

	/**
	 * Removes every entry whose name field equals the selected entry's from both arrays in the
	 * tweak document, writes the file back and reloads the networks list.
	 */
	public final void deleteSelectedTweak() throws JSONException {
		JSONObject payload = loadPayloadConfig();
		JSONObject selected = (JSONObject) networksSpinner.getSelectedItem();
		// A missing array throws JSONException to the caller, which the delete button's handler
		// catches and prints.
		JSONArray customTweaks = payload.getJSONArray(Str.decode(6573936254099976256L));

		// Walking forward with n-- after each removal rechecks the element that shifts into the
		// freed slot. For [A,B,B,C] removing B: n=1 removes B, n goes back to 0, the increment
		// gives 1, and the second B is found and removed too.
		for (int n = 0; n < customTweaks.length(); n++) {
			JSONObject customPayload = customTweaks.getJSONObject(n);
			if (customPayload.getString(Str.decode(6573936215445270592L))
											.equals(selected.getString(Str.decode(6573936193970434112L)))) {
				// JSONArray.remove shifts later elements left, which is why the index steps back.
				customTweaks.remove(n--);
			}
		}

		// The second array is matched on the same name field of the selected entry.
		JSONArray customProfiles = payload.getJSONArray(Str.decode(6573936172495597632L));

		for (int n = 0; n < customProfiles.length(); n++) {
			JSONObject customProfile = customProfiles.getJSONObject(n);
			if (customProfile.getString(Str.decode(6573936120955990080L))
					.equals(selected.getString(Str.decode(6573936099481153600L)))) {
				customProfiles.remove(n--);
			}

		}
		try {
			// Only an IOException from writing is caught here; reloadNetworks and the toast run
			// only when the write succeeds.
			OutputStream out = new FileOutputStream(new File(getFilesDir(), Str.decode(6573936078006317120L)));
			out.write(payload.toString(2).getBytes());
			out.flush();
			out.close();
			reloadNetworks();
			showToast(Str.decode(6573935996401938496L));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same removal as deleteSelectedTweak, on a document passed in by the caller and without
	 * writing it; the edit dialog appends and writes afterwards.
	 */
	public final void pruneSelectedEntries(JSONObject payload) throws JSONException {
		JSONObject selected = (JSONObject) networksSpinner.getSelectedItem();
		JSONArray customTweaks = payload.getJSONArray(Str.decode(6573936430193635392L));
		for (int n = 0; n < customTweaks.length(); n++) {
			JSONObject customPayload = customTweaks.getJSONObject(n);
			if (customPayload.getString(Str.decode(6573936391538929728L))
					.equals(selected.getString(Str.decode(6573936370064093248L)))) {
				customTweaks.remove(n--);
			}
		}

		JSONArray customProfiles = payload.getJSONArray(Str.decode(6573936348589256768L));

		for (int n = 0; n < customProfiles.length(); n++) {
			JSONObject customProfile = customProfiles.getJSONObject(n);
			if (customProfile.getString(Str.decode(6573936297049649216L))
					.equals(selected.getString(Str.decode(6573936275574812736L)))) {
				customProfiles.remove(n--);
			}

		}
	}

	/**
	 * Non-cancellable dialog whose only button kills this process. Back cannot dismiss it, so the
	 * app cannot be used past it.
	 */
	public void showFatalDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(Str.decode(6574113155212963904L))
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(Str.decode(6574113112263290944L), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// killProcess with the own pid ends the process right away.
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0);
						finish();
					}
				});
		builder.show();
	}

	/**
	 * Short toast helper used across the dialogs and listeners.
	 */
	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Takes the second whitespace-separated token of the input, parses it with a decoded pattern
	 * and reformats it with another. It returns a decoded default when parsing fails. Input with
	 * fewer than two tokens throws NoSuchElementException to the caller.
	 */
	public String formatTime(String input) {
		String outputDate = Str.decode(6573938053691273280L);
		StringTokenizer st = new StringTokenizer(input);
		// The first token is discarded; for input "X Y", only "Y" is parsed.
		st.nextToken();
		String timeToCheck = st.nextToken();
		SimpleDateFormat inputFormat = new SimpleDateFormat(Str.decode(6573938027921469504L));
		SimpleDateFormat outputFormat = new SimpleDateFormat(Str.decode(6573937989266763840L));
		try {
			// A parse failure is printed and the decoded default from the first line is returned.
			Date date = inputFormat.parse(timeToCheck);
			outputDate = outputFormat.format(date);
			System.out.println(Str.decode(6573937954907025472L) + outputFormat.format(date));
		} catch (ParseException | java.text.ParseException e) {
			e.printStackTrace();
		}
		// Also printed to standard output on success, along with a decoded prefix.
		return outputDate;
	}

	/**
	 * Asks a remote endpoint about the account whenever both credentials are present. The response
	 * JSON can deny access, mark the account blocked, or give an expiry date shown on screen; any
	 * parse or field error is silently ignored.
	 */
	public final void fetchRemoteStatus() {
		String settingsUrl = Str.decode(6573938843965255744L);
		String Username = username.getText().toString();
		String Password = password.getText().toString();

		// Without both credentials, no request is sent at all.
		if (!Username.isEmpty() && !Password.isEmpty()) {
				String model = Build.MODEL;
				// The decoded URL is a format string filled with the username, the password, the
				// device hash and the device model, in that order.
				String request = String.format(settingsUrl, Username, Password, getDeviceHash(), model);
                StringRequest check = new StringRequest(request, new Response.Listener < String > () {
                    public void onResponse(String response) {
                        try {
                            // Checked in order: a denial value disconnects, then a blocked value
                            // disconnects and offers to clear credentials, and only then is the
                            // expiry shown.
                            JSONObject profile = new JSONObject(response);
                            if (profile.getString(Str.decode(6574122024320430144L))
                                    .equals(Str.decode(6574121968485855296L))) {
                                showAccessDenied(Str.decode(6574121947011018816L));
								return;
                            }
                            if (profile.getString(Str.decode(6574121852521738304L))
                                    .equals(Str.decode(6574121796687163456L))) {
                                showBlockedDialog();
								return;
                            }
							// showExpiry can throw when the date has an unexpected shape, for
							// example through formatTime or daysUntil; the empty catch below
							// absorbs it.
							showExpiry(profile.getString(Str.decode(6574121770917359680L)));
                        } catch (Exception ignored) {
                        }
						// Reached only when neither early return ran; the error listener also
						// cleans up.
						cleanTempFiles();
                    }
                }, new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
						cleanTempFiles();
                    }
                });
                Volley.newRequestQueue(this).add(check);
        }
    }

	/**
	 * Downloads the encoded server config. It saves the raw response when the downloaded version
	 * is newer than the local one, then refreshes the version label and spinners. With silent
	 * false, an animated dialog stays up until the request ends and an "up to date" toast appears
	 * when nothing is newer.
	 */
	public final void fetchServerConfig(boolean silent) {
		StyledDialog.Animated warnDialog = new StyledDialog.Animated(this)
				.animation(R.raw.anim3)
				.title(Str.decode(6573939398016036928L))
				.cancelable(true)
				.message(Str.decode(6573939337886494784L))
				.positiveButton(Str.decode(6573939221922377792L), Main::ignoreAnimPositive)
				.negativeButton(Str.decode(6573939200447541312L), Main::ignoreAnimNegative);
		// The dialog object is always built so that both callbacks can cancel it, but it is shown
		// only for user-started fetches.
		if (!silent) {
			warnDialog.show();
		}

		// A new Volley queue is created per call; its cache is cleared when the request ends.
		String configUrl = Str.decode(6573939170382770240L);
		RequestQueue queue = Volley.newRequestQueue(this);
		StringRequest configRequest = new StringRequest(configUrl, new Response.Listener < String > () {
            public void onResponse(String response) {
                // A null or empty body skips the update, but the dialog is still cancelled below.
                if (response == null) {
                    return;
                }

                if (!response.isEmpty()) {
                    try {
                        File file = new File(getFilesDir(), Str.decode(6574122367917813824L));
						// The body is encoded; PayloadCodec.decode turns it into JSON, from which
						// the version field is read.
						String newVersion = new JSONObject(PayloadCodec.decode(response)).getString(Str.decode(6574122320673173568L));
                        // Argument order matters: isNewerVersion returns true only when the
                        // downloaded version is greater than the version of the config loaded now.
                        // When no local config can be loaded, the resulting exception ends in the
                        // empty catch.
                        if (checkNewerVersion(Main.this, newVersion, loadConfigJson().getString(Str.decode(6574122286313435200L)))) {
                            OutputStream out = new FileOutputStream(file);
                            // The response is written still encoded, because loadConfigJson
                            // decodes with PayloadCodec when it reads the file.
                            out.write(response.getBytes());
                            out.flush();
                            out.close();
							Toast.makeText(Main.this, Str.decode(6574122251953696832L), Toast.LENGTH_SHORT).show();
							TextView textView = findViewById(R.id.servertextVersion);
                            textView.setText(getServerVersion());
							// Rebuilds all spinners from the new config and restores the saved
							// positions if they are still in range.
							refreshSpinners(Main.this);
                        } else {
                            // Quiet fetches from onResume, network changes and the connected state
                            // show no message when nothing is newer.
                            if (!silent)
                                Toast.makeText(Main.this, Str.decode(6574122170349318208L), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {

                    }
                }

                // Runs for both saved and unchanged configs, and even when the processing above
                // threw, since that catch is empty.
                warnDialog.cancel();
				cleanTempFiles();
                // Keeps a later call from being answered out of Volley's cache.
                queue.getCache().clear();

            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                warnDialog.cancel();
				cleanTempFiles();
                queue.getCache().clear();
            }
        });

        queue.add(configRequest);
    }

	/**
	 * Builds a device fingerprint from build properties and hashes it.
	 */
	public static String getDeviceHash() {
		// Concatenates Build.SERIAL, six remainders of property lengths mod 5 and Build.HARDWARE,
		// then hashes the result with digestHex and upper-cases it. For BOARD, BRAND, DEVICE,
		// MANUFACTURER, MODEL and PRODUCT lengths 7, 6, 5, 8, 9 and 4, the middle digits are
		// "210344". Since concatenation starts with a String, each remainder is appended as text,
		// not added.
		return digestHex(
                          Build.SERIAL + Build.BOARD.length() % 5
                          + Build.BRAND.length() % 5 + Build.DEVICE.length() % 5
                          + Build.MANUFACTURER.length() % 5 + Build.MODEL.length() % 5
                          + Build.PRODUCT.length() % 5 + Build.HARDWARE
        ).toUpperCase(Locale.getDefault());
	}

	/**
	 * Disconnects first, then shows an animated red warning whose positive button clears the saved
	 * credentials.
	 */
	public void showBlockedDialog() {
        // callOnClick runs the same teardown as tapping the disconnect button.
        disconnectButton.callOnClick();
		new StyledDialog.Animated(this)
		.animation(R.raw.warn)
		.title(Str.decode(6573938457418199104L))
		.cancelable(true)
		.titleColor(R.color.red)
		.buttonColor(R.color.red)
		.message(Str.decode(6573938418763493440L))
		.positiveButton(Str.decode(6573938148180553792L), this::clearCredentials)
		.negativeButton(Str.decode(6573938122410750016L), Main::ignoreWarnNegative)
		.show();
	}

	/**
	 * Fills three labels from the same date string: days remaining, the reformatted date and the
	 * time part.
	 */
	public void showExpiry(String date) {
        TextView textView = findViewById(R.id.textExpiry);
        // daysUntil throws when the date does not split into numeric year, month and day; the
        // exception propagates to fetchRemoteStatus's catch.
        textView.setText(Str.decode(6573938092345978944L) + daysUntil(date));

		TextView textView2 = findViewById(R.id.showExpiryDate);
        textView2.setText(formatExpiryDate(date));

		// formatTime needs at least two whitespace-separated tokens in the date string.
		String onlyTime = formatTime(date);

		TextView textTime = findViewById(R.id.time_text);
		textTime.setText(onlyTime);
	}

	/**
	 * Disconnects and shows a decoded toast; the reason argument is not shown.
	 */
	public void showAccessDenied(String reason) {
        disconnectButton.callOnClick();
        Toast.makeText(this, Str.decode(6573937645669380160L), Toast.LENGTH_SHORT).show();
    }

	/**
	 * Counts whole days from now to the date in the first part of the string, split into year,
	 * month and day. The result is formatted with a decoded pattern and is negative for past
	 * dates.
	 */
	public final String daysUntil(String date) {
		// Only the part before the first decoded separator is used as the date.
		String day = date.split(Str.decode(6573937718683824192L))[0];
		String[] spl = day.split(Str.decode(6573937710093889600L));
		Calendar c = Calendar.getInstance();
		// Calendar months are zero-based, hence the -1: a month part of 12 becomes 11. The hour
		// and minute keep the current time of day, since only year, month and day are set.
		c.set(
				Integer.valueOf(spl[0]),
				Integer.valueOf(spl[1]) - 1,
				Integer.valueOf(spl[2])
		);
		// The end day is taken before now is read a moment later, so the difference is slightly
		// under whole days.
		long endDay = c.getTimeInMillis();
		long today = Calendar.getInstance().getTimeInMillis();
		long diff = endDay - today;
		// Long division truncates toward zero: 2 days and 23 hours gives 2, and a date 1.5 days in
		// the past gives -1.
		long days = diff / DateUtils.DAY_IN_MILLIS;
		return String.format(Str.decode(6573937701503955008L), days);
	}

	/**
	 * Returns the version field of the loaded config. A missing field or a null config, when
	 * loadConfigJson failed, gives a decoded fallback.
	 */
	public String getServerVersion() {
		try {
			// loadConfigJson returns null on any failure, so the NullPointerException in the catch
			// covers an unreadable config.
			return loadConfigJson().getString(Str.decode(6573938886914928704L));
		} catch (JSONException | NullPointerException e) {
			return Str.decode(6573938852555190336L);
		}
	}

	/**
	 * Reads the whole stream into a String in 1024-character chunks with the platform default
	 * charset. Any exception ends reading silently and returns what was read so far.
	 */
	public String readStream(InputStream in) {
		StringBuilder data = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			// read returns -1 at end of stream, which ends the loop through the > 0 test.
			char[] tmp = new char[1024];
			int numRead;
			// The reader is closed only on the success path; closing it closes the wrapped stream
			// too.
			while ((numRead = reader.read(tmp, 0, 1024)) > 0) {
				data.append(tmp, 0, numRead);
			}
			reader.close();
		} catch (Exception e) {
		}
		return data.toString();
	}

	/**
	 * A config file in getFilesDir() takes precedence over the built-in encoded default. Both are
	 * decoded with PayloadCodec before JSON parsing, and any failure returns null instead of
	 * throwing.
	 */
	public JSONObject loadConfigJson() {
		File file = new File(getFilesDir(), Str.decode(6574097487172268096L));
		try {
			// Once a config has been written to this file, the built-in default is no longer used,
			// even when the file is invalid; that case returns null.
			if (file.exists()) {
				String str = readStream(new FileInputStream(file));
				return new JSONObject(PayloadCodec.decode(str));
			} else {
				// The built-in fallback is also an encoded string, decoded the same way as the
				// file.
				String str = Str.decode(6574097439927627840L);
				return new JSONObject(PayloadCodec.decode(str));
			}
		} catch (Exception e) {
			// Null tells callers such as getServerVersion and getConfigServers that no config
			// could be read; they turn it into their own fallbacks.
			return null;
		}
	}

	/**
	 * Loads the custom tweak document as plain JSON, without PayloadCodec: the local file written
	 * by the tweak dialogs if present, otherwise the bundled custom_payloads resource. Any failure
	 * returns null.
	 */
	public JSONObject loadPayloadConfig() {
		File fileLocal = new File(getFilesDir(), Str.decode(6573943654328627264L));
		try {
			// After the first save, the local file fully replaces the bundled defaults.
			if (fileLocal.exists()) {
				FileInputStream isConfig = new FileInputStream(fileLocal);
				String str1 = readStream(isConfig);
				return new JSONObject(str1);
			} else {
				// The bundled resource holds the initial document that the first save copies into
				// the local file.
				InputStream isConfig = getResources().openRawResource(R.raw.custom_payloads);
				String str2 = readStream(isConfig);
				return new JSONObject(str2);
			}
		} catch (Exception e) {
			// Save paths call getJSONArray on the result, so a null becomes an exception inside
			// their try blocks.
			return null;
		}
	}

	/**
	 * The array getters below each read one named array from a loaded document and return null on
	 * any failure, including a missing document or a missing key. The list builders rely on the
	 * resulting exception to end early.
	 */
	public JSONArray getConfigPayloads() {
		try {
			return loadConfigJson().getJSONArray(Str.decode(6573943744522940480L));
		} catch (Exception e) {
			return null;
		}
	}

	public JSONArray getCustomTweaks() {
		try {
			return loadPayloadConfig().getJSONArray(Str.decode(6573943572724248640L));
		} catch (Exception e) {
			return null;
		}
	}

	public JSONArray getCustomPayloads() {
		try {
			return loadPayloadConfig().getJSONArray(Str.decode(6573943534069542976L));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Used by connectVpn, connectVpnFromNetworks, findSelectedServer and reloadServers; each call
	 * reads and decodes the config again.
	 */
	public JSONArray getConfigServers() {
		try {
			return loadConfigJson().getJSONArray(Str.decode(6573943778882678848L));
		} catch (Exception e) {
			return null;
		}
	}

	public JSONArray getConfigTunnels() {
		try {
			return loadConfigJson().getJSONArray(Str.decode(6573943705868234816L));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Refills networks with the custom tweaks followed by the custom payloads, sorts them by
	 * createDescComparator and notifies the adapter. Unlike reloadPayloads, a failure is shown as
	 * a toast.
	 */
	public void reloadNetworks() {
		try {
			if (networks.size() > 0) {
				networks.clear();
			}
			// A null array makes arr.length() throw, so the list can end up partly filled and the
			// adapter is not notified.
			JSONArray arr = getCustomTweaks();

			for (int n = 0; n < arr.length(); n++) {
				networks.add(arr.getJSONObject(n));
			}
			JSONArray arr2 = getCustomPayloads();
			for (int n = 0; n < arr2.length(); n++) {
				networks.add(arr2.getJSONObject(n));
			}

			// Sorting after merging means the spinner positions saved by setupNetworks refer to
			// this sorted order.
			Collections.sort(networks, createDescComparator());

			networkAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			showToast(e.getMessage());
		}
	}

	/**
	 * Opens a single-file picker rooted at external storage. A file whose name ends with a decoded
	 * suffix is copied into getFilesDir() under a decoded name, and the spinners and version label
	 * are refreshed; any other file gets a toast.
	 */
	public final void openFilePicker() {
		DialogProperties props = new DialogProperties();
		props.selection_mode = DialogConfigs.SINGLE_MODE;
		props.selection_type = DialogConfigs.FILE_SELECT;
		// Reading from this root relies on the storage permission that requestStoragePermission
		// checks before calling this method.
		props.root = Environment.getExternalStorageDirectory();
		FilePickerDialog dialog = new FilePickerDialog(this, props);
		dialog.setTitle(Str.decode(6573933702889402432L));
		dialog.setDialogSelectionListener(new DialogSelectionListener() {
            public void onSelectedFilePaths(String[] files) {
                for (String file : files) {
                    // Only the file name's suffix is checked; the contents are copied as-is and
                    // only parsed when the config is next loaded.
                    if (file.endsWith(Str.decode(6574115491675172928L))) {
                        try {
                            File confFile = new File(file);
                            String str1;
                            try {
                                FileInputStream isFile = new FileInputStream(confFile);
                                str1 = readStream(isFile);

                                // The picked file is written with the platform default charset
                                // after being read through readStream, replacing any file with the
                                // same name.
                                OutputStream out = new FileOutputStream(new File(getFilesDir(), Str.decode(6574115474495303744L)));
                                out.write(str1.getBytes());
                                out.flush();
                                out.close();

                                // Rebuilds the spinners so they reflect the new file, then shows
                                // its version.
                                refreshSpinners(Main.this);
								TextView textView = findViewById(R.id.servertextVersion);
								textView.setText(getServerVersion());
                            } catch (Exception e) {
								showToast(String.format(Str.decode(6574115427250663488L), e.getClass().getName(), e.getMessage()));
                            }
                        } catch (Exception e) {
							showToast(Str.decode(6574115332761382976L));
                        }
                    } else {
						showToast(Str.decode(6574115225387200576L));
                    }
                }
            }
        });
		dialog.setPositiveBtnName(Str.decode(6573933634169925696L));
		dialog.setNegativeBtnName(Str.decode(6573933604105154624L));
		dialog.show();
	}

	/**
	 * Welcome dialog with the launcher icon. Positive turns off the preference that triggers it;
	 * negative only closes it.
	 */
	public void showWelcomeDialog() {
		new StyledDialog.Simple(this)
				.icon(R.mipmap.ic_launcher)
				.title(Str.decode(6573943482529935424L))
				.cancelable(true)
				.message(Str.decode(6573943443875229760L))
				.positiveButton(Str.decode(6573943263486603328L), this::disableAutoStart)
				.negativeButton(Str.decode(6573943242011766848L), Main::ignoreStartNegative)
				.show();
	}

	/**
	 * Builds a flip menu anchored at the given view with four items: refresh the config with the
	 * dialog shown, show/hide tweaks, clear app data, and exit.
	 */
	public void menu(View view) {
	        new FlipMenu.Builder(this, view)
                    .addItem(new FlipMenuItem(
					Str.decode(6573933393651757120L),
                    Color.WHITE, -16613121,
					BitmapFactory.decodeResource(getResources(), R.drawable.update)))
                    .addItem(new FlipMenuItem(
					Str.decode(6573933359292018752L),
                    Color.WHITE, -16613121,
					BitmapFactory.decodeResource(getResources(), R.drawable.tweakers)))
					.addItem(new FlipMenuItem(
							Str.decode(6573933329227247680L),
							Color.WHITE, -16613121,
							BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete)))
                    .addItem(new FlipMenuItem(
					Str.decode(6573933281982607424L),
                    Color.WHITE, -16613121,
					BitmapFactory.decodeResource(getResources(), R.drawable.exit)))
                    .setWidth(200).setBackgroundColor(1610612736)
                    .setOrientation(LinearLayout.VERTICAL)
                    .build().setOnFlipClickListener(new FlipMenu.OnFlipClickListener(){

							@Override
							public void onItemClick(int position) {
								// The positions follow the order the items were added above.
								switch (position) {
									case 0: {
										triggerServerConfigFetch(Main.this,false);
										break;
									}
									case 1: {
										showTweakToggleDialog();
										break;
									}
									case 2: {
										openClearAppData(Main.this);
										break;
									}
									case 3: {
										openExitDialog(Main.this);
										break;
									}
								}
							}

							@Override
							public void dismiss() {
							}
                        });
	}

	/**
	 * Creates the update manager kept for onResume and starts an immediate update when the Play
	 * update info reports one as available and allowed. The flow's result comes back under request
	 * code 66.
	 */
	public void checkAppUpdate() {
        appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateManager.getAppUpdateInfo()
				.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
					public void onSuccess(AppUpdateInfo result) {
						// Both conditions are required; a flexible-only update is not started
						// here.
						if (result.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
								result.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
							try {
								getAppUpdateManager(Main.this).startUpdateFlowForResult(result, AppUpdateType.IMMEDIATE,
										Main.this, 66);
							} catch (IntentSender.SendIntentException e) {
								e.printStackTrace();
							}
						}
					}
				});
    }

	/**
	 * Obtains the profile store and reads its profile count without keeping it.
	 */
	public final void countProfiles() {
		getProfileManager().getProfiles().size();
	}

	/**
	 * Each call goes through ProfileStore.getInstance with this activity as context.
	 */
	public final ProfileStore getProfileManager() {
		return ProfileStore.getInstance(this);
	}

	/**
	 * Opens the picker directly when the decoded permission is already granted; otherwise it
	 * requests the permission with code 99 and onRequestPermissionsResult opens the picker on a
	 * grant.
	 */
	public final void requestStoragePermission() {
		if (ContextCompat.checkSelfPermission(getApplicationContext(), Str.decode(6573934055076720704L)) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Str.decode(6573933878983061568L)}, 99);
		} else {
			openFilePicker();
		}
	}

	/**
	 * SocksDNSService tick. It shows the session duration, switches the controls between idle and
	 * running unless the state equals a decoded value, and sets the status text from the
	 * TunnelStatus state, with progress for one specific state.
	 */
	@Override
	public void onSessionTick() {
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The duration shown here comes from SocksDNSService, while updateByteCount uses
                // OpenVPNService.getDuration.
                getDurationText(Main.this).setText(SocksDNSService.getDuration());
                String state = TunnelStatus.getState();
				TextView status = findViewById(R.id.status);
                // For the excluded state, the controls are left as they are; otherwise
                // TunnelStatus.isRunning decides, and the idle case also stops InjectorService
                // through enableControls.
                if(!Str.decode(6574114963394195520L).equals(state)){
                    if (!TunnelStatus.isRunning()) {
                        enableControlsFrom(Main.this);
                    } else {
						disableControlsFrom(Main.this);
                    }
                }
                // Two decoded states map to specific status resources; any other state is shown
                // through TunnelStatus.getStateResource of the state itself.
                if (TunnelStatus.getState().equals(Str.decode(6574114924739489856L))) {
					applyStatusResource(Main.this, TunnelStatus.getStateResource(Str.decode(6574114881789816896L)));
                } else {
					if (Str.decode(6574114825955242048L).equals(state)) {
						applyStatusResource(Main.this, TunnelStatus.getStateResource(Str.decode(6574114770120667200L)));
					} else {
						// state was read once above, but this line reads TunnelStatus.getState()
						// again, so a change in between shows the newer value.
						status.setText(TunnelStatus.getStateResource(TunnelStatus.getState()));
					}
					if (Str.decode(6574114714286092352L).equals(state)) {
						updateProgressFromStatus(Str.decode(6574114671336419392L));
					}
                }
            }
        });
	}

	/**
	 * When the connection watcher reports connectivity, it silently refreshes the config and
	 * re-checks the account.
	 */
	@Override
	public void onNetworkAvailable() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				triggerServerConfigFetch(Main.this, true);
				openRemoteStatus(Main.this);
			}
		});
	}

	/**
	 * InjectorService is starting: lock the inputs and reset the status, which also calls
	 * VpnLauncher.stop.
	 */
	@Override
	public void onStarting() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				disableControlsFrom(Main.this);
				resetStatus();
			}
		});
	}

	/**
	 * Shows each injector message as the status, advances the ring on known keywords, and also
	 * toasts messages that contain a decoded substring.
	 */
	@Override
	public void onMessage(String state) {
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
				applyStatusText(Main.this, state);
				updateProgressFromStatus(state);
                // contains() matches anywhere in the message, so any message containing the
                // substring also appears as a toast.
                if (state.contains(Str.decode(6574115066473410624L)))
                    showToast(state);
            }
        });
	}

	/**
	 * Final step of a connect. The VPN text left in InjectorConfig is imported as the named
	 * profile and launched through LaunchVPN; if the import fails, startVpnProfile receives null
	 * and does nothing. Unlike the other callbacks, this one does not hop to the UI thread first.
	 */
	@Override
	public void onReady() {
		// getBytes uses the platform default charset, matching the InputStreamReader in
		// importProfile.
		startVpnProfile(importProfile(InjectorConfig.getInstance(this).getVpnConfig().getBytes()));
	}

	@Override
	public void onNetworkType(String value) {
	}

	/**
	 * Animates the ring to the given percentage and colours it with the connected colour only when
	 * connected is true; any other call, including 100 with false, stays red.
	 */
	public void setProgress(float progressValue,boolean connected) {
        CircleProgressBar customProgressBar = findViewById(R.id.custom_progressBar);
        customProgressBar.setProgressWithAnimation(progressValue);

        // getColor(int) is the older Resources call without a theme; the colour comes straight
        // from resources.
        int progressColor = getResources().getColor(connected ? R.color.connected : R.color.red);
        customProgressBar.setColor(progressColor);
	}

	/**
	 * Each keyword is checked on its own, so when a message contains several, the last matching
	 * one sets the final value. A message with both the first and the fourth keyword animates to
	 * 20 and then to 100 with the connected colour.
	 */
	public void updateProgressFromStatus(String status) {
		if(status.contains(Str.decode(6573932242600521792L))) {
				setProgress(20,false);
			}
		if(status.contains(Str.decode(6573932173881045056L))) {
				setProgress(40,false);
			}
		if(status.contains(Str.decode(6573932109456535616L))) {
				setProgress(80,false);
			}
		if(status.contains(Str.decode(6573932040737058880L))) {
				setProgress(100,true);
			}

	}

	/**
	 * Restores the idle UI: tweak buttons (only while the switch is on), inputs and spinners
	 * enabled, graph hidden, connect shown and disconnect hidden. It ends by stopping
	 * InjectorService, so every caller also tears down the tunnel.
	 */
	public final void enableControls() {
		if (customTweaksSwitch != null) {
			// The tweak buttons follow the switch; with the switch off they stay disabled even
			// though the switch itself becomes usable.
			if (customTweaksSwitch.isChecked()) {
				if(editTweakButton != null) editTweakButton.setEnabled(true);
				if(addTweakButton != null) addTweakButton.setEnabled(true);
				if(deleteTweakButton != null) deleteTweakButton.setEnabled(true);
			}
			customTweaksSwitch.setEnabled(true);
		}
        networksSpinner.setEnabled(true);
        ListView graphListView = this.findViewById(R.id.graph_listview);
        graphListView.setVisibility(View.GONE);
		username.setEnabled(true);
		password.setEnabled(true);
		disconnectButton.setVisibility(View.GONE);
		connectButton.setVisibility(View.VISIBLE);
		serverSpinner.setEnabled(true);
		payloadSpinner.setEnabled(true);
		// Running the stop here ties the idle UI state to a stopped service, including when a
		// status callback reports that the tunnel is not running.
		stopVpnService();
	}

	/**
	 * Connected or connecting UI: tweak controls and inputs locked, disconnect shown, connect
	 * hidden and the traffic graph visible. createLineData checks the connect button's visibility
	 * to decide whether to plot.
	 */
	public final void disableControls() {
		if (editTweakButton != null) editTweakButton.setEnabled(false);
		if (addTweakButton != null) addTweakButton.setEnabled(false);
		if (deleteTweakButton != null) deleteTweakButton.setEnabled(false);
		if (customTweaksSwitch != null) customTweaksSwitch.setEnabled(false);
        networksSpinner.setEnabled(false);
		disconnectButton.setVisibility(View.VISIBLE);
		connectButton.setVisibility(View.GONE);

        ListView graphListView = this.findViewById(R.id.graph_listview);
        graphListView.setVisibility(View.VISIBLE);
		username.setEnabled(false);
		password.setEnabled(false);
		serverSpinner.setEnabled(false);
		payloadSpinner.setEnabled(false);
	}

	public final void setStatusResource(int status) {
		TextView statusText = findViewById(R.id.status);
		statusText.setText(status);
	}

	public final void setStatusText(String status) {
		TextView statusText = findViewById(R.id.status);
		statusText.setText(status);
	}

	/**
	 * Maps the current TunnelStatus state to status text and progress. In one decoded state it
	 * also refreshes the config and account and advances the ring, and it toggles the controls by
	 * isRunning unless the state equals an excluded value.
	 */
	public void updateStatusFromVpn() {
		String vpnState = TunnelStatus.getState();
		TextView status = findViewById(R.id.status);
		if (Str.decode(6573932779471433792L).equals(vpnState)) {
			setStatusText(Str.decode(6573932740816728128L));
		} else if (Str.decode(6573932693572087872L).equals(vpnState)) {
			setStatusText(Str.decode(6573932654917382208L));
		}
		// One state resets the ring with its own resource text; otherwise the generic resource for
		// the state is shown, with a special resource for one more state.
		if (TunnelStatus.getState().equals(Str.decode(6573932616262676544L))) {
			setStatusResource(TunnelStatus.getStateResource(Str.decode(6573932573313003584L)));
			setProgress(0, false);
		} else {
			if (Str.decode(6573932517478428736L).equals(vpnState)) {
				setProgress(0, false);
			}
			if (Str.decode(6573932478823723072L).equals(vpnState)) {
				setStatusResource(TunnelStatus.getStateResource(Str.decode(6573932422989148224L)));
			} else {
				status.setText(TunnelStatus.getStateResource(TunnelStatus.getState()));
			}
		}

		// In this state the config is refreshed quietly, the ring is moved by a decoded keyword
		// and the account status is fetched again.
		if (Str.decode(6573932367154573376L).equals(vpnState)) {
			fetchServerConfig(true);
			updateProgressFromStatus(Str.decode(6573932324204900416L));
            fetchRemoteStatus();
		}

		// Outside the excluded state, a stopped tunnel means enableControls, which also calls
		// stopVpnService, and a running one means disableControls.
		if (!Str.decode(6573932281255227456L).equals(vpnState)) {
			if (!TunnelStatus.isRunning()) {
				enableControls();
			} else {
				disableControls();
			}
		}
	}

	/**
	 * Shows the loaded rewarded ad, if any, and loads a new one after the user earns the reward.
	 * With no ad ready, it only starts a load so that a later call has one.
	 */
	public void showRewardedAd() {
	    if (rewardedAd != null) {
			rewardedAd.show(this, new OnUserEarnedRewardListener() {
				@Override
				public void onUserEarnedReward(RewardItem rewardItem) {
					// The next ad is requested only after a reward is earned.
					loadRewardedAd();
				}
			});
		} else {
			loadRewardedAd();
		}
	}
}
