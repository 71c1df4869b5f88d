package com.telnotor.psdcamera;

import static com.telnotor.psdcamera.AppStart.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.hichip.HiSmartWifiSet;
import com.veldafen.hxj.wifi.WifiUtil;
import com.veldafen.hxj.wifiMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.CameraStandIn;
import standin.CloudStandIn;
import standin.StandIns;

/** Adding a camera: LAN search, camera hotspot (AP) mode with the camera's CGI, smart mode, typed or scanned UID, the Wi-Fi helpers. */
@RunWith(RobolectricTestRunner.class)
public class AddCameraTest {
	private StandIns s;
	private CloudStandIn.Account ann;
	private WifiManager wm;

	@Before
	public void setUp() throws Exception {
		s = StandIns.start();
		Context app = RuntimeEnvironment.getApplication();
		DataControler.gContext = app;
		DataControler.gBackService = true;
		DataControler.cleardata();
		APList.CameraList.clear();
		APList.g_listItem.clear();
		APList.selectedCamera = null;
		APList.gAddType = -1;
		WifiUtil.g_cfg = null;
		QueryAP.m_iApSetStatus = 0;
		ann = s.cloud.addAccount("ann", "pw", "ann@example.com");
		APList.g_strUserID = ann.id;
		// the phone is on its home network, which is secured; a camera hotspot is in range
		wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		android.net.wifi.WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("HomeNet");
		shadowOf(info).setBSSID("00:11:22:33:44:55");
		shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.20"));
		shadowOf(wm).setConnectionInfo(info);
		shadowOf(wm).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -50, 2437),
				ShadowScanResult.newInstance("IPCAM-777", "00:aa:bb:cc:dd:ee", "[ESS]", -40, 2412),
				ShadowScanResult.newInstance("Office", "00:aa:bb:cc:dd:01", "[WEP][ESS]", -70, 2462)));
		wifiConnected(true);
	}

	@After
	public void tearDown() {
		s.stop();
	}

	private void wifiConnected(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) DataControler.gContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, on));
	}

	/** Opens the next screen the given one started, checking which it is. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent i = shadowOf(from).peekNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	/** Hands a finished screen's result back to the screen that started it. */
	static void back(Activity to, Activity done) {
		shadowOf(to).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	static void click(ListView l, int i) {
		l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
	}

	static String row(ListView l, int i) {
		View v = l.getAdapter().getView(i, null, l);
		return ((TextView) v.findViewById(R.id.txt1)).getText() + " | " + ((TextView) v.findViewById(R.id.txt2)).getText();
	}

	private APList aplist() {
		APList a = Robolectric.buildActivity(APList.class).setup().get();
		AppStart.idle(3000);
		return a;
	}

	/** Add, then the way picked on APAddSelect ("Camera hotspot" or "Smart link"); returns the APList2 it leads to. */
	static APList2 add(APList a, String way) {
		press(a, "Add");
		APAddSelect sel = next(a, APAddSelect.class);
		press(sel, "Next");
		assertEquals("Please choose how to add the camera", ShadowToast.getTextOfLatestToast());
		assertFalse(sel.isFinishing());
		press(sel, way);
		press(sel, "Next");
		if (way.equals("Camera hotspot")) {
			APAddSelect2 hint = next(sel, APAddSelect2.class);
			press(hint, "Next");
			back(sel, hint);
		}
		assertTrue(sel.isFinishing());
		back(a, sel);
		return next(a, APList2.class);
	}

	/** Add, then the camera found on the LAN, as listed by the hotspot-mode screen. */
	private void addFromLanSearch(APList a, int pick) {
		APList2 p2 = add(a, "Camera hotspot");
		assertEquals("HomeNet", ((TextView) p2.findViewById(R.id.txt1)).getText().toString());
		p2.findViewById(R.id.btn_reg).performClick();
		wifiMainActivity w = next(p2, wifiMainActivity.class);
		AppStart.idle(2000);
		ListView found = (ListView) w.findViewById(R.id.listview2);
		assertEquals(2, found.getCount());
		click(found, pick);
		back(p2, w);
		assertTrue(p2.isFinishing());
		AppStart.idle(4000);
	}

	@Test
	public void lanSearchAddsFoundCamera_andRefusesOneAlreadyListed() {
		s.camera.addCamera("CAMA-111", "admin");
		s.camera.addCamera("CAMB-222", "admin");
		APList a = aplist();
		addFromLanSearch(a, 0);
		CameraListTest.shows(a, 0, "Camera: CAMA-111 | Online");
		assertEquals(Arrays.asList("CAMA-111/admin/1-homecam"), ann.uuids);
		assertEquals(LiveviewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// the same camera again: refused by the list
		addFromLanSearch(a, 0);
		assertEquals(a.getString(R.string.aplist_no_same), ShadowToast.getTextOfLatestToast());
		// one that another phone saved meanwhile: refused by the cloud, with its message
		ann.uuids.add("CAMB-222/other/1-homecam");
		ShadowToast.reset();
		addFromLanSearch(a, 1);
		assertEquals("This camera is already in the list", ShadowToast.getTextOfLatestToast());
		assertEquals(2, ann.uuids.size());
		assertEquals(1, CameraListTest.list(a).getCount());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void hotspotModeSendsHomeWifiToCameraThenAddsIt() {
		CameraStandIn.Cam cam = s.camera.addCamera("CAMA-111", "admin");
		APList a = aplist();
		APList2 p2 = add(a, "Camera hotspot");
		assertEquals(0, APList.gAddType);
		p2.findViewById(R.id.btn_reg).performClick();
		wifiMainActivity w = next(p2, wifiMainActivity.class);
		AppStart.idle(3000);
		ListView nets = (ListView) w.findViewById(R.id.listview);
		assertEquals("HomeNet | Connected", row(nets, 0));
		assertEquals("IPCAM-777 | ", row(nets, 1));
		View reused = nets.getAdapter().getView(0, null, nets);
		assertEquals("", ((TextView) nets.getAdapter().getView(1, reused, nets).findViewById(R.id.txt2)).getText().toString());
		// the camera's open hotspot is joined without a password
		click(nets, 1);
		assertTrue(w.isFinishing());
		assertEquals("\"IPCAM-777\"", WifiUtil.g_cfg.SSID);
		assertTrue(WifiUtil.g_cfg.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		assertEquals(WifiUtil.g_cfg.networkId, (int) shadowOf(wm).getLastEnabledNetwork().first);
		back(p2, w);

		((EditText) p2.findViewById(R.id.edit_pass)).setText(" homepass ");
		press(p2, "Connect");
		APConnect c = next(p2, APConnect.class);
		AppStart.idle(65000);
		assertEquals("HomeNet", cam.wifiSsid);
		assertEquals("homepass", cam.wifiKey);
		assertEquals(1, QueryAP.m_iApSetStatus);
		assertEquals(4001, shadowOf(c).getResultCode());
		assertEquals("CAMA-111", shadowOf(c).getResultIntent().getStringExtra("UID"));
		back(p2, c);
		AppStart.idle(4000);
		CameraListTest.shows(a, 0, "Camera: CAMA-111 | Online");
		assertEquals(Arrays.asList("CAMA-111/admin/1-homecam"), ann.uuids);
	}

	@Test
	public void addWithoutWifiShowsHintAndOpensNothing() {
		wifiConnected(false);
		shadowOf(wm).setConnectionInfo(ShadowWifiInfo.newInstance());
		QueryAP.m_root_name = null; // as in a new process
		APList a = aplist();
		press(a, "Add");
		assertEquals(a.getString(R.string.aplist_wifi), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void hotspotModeGivesUpWithoutCameraWifiOrCamera() {
		wifiConnected(false);
		for (String hint : new String[] { "Cannot connect to the camera's Wi-Fi", "No camera found" }) {
			APConnect c = Robolectric.buildActivity(APConnect.class, new Intent().putExtra("PASS", "homepass")).setup().get();
			AppStart.idle(30000);
			assertTrue(c.isFinishing());
			assertEquals(hint, ShadowToast.getTextOfLatestToast());
			assertEquals(4001, shadowOf(c).getResultCode());
			assertEquals("", shadowOf(c).getResultIntent().getStringExtra("UID"));
			wifiConnected(true);
		}
		// Back while the sequence runs stops it: the camera is not told the network
		CameraStandIn.Cam cam = s.camera.addCamera("CAMA-111", "admin");
		QueryAP.addroot();
		APConnect c = Robolectric.buildActivity(APConnect.class, new Intent().putExtra("PASS", "homepass")).setup().get();
		AppStart.idle(3000);
		press(c, "Back");
		AppStart.idle(30000);
		assertNull(cam.wifiSsid);
		assertEquals("", shadowOf(c).getResultIntent().getStringExtra("UID"));
	}

	@Test
	public void cameraCgiListsNetworksAndReportsJoin() throws Exception {
		CameraStandIn.Cam cam = s.camera.addCamera("CAMA-111", "admin");
		QueryAP q = new QueryAP();
		q.findap(false);
		AppStart.until(() -> QueryAP.m_iApFileStatus == 1);
		assertEquals(2, q.query());
		ApData home = QueryAP.m_data.get(0);
		assertEquals(Arrays.asList("HomeNet", "WPA2PSK", "AES", "6", "82"), Arrays.asList(home.wessid, home.wauth, home.wenc, home.wchannel, home.wrssi));
		assertEquals("Cafe", QueryAP.m_data.get(1).wessid);

		QueryAP.queryap(1);
		AppStart.until(() -> QueryAP.m_iApQueryStatus == 2);
		QueryAP.setap(1, "k 1");
		AppStart.until(() -> QueryAP.m_iApSetStatus == 1);
		QueryAP.queryap(1);
		AppStart.until(() -> QueryAP.m_iApQueryStatus == 1);
		assertEquals("Cafe/k 1/OPEN/NONE", cam.wifiSsid + "/" + cam.wifiKey + "/" + cam.wifiAuth + "/" + cam.wifiEnc);

		// the same lines with each key after "var "
		q.findap(true);
		Files.write(Paths.get(DataControler.GetPath() + "apcig.txt"), ("var points=\"1\";\nvar wchannel[0]=\"11\";\nvar wrssi[0]=\"40\";\n"
				+ "var wessid[0]=\"Cafe\";\nvar wnet[0]=\"Infra\";\nvar wauth[0]=\"OPEN\";\nvar wenc[0]=\"NONE\";\n").getBytes());
		assertEquals(1, q.query());
		ApData cafe = QueryAP.m_data.get(0);
		assertEquals(Arrays.asList("Cafe", "OPEN", "NONE", "11", "40"), Arrays.asList(cafe.wessid, cafe.wauth, cafe.wenc, cafe.wchannel, cafe.wrssi));

		// the scan file cannot be written: the list is not ready
		new File(DataControler.GetPath() + "apcig.txt").delete();
		new File(DataControler.GetPath() + "apcig.txt/x").mkdirs();
		q.findap(false);
		AppStart.until(() -> QueryAP.m_iApFileStatus == -1);

		// camera out of reach
		s.stop();
		q.findap(false);
		QueryAP.setap(0, "k");
		AppStart.until(() -> QueryAP.m_iApFileStatus == -1 && QueryAP.m_iApSetStatus == -1);
		assertEquals(-1, q.query());
	}

	@Test
	public void smartModeSendsWifiThenAddsCameraFoundAfterwards() {
		s.camera.addCamera("CAMA-111", "admin");
		APList a = aplist();
		APList2 p2 = add(a, "Smart link");
		assertEquals(1, APList.gAddType);
		p2.findViewById(R.id.btn_reg).performClick();
		((EditText) p2.findViewById(R.id.edit_pass)).setText("s3cret ");
		press(p2, "Connect");
		assertEquals("HomeNet", HiSmartWifiSet.ssid);
		assertEquals("s3cret ", HiSmartWifiSet.pass);
		assertEquals(9, HiSmartWifiSet.mode);
		AppStart.idle(52000);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		// a second try runs the whole progress again
		pop.dismiss();
		press(p2, "Connect");
		AppStart.idle(1000);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		AppStart.idle(51000);
		assertTrue(pop.isShowing());
		ListView found = (ListView) pop.getContentView().findViewById(R.id.lv1);
		assertEquals("CAMA-111", row(found, 0).split(" ")[0]);
		click(found, 0);
		assertTrue(p2.isFinishing());
		AppStart.idle(4000);
		CameraListTest.shows(a, 0, "Camera: CAMA-111 | Online");
		assertEquals(Arrays.asList("CAMA-111/admin/1-homecam"), ann.uuids);
	}

	@Test
	public void smartModeWaitsForCameraToJoin_orShowsWhyNot() {
		s.camera.addCamera("CAMA-111", "admin");
		APList2 p2 = Robolectric.buildActivity(APList2.class).setup().get();
		press(p2, "Next");
		Inputpass in = next(p2, Inputpass.class);
		EditText pass = (EditText) in.findViewById(R.id.edit_pass);
		press(in, "Show password");
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pass.getInputType());
		pass.setText("pw");
		press(in, "OK");
		back(p2, in);
		APList3 wait = next(p2, APList3.class);
		// no answer from the camera yet: the screen waits for it
		AppStart.idle(40000);
		assertFalse(wait.isFinishing());
		QueryAP.addroot();
		QueryAP.setap(0, "pw");
		AppStart.until(() -> QueryAP.m_iApSetStatus == 1);
		AppStart.idle(34000);
		assertEquals("wifiok", shadowOf(wait).getResultIntent().getStringExtra("STEP1RESULT"));
		back(p2, wait);
		assertTrue(p2.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(p2).getResultCode());

		// the camera could not be told the network
		QueryAP.addroot();
		s.stop();
		QueryAP.setap(0, "pw");
		AppStart.idle(3000);
		wait = Robolectric.buildActivity(APList3.class).setup().get();
		AppStart.idle(6000);
		Fexit f = next(wait, Fexit.class);
		assertEquals("Setting up the camera's Wi-Fi failed", ((TextView) f.findViewById(R.id.textView1)).getText().toString());
		assertEquals(View.GONE, f.findViewById(R.id.button3).getVisibility());

		// no answer ever: the wait runs out
		QueryAP.m_iApSetStatus = 0;
		wait = Robolectric.buildActivity(APList3.class).setup().get();
		AppStart.idle(68000);
		f = next(wait, Fexit.class);
		assertEquals(wait.getString(R.string.ap3_wifitimeout), ((TextView) f.findViewById(R.id.textView1)).getText().toString());

		// left before that: the wait stops with the screen
		ActivityController<APList3> left = Robolectric.buildActivity(APList3.class).setup();
		left.get().onBack(null);
		left.pause().stop().destroy();
		AppStart.idle(68000);
		assertNull(shadowOf(left.get()).getNextStartedActivity());
	}

	@Test
	public void newCameraChecksInputAndForwardsScannedOrSearchedUid() throws Exception {
		NewCamera n = Robolectric.buildActivity(NewCamera.class).setup().get();
		press(n, "OK");
		assertEquals("Please enter the camera UID", ShadowToast.getTextOfLatestToast());
		((EditText) n.findViewById(R.id.uid)).setText(" CAMA-111 ");
		press(n, "OK");
		assertEquals("Please enter the camera password", ShadowToast.getTextOfLatestToast());
		assertFalse(n.isFinishing());
		((EditText) n.findViewById(R.id.pass)).setText("pa ");
		press(n, "OK");
		Intent r = shadowOf(n).getResultIntent();
		assertEquals(Arrays.asList("newcamera", "", "CAMA-111", "pa"), Arrays.asList(r.getStringExtra("STEP1RESULT"),
				r.getStringExtra("name"), r.getStringExtra("uid"), r.getStringExtra("pass")));

		// LAN search that found nothing keeps the screen open
		n = Robolectric.buildActivity(NewCamera.class).setup().get();
		press(n, "LAN search");
		APList2 p2 = next(n, APList2.class);
		press(p2, "Back");
		back(n, p2);
		assertFalse(n.isFinishing());

		// the QR scanner reads the camera's code off a preview frame
		press(n, "Scan QR code");
		MipcaActivityCapture cap = next(n, MipcaActivityCapture.class);
		android.hardware.Camera phoneCam = android.hardware.Camera.open();
		android.hardware.Camera.Parameters p = phoneCam.getParameters();
		p.setPreviewSize(240, 240);
		phoneCam.setParameters(p);
		byte[] frame = new byte[240 * 240 * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		cap.onPreviewFrame(frame, phoneCam);
		assertFalse(cap.isFinishing());
		BitMatrix qr = new QRCodeWriter().encode("CAMB-222", BarcodeFormat.QR_CODE, 240, 240);
		for (int y = 0; y < 240; y++)
			for (int x = 0; x < 240; x++)
				if (qr.get(x, y))
					frame[y * 240 + x] = 0;
		cap.onPreviewFrame(frame, phoneCam);
		assertTrue(cap.isFinishing());
		back(n, cap);
		assertEquals("CAMB-222", shadowOf(n).getResultIntent().getStringExtra("STEP1RESULT"));
	}

	private wifiMainActivity w;

	/** Opens the Wi-Fi list and picks a network; returns the dialogs it showed. */
	private List<Dialog> pickNetwork(int i) {
		w = Robolectric.buildActivity(wifiMainActivity.class).setup().get();
		AppStart.idle(3000);
		ListView nets = (ListView) w.findViewById(R.id.listview);
		assertEquals(3, nets.getCount());
		ShadowDialog.reset();
		click(nets, i);
		return ShadowDialog.getShownDialogs();
	}

	private static void answer(Dialog d, String pwd) {
		((EditText) shadowOf((AlertDialog) d).getView()).setText(pwd);
		((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.idle(100);
	}

	@Test
	public void wifiListTurnsWifiOnAndJoinsChosenNetwork() throws Exception {
		wm.setWifiEnabled(false);
		// nothing saved yet: a secured network asks its password, and the screen stays until it is given;
		// WEP: a 10-hex-digit key goes as it is
		List<Dialog> shown = pickNetwork(2);
		assertTrue(wm.isWifiEnabled());
		assertFalse(w.isFinishing());
		answer(shown.get(0), "0123456789");
		assertTrue(w.isFinishing());
		assertEquals("0123456789", WifiUtil.g_cfg.wepKeys[0]);
		assertEquals(WifiUtil.g_cfg.networkId, (int) shadowOf(wm).getLastEnabledNetwork().first);

		// the open camera hotspot is added without asking
		assertTrue(pickNetwork(1).isEmpty());
		assertTrue(w.isFinishing());
		WifiConfiguration cam = WifiUtil.g_cfg;
		assertEquals("\"IPCAM-777\"", cam.SSID);
		assertEquals(cam.networkId, (int) shadowOf(wm).getLastEnabledNetwork().first);

		// the secured network the phone is on: its details, and the screen stays; Next asks its password
		shown = pickNetwork(0);
		assertEquals(1, shown.size());
		assertTrue(shadowOf((AlertDialog) shown.get(0)).getMessage().toString().startsWith("Security: WPA/WPA2\n"));
		assertFalse(w.isFinishing());
		press(w, "Next");
		answer(ShadowDialog.getLatestDialog(), "home pw");
		assertTrue(w.isFinishing());
		assertEquals("\"HomeNet\"", WifiUtil.g_cfg.SSID);
		assertEquals("\"home pw\"", WifiUtil.g_cfg.preSharedKey);
		assertTrue(WifiUtil.g_cfg.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));

		// a saved network is reused
		assertTrue(pickNetwork(1).isEmpty());
		assertTrue(w.isFinishing());
		assertEquals(cam.networkId, WifiUtil.g_cfg.networkId);

		// a new process before any scan result: Next does nothing, and the list fills when the scan completes
		List<ScanResult> nets = wm.getScanResults();
		shadowOf(wm).setScanResults(new ArrayList<ScanResult>());
		Field sel = wifiMainActivity.class.getDeclaredField("mItemScanResult");
		sel.setAccessible(true);
		sel.set(null, null);
		w = Robolectric.buildActivity(wifiMainActivity.class).setup().get();
		press(w, "Next");
		assertFalse(w.isFinishing());
		AppStart.idle(3000);
		shadowOf(wm).setScanResults(nets);
		w.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		AppStart.idle(500);
		assertEquals(3, ((ListView) w.findViewById(R.id.listview)).getCount());
	}
}
