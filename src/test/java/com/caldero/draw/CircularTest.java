package com.caldero.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.caldero.draw")
public class CircularTest {

	@Test
	public void countsDownOneMinuteAndTellsTheListenerOnce() {
		List<Boolean> heard = new ArrayList<>();
		Circular circular = new Circular(RuntimeEnvironment.getApplication(), heard::add);
		Canvas canvas = new Canvas(Bitmap.createBitmap(700, 700, Bitmap.Config.ARGB_8888));

		circular.startTime();
		assertEquals(List.of(false), heard);
		for (int second = 0; second < 61 && !circular.isEnd; second++) {
			ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
			circular.draw(canvas);
		}
		assertTrue(circular.isEnd);
		circular.draw(canvas);
		assertEquals(List.of(false, true), heard);
	}
}
