package com.brivivex.mass;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import publiccas.PublicCasServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: with the publicCAS stand-in up, Robolectric (the host) creates MassApplication and
 * launches the launcher activity, lets the splash's delay run, then prints the screen it lands on
 * and saves a picture of it under target/. Run: mvn -q test-compile exec:exec@start
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	public static void main(String[] args) {
		PublicCasServer.get();
		Result result = JUnitCore.runClasses(AppStart.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity splash = Screens.start(launcher);
		Screens.idleFor(2000);
		Activity landed = Screens.start(shadowOf(splash).getNextStartedActivity());
		Screens.settle();
		File png = Screens.savePng(landed, new File("target/start-" + landed.getClass().getSimpleName() + ".png"));
		System.out.println("Landed on " + landed.getClass().getSimpleName() + ", picture: " + png);
	}
}
