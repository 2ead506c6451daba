/*
 * Drives the live view's playback tab through Robolectric as a user would: open the tab, choose
 * channel, record type and day on the search screen, press Search, then check frames, sound and
 * the timeline. The helpers chain together. playbackTab opens the live view. pick starts the
 * search screen and its calendar and hands the calendar's result back by hand. search returns to
 * the live view and waits for the loading bar to go. waitFrames polls the static frame time that
 * PlaybackSearchFragment publishes. The static live field keeps the opened activity so leave() can
 * pause and stop it after each test. Times compared with frameTime are epoch seconds, built by
 * at() from a day offset and an hh:mm.
 */
package com.zendevo.foscamnvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CalendarView;
import android.widget.TextView;

import com.daltavia.nvr.standin.ShadowFosNVRJNI;
import com.zendevo.foscamnvr.userwidget.TimeLineView;
import com.zendevo.foscamnvr.userwidget.VideoSurfacePBRelativeLayout;
import com.zendevo.foscamnvr.userwidget.VideoSurfaceView;
import com.zendevo.foscamnvr.util.DateAndTimeUtils;
import com.zendevo.foscamnvr.view.videolive.ChoseDatePlayBackActivity;
import com.zendevo.foscamnvr.view.videolive.MyVideoLiveActivity;
import com.zendevo.foscamnvr.view.videolive.PlaybackSearchFragment;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

