/*
 * Drives the live screens from a tap on the device list row and checks the outcome in the views or
 * in the per-NVR and per-camera JSON that ShadowFosNVRJNI holds. openLive prepares the list
 * through LiveViewTest.deviceList, taps the first row and waits until Global.currentNVRInfo is
 * logged in and channel 0's model name is known. Each test changes that JSON before or after
 * opening, then acts through tap and click and waits through waitCam, waitRows or the NVR's layout
 * counters. Config installs LiveViewTest's ShadowScreenSurface shadow.
 */
package com.zendevo.foscamnvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daltavia.nvr.standin.ShadowFosNVRJNI;
import com.daltavia.nvr.standin.StandInNvr;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendevo.foscamnvr.base.BaseVideoLiveActivity;
import com.zendevo.foscamnvr.common.Global;
import com.zendevo.foscamnvr.fsenum.ERecordStatue;
import com.zendevo.foscamnvr.fsenum.EUpgradeStatue;
import com.zendevo.foscamnvr.view.videolive.MyVideoLiveActivity;
import com.zendevo.foscamnvr.view.videoliverecode.MultiRecodeSurfaceView_4;
import com.zendevo.foscamnvr.view.videoliverecode.MultiRecodeSurfaceView_9;
import com.zendevo.foscamnvr.view.videoliverecode.MyVideoLiveRecodeActivity;

import java.util.concurrent.Callable;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** PTZ and cruise, the firmware red dot and the split-stream live view, each from a tap on the NVR in the device list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = LiveViewTest.ShadowScreenSurface.class)
public class LiveControlsTest {

