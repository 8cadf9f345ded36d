/*
 * Robolectric tests that drive MainActivity only through its views. start() builds the activity
 * and registers a fake package with two signatures in the shadow package manager. sign() types a
 * package name, clicks the sign button and returns the result text. The tests cover the launcher
 * entry and action bar, the MD5 of the first signature, copying to the clipboard with a toast, and
 * error handling that wipes a previous result.
 */
package com.alipay.share.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	// md5sum of the bytes "abc"
	private static final String ABC_MD5 = "900150983cd24fb0d6963f7d28e17f72";

	/**
	 * The package is installed after setup(), so the activity can only see it when a click looks
	 * it up. The second signature lets tests confirm that only the first one ("abc") is hashed.
	 */
	private MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.app";
		info.signatures = new Signature[] {new Signature("abc".getBytes()), new Signature("xyz".getBytes())};
		shadowOf(activity.getPackageManager()).installPackage(info);
		return activity;
	}

	/**
	 * Returns the result text whether or not signing worked, so a failure reads as "" and callers
	 * check errorTv themselves.
	 */
	private String sign(MainActivity activity, String name) {
		((EditText) activity.findViewById(R.id.nameEt)).setText(name);
		activity.findViewById(R.id.signBtn).performClick();
		return ((TextView) activity.findViewById(R.id.resultTv)).getText().toString();
	}

	@Test
	public void startsAsLauncherWithActionBar() {
		MainActivity activity = start();
		assertEquals(MainActivity.class.getName(), activity.getPackageManager()
				.getLaunchIntentForPackage(activity.getPackageName()).getComponent().getClassName());
		assertTrue(activity.getSupportActionBar().isShowing());
		// The copy button stays hidden until a signature has been shown.
		assertEquals(View.GONE, activity.findViewById(R.id.copyBtn).getVisibility());
	}

	@Test
	public void showsMd5OfFirstSignature() {
		MainActivity activity = start();
		assertEquals(ABC_MD5, sign(activity, "com.example.app"));
		// Checking for not VISIBLE lets both GONE and INVISIBLE pass.
		assertTrue(activity.findViewById(R.id.errorTv).getVisibility() != View.VISIBLE);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.copyBtn).getVisibility());
	}

	@Test
	public void copiesResult() {
		MainActivity activity = start();
		sign(activity, "com.example.app");
		activity.findViewById(R.id.copyBtn).performClick();
		ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
		assertEquals(ABC_MD5, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("已复制到剪切板", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyOrUnknownNameShowsErrorAndClearsResult() {
		MainActivity activity = start();
		TextView errorTv = activity.findViewById(R.id.errorTv);
		for (String[] c : new String[][] {{"", "获取签名失败，包名为空"}, {"com.example.missing", "包名没有找到..."}}) {
			// Signing a valid name first leaves a non-empty result and a visible copy button, so
			// the asserts prove a failure clears them.
			sign(activity, "com.example.app");
			assertEquals("", sign(activity, c[0]));
			assertEquals(c[1], errorTv.getText().toString());
			assertEquals(View.VISIBLE, errorTv.getVisibility());
			assertEquals(View.GONE, activity.findViewById(R.id.copyBtn).getVisibility());
		}
	}
}
