/*
 * Drives the app's launch: with CloudStub running, LoadingActivity is built and set up, and after
 * Screens.run(1500) it must be finishing and must have started LoginActivity. The login screen
 * must show its title, the username field and the login button, and a screenshot is taken of each
 * screen.
 */
package com.zendevo.foscamnvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.zendevo.foscamnvr.cloudstub.CloudStub;
import com.zendevo.foscamnvr.view.LoadingActivity;
import com.zendevo.foscamnvr.view.subview.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: the launcher activity runs with the stand-in NVR and cloud and hands on to the login form. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	@Test
	public void splashHandsOnToLogin() throws Exception {
		CloudStub.start();
		Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Screens.shot(splash, "1-loading");
		// The splash gets 1500 ms through Screens.run before the check, so it must have handed
		// over to the next screen by then rather than still be open.
		Screens.run(1500);
		assertTrue(splash.isFinishing());
		Activity login = Screens.next(splash);
		assertEquals(LoginActivity.class, login.getClass());
		Screens.shot(login, "2-login");
		assertEquals(login.getString(R.string.login_title),
				((TextView) login.findViewById(R.id.navigate_title)).getText().toString());
		assertTrue(login.findViewById(R.id.et_login_username).isShown());
		assertTrue(login.findViewById(R.id.btn_login).isShown());
	}
}