	/**
	 * A returning user (CN zone) has the named stand-in NVR stored, with the split-stream ability (res0) it reported
	 * when it was added: splash, device list, tap on its row; waits for the login and the channel abilities.
	 */
	static BaseVideoLiveActivity openLive(String name) throws Exception {
		StandInNvr s = ShadowFosNVRJNI.nvr(name);
		// splitStream is passed on to deviceList together with the password, and it also fixes
		// which activity class the tap must open.
		boolean split = s.o.optBoolean("splitStream");
		Activity main = LiveViewTest.deviceList(name, s.o.getString("password"), split);
		ListView lv = ((PullToRefreshListView) main.findViewById(R.id.lv_devices_list)).getRefreshableView();
		// The NVR is the list's only row here, so child 0 is its row.
		tap(lv.getChildAt(0));
		BaseVideoLiveActivity live = (BaseVideoLiveActivity) Screens.next(main);
		assertEquals(split ? MyVideoLiveRecodeActivity.class : MyVideoLiveActivity.class, live.getClass());
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Global.currentNVRInfo.isLogined() && Global.currentNVRInfo.modelName[0] != null;
			}
		});
		return live;
	}

	/** A finger down and up on the view (a press of a PTZ button lasts this long). */
	static void tap(View v) throws Exception {
		long t = SystemClock.uptimeMillis();
		// Both events share t as their down time; the up event's time is t + 100, so the press
		// lasts 100 ms, at point (5, 5) inside the view.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Thread.sleep(100); // as long as a finger rests: the press's command goes out before the release's
		Screens.run(100);
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 5, 5, 0));
		Screens.run(100);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		Screens.run(200);
	}

	/** Waits for the rows of a preset or cruise list to be these names. */
	static void waitRows(final ViewGroup list, final String... names) throws Exception {
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each row's name is followed by a comma: rows Gate and Porch give "Gate,Porch,",
				// matching names joined the same way; with no names the list must have no rows,
				// giving "".
				StringBuilder b = new StringBuilder();
				for (int i = 0; i < list.getChildCount(); i++) {
					b.append(((TextView) list.getChildAt(i).findViewById(R.id.tv_ptz_item_name)).getText()).append(',');
				}
				return b.toString().equals(names.length == 0 ? "" : String.join(",", names) + ",");
			}
		});
	}

	static void waitCam(final JSONObject cam, final String key, final Object value) throws Exception {
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Compared as strings, so 1 matches a stored 1 or "1"; a missing key gives null,
				// which never equals String.valueOf(value), so the wait keeps going until the key
				// is written.
				return String.valueOf(value).equals(cam.opt(key) == null ? null : String.valueOf(cam.opt(key)));
			}
		});
	}

	static View row(ViewGroup list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View r = list.getChildAt(i);
			if (((TextView) r.findViewById(R.id.tv_ptz_item_name)).getText().toString().equals(name)) return r;
		}
		// Fails with the name that no row carries.
		throw new AssertionError(name);
	}

	@Test
	public void ptzMovesAndPresetsAndCruiseReachTheCamera() throws Exception {
		// With splitStream false the tap must open MyVideoLiveActivity.
		ShadowFosNVRJNI.nvr("Home NVR").o.put("splitStream", false);
		BaseVideoLiveActivity live = openLive("Home NVR");
		JSONObject cam = ShadowFosNVRJNI.nvr("Home NVR").cam(0);
		click(live, R.id.rl_ptz);
		// This camera has no zoom, so zoom in is disabled when the PTZ panel opens.
		assertFalse(live.findViewById(R.id.btn_ptz_zoom_in).isEnabled());
		tap(live.findViewById(R.id.btn_ptz_right));
		tap(live.findViewById(R.id.btn_ptz_up));
		// Right then up must give pan 1 and tilt 1, and the release must set ptzValue back to 0.
		waitCam(cam, "tilt", 1);
		waitCam(cam, "pan", 1);
		waitCam(cam, "ptzValue", 0); // released: stop
		ViewGroup presets = (ViewGroup) live.findViewById(R.id.ll_ptz_preset_list);
		// The rows start as the camera's own three presets.
		waitRows(presets, "TopMost", "BottomMost", "Gate");
		((EditText) live.findViewById(R.id.et_ptz_preset_name)).setText("Porch");
		click(live, R.id.btn_ptz_preset_add);
		waitRows(presets, "TopMost", "BottomMost", "Gate", "Porch");
		// A tap on a preset name moves the camera there, which it records as atPreset.
		row(presets, "Gate").findViewById(R.id.tv_ptz_item_name).performClick();
		waitCam(cam, "atPreset", "Gate");
		row(presets, "TopMost").findViewById(R.id.btn_ptz_item_delete).performClick();
		waitRows(presets, "BottomMost", "Gate", "Porch");
		// After deleting TopMost, the camera's own list must equal the rows, in the same order.
		assertEquals(new JSONArray("[BottomMost,Gate,Porch]").toString(), cam.getJSONArray("presets").toString());
		Screens.shot(live, "live2-ptz");

		click(live, R.id.iv_ptz_control_close);
		click(live, R.id.rl_cruise);
		ViewGroup cruises = (ViewGroup) live.findViewById(R.id.ll_cruise_list);
		waitRows(cruises, "Vertical", "Horizontal");
		row(cruises, "Horizontal").findViewById(R.id.tv_ptz_item_name).performClick();
		// Choosing a cruise starts it on the camera, and the stop button sets cruise to the empty
		// string.
		waitCam(cam, "cruise", "Horizontal");
		click(live, R.id.btn_cruise_stop);
		waitCam(cam, "cruise", "");
		Screens.shot(live, "live2-cruise");
	}

	@Test
	public void zoomOnlyCameraZoomsButHasNoPanTiltPresetsOrCruise() throws Exception {
		ShadowFosNVRJNI.nvr("Home NVR").o.put("splitStream", false);
		// pt 0 and zoom 1 are set before opening, so the screen must read a zoom-only camera:
		// cruise gives the no_support_function toast, pan and preset add are disabled and the
		// empty preset hint shows.
		JSONObject cam = ShadowFosNVRJNI.nvr("Home NVR").cam(0).put("pt", 0).put("zoom", 1);
		BaseVideoLiveActivity live = openLive("Home NVR");
		click(live, R.id.rl_cruise);
		assertEquals(live.getString(R.string.no_support_function), ShadowToast.getTextOfLatestToast());
		click(live, R.id.rl_ptz);
		assertFalse(live.findViewById(R.id.btn_ptz_left).isEnabled());
		assertFalse(live.findViewById(R.id.btn_ptz_preset_add).isEnabled());
		assertTrue(live.findViewById(R.id.tv_ptz_preset_empty).isShown());
		tap(live.findViewById(R.id.btn_ptz_zoom_in));
		waitCam(cam, "zoomLevel", 1);
		waitCam(cam, "ptzValue", 0);
		// Zoom in must raise zoomLevel to 1 and the release must stop it, while no pan key is ever
		// written.
		assertFalse(cam.has("pan"));
	}

	@Test
	public void newerFirmwareShowsTheRedDot() throws Exception {
		ShadowFosNVRJNI.nvr("Home NVR").o.put("splitStream", false);
		final BaseVideoLiveActivity live = openLive("Home NVR");
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Global.currentNVRInfo.mEIPCUpgradeStatue != EUpgradeStatue.NO_GET_UPGRADE
						&& Global.currentNVRInfo.mENVRUpgradeStatue != EUpgradeStatue.NO_GET_UPGRADE;
			}
		});
		assertEquals(View.VISIBLE, live.findViewById(R.id.img_reddot).getVisibility());
		assertEquals("1.4.1.3", Global.currentNVRInfo.mNVRFirmwareModel.version);
		assertEquals(1, Global.currentNVRInfo.mKitIPCModMin.size());
		assertEquals("2.11.1.6", Global.currentNVRInfo.mKitIPCModMin.get(0).newVersion);
	}

	@Test
	public void currentFirmwareShowsNoDot() throws Exception {
		StandInNvr s = ShadowFosNVRJNI.nvr("Home NVR");
		// The NVR firmware and camera 0's appver are set to the versions offered in the previous
		// test, so both checks end at NO_UPGRADE.
		s.o.put("firmwareVersion", "1.4.1.3").put("splitStream", false);
		s.cam(0).put("appver", "2.11.1.6");
		final BaseVideoLiveActivity live = openLive("Home NVR");
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Global.currentNVRInfo.mEIPCUpgradeStatue == EUpgradeStatue.NO_UPGRADE
						&& Global.currentNVRInfo.mENVRUpgradeStatue == EUpgradeStatue.NO_UPGRADE;
			}
		});
		// Screens.run(300) gives the dot a chance to appear before it is required to stay GONE.
		Screens.run(300);
		assertEquals(View.GONE, live.findViewById(R.id.img_reddot).getVisibility());
	}

	@Test
	public void splitStreamNvrShowsFourAndNineFromTheMergedStream() throws Exception {
		// splitStream is left as the NVR holds it, and the four and nine views are
		// MultiRecodeSurfaceView classes.
		StandInNvr s = ShadowFosNVRJNI.nvr("Home NVR");
		BaseVideoLiveActivity live = openLive("Home NVR");
		ViewGroup play = (ViewGroup) live.findViewById(R.id.ll_all_play);
		click(live, R.id.rl_multi_channel);
		// layoutVersion is read before the switch; waiting for it to grow shows the NVR received a
		// new layout.
		int v = s.layoutVersion;
		click(live, R.id.tv_four_screen);
		assertTrue(play.getChildAt(0) instanceof MultiRecodeSurfaceView_4);
		Screens.waitFor(() -> s.layoutVersion > v);
		assertEquals(1, s.splitType);
		// Four tiles give splitType 1 and mask 0xF, binary 1111, one bit for each of channels 0 to
		// 3.
		assertEquals(0xF, s.splitChBit);
		Screens.shot(live, "live2-four");
		// the same controls: the first tile is chosen and its camera asked to move
		click(live, R.id.iv_screen_control_close);
		((ViewGroup) play.getChildAt(0)).findViewWithTag(Integer.valueOf(0)).dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		click(live, R.id.rl_ptz);
		tap(live.findViewById(R.id.btn_ptz_left));
		// With tile 0 chosen, a left press must set pan to -1 on camera 0.
		waitCam(s.cam(0), "pan", -1);
		click(live, R.id.iv_ptz_control_close);
		click(live, R.id.rl_multi_channel);
		int v9 = s.layoutVersion;
		click(live, R.id.tv_nine_screen);
		assertTrue(play.getChildAt(0) instanceof MultiRecodeSurfaceView_9);
		Screens.waitFor(() -> s.layoutVersion > v9);
		// Nine tiles give splitType 2.
		assertEquals(2, s.splitType);
		Screens.shot(live, "live2-nine");
		// an enlarged channel: HD opens its main stream, SD its sub stream
		click(live, R.id.iv_screen_control_close);
		LiveViewTest.doubleTap(((ViewGroup) play.getChildAt(0)).findViewWithTag(Integer.valueOf(0)));
		// A double tap on tile 0 enlarges it; its picture is 320 wide until HD opens the 640-wide
		// stream, and SD brings 320 back.
		assertTrue(live.isOneChannel);
		Screens.waitFor(() -> LiveViewTest.showsFrame(live.vsrl_play_one) && LiveViewTest.pictureWidth(live.vsrl_play_one) == 320);
		click(live, R.id.rl_hd);
		click(live, R.id.btn_hd_sd_hd);
		Screens.waitFor(() -> LiveViewTest.showsFrame(live.vsrl_play_one) && LiveViewTest.pictureWidth(live.vsrl_play_one) == 640);
		click(live, R.id.btn_hd_sd_sd);
		Screens.waitFor(() -> LiveViewTest.showsFrame(live.vsrl_play_one) && LiveViewTest.pictureWidth(live.vsrl_play_one) == 320);
	}

	@Test
	public void refreshOfANineSplitTileReopensItsPage() throws Exception {
		StandInNvr s = ShadowFosNVRJNI.nvr("Shop NVR");
		// Shop NVR opens with split streams and camera 4 offline; nine tiles must give type 2 and
		// mask 0x1FF, nine set bits for channels 0 to 8.
		s.o.put("defaultPwd", false).put("splitStream", true);
		s.cam(4).put("online", false);
		BaseVideoLiveActivity live = openLive("Shop NVR");
		click(live, R.id.rl_multi_channel);
		click(live, R.id.tv_nine_screen);
		Screens.waitFor(() -> s.splitType == 2 && s.splitChBit == 0x1FF);
		// Camera 4 comes online only after the layout is set, so the tap on its tile's loading
		// image must send a new layout, seen as layoutVersion growing, with the mask still 0x1FF.
		ShadowFosNVRJNI.setCameraOnline(s, 4, true);
		int v = s.layoutVersion;
		((MultiRecodeSurfaceView_9) ((ViewGroup) live.findViewById(R.id.ll_all_play)).getChildAt(0)).play_cover_nine_channels[4].img_loading.performClick();
		Screens.waitFor(() -> s.layoutVersion > v);
		assertEquals(0x1FF, s.splitChBit);
	}

	@Test
	public void recordingGoesOnWhileTheSettingsScreenIsOpen() throws Exception {
		// Storage is set to 1L << 30, that is 1073741824 bytes, before recording starts.
		LiveViewTest.storage(1L << 30);
		BaseVideoLiveActivity live = openLive("Home NVR");
		click(live, R.id.rl_record);
		Screens.waitFor(() -> Global.currentNVRInfo.mNVRChannelsStatus[0].recordStatue == ERecordStatue.IS_RECORDING.getValue());
		click(live, R.id.navigate_right); // the settings screen covers the live view
		// Pause and stop are called by hand, as when the settings screen covers the live view;
		// after Screens.run(500) channel 0 must still be recording.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(live);
		InstrumentationRegistry.getInstrumentation().callActivityOnStop(live);
		Screens.run(500);
		assertEquals(ERecordStatue.IS_RECORDING.getValue(), Global.currentNVRInfo.mNVRChannelsStatus[0].recordStatue);
	}
}
