package com.caldero.emoticon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caldero.R;
import com.caldero.StandIn;
import com.caldero.application.ECTKApplication;
import com.caldero.library.EmoticonController;
import com.caldero.storage.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EmoticonMarketTest {
	static {
		StandIn.server();
	}

	@Test
	public void theMarketListsThePacksIDoNotHaveAndInstallsOne() {
		StandIn.loggedIn("dave");
		EmoticonDownLoadList market = Robolectric.buildActivity(EmoticonDownLoadList.class).setup().get();
		ListView list = market.findViewById(R.id.emo_dl_list);
		StandIn.await(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Happy Cat", ((TextView) row.findViewById(R.id.emoTitle)).getText().toString());

		row.findViewById(R.id.emoDownLoadBtn).performClick();
		StandIn.await(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && "다운로드가 완료되었습니다.".equals(shadowOf(d).getMessage().toString());
		});
		assertTrue(ECTKApplication.eControl.isValidEmoticon(market, "000101", -1));
		assertEquals(1, list.getAdapter().getCount());
		StandIn.await(() -> ECTKApplication.eControl.arrEmoIdx.stream().anyMatch(s -> s.get(0).equals("000101")));
	}

	private static void zip(File to, String... entries) throws Exception {
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(to))) {
			for (int i = 0; i < entries.length; i += 2) {
				z.putNextEntry(new ZipEntry(entries[i]));
				z.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	@Test
	public void aPackIsInstalledOnlyWhenItsZipIsComplete() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		EmoticonController ec = ECTKApplication.eControl;
		String emo = "{\"emoIdx\":\"000201\",\"items\":[{\"key\":\"a\",\"type\":\"static\",\"imgs\":[\"a.png\"]}]}";
		boolean[] result = new boolean[1];

		// without the set's own picture (000201.png) the set is not valid
		zip(new File(FileUtil.INSTANCE.getInternalFolder("000201"), "000201.zip"), "000201.emo", emo, "a.png", "x");
		ec.downloadCompleted(ctx, "000201", null, ok -> result[0] = ok);
		assertFalse(result[0]);
		zip(new File(FileUtil.INSTANCE.getInternalFolder("000201"), "000201.zip"), "000201.emo", emo, "a.png", "x", "000201.png", "x");
		ec.downloadCompleted(ctx, "000201", null, ok -> result[0] = ok);
		assertTrue(result[0]);

		// an entry that would land outside the set's folder is refused and the zip dropped
		File bad = new File(FileUtil.INSTANCE.getInternalFolder("000202"), "000202.zip");
		zip(bad, "../escaped.txt", "x");
		ec.downloadCompleted(ctx, "000202", null, ok -> result[0] = ok);
		assertFalse(result[0]);
		assertFalse(bad.exists());
		assertFalse(new File(FileUtil.INSTANCE.getInternalFolder("000202").getParentFile(), "escaped.txt").exists());
	}
}
