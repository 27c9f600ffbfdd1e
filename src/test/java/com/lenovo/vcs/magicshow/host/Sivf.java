/*
 * Builds and parses a chunked little-endian media file, so tests can write input clips and inspect
 * generated output. writeClip writes the header and then, for each frame, a video chunk followed
 * by an audio chunk with the same timestamp. read walks the chunks, keeping frames with their
 * timestamps and appending every other payload to the PCM buffer that the accessors decode.
 */
package com.lenovo.vcs.magicshow.host;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the engine stand-in's container for tests (see stubs/native/engine.c): a
 * 32-byte header "SIVF", version, width, height, fps, rate, channels, 0; then chunks tag(4), u32
 * length, i64 ms, payload; "VFRM" = I420 frame, "AFRM" = PCM s16; little endian.
 * Fixture clips have flat frames: frame i has luma {@link #luma(int, int)}, and the audio of frame
 * i's time span holds the sample value i * 100.
 */
public final class Sivf {
	public int width, height, fps, rate, channels;
	public final List<Long> videoTimes = new ArrayList<Long>();
	public final List<byte[]> frames = new ArrayList<byte[]>();
	private final ByteArrayOutputStream pcm = new ByteArrayOutputStream();

	public static int luma(int firstLuma, int i) {
		// With firstLuma 40, frame 0 is 40 and frame 7 is 110.
		return firstLuma + i * 10;
	}

	/** A clip of n flat frames at fps, mono 16 kHz audio. */
	public static File writeClip(File f, int w, int h, int fps, int n, int firstLuma) throws IOException {
		f.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(f);
		try {
			out.write(le(32).put("SIVF".getBytes("US-ASCII")).putInt(1).putInt(w).putInt(h).putInt(fps)
					.putInt(16000).putInt(1).putInt(0).array());
			// Audio samples per frame, so the frame spans tile each second: at 10 fps that is 1600
			// samples of 2 bytes each.
			int samples = 16000 / fps;
			for (int i = 0; i < n; i++) {
				long ts = i * 1000L / fps;
				// I420 is a full-size Y plane followed by quarter-size U and V planes, so 64x48
				// gives 3072 + 768 + 768 = 4608 bytes.
				byte[] frame = new byte[w * h * 3 / 2];
				java.util.Arrays.fill(frame, 0, w * h, (byte) luma(firstLuma, i));
				// Chroma 128 is neutral, so every frame is flat gray and frames differ only in
				// luma.
				java.util.Arrays.fill(frame, w * h, frame.length, (byte) 128);
				chunk(out, "VFRM", ts, frame);
				ByteBuffer a = le(samples * 2);
				for (int s = 0; s < samples; s++) {
					a.putShort((short) (i * 100));
				}
				chunk(out, "AFRM", ts, a.array());
			}
		} finally {
			out.close();
		}
		return f;
	}

	public static Sivf read(File f) throws IOException {
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(f.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		byte[] magic = new byte[4];
		b.get(magic);
		if (!"SIVF".equals(new String(magic, "US-ASCII"))) {
			throw new IOException("not a clip: " + f);
		}
		Sivf s = new Sivf();
		// Skips the version; the last int of the header is skipped the same way.
		b.getInt();
		s.width = b.getInt();
		s.height = b.getInt();
		s.fps = b.getInt();
		s.rate = b.getInt();
		s.channels = b.getInt();
		b.getInt();
		// A chunk header is 16 bytes (tag, length, timestamp), and fewer remaining bytes end the
		// walk.
		while (b.remaining() >= 16) {
			byte[] tag = new byte[4];
			b.get(tag);
			int n = b.getInt();
			long ts = b.getLong();
			byte[] payload = new byte[n];
			b.get(payload);
			if ("VFRM".equals(new String(tag, "US-ASCII"))) {
				s.videoTimes.add(ts);
				s.frames.add(payload);
			} else {
				// Every chunk that is not video, not only AFRM, is appended to the audio bytes.
				s.pcm.write(payload, 0, n);
			}
		}
		return s;
	}

	/** Luma at (x, y) of each frame, in file order. */
	public List<Integer> lumasAt(int x, int y) {
		List<Integer> l = new ArrayList<Integer>();
		for (byte[] f : frames) {
			// The Y plane comes first, in rows of width bytes, so (x, y) sits at y * width + x;
			// the mask reads the byte as 0 to 255.
			l.add(f[y * width + x] & 0xff);
		}
		return l;
	}

	public List<Integer> centerLumas() {
		return lumasAt(width / 2, height / 2);
	}

	public short[] audio() {
		byte[] a = pcm.toByteArray();
		// An odd trailing byte is dropped.
		short[] s = new short[a.length / 2];
		ByteBuffer.wrap(a).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
		return s;
	}

	public static int centerLuma(byte[] i420, int w, int h) {
		// Uses the same Y-plane index as lumasAt, taken at the centre; for 480x480 that is 240 *
		// 480 + 240.
		return i420[(h / 2) * w + w / 2] & 0xff;
	}

	private static ByteBuffer le(int n) {
		return ByteBuffer.allocate(n).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static void chunk(OutputStream out, String tag, long ts, byte[] payload) throws IOException {
		out.write(le(16).put(tag.getBytes("US-ASCII")).putInt(payload.length).putLong(ts).array());
		out.write(payload);
	}
}