/** Playback from the live view's playback tab against the stand-in NVR (records in stubs/host/nvrs.json). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = LiveViewTest.ShadowScreenSurface.class)
public class PlaybackTest {

	/**
	 * Milliseconds in a day; being long, daysAgo * DAY_MS is long arithmetic, e.g. daysAgo 1 gives
	 * now minus 86,400,000 ms.
	 */
	static final long DAY_MS = 24 * 3600 * 1000L;

	/** The activity goes behind another one and comes back, as the system does. */
	static void away(Activity a) {
		Instrumentation in = InstrumentationRegistry.getInstrumentation();
		// Pause before stop, the order the system uses; the activity stays created so back() can
		// restart it.
		in.callActivityOnPause(a);
		in.callActivityOnStop(a);
	}

	static void back(Activity a) {
		Instrumentation in = InstrumentationRegistry.getInstrumentation();
		// Restart, start, resume: the return path that matches away(), so the activity ends up
		// resumed again.
		in.callActivityOnRestart(a);
		in.callActivityOnStart(a);
		in.callActivityOnResume(a);
	}

	static void popup(int id) {
		// Clicks the item with this id in the most recently shown popup window; throws if the id
		// is not in that popup's content.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	static MyVideoLiveActivity live;

	/** The user leaves the live view, so its players stop before the next test. */
	@After
	public void leave() {
		// A finishing activity is left alone; the field is cleared so the next test starts without
		// it.
		if (live != null && !live.isFinishing()) {
			away(live);
		}
		live = null;
	}

	/** Live view of the Home NVR, then its playback tab. */
	static MyVideoLiveActivity playbackTab() throws Exception {
		live = LiveViewTest.open("Home NVR", "home123");
		// Runs 300 ms of the main looper so the live view's posted work is done before the tab is
		// clicked.
		Screens.run(300);
		live.findViewById(R.id.tv_video_live_playback).performClick();
		Screens.run(100);
		return live;
	}

	/** Search screen: channel, type and the day daysAgo picked as a user does; returns the screen before Search is pressed. */
	static ChoseDatePlayBackActivity pick(MyVideoLiveActivity live, int channelId, int typeId, int daysAgo) throws Exception {
		live.findViewById(R.id.btn_playback_search).performClick();
		ChoseDatePlayBackActivity cdp = (ChoseDatePlayBackActivity) Screens.next(live);
		// The live view is paused and stopped as if the search screen covered it; search() brings
		// it back.
		away(live);
		cdp.findViewById(R.id.rl_chose_channel).performClick();
		popup(channelId);
		cdp.findViewById(R.id.rl_record_type).performClick();
		popup(typeId);
		cdp.findViewById(R.id.rl_search_date).performClick();
		Activity cal = Screens.next(cdp);
		((CalendarView) cal.findViewById(R.id.cv_calendar_set)).setDate(System.currentTimeMillis() - daysAgo * DAY_MS);
		cal.findViewById(R.id.btn_calendar_set_ok).performClick();
		assertTrue(cal.isFinishing());
		// The calendar's result code and intent are passed back to the search screen for the
		// request it started, as the system would on return.
		shadowOf(cdp).receiveResult(shadowOf(cdp).getNextStartedActivityForResult().intent, shadowOf(cal).getResultCode(),
				shadowOf(cal).getResultIntent());
		return cdp;
	}

	/** Presses Search and waits, back on the live view, until the search has answered. */
	static void search(final MyVideoLiveActivity live, Activity cdp) throws Exception {
		// Pressing Search must finish the search screen; only then is the live view restarted.
		cdp.findViewById(R.id.btn_start_search_record).performClick();
		assertTrue(cdp.isFinishing());
		back(live);
		Screens.run(50);
		// The search has answered once the loading layout is GONE; Screens.waitFor fails after
		// about 10 s of polling.
		Screens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return live.findViewById(R.id.ly_loading_down).getVisibility() == View.GONE;
			}
		});
	}

	/**
	 * Opens the tab, searches, then waits for the first frame, since frameTime starts at or below
	 * 0.
	 */
	static MyVideoLiveActivity playing(int channelId, int typeId, int daysAgo) throws Exception {
		MyVideoLiveActivity live = playbackTab();
		search(live, pick(live, channelId, typeId, daysAgo));
		waitFrames(0);
		return live;
	}

	/** Waits until the player has shown a frame later than epoch second t. */
	static void waitFrames(final long t) throws Exception {
		Screens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return PlaybackSearchFragment.frameTime > t;
			}
		});
	}

	static String day(int daysAgo) {
		return DateAndTimeUtils.getRecodeCurrentDate(System.currentTimeMillis() - daysAgo * DAY_MS);
	}

	static long at(int daysAgo, String hhmm) {
		// Epoch seconds of hh:mm on that day, e.g. at(1, "08:16") parses day(1) + " 08:16:00" and
		// divides the milliseconds by 1000.
		return DateAndTimeUtils.getDateTimeMill(day(daysAgo) + " " + hhmm + ":00") / 1000;
	}

	static void touch(View v, int action, float x) {
		long t = SystemClock.uptimeMillis();
		// Down and event time are the same; y is the view's vertical middle, so only x matters.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, v.getHeight() / 2f, 0));
	}

	/** Drags the timeline until the second of day sec is under its cursor (4 hours across the view). */
	static void drag(TimeLineView tl, int sec) {
		// The timeline spans 4 hours (14,400 s) across its width, so with width 720, value 3600
		// (01:00) and sec 1200 (00:20), dx = 2400 * 720 / 14400 = 120 px to the right.
		float x = tl.getWidth() / 2f, dx = (tl.getValue() - sec) * tl.getWidth() / (4 * 3600f);
		touch(tl, MotionEvent.ACTION_DOWN, x);
		// The timeline starts at the time of day, which may be the target: a short drag first goes 40 px (30 min) later.
		touch(tl, MotionEvent.ACTION_MOVE, x + (Math.abs(dx) < 40 ? -40 : dx / 2));
		touch(tl, MotionEvent.ACTION_MOVE, x + dx);
		// The finger lifts at the final x, which ends the drag there.
		touch(tl, MotionEvent.ACTION_UP, x + dx);
	}

	static TimeLineView timeline(Activity a) {
		return (TimeLineView) a.findViewById(R.id.view_timeline);
	}

	/**
	 * Channel 2, alarm records, yesterday: each label on the search screen must show the choice.
	 */
	@Test
	public void searchScreenPicksChannelTypeAndDay() throws Exception {
		MyVideoLiveActivity live = playbackTab();
		Screens.shot(live, "pb-1-tab");
		assertTrue(live.findViewById(R.id.btn_playback_search).isShown());
		assertTrue(live.findViewById(R.id.vsrl_play_back).isShown());
		ChoseDatePlayBackActivity cdp = pick(live, R.id.tv_channel_2, R.id.tv_alert_record, 1);
		Screens.shot(cdp, "pb-2-search");
		assertEquals(cdp.getString(R.string.channel_2), ((TextView) cdp.findViewById(R.id.tv_chose_channel)).getText().toString());
		assertEquals(cdp.getString(R.string.record_alarm), ((TextView) cdp.findViewById(R.id.tv_record_type)).getText().toString());
		assertEquals(day(1), ((TextView) cdp.findViewById(R.id.tv_search_date)).getText().toString());
	}

	@Test
	public void searchListsTheDaysRecordsOrSaysThereAreNone() throws Exception {
		MyVideoLiveActivity live = playbackTab();
		search(live, pick(live, R.id.tv_channel_2, R.id.tv_alert_record, 1));
		Screens.shot(live, "pb-3-found");
		assertTrue(timeline(live).isShown());
		// Records are keyed by start time as hh:mm; the test expects exactly one alarm record, at
		// 08:15, in both maps.
		assertEquals("[08:15]", PlaybackSearchFragment.RECOED_MAP.keySet().toString());
		assertEquals("[08:15]", PlaybackSearchFragment.ALARM_RECOED_MAP.keySet().toString());
		assertEquals(at(1, "08:16"), PlaybackSearchFragment.RECOED_MAP.get("08:15").tmEnd);
		// Playback of the found record starts before the second search.
		waitFrames(0);
		// Normal records on the same day find nothing: a toast, a hidden timeline and a null
		// record map.
		search(live, pick(live, R.id.tv_channel_2, R.id.tv_normal_record, 1));
		assertEquals(live.getString(R.string.no_record), ShadowToast.getTextOfLatestToast());
		assertFalse(timeline(live).isShown());
		assertNull(PlaybackSearchFragment.RECOED_MAP);
	}

	@Test
	public void playShowsFramesAndSoundFromTheChosenPoint() throws Exception {
		// Counts every byte written to any AudioTrack during the test.
		final AtomicInteger sound = new AtomicInteger();
		ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
			@Override
			public void onAudioDataWritten(AudioTrack t, byte[] b, AudioFormat f) {
				sound.addAndGet(b.length);
			}
		});
		MyVideoLiveActivity live = playing(R.id.tv_channel_1, R.id.tv_all_record, 0);
		long from = PlaybackSearchFragment.CURRENTPLAYTIME;
		// The first frame must fall within 120 s after the time playback started from.
		assertTrue(PlaybackSearchFragment.frameTime >= from && PlaybackSearchFragment.frameTime < from + 120);
		assertFalse(live.findViewById(R.id.img_loading_pb).isShown());
		waitFrames(from + 70);
		Screens.run(100);
		Screens.shot(live, "pb-4-play");
		int pos = timeline(live).getValue();
		// The timeline value is a second of day; it must be past the start and not beyond the
		// latest frame shown.
		assertTrue(pos > DateAndTimeUtils.timeToSecond(DateAndTimeUtils.stringForTime(from)));
		assertTrue(pos <= DateAndTimeUtils.timeToSecond(DateAndTimeUtils.stringForTimeSecond(PlaybackSearchFragment.frameTime)));
		// The file label begins with today's date and two spaces.
		assertTrue(((TextView) live.findViewById(R.id.tv_playback_file)).getText().toString().startsWith(day(0) + "  "));
		assertTrue(sound.get() > 0);
	}

	@Test
	public void seekPauseResumeAndEndOfRecords() throws Exception {
		MyVideoLiveActivity live = playing(R.id.tv_channel_1, R.id.tv_all_record, 0);
		// 20 * 60 = 1200, i.e. 00:20.
		drag(timeline(live), 20 * 60);
		// playback may have begun past 00:20 (it starts at the time of day), so frames from the seek are awaited
		Screens.waitFor(() -> PlaybackSearchFragment.frameTime >= at(0, "00:20") - 1 && PlaybackSearchFragment.frameTime < at(0, "00:22"));
		final VideoSurfacePBRelativeLayout pb = (VideoSurfacePBRelativeLayout) live.findViewById(R.id.vsrl_play_back);
		Screens.waitFor(() -> !pb.img_loading_pb.isShown()); // the first frame's message takes the spinner down
		// A tap on the picture brings up the play/pause button.
		touch(pb.vsv_video_play_pb, MotionEvent.ACTION_DOWN, 5);
		touch(pb.vsv_video_play_pb, MotionEvent.ACTION_UP, 5);
		assertTrue(pb.iv_playback_playpause.isShown());
		pb.iv_playback_playpause.performClick();
		Screens.run(100);
		long paused = PlaybackSearchFragment.frameTime;
		Thread.sleep(300);
		Screens.run(100);
		// Paused: after 300 ms of real time and 100 ms of looper, no newer frame has been shown.
		assertEquals(paused, PlaybackSearchFragment.frameTime);
		Screens.shot(live, "pb-5-paused");
		// The button may have hidden itself by now; a touch shows it again.
		if (!pb.iv_playback_playpause.isShown()) {
			touch(pb.vsv_video_play_pb, MotionEvent.ACTION_DOWN, 5);
		}
		pb.iv_playback_playpause.performClick();
		waitFrames(paused);
		// 3600 + 720 = 4320, i.e. 01:12.
		drag(timeline(live), 3600 + 12 * 60);
		waitFrames(at(0, "01:12") - 1);
		Screens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !pb.vsv_video_play_pb.getPlayingState();
			}
		});
		// The records end there: the last frame shown is 29 s past 01:12 and the player has
		// stopped.
		assertEquals(at(0, "01:12") + 29, PlaybackSearchFragment.frameTime);
		touch(pb.vsv_video_play_pb, MotionEvent.ACTION_DOWN, 5);
		// After the end of the records, a touch no longer brings up the play/pause button.
		assertFalse(pb.iv_playback_playpause.isShown());
	}

	@Test
	public void liveTabClosesPlaybackAndPlaybackTabResumes() throws Exception {
		MyVideoLiveActivity live = playing(R.id.tv_channel_1, R.id.tv_all_record, 0);
		VideoSurfacePBRelativeLayout pb = (VideoSurfacePBRelativeLayout) live.findViewById(R.id.vsrl_play_back);
		// Switching to the live tab must stop the playback player while a shown live tile plays.
		live.findViewById(R.id.tv_video_live_preview).performClick();
		Screens.run(300);
		long left = PlaybackSearchFragment.frameTime;
		assertFalse(pb.vsv_video_play_pb.getPlayingState());
		VideoSurfaceView tile = (VideoSurfaceView) find(live.findViewById(R.id.ll_all_play), VideoSurfaceView.class);
		assertTrue(tile.getPlayingState());
		Screens.shot(live, "pb-6-live");
		live.findViewById(R.id.tv_video_live_playback).performClick();
		Screens.run(100); // the tab's fragment comes in
		waitFrames(left);
		// Coming back resumes within 60 s of where playback was left, both in frames and on the
		// timeline.
		assertTrue(PlaybackSearchFragment.frameTime < left + 60);
		assertEquals(DateAndTimeUtils.timeToSecond(DateAndTimeUtils.stringForTime(left)), timeline(live).getValue(), 60);
		// away and back before any frame has come (as after a search): it reopens at the stored time, shown on the timeline
		away(live);
		Screens.run(100); // the phone runs what the frames queued while the user is away
		PlaybackSearchFragment.frameTime = 0;
		long stored = PlaybackSearchFragment.PLAYEXACTLYVALUE; // the reopened playback's frames move it on at once
		back(live);
		assertEquals(DateAndTimeUtils.timeToSecond(DateAndTimeUtils.stringForTime(stored)), timeline(live).getValue());
	}

	@Test
	public void failedOpenTakesTheSpinnerDown() throws Exception {
		MyVideoLiveActivity live = playing(R.id.tv_channel_1, R.id.tv_all_record, 0);
		// With no records left, reopening at the dragged time fails, because OpenPlayBack finds no
		// segment after the seek time.
		ShadowFosNVRJNI.nvr("Home NVR").records.clear();
		drag(timeline(live), 20 * 60);
		final VideoSurfacePBRelativeLayout pb = (VideoSurfacePBRelativeLayout) live.findViewById(R.id.vsrl_play_back);
		final String fail = live.getString(R.string.open_play_back_fail);
		Screens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return fail.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// After the failure toast the spinner is down and the player is not playing.
		assertFalse(pb.img_loading_pb.isShown());
		assertFalse(pb.vsv_video_play_pb.getPlayingState());
	}

	/**
	 * Depth-first search in pre-order that returns the first shown view of class c, or null if
	 * there is none; isShown also checks ancestors, so nothing under a hidden group is returned.
	 */
	static View find(View v, Class<?> c) {
		if (c.isInstance(v) && v.isShown()) {
			return v;
		}
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			View f = find(((android.view.ViewGroup) v).getChildAt(i), c);
			if (f != null) {
				return f;
			}
		}
		return null;
	}
}
