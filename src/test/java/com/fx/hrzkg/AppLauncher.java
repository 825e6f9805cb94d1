package com.fx.hrzkg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fx.hrzkg.activity.MainActivity;
import com.fx.hrzkg.widget.AutoHightGridView;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import stubserver.ApiServer;

/**
 * The start: does the host's part only. With the server stand-in running, Robolectric starts the
 * app as the manifest declares it (BaseApp, then MainActivity), waits for the shop tabs and the
 * first shop's home page, prints the text on the screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class AppLauncher {

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(AppLauncher.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		ApiServer.start(9088);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && !hasGoods(pager);) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);// the phone's clock runs with the wait
			Thread.sleep(100);
		}
		Thread.sleep(1000);// images
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);// and lets animations (slider page scroll) move
		View root = activity.getWindow().getDecorView();
		StringBuilder text = new StringBuilder();
		collect(root, text);
		System.out.println("---- screen ----\n" + text + "----------------");
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/screen.png");
	}

	/** True once a goods section of the shop's home page has its goods. */
	private static boolean hasGoods(View view) {
		if (view instanceof AutoHightGridView)
			return ((AutoHightGridView) view).getCount() > 0;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (hasGoods(((ViewGroup) view).getChildAt(i)))
					return true;
		return false;
	}

	private static void collect(View view, StringBuilder text) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			text.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), text);
	}
}
