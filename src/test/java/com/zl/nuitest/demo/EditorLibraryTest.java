/*
 * Runs the video engine classes on small fixture clips and reads each output back with Sivf to
 * compare per-frame center lumas, audio samples, frame times and width. Every job follows the same
 * order: configure, Start with an output path and input, then Stop, after which GetPercent must
 * read 256. lumas turns frame indices into the lumas that Sivf.writeClip gave those frames.
 * Expectations are therefore written as index lists that are reversed, concatenated, thinned or
 * repeated.
 */
package com.zl.nuitest.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;

import com.lenovo.vcs.magicshow.host.Sivf;
import com.lenovo.vcs.magicshow.host.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The engine calls the app has no caller for, each run once on fixture clips: frames of clip A
 * have lumas 20, 30, ..; of clip B 150, 160, ..; audio of frame i holds i * 100.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorLibraryTest {
	/**
	 * Paths of clips a and b, rewritten before every test.
	 */
	private File dir;
	private String a;
	private String b;

	@Before
	public void setUp() throws Exception {
		TestHost.setUp();
		dir = new File(Environment.getExternalStorageDirectory(), "magicshow/videos");
		// As the expected lists show, a has six frames (indices 0 to 5) from luma base 20 and b
		// has four frames from base 150, both 64 x 48.
		a = Sivf.writeClip(new File(dir, "a.vm"), 64, 48, 10, 6, 20).getPath();
		b = Sivf.writeClip(new File(dir, "b.vm"), 64, 48, 10, 4, 150).getPath();
	}

	@Test
	public void inverseWritesFramesAndSoundBackwards() throws Exception {
		String out = new File(dir, "inv.vm").getPath();
		NativeAveEditInverse inv = new NativeAveEditInverse();
		// false here, with a real output path. The preview test below passes true and a null path,
		// and reads frames from the getters instead.
		inv.AVEEDIT_SetCallBack(false);
		inv.AVEEDIT_InverseStart(out, a);
		inv.AVEEDIT_InverseStop();

		Sivf v = Sivf.read(new File(out));
		// Frames come out in reverse order, 5 down to 0.
		assertEquals(lumas(20, 5, 4, 3, 2, 1, 0), v.centerLumas());
		short[] sound = v.audio();
		// The audio is reversed too: the first sample is frame 5's 500 and the last is frame 0's
		// 0.
		assertEquals(500, sound[0]);
		assertEquals(0, sound[sound.length - 1]);
	}

	@Test
	public void connectAppendsTheClips() throws Exception {
		String out = new File(dir, "con.vm").getPath();
		NativeAveEditConnect.AVEEDIT_ConnectFile(out, new String[] {a, b}, 2);

		Sivf v = Sivf.read(new File(out));
		// a's six frames followed by b's four.
		List<Integer> expected = lumas(20, 0, 1, 2, 3, 4, 5);
		expected.addAll(lumas(150, 0, 1, 2, 3));
		assertEquals(expected, v.centerLumas());
		// Index 6 is b's first frame. Its time of 600 shows it follows on after a instead of
		// restarting at 0.
		assertEquals(Long.valueOf(600), v.videoTimes.get(6));
	}

	@Test
	public void combinePlacesTheClipsSideBySide() throws Exception {
		String out = new File(dir, "com.vm").getPath();
		NativeAveEditConnect com = new NativeAveEditConnect();
		com.AVEEDIT_SetMode(1);
		// A 128 x 48 canvas. a goes at x 0 and b at x 64, each copying its full 64 x 48 source.
		com.AVEEDIT_SetVideoSize(128, 48);
		com.AVEEDIT_SetCallBack(false);
		com.AVEEDIT_CombineAddFile(a, 0, 0, 64, 48, 0, 0, 64, 48);
		com.AVEEDIT_CombineAddFile(b, 64, 0, 64, 48, 0, 0, 64, 48);
		com.AVEEDIT_CombineStart(out);
		com.AVEEDIT_CombineStop();

		Sivf v = Sivf.read(new File(out));
		assertEquals(128, v.width);
		// Point (32, 24) is the middle of the left half, so it follows a frame by frame. Point
		// (96, 24) in the right half follows b.
		assertEquals(lumas(20, 0, 1, 2, 3, 4, 5), v.lumasAt(32, 24));
		// the shorter clip keeps showing its last frame
		assertEquals(lumas(150, 0, 1, 2, 3, 3, 3), v.lumasAt(96, 24));
	}

	@Test
	public void changeSpeedKeepsOrRepeatsTheRightFrames() throws Exception {
		// c has eight frames from base 20.
		String in = Sivf.writeClip(new File(dir, "c.vm"), 64, 48, 12, 8, 20).getPath();
		// With value 2, every second frame is kept (0, 2, 4, 6). With 50, every frame is written
		// twice, giving 16 frames.
		assertEquals(lumas(20, 0, 2, 4, 6), changeSpeed(in, 2));
		assertEquals(lumas(20, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7), changeSpeed(in, 50));
	}

	private List<Integer> changeSpeed(String in, int value) throws Exception {
		File out = new File(dir, "speed" + value + ".vm");
		NativeAveEditChangeSpeed speed = new NativeAveEditChangeSpeed();
		speed.AVEEDIT_SetChangeSpeedValue(value);
		speed.AVEEDIT_ChangeSpeedStart(out.getPath(), in);
		speed.AVEEDIT_ChangeSpeedStop();
		return Sivf.read(out).centerLumas();
	}

	@Test
	public void editorsStillReportDoneAfterStop() throws Exception {
		NativeAveEditChangeSpeed speed = new NativeAveEditChangeSpeed();
		speed.AVEEDIT_SetChangeSpeedValue(2);
		speed.AVEEDIT_ChangeSpeedStart(new File(dir, "sp.vm").getPath(), a);
		speed.AVEEDIT_ChangeSpeedStop();
		// After its Stop, each editor must still read 256, the value these tests treat as done.
		assertEquals(256, speed.AVEEDIT_GetPercent());
		NativeAveEditCut cut = new NativeAveEditCut();
		cut.AVEEDIT_CutStart(new File(dir, "cut.vm").getPath(), a);
		cut.AVEEDIT_CutStop();
		assertEquals(256, cut.AVEEDIT_GetPercent());
		NativeAveEditInverse inv = new NativeAveEditInverse();
		inv.AVEEDIT_InverseStart(new File(dir, "inv.vm").getPath(), a);
		inv.AVEEDIT_InverseStop();
		assertEquals(256, inv.AVEEDIT_GetPercent());
	}

	@Test
	public void effectSkipsAPictureItCannotReadAndStaysDone() throws Exception {
		String out = new File(dir, "se.vm").getPath();
		NativeAveSpecialEffect se = new NativeAveSpecialEffect();
		se.AVEEDIT_SetVideoSize(64, 48);
		// The picture file does not exist. Start must still return 0 and leave a's frames
		// unchanged.
		se.AVEEDIT_SpecialEffectAddFilter(10, 5, new File(dir, "gone.png").getPath(), 0, 256, true, true);
		assertEquals(0, se.AVEEDIT_SpecialEffectStart(out, a));
		se.AVEEDIT_SpecialEffectStop();
		assertEquals(256, se.AVEEDIT_GetPercent());
		assertEquals(lumas(20, 0, 1, 2, 3, 4, 5), Sivf.read(new File(out)).centerLumas());
	}

	@Test
	public void connectTakesEachSessionsOwnFilesUpToEight() throws Exception {
		NativeAveEditConnect con = new NativeAveEditConnect();
		con.AVEEDIT_SetMode(2);
		con.AVEEDIT_CombineAddFile(a, 0, 0, 64, 48, 0, 0, 64, 48);
		con.AVEEDIT_CombineStart(new File(dir, "con1.vm").getPath());
		con.AVEEDIT_CombineStop();
		// A first session with a alone, finished before the next files are added.
		assertEquals(256, con.AVEEDIT_GetPercent());

		List<Integer> expected = new ArrayList<Integer>();
		for (int i = 0; i < 8; i++) {
			// Eight adds must succeed and the ninth must return -1. The second output holds only
			// the eight copies of b, and none of the first session's a.
			assertEquals(0, con.AVEEDIT_CombineAddFile(b, 0, 0, 64, 48, 0, 0, 64, 48));
			expected.addAll(lumas(150, 0, 1, 2, 3));
		}
		assertEquals(-1, con.AVEEDIT_CombineAddFile(a, 0, 0, 64, 48, 0, 0, 64, 48));
		String out = new File(dir, "con2.vm").getPath();
		con.AVEEDIT_CombineStart(out);
		con.AVEEDIT_CombineStop();
		assertEquals(expected, Sivf.read(new File(out)).centerLumas());
	}

	@Test
	public void photoCombineReportsPicturesItCannotUse() throws Exception {
		NativeAvePhotoCombine pho = new NativeAvePhotoCombine();
		pho.AVEEDIT_SetVideoSize(480, 480);
		// neither the fixed background nor the photo is there
		String gone = new File(dir, "gone.png").getPath();
		// Returns -1 because neither the background nor the photo can be read. Stop must still
		// leave GetPercent at 256.
		assertEquals(-1, pho.AVEEDIT_PhotoCombineStart(new File(dir, "pho.vm").getPath(), new String[] {gone}, 1));
		pho.AVEEDIT_PhotoCombineStop();
		assertEquals(256, pho.AVEEDIT_GetPercent());

		// a background smaller than the video
		File small = new File(dir, "small.png");
		FileOutputStream png = new FileOutputStream(small);
		// A 32 x 32 PNG, smaller than the 480 x 480 video. PhotoCombineAddBackground0 must accept
		// it and return 0.
		Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
		NativeAvePhotoCombine pho2 = new NativeAvePhotoCombine();
		pho2.AVEEDIT_SetVideoSize(480, 480);
		assertEquals(0, pho2.PhotoCombineAddBackground0(small.getPath(), 0, 0, 32, 32));
		pho2.AVEEDIT_PhotoCombineStop();
	}

	@Test
	public void recorderTimesEachTakeFromItsOwnStart() throws Exception {
		final List<Long> times = new ArrayList<Long>();
		NativeAveRecord rec = new NativeAveRecord();
		rec.setListener(new NativeAveRecord.OnRecordListener() {
			public void onRecordVideoDuration(long time) {
				times.add(time);
			}
		});
		// A 640 x 480 frame at one and a half bytes per pixel, 460800 bytes.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		rec.AVEREC_Start(new File(dir, "take1.vm").getPath());
		rec.AVEREC_PushVideoFrame(frame, 1000);
		rec.AVEREC_PushVideoFrame(frame, 1100);
		rec.AVEREC_Stop();
		rec.AVEREC_Start(new File(dir, "take2.vm").getPath());
		rec.AVEREC_PushVideoFrame(frame, 5000);
		rec.AVEREC_Stop();
		// Each take is timed from its own first frame. The first take gives 0 and 1100 - 1000 =
		// 100, and the second gives 0 again, even though its frame is stamped 5000.
		assertEquals(Arrays.asList(0L, 100L, 0L), times);
	}

	@Test
	public void previewAndNuiGettersServeTheRunningJobUntilItIsGone() throws Exception {
		final NativeAveEditInverse inv = new NativeAveEditInverse();
		inv.AVEEDIT_SetCallBack(true);
		// Start runs on its own thread. The test reads frames in the meantime, then stops the job
		// and joins the thread.
		Thread job = new Thread(new Runnable() {
			public void run() {
				inv.AVEEDIT_InverseStart(null, a);
			}
		});
		job.start();
		int handle = waitForHandle(inv);
		// One-element arrays that the getters fill in. format's starting value is passed as given.
		int[] w = {0}, h = {0}, format = {10};

		byte[] frame = null;
		// Polls up to 100 times, 10 ms apart, until a frame is ready.
		for (int i = 0; i < 100 && frame == null; i++, Thread.sleep(10)) {
			frame = NativeAveNui.AVE_GetFilterVideoFrame(w, h, format);
		}
		assertNotNull(frame);
		// The first frame is a's frame 5, the start of the reversed clip. The preview getter then
		// gets frame 4, so the two getters take successive frames of the same job.
		assertEquals(Sivf.luma(20, 5), Sivf.centerLuma(frame, w[0], h[0]));
		frame = null;
		for (int i = 0; i < 100 && frame == null; i++, Thread.sleep(10)) {
			frame = NativeAvePreview.AVE_GetFilterVideoFrame(handle, w, h, format);
		}
		assertNotNull(frame);
		assertEquals(Sivf.luma(20, 4), Sivf.centerLuma(frame, w[0], h[0]));
		assertNotNull(NativeAveNui.AVE_GetFilterAudioFrame(new int[] {2}, new int[] {16000}, new int[] {50}));
		assertNotNull(NativeAvePreview.AVE_GetFilterAudioFrame(handle, new int[] {1}, new int[] {16000}, new int[] {50}));

		inv.AVEEDIT_InverseStop();
		// Waits at most 3 s for the job thread to end after Stop.
		job.join(3000);

		// the handle is stale now: no frame, no crash
		assertNull(NativeAvePreview.AVE_GetFilterVideoFrame(handle, w, h, format));
		assertNull(NativeAvePreview.AVE_GetFilterAudioFrame(handle, new int[] {1}, new int[] {16000}, new int[] {50}));
		assertNull(NativeAveNui.AVE_GetFilterVideoFrame(w, h, format));
	}

	/** The app never hands out a preview handle; the test takes the running editor's. */
	private static int waitForHandle(NativeAveEditInverse inv) throws Exception {
		Field f = NativeAveEditInverse.class.getDeclaredField("hinv");
		f.setAccessible(true);
		for (int i = 0; i < 200 && f.getInt(inv) == 0; i++) {
			Thread.sleep(5);
		}
		return f.getInt(inv);
	}

	/**
	 * Maps each frame index to Sivf.luma(first, index), the luma that the clip's frame carries.
	 */
	private static List<Integer> lumas(int first, int... frames) {
		List<Integer> l = new ArrayList<Integer>();
		for (int i : frames) {
			l.add(Sivf.luma(first, i));
		}
		return l;
	}
}
