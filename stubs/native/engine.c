/*
 * Stands in for the app's native video engine libraries, which can't be had. This is
 * libTranscodingJni.so and holds every native method of the com.zl.nuitest.demo.NativeAve*
 * classes (dynload, WeaverVideoCodec and AVNui are loaded but empty: empty.c).
 * No codec, no visual effect: it does the time-based work each call names (record, preview,
 * generate, cut, reverse, connect, combine, change speed, photo slide show) on frames of one
 * simple container of its own, written and read by every job:
 *
 *   header, 32 bytes, little endian: "SIVF", u32 version (1), u32 width, u32 height, u32 fps,
 *                                    u32 sample rate, u32 channels, u32 reserved (0)
 *   then chunks until end of file:   4-byte tag, u32 payload bytes, i64 timestamp (ms), payload
 *     "VFRM": one I420 frame, width*height*3/2 bytes (Y plane, then U, then V)
 *     "AFRM": PCM signed 16 bit little endian, channels interleaved
 *
 * Conventions the Java wrappers rely on: handles are small ints >= 1 (0 = none), a stale handle
 * answers -1 and never crashes; percent runs 0..256; the editors' Start blocks until the job is
 * done or stopped, the recorder's Start returns at once; frame getters use the reqBufLen
 * protocol (capacity in; bytes written, or bytes needed with -1 when too small, or 0 with -1
 * when no frame is due); audio lengths are in bytes; file names arrive as NUL-terminated byte[]
 * (SpecialEffect) or jstring.
 * Music for mix/inverse is used when it is a file of this container or a PCM s16 WAV; other
 * files (mp3) cannot be decoded here and are ignored.
 */
#define _POSIX_C_SOURCE 200809L
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

/* ---------------------------------------------------------------- ids shared with the Java side */

#define P_WIDTH        1
#define P_HEIGHT       2
#define P_FPS          3
#define P_FPS_DEN      4
#define P_FPS_NUM      5
#define P_ROTATE_ON    7
#define P_ROTATE_ANGLE 8
#define P_SAMPLE_RATE  10
#define P_CHANNELS     11
#define P_PERCENT      14
#define P_START_TIME   15
#define P_END_TIME     16
#define P_TOP          17
#define P_BOTTOM       18
#define P_LEFT         19
#define P_RIGHT        20
#define P_SPEED        0x17
#define P_MUXING       50
#define P_ORG_SOUND    51
#define P_VIDEO_CB     52
#define P_AUDIO_CB     53
#define P_SRC_WIDTH    101
#define P_SRC_HEIGHT   102
#define NPARAM         256

#define F_I420   0x0a
#define F_NV21   0x0b
#define F_NV12   0x0c
#define F_RGBA   0x0d
#define F_RGB888 0x10
#define F_PCMS16 0x32

#define FILTER_INVERSE 0x15
#define FILTER_MIXAUD  0x3c

enum { K_REC = 1, K_SE, K_CUT, K_INV, K_CONNECT, K_COMBINE, K_SPEED, K_PHOTO };

#define MAX_JOBS    64
#define MAX_INPUTS  8
#define MAX_FILTERS 32
#define MAX_PHOTOS  64
#define PHOTO_MS    2000     /* each photo of a photo combine is shown this long */
#define AUDIO_CHUNK 1024     /* sample frames per written audio chunk */
#define AUDIO_LEAD_MS 200    /* audio getters may run this far ahead of the wall clock */
#define DRAIN_GRACE_MS 2000  /* a preview nobody drains ends this long after its duration */
#define REC_FLUSH_BYTES (4u << 20)

/* ---------------------------------------------------------------- small helpers */

static int64_t now_ms(void)
{
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return (int64_t)ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

static void put32(uint8_t *p, uint32_t v) { p[0] = v; p[1] = v >> 8; p[2] = v >> 16; p[3] = v >> 24; }
static void put64(uint8_t *p, uint64_t v) { put32(p, (uint32_t)v); put32(p + 4, (uint32_t)(v >> 32)); }
static uint32_t get32(const uint8_t *p) { return p[0] | (p[1] << 8) | (p[2] << 16) | ((uint32_t)p[3] << 24); }
static uint64_t get64(const uint8_t *p) { return get32(p) | ((uint64_t)get32(p + 4) << 32); }

static char *dupstr(const char *s) { return s ? strdup(s) : NULL; }
static int clampi(int v, int lo, int hi) { return v < lo ? lo : v > hi ? hi : v; }
static int even(int v) { return v & ~1; }

/* ---------------------------------------------------------------- audio tracks */

typedef struct {
	int16_t *s;    /* interleaved samples */
	long n;        /* sample frames */
	int rate, ch;
} track_t;

static void track_free(track_t *t) { free(t->s); t->s = NULL; t->n = 0; }

/* Nearest-sample rate change and channel mapping (mono <-> stereo); a new buffer of n*dr/sr. */
static track_t track_convert(const track_t *src, int dr, int dc)
{
	track_t o = { NULL, 0, dr, dc };
	if (src->n <= 0 || src->rate <= 0 || src->ch <= 0) return o;
	o.n = (long)((int64_t)src->n * dr / src->rate);
	o.s = calloc((size_t)o.n * dc + 1, sizeof(int16_t));
	if (!o.s) { o.n = 0; return o; }
	for (long i = 0; i < o.n; i++) {
		long j = (long)((int64_t)i * src->rate / dr);
		if (j >= src->n) j = src->n - 1;
		const int16_t *f = src->s + (size_t)j * src->ch;
		for (int c = 0; c < dc; c++) {
			int v;
			if (dc == 1 && src->ch > 1) {
				int sum = 0;
				for (int k = 0; k < src->ch; k++) sum += f[k];
				v = sum / src->ch;
			} else {
				v = f[c < src->ch ? c : src->ch - 1];
			}
			o.s[(size_t)i * dc + c] = (int16_t)v;
		}
	}
	return o;
}

/* Silence of ms milliseconds. */
static track_t track_silence(int rate, int ch, int64_t ms)
{
	track_t o = { NULL, 0, rate, ch };
	o.n = (long)(ms * rate / 1000);
	o.s = calloc((size_t)o.n * ch + 1, sizeof(int16_t));
	if (!o.s) o.n = 0;
	return o;
}

/* Sample frames [a, b) of t (zero beyond its end) as a new track. */
static track_t track_window(const track_t *t, long a, long b)
{
	track_t o = { NULL, 0, t->rate, t->ch };
	if (b < a) b = a;
	o.n = b - a;
	o.s = calloc((size_t)o.n * t->ch + 1, sizeof(int16_t));
	if (!o.s) { o.n = 0; return o; }
	for (long i = a; i < b; i++)
		if (i >= 0 && i < t->n)
			memcpy(o.s + (size_t)(i - a) * t->ch, t->s + (size_t)i * t->ch, sizeof(int16_t) * t->ch);
	return o;
}

/* Adds src (same format) into dst from frame 0, clipping; dst keeps its length. */
static void track_mix(track_t *dst, const track_t *src)
{
	long n = dst->n < src->n ? dst->n : src->n;
	for (long i = 0; i < n * dst->ch; i++) {
		int v = dst->s[i] + src->s[i];
		dst->s[i] = (int16_t)clampi(v, -32768, 32767);
	}
}

static void track_reverse(track_t *t)
{
	for (long i = 0, j = t->n - 1; i < j; i++, j--)
		for (int c = 0; c < t->ch; c++) {
			int16_t x = t->s[(size_t)i * t->ch + c];
			t->s[(size_t)i * t->ch + c] = t->s[(size_t)j * t->ch + c];
			t->s[(size_t)j * t->ch + c] = x;
		}
}

/* Appends src (same format) to dst. */
static void track_append(track_t *dst, const track_t *src)
{
	if (src->n <= 0) return;
	int16_t *s = realloc(dst->s, ((size_t)(dst->n + src->n) * dst->ch + 1) * sizeof(int16_t));
	if (!s) return;
	memcpy(s + (size_t)dst->n * dst->ch, src->s, (size_t)src->n * src->ch * sizeof(int16_t));
	dst->s = s;
	dst->n += src->n;
}

/* ---------------------------------------------------------------- container reader */

typedef struct { long off; int64_t ts; } vidx_t;

typedef struct {
	FILE *f;
	int w, h, fps;
	vidx_t *v;
	int nv;
	track_t a;         /* audio aligned to time 0 */
	int64_t duration;  /* ms */
} media_t;

static void media_close(media_t *m)
{
	if (m->f) fclose(m->f);
	free(m->v);
	track_free(&m->a);
	memset(m, 0, sizeof(*m));
}

static int media_open_wav(media_t *m, FILE *f)
{
	uint8_t h[12], ck[8];
	int ch = 0, rate = 0, bits = 0, fmt = 0;
	fseek(f, 0, SEEK_SET);
	if (fread(h, 1, 12, f) != 12 || memcmp(h + 8, "WAVE", 4)) return -1;
	while (fread(ck, 1, 8, f) == 8) {
		uint32_t n = get32(ck + 4);
		if (!memcmp(ck, "fmt ", 4)) {
			uint8_t b[16];
			if (n < 16 || fread(b, 1, 16, f) != 16) return -1;
			fmt = b[0] | (b[1] << 8);
			ch = b[2] | (b[3] << 8);
			rate = (int)get32(b + 4);
			bits = b[14] | (b[15] << 8);
			fseek(f, (long)(n - 16 + (n & 1)), SEEK_CUR);
		} else if (!memcmp(ck, "data", 4)) {
			if (fmt != 1 || bits != 16 || ch <= 0 || rate <= 0) return -1;
			uint8_t *raw = malloc(n + 1);
			if (!raw) return -1;
			size_t got = fread(raw, 1, n, f);
			m->a.ch = ch;
			m->a.rate = rate;
			m->a.n = (long)(got / 2 / ch);
			m->a.s = malloc((size_t)m->a.n * ch * sizeof(int16_t) + 2);
			if (m->a.s)
				for (long i = 0; i < m->a.n * ch; i++)
					m->a.s[i] = (int16_t)(raw[2 * i] | (raw[2 * i + 1] << 8));
			else
				m->a.n = 0;
			free(raw);
			m->duration = (int64_t)m->a.n * 1000 / rate;
			return 0;
		} else {
			fseek(f, (long)(n + (n & 1)), SEEK_CUR);
		}
	}
	return -1;
}

/* Opens a file of the container (or a PCM WAV, audio only): indexes frames, loads audio. */
static int media_open(media_t *m, const char *path)
{
	uint8_t hd[32], ck[16];
	memset(m, 0, sizeof(*m));
	if (!path) return -1;
	FILE *f = fopen(path, "rb");
	if (!f) return -1;
	if (fread(hd, 1, 12, f) == 12 && !memcmp(hd, "RIFF", 4)) {
		if (media_open_wav(m, f)) { fclose(f); track_free(&m->a); return -1; }
		fclose(f);
		return 0;
	}
	fseek(f, 0, SEEK_SET);
	if (fread(hd, 1, 32, f) != 32 || memcmp(hd, "SIVF", 4) || get32(hd + 4) != 1) { fclose(f); return -1; }
	m->f = f;
	m->w = (int)get32(hd + 8);
	m->h = (int)get32(hd + 12);
	m->fps = (int)get32(hd + 16);
	m->a.rate = (int)get32(hd + 20);
	m->a.ch = (int)get32(hd + 24);
	if (m->fps <= 0) m->fps = 15;
	if (m->a.rate <= 0) m->a.rate = 16000;
	if (m->a.ch <= 0) m->a.ch = 1;
	size_t fsize = (size_t)m->w * m->h * 3 / 2;
	int cap = 0;
	int64_t a_ts0 = -1, t0 = INT64_MAX;
	track_t raw = { NULL, 0, m->a.rate, m->a.ch };
	long off = 32;
	while (fread(ck, 1, 16, f) == 16) {
		uint32_t n = get32(ck + 4);
		int64_t ts = (int64_t)get64(ck + 8);
		long next = off + 16 + (long)n;
		if (!memcmp(ck, "VFRM", 4)) {
			if (n != fsize) break;
			if (fseek(f, (long)n - 1, SEEK_CUR) || fgetc(f) == EOF) break;  /* truncated frame */
			if (m->nv == cap) {
				cap = cap ? cap * 2 : 64;
				vidx_t *v = realloc(m->v, sizeof(vidx_t) * cap);
				if (!v) break;
				m->v = v;
			}
			m->v[m->nv].off = off + 16;
			m->v[m->nv].ts = ts;
			m->nv++;
			if (ts < t0) t0 = ts;
		} else if (!memcmp(ck, "AFRM", 4)) {
			uint8_t *b = malloc(n + 1);
			if (!b) break;
			if (fread(b, 1, n, f) != n) { free(b); break; }
			long frames = (long)(n / 2 / raw.ch);
			int16_t *s = realloc(raw.s, ((size_t)(raw.n + frames) * raw.ch + 1) * sizeof(int16_t));
			if (!s) { free(b); break; }
			raw.s = s;
			for (long i = 0; i < frames * raw.ch; i++)
				raw.s[(size_t)raw.n * raw.ch + i] = (int16_t)(b[2 * i] | (b[2 * i + 1] << 8));
			raw.n += frames;
			free(b);
			if (a_ts0 < 0) a_ts0 = ts;
			if (ts < t0) t0 = ts;
		} else {
			break;
		}
		off = next;
		fseek(f, off, SEEK_SET);
	}
	if (t0 == INT64_MAX) t0 = 0;
	for (int i = 0; i < m->nv; i++) m->v[i].ts -= t0;
	/* audio starts where its first chunk says */
	long lead = a_ts0 > t0 ? (long)((a_ts0 - t0) * raw.rate / 1000) : 0;
	m->a = track_window(&raw, -lead, raw.n);
	track_free(&raw);
	int64_t vdur = m->nv ? m->v[m->nv - 1].ts + 1000 / m->fps : 0;
	int64_t adur = (int64_t)m->a.n * 1000 / m->a.rate;
	m->duration = vdur > adur ? vdur : adur;
	return 0;
}

static int media_read(media_t *m, int i, uint8_t *out)
{
	size_t n = (size_t)m->w * m->h * 3 / 2;
	if (!m->f || i < 0 || i >= m->nv) return -1;
	if (fseek(m->f, m->v[i].off, SEEK_SET) || fread(out, 1, n, m->f) != n) return -1;
	return 0;
}

/* Index of the last frame at or before ts (the first frame before it starts). */
static int media_frame_at(const media_t *m, int64_t ts)
{
	int lo = 0, hi = m->nv - 1, r = 0;
	while (lo <= hi) {
		int mid = (lo + hi) / 2;
		if (m->v[mid].ts <= ts) { r = mid; lo = mid + 1; } else hi = mid - 1;
	}
	return r;
}

/* ---------------------------------------------------------------- container writer */

typedef struct { FILE *f; int w, h, fps, rate, ch; } writer_t;

static int writer_open(writer_t *wr, const char *path, int w, int h, int fps, int rate, int ch)
{
	uint8_t hd[32];
	memset(wr, 0, sizeof(*wr));
	if (!path || !*path) return -1;
	wr->f = fopen(path, "wb");
	if (!wr->f) return -1;
	wr->w = w; wr->h = h; wr->fps = fps; wr->rate = rate; wr->ch = ch;
	memcpy(hd, "SIVF", 4);
	put32(hd + 4, 1);
	put32(hd + 8, (uint32_t)w);
	put32(hd + 12, (uint32_t)h);
	put32(hd + 16, (uint32_t)fps);
	put32(hd + 20, (uint32_t)rate);
	put32(hd + 24, (uint32_t)ch);
	put32(hd + 28, 0);
	if (fwrite(hd, 1, 32, wr->f) != 32) { fclose(wr->f); wr->f = NULL; return -1; }
	return 0;
}

static int writer_chunk(writer_t *wr, const char *tag, int64_t ts, const uint8_t *data, uint32_t n)
{
	uint8_t ck[16];
	if (!wr->f) return -1;
	memcpy(ck, tag, 4);
	put32(ck + 4, n);
	put64(ck + 8, (uint64_t)ts);
	if (fwrite(ck, 1, 16, wr->f) != 16 || fwrite(data, 1, n, wr->f) != n) return -1;
	return 0;
}

/* Turns samples into a little-endian AFRM payload (bytes returned in *n). */
static uint8_t *pcm_bytes(const int16_t *s, long count, uint32_t *n)
{
	uint8_t *b = malloc((size_t)count * 2 + 1);
	if (!b) return NULL;
	for (long i = 0; i < count; i++) { b[2 * i] = (uint8_t)s[i]; b[2 * i + 1] = (uint8_t)((uint16_t)s[i] >> 8); }
	*n = (uint32_t)(count * 2);
	return b;
}

static int writer_audio(writer_t *wr, int64_t ts, const int16_t *s, long frames)
{
	uint32_t n;
	uint8_t *b = pcm_bytes(s, frames * wr->ch, &n);
	if (!b) return -1;
	int r = writer_chunk(wr, "AFRM", ts, b, n);
	free(b);
	return r;
}

static void writer_close(writer_t *wr)
{
	if (wr->f) fclose(wr->f);
	wr->f = NULL;
}

/* ---------------------------------------------------------------- pixels */

static void fill_black(uint8_t *f, int w, int h)
{
	memset(f, 16, (size_t)w * h);
	memset(f + (size_t)w * h, 128, (size_t)w * h / 2);
}

/* Copies source rectangle (rx,ry,rw,rh) of an I420 frame onto destination rectangle
 * (dx,dy,dw,dh) of another, nearest sample; parts outside either frame are skipped. */
static void place(const uint8_t *src, int sw, int sh, int rx, int ry, int rw, int rh,
		uint8_t *dst, int W, int H, int dx, int dy, int dw, int dh)
{
	if (rw <= 0 || rh <= 0 || dw <= 0 || dh <= 0) return;
	const uint8_t *su = src + (size_t)sw * sh, *sv = su + (size_t)(sw / 2) * (sh / 2);
	uint8_t *du = dst + (size_t)W * H, *dv = du + (size_t)(W / 2) * (H / 2);
	for (int y = 0; y < dh; y++) {
		int Y = dy + y;
		if (Y < 0 || Y >= H) continue;
		int sy = clampi(ry + (int)((int64_t)y * rh / dh), 0, sh - 1);
		for (int x = 0; x < dw; x++) {
			int X = dx + x;
			if (X < 0 || X >= W) continue;
			int sx = clampi(rx + (int)((int64_t)x * rw / dw), 0, sw - 1);
			dst[(size_t)Y * W + X] = src[(size_t)sy * sw + sx];
			if (!(Y & 1) && !(X & 1)) {
				size_t d = (size_t)(Y / 2) * (W / 2) + X / 2, s = (size_t)(sy / 2) * (sw / 2) + sx / 2;
				du[d] = su[s];
				dv[d] = sv[s];
			}
		}
	}
}

/* Centre crop (source larger) or centre pad (source smaller), no scaling. */
static void place_center(const uint8_t *src, int sw, int sh, uint8_t *dst, int W, int H)
{
	int cw = sw < W ? sw : W, ch = sh < H ? sh : H;
	place(src, sw, sh, even((sw - cw) / 2), even((sh - ch) / 2), cw, ch,
			dst, W, H, even((W - cw) / 2), even((H - ch) / 2), cw, ch);
}

/* NV21 camera frame -> I420 W x H, turned clockwise by rot (0/90/180/270), centre cropped/padded. */
static void nv21_to_i420(const uint8_t *src, int sw, int sh, int rot, uint8_t *dst, int W, int H)
{
	int rw = (rot == 90 || rot == 270) ? sh : sw, rh = (rot == 90 || rot == 270) ? sw : sh;
	int ox = even((rw - W) / 2), oy = even((rh - H) / 2);
	const uint8_t *vu = src + (size_t)sw * sh;
	uint8_t *du = dst + (size_t)W * H, *dv = du + (size_t)(W / 2) * (H / 2);
	fill_black(dst, W, H);
	for (int y = 0; y < H; y++) {
		int ry = y + oy;
		if (ry < 0 || ry >= rh) continue;
		for (int x = 0; x < W; x++) {
			int rx = x + ox, sx, sy;
			if (rx < 0 || rx >= rw) continue;
			switch (rot) {
			case 90:  sx = ry;          sy = sh - 1 - rx; break;
			case 180: sx = sw - 1 - rx; sy = sh - 1 - ry; break;
			case 270: sx = sw - 1 - ry; sy = rx;          break;
			default:  sx = rx;          sy = ry;          break;
			}
			dst[(size_t)y * W + x] = src[(size_t)sy * sw + sx];
			if (!(y & 1) && !(x & 1)) {
				size_t c = (size_t)(sy / 2) * sw + (sx / 2) * 2, d = (size_t)(y / 2) * (W / 2) + x / 2;
				dv[d] = vu[c];
				du[d] = vu[c + 1];
			}
		}
	}
}

/* I420 -> the requested layout; returns bytes written or 0 for an unknown format. */
static size_t frame_bytes(int fmt, int w, int h)
{
	switch (fmt) {
	case F_I420: case F_NV21: case F_NV12: return (size_t)w * h * 3 / 2;
	case F_RGBA: return (size_t)w * h * 4;
	case F_RGB888: return (size_t)w * h * 3;
	default: return 0;
	}
}

static void convert_out(const uint8_t *f, int w, int h, int fmt, uint8_t *o)
{
	const uint8_t *u = f + (size_t)w * h, *v = u + (size_t)(w / 2) * (h / 2);
	size_t q = (size_t)(w / 2) * (h / 2);
	if (fmt == F_I420) { memcpy(o, f, (size_t)w * h * 3 / 2); return; }
	if (fmt == F_NV21 || fmt == F_NV12) {
		memcpy(o, f, (size_t)w * h);
		for (size_t i = 0; i < q; i++) {
			o[(size_t)w * h + 2 * i] = fmt == F_NV21 ? v[i] : u[i];
			o[(size_t)w * h + 2 * i + 1] = fmt == F_NV21 ? u[i] : v[i];
		}
		return;
	}
	int bpp = fmt == F_RGBA ? 4 : 3;
	for (int y = 0; y < h; y++)
		for (int x = 0; x < w; x++) {
			size_t c = (size_t)(y / 2) * (w / 2) + x / 2;
			int Y = 298 * (f[(size_t)y * w + x] - 16), U = u[c] - 128, V = v[c] - 128;
			uint8_t *p = o + ((size_t)y * w + x) * bpp;
			p[0] = (uint8_t)clampi((Y + 409 * V + 128) >> 8, 0, 255);
			p[1] = (uint8_t)clampi((Y - 100 * U - 208 * V + 128) >> 8, 0, 255);
			p[2] = (uint8_t)clampi((Y + 516 * U + 128) >> 8, 0, 255);
			if (bpp == 4) p[3] = 255;
		}
}

typedef struct { uint8_t *px; int w, h, bpp; } image_t;

/* Draws an RGBA/RGB image scaled into rectangle (dx,dy,dw,dh) of an RGBA canvas. */
static void draw_image(const image_t *im, uint8_t *cv, int W, int H, int dx, int dy, int dw, int dh)
{
	if (!im->px || dw <= 0 || dh <= 0) return;
	for (int y = 0; y < dh; y++) {
		int Y = dy + y;
		if (Y < 0 || Y >= H) continue;
		int sy = clampi((int)((int64_t)y * im->h / dh), 0, im->h - 1);
		for (int x = 0; x < dw; x++) {
			int X = dx + x;
			if (X < 0 || X >= W) continue;
			int sx = clampi((int)((int64_t)x * im->w / dw), 0, im->w - 1);
			const uint8_t *s = im->px + ((size_t)sy * im->w + sx) * im->bpp;
			uint8_t *d = cv + ((size_t)Y * W + X) * 4;
			d[0] = s[0]; d[1] = s[1]; d[2] = s[2]; d[3] = 255;
		}
	}
}

/* Largest rectangle of the image's aspect inside (x,y,w,h), centred. */
static void fit_rect(const image_t *im, int x, int y, int w, int h, int *r)
{
	int fw = w, fh = im->w > 0 ? (int)((int64_t)w * im->h / im->w) : h;
	if (fh > h) { fh = h; fw = im->h > 0 ? (int)((int64_t)h * im->w / im->h) : w; }
	r[0] = x + (w - fw) / 2; r[1] = y + (h - fh) / 2; r[2] = fw; r[3] = fh;
}

static void rgba_to_i420(const uint8_t *cv, int W, int H, uint8_t *f)
{
	uint8_t *u = f + (size_t)W * H, *v = u + (size_t)(W / 2) * (H / 2);
	for (int y = 0; y < H; y++)
		for (int x = 0; x < W; x++) {
			const uint8_t *p = cv + ((size_t)y * W + x) * 4;
			int R = p[0], G = p[1], B = p[2];
			f[(size_t)y * W + x] = (uint8_t)(((66 * R + 129 * G + 25 * B + 128) >> 8) + 16);
			if (!(y & 1) && !(x & 1)) {
				size_t c = (size_t)(y / 2) * (W / 2) + x / 2;
				u[c] = (uint8_t)clampi(((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128, 0, 255);
				v[c] = (uint8_t)clampi(((112 * R - 94 * G - 18 * B + 128) >> 8) + 128, 0, 255);
			}
		}
}

/* ---------------------------------------------------------------- jobs */

typedef struct { int64_t ts; int src; int idx; } vref_t;

typedef struct {
	int W, H, fps;
	vref_t *v;
	int nv;
	track_t a;
	int64_t duration;
} stream_t;

typedef struct { int mainid, subid; char *path; } filter_t;
typedef struct { char *path; int dx, dy, dw, dh, sx, sy, sw, sh; } input_t;
typedef struct chunk { struct chunk *next; int video; int64_t ts; uint32_t n; uint8_t data[]; } chunk_t;

typedef struct job {
	int id, kind, refs, deleted;
	pthread_mutex_t mu;
	pthread_cond_t cv;
	int params[NPARAM];
	unsigned char pset[NPARAM];
	volatile int percent;
	volatile int stop_req;
	int opened;            /* 1 = inputs read, -1 = open failed */
	int running;           /* inside an editor's Start */
	char *out_path;
	filter_t filters[MAX_FILTERS];
	int nfilters;
	input_t inputs[MAX_INPUTS];
	int ninputs;
	media_t media[MAX_INPUTS];
	int nmedia;
	char *music_path;
	image_t photos[MAX_PHOTOS];
	int nphotos;
	image_t bg;
	int bg_rect[4];
	stream_t st;
	int has_stream;
	/* serving frames to getters (callback mode) */
	int serving;
	int64_t t_start;
	int vnext;
	int64_t apos_us;
	uint8_t *frame, *src, *cvs;
	/* recorder */
	writer_t wr;
	int recording;
	chunk_t *pend_head, *pend_tail;
	size_t pend_bytes;
	int rec_w, rec_h;
} job_t;

static pthread_mutex_t g_mu = PTHREAD_MUTEX_INITIALIZER;
static job_t *g_jobs[MAX_JOBS];
static int g_next_id = 1;
static int g_cb_job = 0;   /* latest job serving frames: answered by the handle-less NativeAveNui getters */

static int param(job_t *j, int k, int def) { return (k >= 0 && k < NPARAM && j->pset[k]) ? j->params[k] : def; }

static job_t *job_get(int id)
{
	job_t *j = NULL;
	if (id <= 0) return NULL;
	pthread_mutex_lock(&g_mu);
	for (int i = 0; i < MAX_JOBS; i++)
		if (g_jobs[i] && g_jobs[i]->id == id) { j = g_jobs[i]; j->refs++; break; }
	pthread_mutex_unlock(&g_mu);
	return j;
}

static void job_release_resources(job_t *j)
{
	for (int i = 0; i < j->nmedia; i++) media_close(&j->media[i]);
	j->nmedia = 0;
	free(j->st.v);
	track_free(&j->st.a);
	memset(&j->st, 0, sizeof(j->st));
	j->has_stream = 0;
	j->serving = 0;
	free(j->frame); free(j->src); free(j->cvs);
	j->frame = j->src = j->cvs = NULL;
	while (j->pend_head) { chunk_t *c = j->pend_head; j->pend_head = c->next; free(c); }
	j->pend_tail = NULL;
	j->pend_bytes = 0;
	writer_close(&j->wr);
	j->recording = 0;
}

static void job_free(job_t *j)
{
	job_release_resources(j);
	free(j->out_path);
	free(j->music_path);
	for (int i = 0; i < j->nfilters; i++) free(j->filters[i].path);
	for (int i = 0; i < j->ninputs; i++) free(j->inputs[i].path);
	for (int i = 0; i < j->nphotos; i++) free(j->photos[i].px);
	free(j->bg.px);
	pthread_cond_destroy(&j->cv);
	pthread_mutex_destroy(&j->mu);
	free(j);
}

static void job_put(job_t *j)
{
	int last;
	pthread_mutex_lock(&g_mu);
	last = --j->refs == 0;
	pthread_mutex_unlock(&g_mu);
	if (last) job_free(j);
}

static job_t *job_new(int kind)
{
	job_t *j = calloc(1, sizeof(job_t));
	pthread_condattr_t ca;
	if (!j) return NULL;
	j->kind = kind;
	j->refs = 1;
	pthread_mutex_init(&j->mu, NULL);
	pthread_condattr_init(&ca);
	pthread_condattr_setclock(&ca, CLOCK_MONOTONIC);
	pthread_cond_init(&j->cv, &ca);
	pthread_condattr_destroy(&ca);
	return j;
}

static int job_create(int kind)
{
	job_t *j = job_new(kind);
	int id = 0;
	if (!j) return 0;
	pthread_mutex_lock(&g_mu);
	for (int i = 0; i < MAX_JOBS; i++)
		if (!g_jobs[i]) {
			id = g_next_id++;
			if (g_next_id > 0x3fffffff) g_next_id = 1;
			j->id = id;
			g_jobs[i] = j;
			break;
		}
	pthread_mutex_unlock(&g_mu);
	if (!id) job_free(j);
	return id;
}

/* Ends a Start that is still running and waits for it; then frees what the job has read. */
static void job_close_locked(job_t *j)
{
	j->stop_req = 1;
	pthread_cond_broadcast(&j->cv);
	while (j->running) pthread_cond_wait(&j->cv, &j->mu);
	job_release_resources(j);
}

static int job_delete(int id)
{
	job_t *j = NULL;
	if (id <= 0) return -1;
	pthread_mutex_lock(&g_mu);
	for (int i = 0; i < MAX_JOBS; i++)
		if (g_jobs[i] && g_jobs[i]->id == id) { j = g_jobs[i]; g_jobs[i] = NULL; break; }
	if (j) { j->deleted = 1; j->refs++; }
	if (g_cb_job == id) g_cb_job = 0;
	pthread_mutex_unlock(&g_mu);
	if (!j) return -1;
	pthread_mutex_lock(&j->mu);
	j->stop_req = 1;
	pthread_cond_broadcast(&j->cv);
	pthread_mutex_unlock(&j->mu);
	job_put(j);   /* the lookup above */
	job_put(j);   /* the table's reference */
	return 0;
}

static int op_setparam(int id, int k, int v)
{
	job_t *j = job_get(id);
	if (!j) return -1;
	pthread_mutex_lock(&j->mu);
	int r = -1;
	if (k >= 0 && k < NPARAM && k != P_PERCENT) { j->params[k] = v; j->pset[k] = 1; r = 0; }
	pthread_mutex_unlock(&j->mu);
	job_put(j);
	return r;
}

static int op_getparam(int id, int k, int *out)
{
	job_t *j = job_get(id);
	if (!j) return -1;
	pthread_mutex_lock(&j->mu);
	int r = 0;
	if (k == P_PERCENT) *out = j->percent;
	else if (k >= 0 && k < NPARAM) *out = j->params[k];
	else r = -1;
	pthread_mutex_unlock(&j->mu);
	job_put(j);
	return r;
}

static int op_stop(int id)
{
	job_t *j = job_get(id);
	if (!j) return -1;
	pthread_mutex_lock(&j->mu);
	j->stop_req = 1;
	pthread_cond_broadcast(&j->cv);
	pthread_mutex_unlock(&j->mu);
	job_put(j);
	return 0;
}

static int op_close(int id)
{
	job_t *j = job_get(id);
	if (!j) return -1;
	pthread_mutex_lock(&j->mu);
	job_close_locked(j);
	pthread_mutex_unlock(&j->mu);
	pthread_mutex_lock(&g_mu);
	if (g_cb_job == id) g_cb_job = 0;
	pthread_mutex_unlock(&g_mu);
	job_put(j);
	return 0;
}

/* ---------------------------------------------------------------- building a job's output */

static int has_filter(job_t *j, int mainid)
{
	for (int i = 0; i < j->nfilters; i++) if (j->filters[i].mainid == mainid) return 1;
	return 0;
}

static int job_fps(job_t *j, int def)
{
	int fps = param(j, P_FPS, 0);
	if (fps <= 0 && param(j, P_FPS_DEN, 0) > 0) fps = param(j, P_FPS_NUM, 0) / param(j, P_FPS_DEN, 1);
	if (fps <= 0) fps = def > 0 ? def : 15;
	return fps;
}

static void out_audio_format(job_t *j, media_t *m, int *rate, int *ch)
{
	*rate = param(j, P_SAMPLE_RATE, 0);
	*ch = param(j, P_CHANNELS, 0);
	if (*rate <= 0) *rate = m && m->a.rate > 0 ? m->a.rate : 16000;
	if (*ch <= 0) *ch = m && m->a.ch > 0 ? m->a.ch : 1;
}

/* Input audio of m in the stream's format, length = ms (silence when the input has none). */
static track_t input_audio(media_t *m, int rate, int ch, int64_t from_ms, int64_t ms)
{
	track_t c = track_convert(&m->a, rate, ch);
	if (!c.s) { c.rate = rate; c.ch = ch; }
	long a = (long)(from_ms * rate / 1000);
	track_t w = track_window(&c, a, a + (long)(ms * rate / 1000));
	track_free(&c);
	return w;
}

static void mix_music(job_t *j, track_t *a)
{
	media_t mu;
	if (!j->music_path || media_open(&mu, j->music_path)) return;
	track_t c = track_convert(&mu.a, a->rate, a->ch);
	track_mix(a, &c);
	track_free(&c);
	media_close(&mu);
}

static int add_vref(stream_t *st, int *cap, int64_t ts, int src, int idx)
{
	if (st->nv == *cap) {
		*cap = *cap ? *cap * 2 : 64;
		vref_t *v = realloc(st->v, sizeof(vref_t) * *cap);
		if (!v) return -1;
		st->v = v;
	}
	st->v[st->nv].ts = ts;
	st->v[st->nv].src = src;
	st->v[st->nv].idx = idx;
	st->nv++;
	return 0;
}

/* Decides which frame of which input goes out when, and the audio that goes with it. */
static int build_stream(job_t *j)
{
	stream_t *st = &j->st;
	media_t *m0 = j->nmedia ? &j->media[0] : NULL;
	int cap = 0, rate, ch;
	memset(st, 0, sizeof(*st));
	out_audio_format(j, m0, &rate, &ch);
	st->W = even(param(j, P_WIDTH, 0));
	st->H = even(param(j, P_HEIGHT, 0));
	st->fps = job_fps(j, m0 ? m0->fps : 15);

	switch (j->kind) {
	case K_SE: case K_INV: {
		int rev = j->kind == K_INV || has_filter(j, FILTER_INVERSE);
		for (int k = 0; k < m0->nv; k++) {
			int i = rev ? m0->nv - 1 - k : k;
			int64_t ts = rev ? m0->v[m0->nv - 1].ts - m0->v[i].ts : m0->v[i].ts;
			add_vref(st, &cap, ts, 0, i);
		}
		st->duration = m0->duration;
		if (j->kind == K_INV) {
			st->a = input_audio(m0, rate, ch, 0, st->duration);
			track_reverse(&st->a);
		} else if (rev || !param(j, P_ORG_SOUND, 1)) {
			st->a = track_silence(rate, ch, st->duration);     /* reverse mutes the original sound */
		} else {
			st->a = input_audio(m0, rate, ch, 0, st->duration);
		}
		mix_music(j, &st->a);
		break;
	}
	case K_CUT: {
		int64_t s = param(j, P_START_TIME, 0), e = param(j, P_END_TIME, (int)m0->duration);
		if (s < 0) s = 0;
		if (e > m0->duration) e = m0->duration;
		if (e < s) e = s;
		for (int i = 0; i < m0->nv; i++)
			if (m0->v[i].ts >= s && m0->v[i].ts < e) add_vref(st, &cap, m0->v[i].ts - s, 0, i);
		st->duration = e - s;
		st->a = input_audio(m0, rate, ch, s, st->duration);
		break;
	}
	case K_SPEED: {
		int p = param(j, P_SPEED, 100);
		if (p <= 0) p = 100;
		else if (p <= 8) p *= 100;          /* small values are factors: 2 = twice as fast */
		st->duration = m0->duration * 100 / p;
		for (int64_t k = 0; m0->nv && k * 1000 / st->fps < st->duration; k++) {
			add_vref(st, &cap, k * 1000 / st->fps, 0, media_frame_at(m0, k * 1000 * p / (100 * st->fps)));
		}
		track_t c = track_convert(&m0->a, rate, ch);
		st->a.rate = rate; st->a.ch = ch;
		st->a.n = (long)(st->duration * rate / 1000);
		st->a.s = calloc((size_t)st->a.n * ch + 1, sizeof(int16_t));
		if (!st->a.s) st->a.n = 0;
		for (long i = 0; i < st->a.n && c.n; i++) {
			long k = (long)((int64_t)i * p / 100);
			if (k < c.n) memcpy(st->a.s + (size_t)i * ch, c.s + (size_t)k * ch, sizeof(int16_t) * ch);
		}
		track_free(&c);
		break;
	}
	case K_CONNECT: {
		int64_t off = 0;
		st->a.rate = rate; st->a.ch = ch;
		for (int n = 0; n < j->nmedia; n++) {
			media_t *m = &j->media[n];
			for (int i = 0; i < m->nv; i++) add_vref(st, &cap, off + m->v[i].ts, n, i);
			track_t a = input_audio(m, rate, ch, 0, m->duration);
			track_append(&st->a, &a);
			track_free(&a);
			off += m->duration;
		}
		st->duration = off;
		break;
	}
	case K_COMBINE: {
		for (int n = 0; n < j->nmedia; n++)
			if (j->media[n].duration > st->duration) st->duration = j->media[n].duration;
		for (int64_t k = 0; k * 1000 / st->fps < st->duration; k++) add_vref(st, &cap, k * 1000 / st->fps, -1, 0);
		st->a = track_silence(rate, ch, st->duration);
		for (int n = 0; n < j->nmedia; n++) {
			track_t a = input_audio(&j->media[n], rate, ch, 0, st->duration);
			track_mix(&st->a, &a);
			track_free(&a);
		}
		break;
	}
	case K_PHOTO: {
		st->duration = (int64_t)j->nphotos * PHOTO_MS;
		for (int64_t k = 0; k * 1000 / st->fps < st->duration; k++) {
			int64_t t = k * 1000 / st->fps;
			add_vref(st, &cap, t, (int)(t / PHOTO_MS), 0);
		}
		st->a = track_silence(rate, ch, 0);
		break;
	}
	default:
		return -1;
	}
	/* frame size: the parameters, else the first input (or photo / background) */
	if (st->W <= 0 || st->H <= 0) {
		if (j->kind == K_CUT && param(j, P_RIGHT, 0) > param(j, P_LEFT, 0) && param(j, P_BOTTOM, 0) > param(j, P_TOP, 0)) {
			st->W = even(param(j, P_RIGHT, 0) - param(j, P_LEFT, 0));
			st->H = even(param(j, P_BOTTOM, 0) - param(j, P_TOP, 0));
		} else if (j->kind == K_PHOTO) {
			image_t *im = j->bg.px ? &j->bg : j->nphotos ? &j->photos[0] : NULL;
			st->W = im ? even(im->w) : 0;
			st->H = im ? even(im->h) : 0;
		} else {
			for (int n = 0; n < j->nmedia && (st->W <= 0 || st->H <= 0); n++)
				if (j->media[n].w > 0) { st->W = j->media[n].w; st->H = j->media[n].h; }
		}
	}
	if (st->W <= 0 || st->H <= 0) { st->W = st->H = 0; st->nv = 0; }
	size_t big = (size_t)st->W * st->H * 3 / 2;
	for (int n = 0; n < j->nmedia; n++) {
		size_t s = (size_t)j->media[n].w * j->media[n].h * 3 / 2;
		if (s > big) big = s;
	}
	j->frame = malloc((size_t)st->W * st->H * 4 + 16);
	j->src = malloc(big + 16);
	j->cvs = malloc((size_t)st->W * st->H * 4 + 16);
	if (!j->frame || !j->src || !j->cvs) return -1;
	j->has_stream = 1;
	return 0;
}

/* Draws output frame r into j->frame (I420, W x H). */
static void render_frame(job_t *j, const vref_t *r)
{
	stream_t *st = &j->st;
	int W = st->W, H = st->H;
	fill_black(j->frame, W, H);
	if (j->kind == K_PHOTO) {
		if (r->src < 0 || r->src >= j->nphotos) return;
		int fr[4];
		memset(j->cvs, 0, (size_t)W * H * 4);
		if (j->bg.px) {
			draw_image(&j->bg, j->cvs, W, H, 0, 0, W, H);
			/* the photo goes into the background's valid region, scaled with the background */
			int bx = (int)((int64_t)j->bg_rect[0] * W / j->bg.w), by = (int)((int64_t)j->bg_rect[1] * H / j->bg.h);
			int bw = (int)((int64_t)j->bg_rect[2] * W / j->bg.w), bh = (int)((int64_t)j->bg_rect[3] * H / j->bg.h);
			if (bw <= 0 || bh <= 0) { bx = by = 0; bw = W; bh = H; }
			fit_rect(&j->photos[r->src], bx, by, bw, bh, fr);
		} else {
			fit_rect(&j->photos[r->src], 0, 0, W, H, fr);
		}
		draw_image(&j->photos[r->src], j->cvs, W, H, fr[0], fr[1], fr[2], fr[3]);
		rgba_to_i420(j->cvs, W, H, j->frame);
		return;
	}
	if (j->kind == K_COMBINE) {
		for (int n = 0; n < j->nmedia; n++) {
			media_t *m = &j->media[n];
			input_t *in = &j->inputs[n];
			if (!m->nv || media_read(m, media_frame_at(m, r->ts), j->src)) continue;
			int sx = 0, sy = 0, sw = m->w, sh = m->h;
			int dx = even(W * n / j->nmedia), dy = 0, dw = even(W / j->nmedia), dh = H;   /* side by side */
			if (in->sw > 0 && in->sh > 0) { sx = in->sx; sy = in->sy; sw = in->sw; sh = in->sh; }
			if (in->dw > 0 && in->dh > 0) { dx = in->dx; dy = in->dy; dw = in->dw; dh = in->dh; }
			place(j->src, m->w, m->h, sx, sy, sw, sh, j->frame, W, H, dx, dy, dw, dh);
		}
		return;
	}
	media_t *m = &j->media[r->src];
	if (media_read(m, r->idx, j->src)) return;
	if (j->kind == K_CUT && param(j, P_RIGHT, 0) > param(j, P_LEFT, 0) && param(j, P_BOTTOM, 0) > param(j, P_TOP, 0)) {
		int l = param(j, P_LEFT, 0), t = param(j, P_TOP, 0);
		place(j->src, m->w, m->h, l, t, param(j, P_RIGHT, 0) - l, param(j, P_BOTTOM, 0) - t, j->frame, W, H, 0, 0, W, H);
	} else if (j->kind == K_CONNECT && (j->inputs[r->src].dw > 0 || j->inputs[r->src].sw > 0)) {
		input_t *in = &j->inputs[r->src];
		int sx = 0, sy = 0, sw = m->w, sh = m->h, dx = 0, dy = 0, dw = W, dh = H;
		if (in->sw > 0 && in->sh > 0) { sx = in->sx; sy = in->sy; sw = in->sw; sh = in->sh; }
		if (in->dw > 0 && in->dh > 0) { dx = in->dx; dy = in->dy; dw = in->dw; dh = in->dh; }
		place(j->src, m->w, m->h, sx, sy, sw, sh, j->frame, W, H, dx, dy, dw, dh);
	} else {
		place_center(j->src, m->w, m->h, j->frame, W, H);
	}
}

/* Writes the stream to path in the container; percent follows the work. */
static int mux_stream(job_t *j, const char *path)
{
	stream_t *st = &j->st;
	writer_t wr;
	if (writer_open(&wr, path, st->W, st->H, st->fps, st->a.rate, st->a.ch)) return -1;
	long nac = (st->a.n + AUDIO_CHUNK - 1) / AUDIO_CHUNK;
	long total = st->nv + nac, done = 0;
	int vi = 0, r = 0;
	long ai = 0;
	while ((vi < st->nv || ai < nac) && !j->stop_req) {
		int64_t vts = vi < st->nv ? st->v[vi].ts : INT64_MAX;
		int64_t ats = ai < nac ? (int64_t)ai * AUDIO_CHUNK * 1000 / st->a.rate : INT64_MAX;
		if (vts <= ats) {
			render_frame(j, &st->v[vi]);
			r |= writer_chunk(&wr, "VFRM", vts, j->frame, (uint32_t)((size_t)st->W * st->H * 3 / 2));
			vi++;
		} else {
			long n = st->a.n - ai * AUDIO_CHUNK;
			if (n > AUDIO_CHUNK) n = AUDIO_CHUNK;
			r |= writer_audio(&wr, ats, st->a.s + (size_t)ai * AUDIO_CHUNK * st->a.ch, n);
			ai++;
		}
		done++;
		j->percent = (int)(done * 255 / total);
	}
	writer_close(&wr);
	j->percent = 256;
	return r ? -1 : 0;
}

/* The blocking Start of every editor: mux to the output, or serve frames until drained/stopped. */
static int op_start(int id)
{
	job_t *j = job_get(id);
	int r = 0;
	if (!j) return -1;
	pthread_mutex_lock(&j->mu);
	if (j->kind == K_REC) {
		r = j->wr.f ? 0 : -1;
		j->recording = j->wr.f != NULL;
		j->stop_req = 0;
		pthread_mutex_unlock(&j->mu);
		job_put(j);
		return r;
	}
	if (j->opened != 1 || j->running || j->stop_req || j->has_stream) {
		pthread_mutex_unlock(&j->mu);
		job_put(j);
		return -1;
	}
	j->running = 1;
	j->percent = 0;
	r = build_stream(j);
	int mux = param(j, P_MUXING, 1);
	if (r == 0 && mux) {
		char *out = j->out_path;
		pthread_mutex_unlock(&j->mu);
		r = mux_stream(j, out);          /* Close waits for running == 0 before freeing */
		pthread_mutex_lock(&j->mu);
	} else if (r == 0) {
		j->serving = 1;
		j->vnext = 0;
		j->apos_us = 0;
		j->t_start = now_ms();
		pthread_mutex_lock(&g_mu);
		g_cb_job = j->id;
		pthread_mutex_unlock(&g_mu);
		for (;;) {
			int64_t el = now_ms() - j->t_start;
			if (j->stop_req) break;
			if (j->vnext >= j->st.nv && el >= j->st.duration) break;
			if (el >= j->st.duration + DRAIN_GRACE_MS) break;
			struct timespec ts;
			clock_gettime(CLOCK_MONOTONIC, &ts);
			ts.tv_nsec += 50 * 1000000L;
			if (ts.tv_nsec >= 1000000000L) { ts.tv_sec++; ts.tv_nsec -= 1000000000L; }
			pthread_cond_timedwait(&j->cv, &j->mu, &ts);
		}
		j->serving = 0;
		j->percent = 256;
	}
	j->running = 0;
	pthread_cond_broadcast(&j->cv);
	pthread_mutex_unlock(&j->mu);
	job_put(j);
	return r;
}

/* ---------------------------------------------------------------- frame getters */

/* Video getter: reqBufLen protocol; fmt/w/h outputs. Returns 0 with a frame, -1 otherwise. */
static int get_video(job_t *j, int fmt, uint8_t **data, int *cap_needed, int *w, int *h)
{
	*cap_needed = 0;
	*w = *h = 0;
	if (!j->serving || !j->has_stream || !param(j, P_VIDEO_CB, 1)) return -1;
	if (j->vnext >= j->st.nv) return -1;
	if (j->st.v[j->vnext].ts > now_ms() - j->t_start) return -1;     /* not due yet */
	size_t need = frame_bytes(fmt, j->st.W, j->st.H);
	if (!need) return -1;
	*cap_needed = (int)need;
	render_frame(j, &j->st.v[j->vnext]);
	if (fmt != F_I420) {
		convert_out(j->frame, j->st.W, j->st.H, fmt, j->cvs);
		*data = j->cvs;
	} else {
		*data = j->frame;
	}
	*w = j->st.W;
	*h = j->st.H;
	return 0;
}

static void advance_video(job_t *j)
{
	j->vnext++;
	if (j->st.nv) j->percent = j->vnext * 256 / j->st.nv;
	pthread_cond_broadcast(&j->cv);
}

/* Audio getter: fills frames*ch samples at the requested rate/channels from the stream's audio. */
static int get_audio(job_t *j, int16_t *out, long frames, int rate, int ch)
{
	if (!j->serving || !j->has_stream || !param(j, P_AUDIO_CB, 1) || rate <= 0 || ch <= 0 || frames <= 0) return -1;
	int64_t pos_ms = j->apos_us / 1000;
	if (pos_ms >= j->st.duration) return -1;
	if (pos_ms > now_ms() - j->t_start + AUDIO_LEAD_MS) return -1;     /* paced by the wall clock */
	track_t *a = &j->st.a;
	for (long k = 0; k < frames; k++) {
		int64_t t_us = j->apos_us + (int64_t)k * 1000000 / rate;
		long i = a->rate > 0 ? (long)(t_us * a->rate / 1000000) : a->n;
		for (int c = 0; c < ch; c++) {
			int v = 0;
			if (i < a->n) {
				if (ch == 1 && a->ch > 1) {
					for (int q = 0; q < a->ch; q++) v += a->s[(size_t)i * a->ch + q];
					v /= a->ch;
				} else {
					v = a->s[(size_t)i * a->ch + (c < a->ch ? c : a->ch - 1)];
				}
			}
			out[(size_t)k * ch + c] = (int16_t)v;
		}
	}
	j->apos_us += (int64_t)frames * 1000000 / rate;
	return 0;
}

static int jni_video(JNIEnv *env, int id, jbyteArray buf, jintArray reqBufLen, jintArray jw, jintArray jh,
		int fmt, jintArray jfmt)
{
	jint cap = 0, need = 0, w = 0, h = 0;
	uint8_t *data = NULL;
	if (jfmt && (*env)->GetArrayLength(env, jfmt) > 0) {
		jint f;
		(*env)->GetIntArrayRegion(env, jfmt, 0, 1, &f);
		fmt = frame_bytes(f, 2, 2) ? f : F_I420;
	}
	if (reqBufLen && (*env)->GetArrayLength(env, reqBufLen) > 0) (*env)->GetIntArrayRegion(env, reqBufLen, 0, 1, &cap);
	if (buf == NULL) cap = 0;
	else if (cap > (*env)->GetArrayLength(env, buf)) cap = (*env)->GetArrayLength(env, buf);
	int r = -1;
	job_t *j = job_get(id);
	if (j) {
		pthread_mutex_lock(&j->mu);
		r = get_video(j, fmt, &data, &need, &w, &h);
		if (r == 0 && need > cap) {
			r = -1;                       /* too small: report the size, keep the frame for the retry */
		} else if (r == 0) {
			(*env)->SetByteArrayRegion(env, buf, 0, need, (const jbyte *)data);
			advance_video(j);
		}
		pthread_mutex_unlock(&j->mu);
		job_put(j);
	}
	if (r != 0 && need <= cap) need = 0;   /* no frame due: 0 */
	if (reqBufLen && (*env)->GetArrayLength(env, reqBufLen) > 0) (*env)->SetIntArrayRegion(env, reqBufLen, 0, 1, &need);
	if (r != 0) w = h = 0;
	if (jw && (*env)->GetArrayLength(env, jw) > 0) (*env)->SetIntArrayRegion(env, jw, 0, 1, &w);
	if (jh && (*env)->GetArrayLength(env, jh) > 0) (*env)->SetIntArrayRegion(env, jh, 0, 1, &h);
	if (jfmt && (*env)->GetArrayLength(env, jfmt) > 0) { jint f = fmt; (*env)->SetIntArrayRegion(env, jfmt, 0, 1, &f); }
	return r;
}

static int jni_audio(JNIEnv *env, int id, jshortArray buf, jintArray reqBufLen, int ch, int rate, int fmt,
		jintArray jch, jintArray jrate, jintArray jfmt)
{
	jint cap = 0, zero = 0;
	int r = -1;
	if (jch && (*env)->GetArrayLength(env, jch) > 0) { jint v; (*env)->GetIntArrayRegion(env, jch, 0, 1, &v); if (v > 0) ch = v; }
	if (jrate && (*env)->GetArrayLength(env, jrate) > 0) { jint v; (*env)->GetIntArrayRegion(env, jrate, 0, 1, &v); if (v > 0) rate = v; }
	if (reqBufLen && (*env)->GetArrayLength(env, reqBufLen) > 0) (*env)->GetIntArrayRegion(env, reqBufLen, 0, 1, &cap);
	if (buf == NULL) cap = 0;
	else if (cap > (*env)->GetArrayLength(env, buf) * 2) cap = (*env)->GetArrayLength(env, buf) * 2;
	(void)fmt;   /* only PCM s16 is produced */
	job_t *j = job_get(id);
	jint bytes = 0;
	if (j) {
		pthread_mutex_lock(&j->mu);
		if (ch <= 0) ch = j->has_stream ? j->st.a.ch : 1;
		if (rate <= 0) rate = j->has_stream ? j->st.a.rate : 16000;
		long frames = ch > 0 ? cap / 2 / ch : 0;
		if (frames <= 0 && j->serving) {
			bytes = 4096;                 /* no room: ask for a usual buffer */
		} else if (frames > 0) {
			int16_t *tmp = malloc((size_t)frames * ch * sizeof(int16_t));
			if (tmp && get_audio(j, tmp, frames, rate, ch) == 0) {
				(*env)->SetShortArrayRegion(env, buf, 0, (jsize)(frames * ch), tmp);
				bytes = (jint)(frames * ch * 2);
				r = 0;
			}
			free(tmp);
		}
		pthread_mutex_unlock(&j->mu);
		job_put(j);
	}
	if (reqBufLen && (*env)->GetArrayLength(env, reqBufLen) > 0) (*env)->SetIntArrayRegion(env, reqBufLen, 0, 1, bytes ? &bytes : &zero);
	jint c = ch > 0 ? ch : 0, s = rate > 0 ? rate : 0, f = F_PCMS16;
	if (jch && (*env)->GetArrayLength(env, jch) > 0) (*env)->SetIntArrayRegion(env, jch, 0, 1, &c);
	if (jrate && (*env)->GetArrayLength(env, jrate) > 0) (*env)->SetIntArrayRegion(env, jrate, 0, 1, &s);
	if (jfmt && (*env)->GetArrayLength(env, jfmt) > 0) (*env)->SetIntArrayRegion(env, jfmt, 0, 1, &f);
	return r;
}

/* ---------------------------------------------------------------- open */

static char *bytes_name(JNIEnv *env, jbyteArray a)
{
	if (!a) return NULL;
	jsize n = (*env)->GetArrayLength(env, a);
	char *s = malloc((size_t)n + 1);
	if (!s) return NULL;
	(*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *)s);
	s[n] = 0;
	return s;   /* stops at the first NUL */
}

static char *jstr_name(JNIEnv *env, jstring js)
{
	if (!js) return NULL;
	const char *c = (*env)->GetStringUTFChars(env, js, NULL);
	if (!c) return NULL;
	char *s = strdup(c);
	(*env)->ReleaseStringUTFChars(env, js, c);
	return s;
}

/* Editors: keeps the output name and reads the inputs (in, or the files added before). */
static int op_open(int id, char *out, char *in, char *music)
{
	job_t *j = job_get(id);
	int r = 0;
	if (!j) { free(out); free(in); free(music); return -1; }
	pthread_mutex_lock(&j->mu);
	free(j->out_path);
	j->out_path = out;
	if (music) { free(j->music_path); j->music_path = music; }
	if (j->kind == K_SE)
		for (int i = 0; i < j->nfilters; i++)
			if (j->filters[i].mainid == FILTER_MIXAUD && j->filters[i].path) {
				free(j->music_path);
				j->music_path = dupstr(j->filters[i].path);
			}
	for (int i = 0; i < j->nmedia; i++) media_close(&j->media[i]);
	j->nmedia = 0;
	if (in) {
		r = media_open(&j->media[0], in);
		j->nmedia = r ? 0 : 1;
	} else if (j->kind == K_CONNECT || j->kind == K_COMBINE) {
		for (int i = 0; i < j->ninputs; i++) {
			if (media_open(&j->media[i], j->inputs[i].path)) { r = -1; break; }
			j->nmedia++;
		}
		if (!j->nmedia) r = -1;
	} else if (j->kind != K_PHOTO) {
		r = -1;
	}
	if (j->kind == K_PHOTO && !j->nphotos) r = -1;
	j->opened = r ? -1 : 1;
	pthread_mutex_unlock(&j->mu);
	free(in);
	job_put(j);
	return r;
}

static int op_add_filter(int id, int mainid, int subid, char *path)
{
	job_t *j = job_get(id);
	if (!j) { free(path); return -1; }
	int r = -1;
	pthread_mutex_lock(&j->mu);
	if (j->nfilters < MAX_FILTERS) {
		j->filters[j->nfilters].mainid = mainid;
		j->filters[j->nfilters].subid = subid;
		j->filters[j->nfilters].path = path;
		j->nfilters++;
		path = NULL;
		r = 0;
	}
	pthread_mutex_unlock(&j->mu);
	free(path);
	job_put(j);
	return r;
}

static int op_add_file(int id, char *path, int dx, int dy, int dw, int dh, int sx, int sy, int sw, int sh)
{
	job_t *j = job_get(id);
	if (!j) { free(path); return -1; }
	int r = -1;
	pthread_mutex_lock(&j->mu);
	if (j->ninputs < MAX_INPUTS && path) {
		input_t *in = &j->inputs[j->ninputs++];
		in->path = path; path = NULL;
		in->dx = dx; in->dy = dy; in->dw = dw; in->dh = dh;
		in->sx = sx; in->sy = sy; in->sw = sw; in->sh = sh;
		r = 0;
	}
	pthread_mutex_unlock(&j->mu);
	free(path);
	job_put(j);
	return r;
}

static int read_image(JNIEnv *env, jbyteArray a, int w, int h, int fmt, image_t *im)
{
	int bpp = fmt == F_RGB888 ? 3 : fmt == F_RGBA ? 4 : 0;
	memset(im, 0, sizeof(*im));
	if (!a || !bpp || w <= 0 || h <= 0 || (*env)->GetArrayLength(env, a) < (jsize)((size_t)w * h * bpp)) return -1;
	im->px = malloc((size_t)w * h * bpp);
	if (!im->px) return -1;
	(*env)->GetByteArrayRegion(env, a, 0, (jsize)((size_t)w * h * bpp), (jbyte *)im->px);
	im->w = w; im->h = h; im->bpp = bpp;
	return 0;
}

/* Runs a whole editor job on one thread: used by the handle-less ConnectFile / CombineFile. */
static int run_files(JNIEnv *env, int kind, jstring out, jobjectArray ins, int n, int mode)
{
	int id = job_create(kind), r = -1;
	if (!id) return -1;
	op_setparam(id, 13, mode);
	if (ins && n > (*env)->GetArrayLength(env, ins)) n = (*env)->GetArrayLength(env, ins);
	for (int i = 0; ins && i < n; i++) {
		jstring s = (jstring)(*env)->GetObjectArrayElement(env, ins, i);
		op_add_file(id, jstr_name(env, s), 0, 0, 0, 0, 0, 0, 0, 0);
		if (s) (*env)->DeleteLocalRef(env, s);
	}
	if (op_open(id, jstr_name(env, out), NULL, NULL) == 0) r = op_start(id);
	op_close(id);
	job_delete(id);
	return r;
}

/* ---------------------------------------------------------------- recorder */

static int rec_flush(job_t *j, int track_percent)
{
	size_t total = j->pend_bytes, done = 0;
	int r = 0;
	while (j->pend_head) {
		chunk_t *c = j->pend_head;
		j->pend_head = c->next;
		if (c->video) r |= writer_chunk(&j->wr, "VFRM", c->ts, c->data, c->n);
		else r |= writer_chunk(&j->wr, "AFRM", c->ts, c->data, c->n);
		done += c->n;
		free(c);
		if (track_percent && total) j->percent = (int)(done * 255 / total);
	}
	j->pend_tail = NULL;
	j->pend_bytes = 0;
	if (j->wr.f) fflush(j->wr.f);
	return r ? -1 : 0;
}

static int rec_push(job_t *j, int video, int64_t ts, chunk_t *c)
{
	c->video = video;
	c->ts = ts;
	c->next = NULL;
	if (j->pend_tail) j->pend_tail->next = c; else j->pend_head = c;
	j->pend_tail = c;
	j->pend_bytes += c->n;
	if (j->pend_bytes >= REC_FLUSH_BYTES) return rec_flush(j, 0);
	return 0;
}

static int rec_video(JNIEnv *env, int id, jbyteArray data, jlong ts, int rot, int use_param_rot)
{
	job_t *j = job_get(id);
	if (!j) return -1;
	int r = -1;
	jsize len = data ? (*env)->GetArrayLength(env, data) : 0;
	pthread_mutex_lock(&j->mu);
	if (j->kind == K_REC && j->recording && len > 0) {
		int sw = param(j, P_SRC_WIDTH, 640), sh = param(j, P_SRC_HEIGHT, 480);
		if ((size_t)sw * sh * 3 / 2 != (size_t)len) {
			/* the camera fell back to another size: assume 4:3 */
			long px = (long)len * 2 / 3;
			sh = 0;
			for (int y = 2; (long)y * y * 4 / 3 <= px; y += 2) if ((long)y * y * 4 / 3 == px) sh = y;
			sw = sh ? (int)(px / sh) : 0;
		}
		if (use_param_rot) rot = param(j, P_ROTATE_ON, 0) ? param(j, P_ROTATE_ANGLE, 0) : 0;
		rot = ((rot % 360) + 360) % 360;
		if (rot != 90 && rot != 180 && rot != 270) rot = 0;
		int W = j->rec_w, H = j->rec_h;
		if (W <= 0 || H <= 0) {
			W = even(rot == 90 || rot == 270 ? sh : sw);
			H = even(rot == 90 || rot == 270 ? sw : sh);
		}
		uint32_t n = (uint32_t)((size_t)W * H * 3 / 2);
		uint8_t *src = sw ? malloc((size_t)len) : NULL;
		chunk_t *c = src && n ? malloc(sizeof(chunk_t) + n) : NULL;
		if (c) {
			(*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *)src);
			nv21_to_i420(src, sw, sh, rot, c->data, W, H);
			c->n = n;
			r = rec_push(j, 1, (int64_t)ts, c);
		}
		free(src);
	}
	pthread_mutex_unlock(&j->mu);
	job_put(j);
	return r;
}

/* ================================================================ JNI: NativeAveRecord */

#define JFN(cls, name) JNICALL Java_com_zl_nuitest_demo_##cls##_##name

JNIEXPORT jint JFN(NativeAveRecord, NativeRecordCreate)(JNIEnv *env, jclass c)
{
	return job_create(K_REC);
}

JNIEXPORT jint JFN(NativeAveRecord, NativeRecordDelete)(JNIEnv *env, jclass c, jint h)
{
	return job_delete(h);
}

JNIEXPORT jint JFN(NativeAveRecord, NativeRecordOpen)(JNIEnv *env, jclass c, jint h, jstring name)
{
	job_t *j = job_get(h);
	if (!j) return -1;
	char *path = jstr_name(env, name);
	int r = -1;
	pthread_mutex_lock(&j->mu);
	if (j->kind == K_REC && !j->wr.f) {
		j->rec_w = even(param(j, P_WIDTH, 0));
		j->rec_h = even(param(j, P_HEIGHT, 0));
		int W = j->rec_w, H = j->rec_h;
		if (W <= 0 || H <= 0) { W = even(param(j, P_SRC_HEIGHT, 480)); H = even(param(j, P_SRC_WIDTH, 640)); }
		r = writer_open(&j->wr, path, W, H, job_fps(j, 15), param(j, P_SAMPLE_RATE, 16000), param(j, P_CHANNELS, 1));
		if (r == 0) { j->rec_w = W; j->rec_h = H; j->out_path = path; path = NULL; }
	}
	pthread_mutex_unlock(&j->mu);
	free(path);
	job_put(j);
	return r;
}

JNIEXPORT jint JFN(NativeAveRecord, NativeRecordClose)(JNIEnv *env, jclass c, jint h)
{
	job_t *j = job_get(h);
	if (!j) return -1;
	pthread_mutex_lock(&j->mu);
	rec_flush(j, 0);
	writer_close(&j->wr);
	j->recording = 0;
	pthread_mutex_unlock(&j->mu);
	job_put(j);
	return 0;
}

JNIEXPORT jint JFN(NativeAveRecord, NativeRecordStart)(JNIEnv *env, jclass c, jint h)
{
	return op_start(h);
}

JNIEXPORT jint JFN(NativeAveRecord, NativeRecordStop)(JNIEnv *env, jclass c, jint h)
{
	job_t *j = job_get(h);
	if (!j) return -1;
	pthread_mutex_lock(&j->mu);
	j->recording = 0;
	int r = rec_flush(j, 1);
	j->percent = 256;
	pthread_mutex_unlock(&j->mu);
	job_put(j);
	return r;
}

JNIEXPORT jint JFN(NativeAveRecord, NativeRecordSetParam)(JNIEnv *env, jclass c, jint h, jint k, jint v)
{
	return op_setparam(h, k, v);
}

JNIEXPORT jint JFN(NativeAveRecord, NativeRecordPushVideoFrame)(JNIEnv *env, jclass c, jint h, jbyteArray data, jlong ts)
{
	return rec_video(env, h, data, ts, 0, 1);
}

JNIEXPORT jint JFN(NativeAveRecord, NativeRecordPushVideoFrame2)(JNIEnv *env, jclass c, jint h, jbyteArray data, jlong ts, jint camera)
{
	return rec_video(env, h, data, ts, camera, 0);   /* camera carries the rotation, 90 or 270 */
}

JNIEXPORT jint JFN(NativeAveRecord, NativeRecordPushAudioFrame)(JNIEnv *env, jclass c, jint h, jshortArray data, jint iLen, jlong ts)
{
	job_t *j = job_get(h);
	if (!j) return -1;
	int r = -1;
	jsize n = data ? (*env)->GetArrayLength(env, data) : 0;   /* iLen is in bytes */
	if (iLen / 2 < n) n = iLen / 2;
	pthread_mutex_lock(&j->mu);
	if (j->kind == K_REC && j->recording && n > 0) {
		int16_t *s = malloc((size_t)n * sizeof(int16_t));
		uint32_t bytes;
		uint8_t *b = NULL;
		if (s) {
			(*env)->GetShortArrayRegion(env, data, 0, n, s);
			b = pcm_bytes(s, n, &bytes);
		}
		chunk_t *c = b ? malloc(sizeof(chunk_t) + bytes) : NULL;
		if (c) {
			memcpy(c->data, b, bytes);
			c->n = bytes;
			r = rec_push(j, 0, (int64_t)ts, c);
		}
		free(b);
		free(s);
	}
	pthread_mutex_unlock(&j->mu);
	job_put(j);
	return r;
}

JNIEXPORT jint JFN(NativeAveRecord, NativeRecordGetPercent)(JNIEnv *env, jclass c, jint h)
{
	job_t *j = job_get(h);
	if (!j) {
		/* polled from another thread while Stop deletes: a recorder deleted is a file finished */
		pthread_mutex_lock(&g_mu);
		int issued = h > 0 && h < g_next_id;
		pthread_mutex_unlock(&g_mu);
		return issued ? 256 : -1;
	}
	int p = j->percent;
	job_put(j);
	return p;
}

JNIEXPORT jint JFN(NativeAveRecord, NativeRecordCleanBuffer)(JNIEnv *env, jclass c, jint h)
{
	job_t *j = job_get(h);
	if (!j) return -1;
	pthread_mutex_lock(&j->mu);
	while (j->pend_head) { chunk_t *k = j->pend_head; j->pend_head = k->next; free(k); }
	j->pend_tail = NULL;
	j->pend_bytes = 0;
	pthread_mutex_unlock(&j->mu);
	job_put(j);
	return 0;
}

/* ================================================================ JNI: NativeAveSpecialEffect */

JNIEXPORT jint JFN(NativeAveSpecialEffect, NativeSpecialEffectCreate)(JNIEnv *env, jclass c)
{
	return job_create(K_SE);
}

JNIEXPORT jint JFN(NativeAveSpecialEffect, NativeSpecialEffectOpen)(JNIEnv *env, jclass c, jint h, jbyteArray out, jbyteArray in)
{
	/* with muxing off the output name (often the literal "null") is never written */
	return op_open(h, bytes_name(env, out), bytes_name(env, in), NULL);
}

JNIEXPORT jint JFN(NativeAveSpecialEffect, NativeSpecialEffectStart)(JNIEnv *env, jclass c, jint h)
{
	return op_start(h);
}

JNIEXPORT jint JFN(NativeAveSpecialEffect, NativeSpecialEffectStop)(JNIEnv *env, jclass c, jint h)
{
	return op_stop(h);
}

JNIEXPORT jint JFN(NativeAveSpecialEffect, NativeSpecialEffectClose)(JNIEnv *env, jclass c, jint h)
{
	return op_close(h);
}

JNIEXPORT jint JFN(NativeAveSpecialEffect, NativeSpecialEffectDelete)(JNIEnv *env, jclass c, jint h)
{
	return job_delete(h);
}

JNIEXPORT jint JFN(NativeAveSpecialEffect, NativeSpecialEffectSetParam)(JNIEnv *env, jclass c, jint h, jint k, jint v)
{
	return op_setparam(h, k, v);
}

static jint jni_getparam(JNIEnv *env, jint h, jint k, jintArray out)
{
	int v = 0;
	int r = op_getparam(h, k, &v);
	if (r == 0 && out && (*env)->GetArrayLength(env, out) > 0) { jint x = v; (*env)->SetIntArrayRegion(env, out, 0, 1, &x); }
	return r;
}

JNIEXPORT jint JFN(NativeAveSpecialEffect, NativeSpecialEffectGetParam)(JNIEnv *env, jclass c, jint h, jint k, jintArray out)
{
	return jni_getparam(env, h, k, out);
}

JNIEXPORT jint JFN(NativeAveSpecialEffect, NativeSpecialEffectSetCallBack)(JNIEnv *env, jclass c, jint h, jint cb)
{
	int r = op_setparam(h, P_VIDEO_CB, cb ? 1 : 0);
	if (r == 0) r = op_setparam(h, P_AUDIO_CB, cb ? 1 : 0);
	return r;
}

JNIEXPORT jint JFN(NativeAveSpecialEffect, NativeSpecialEffectAddFilterFile)(JNIEnv *env, jclass c, jint h, jint mainid, jint subid,
		jbyteArray name, jint start, jint def, jint loop)
{
	return op_add_filter(h, mainid, subid, bytes_name(env, name));
}

JNIEXPORT jint JFN(NativeAveSpecialEffect, NativeSpecialEffectAddFilterData)(JNIEnv *env, jclass c, jint h, jint mainid, jint subid,
		jbyteArray pixels, jint w, jint ht, jint fmt, jint bp, jint start, jint def, jint loop)
{
	return op_add_filter(h, mainid, subid, NULL);    /* picture data: no visual effect is drawn */
}

JNIEXPORT jint JFN(NativeAveSpecialEffect, NativeSpecialEffectAddFilterFile2Ends)(JNIEnv *env, jclass c, jint h, jint mainid, jint subid,
		jbyteArray name, jint start, jint def, jint loop)
{
	return op_add_filter(h, mainid, subid, bytes_name(env, name));
}

JNIEXPORT jint JFN(NativeAveSpecialEffect, NativeSpecialEffectAddFilterData2Ends)(JNIEnv *env, jclass c, jint h, jint mainid, jint subid,
		jbyteArray pixels, jint w, jint ht, jint fmt, jint bp, jint start, jint def, jint loop)
{
	return op_add_filter(h, mainid, subid, NULL);
}

JNIEXPORT jint JFN(NativeAveSpecialEffect, NativeSpecialEffectGetVideoFrame)(JNIEnv *env, jclass c, jint h, jbyteArray buf,
		jintArray req, jintArray w, jintArray ht, jint fmt)
{
	return jni_video(env, h, buf, req, w, ht, fmt, NULL);
}

JNIEXPORT jint JFN(NativeAveSpecialEffect, NativeSpecialEffectGetAudioFrame)(JNIEnv *env, jclass c, jint h, jshortArray buf,
		jintArray req, jint ch, jint rate, jint fmt)
{
	return jni_audio(env, h, buf, req, ch, rate, fmt, NULL, NULL, NULL);
}

/* ================================================================ JNI: the other editors */

/* Create/Delete/SetParam/GetParam/Start/Stop/Close and the two getters, same for each editor. */
#define EDITOR_COMMON(cls, pre, kind) \
JNIEXPORT jint JFN(cls, pre##Create)(JNIEnv *env, jclass c) { return job_create(kind); } \
JNIEXPORT jint JFN(cls, pre##Delete)(JNIEnv *env, jclass c, jint h) { return job_delete(h); } \
JNIEXPORT jint JFN(cls, pre##SetParam)(JNIEnv *env, jclass c, jint h, jint k, jint v) { return op_setparam(h, k, v); } \
JNIEXPORT jint JFN(cls, pre##GetParam)(JNIEnv *env, jclass c, jint h, jint k, jintArray out) { return jni_getparam(env, h, k, out); } \
JNIEXPORT jint JFN(cls, pre##Start)(JNIEnv *env, jclass c, jint h) { return op_start(h); } \
JNIEXPORT jint JFN(cls, pre##Stop)(JNIEnv *env, jclass c, jint h) { return op_stop(h); } \
JNIEXPORT jint JFN(cls, pre##Close)(JNIEnv *env, jclass c, jint h) { return op_close(h); }

#define EDITOR_GETTERS(cls, pre) \
JNIEXPORT jint JFN(cls, pre##GetVideoFrame)(JNIEnv *env, jclass c, jint h, jbyteArray buf, jintArray req, jintArray w, jintArray ht, jint fmt) \
	{ return jni_video(env, h, buf, req, w, ht, fmt, NULL); } \
JNIEXPORT jint JFN(cls, pre##GetAudioFrame)(JNIEnv *env, jclass c, jint h, jshortArray buf, jintArray req, jint ch, jint rate, jint fmt) \
	{ return jni_audio(env, h, buf, req, ch, rate, fmt, NULL, NULL, NULL); }

/* NativeAveEditCut */
EDITOR_COMMON(NativeAveEditCut, NativeEditCut, K_CUT)
EDITOR_GETTERS(NativeAveEditCut, NativeEditCut)

JNIEXPORT jint JFN(NativeAveEditCut, NativeEditCutOpen)(JNIEnv *env, jclass c, jint h, jstring out, jstring in)
{
	return op_open(h, jstr_name(env, out), jstr_name(env, in), NULL);
}

/* NativeAveEditInverse */
EDITOR_COMMON(NativeAveEditInverse, NativeEditInverse, K_INV)
EDITOR_GETTERS(NativeAveEditInverse, NativeEditInverse)

JNIEXPORT jint JFN(NativeAveEditInverse, NativeEditInverseOpen)(JNIEnv *env, jclass c, jint h, jstring out, jstring in, jstring music)
{
	return op_open(h, jstr_name(env, out), jstr_name(env, in), jstr_name(env, music));
}

/* NativeAveEditConnect: connect (one input after another) and combine (inputs side by side) */
EDITOR_COMMON(NativeAveEditConnect, NativeEditConnect, K_CONNECT)
EDITOR_GETTERS(NativeAveEditConnect, NativeEditConnect)
EDITOR_COMMON(NativeAveEditConnect, NativeEditCombine, K_COMBINE)
EDITOR_GETTERS(NativeAveEditConnect, NativeEditCombine)

JNIEXPORT jint JFN(NativeAveEditConnect, NativeEditConnectAddFile)(JNIEnv *env, jclass c, jint h, jstring in,
		jint dx, jint dy, jint dw, jint dh, jint sx, jint sy, jint sw, jint sh)
{
	return op_add_file(h, jstr_name(env, in), dx, dy, dw, dh, sx, sy, sw, sh);
}

JNIEXPORT jint JFN(NativeAveEditConnect, NativeEditCombineAddFile)(JNIEnv *env, jclass c, jint h, jstring in,
		jint dx, jint dy, jint dw, jint dh, jint sx, jint sy, jint sw, jint sh)
{
	return op_add_file(h, jstr_name(env, in), dx, dy, dw, dh, sx, sy, sw, sh);
}

JNIEXPORT jint JFN(NativeAveEditConnect, NativeEditConnectOpen)(JNIEnv *env, jclass c, jint h, jstring out)
{
	return op_open(h, jstr_name(env, out), NULL, NULL);
}

JNIEXPORT jint JFN(NativeAveEditConnect, NativeEditCombineOpen)(JNIEnv *env, jclass c, jint h, jstring out)
{
	return op_open(h, jstr_name(env, out), NULL, NULL);
}

JNIEXPORT jint JFN(NativeAveEditConnect, NativeEditConnectFile)(JNIEnv *env, jclass c, jstring out, jobjectArray ins, jint n)
{
	return run_files(env, K_CONNECT, out, ins, n, 2);
}

JNIEXPORT jint JFN(NativeAveEditConnect, NativeEditCombineFile)(JNIEnv *env, jclass c, jstring out, jobjectArray ins, jint n, jint mode)
{
	return run_files(env, K_COMBINE, out, ins, n, mode);
}

/* NativeAveEditChangeSpeed: Open's parameters named deviceId/deviceSerial carry (out, in) */
EDITOR_COMMON(NativeAveEditChangeSpeed, NativeEditChangeSpeed, K_SPEED)

JNIEXPORT jint JFN(NativeAveEditChangeSpeed, NativeEditChangeSpeedOpen)(JNIEnv *env, jclass c, jint h, jstring out, jstring in)
{
	return op_open(h, jstr_name(env, out), jstr_name(env, in), NULL);
}

/* NativeAvePhotoCombine: a slide show of the photos over the background */
EDITOR_COMMON(NativeAvePhotoCombine, NativePhotoCombine, K_PHOTO)

JNIEXPORT jint JFN(NativeAvePhotoCombine, NativePhotoCombineAddPhotoData)(JNIEnv *env, jclass c, jint h, jbyteArray buf,
		jint w, jint ht, jint fmt)
{
	job_t *j = job_get(h);
	if (!j) return -1;
	image_t im;
	int r = read_image(env, buf, w, ht, fmt, &im);
	pthread_mutex_lock(&j->mu);
	if (r == 0 && j->nphotos < MAX_PHOTOS) j->photos[j->nphotos++] = im;
	else { free(im.px); r = -1; }
	pthread_mutex_unlock(&j->mu);
	job_put(j);
	return r;
}

JNIEXPORT jint JFN(NativeAvePhotoCombine, NativePhotoCombineAddBackgroundData)(JNIEnv *env, jclass c, jint h, jbyteArray buf,
		jint w, jint ht, jint fmt, jint x, jint y, jint vw, jint vh)
{
	job_t *j = job_get(h);
	if (!j) return -1;
	image_t im;
	int r = read_image(env, buf, w, ht, fmt, &im);
	pthread_mutex_lock(&j->mu);
	if (r == 0) {
		free(j->bg.px);
		j->bg = im;
		j->bg_rect[0] = x; j->bg_rect[1] = y; j->bg_rect[2] = vw; j->bg_rect[3] = vh;
	}
	pthread_mutex_unlock(&j->mu);
	job_put(j);
	return r;
}

JNIEXPORT jint JFN(NativeAvePhotoCombine, NativePhotoCombineOpen)(JNIEnv *env, jclass c, jint h, jstring out)
{
	return op_open(h, jstr_name(env, out), NULL, NULL);
}

/* ================================================================ JNI: preview getters */

/* NativeAvePreview: the frames of the job behind the handle; size/format (channel/rate/format)
 * come back in the arrays (a positive value passed in is taken as the wish). */
JNIEXPORT jint JFN(NativeAvePreview, NativePreviewGetVideoFrame)(JNIEnv *env, jclass c, jint h, jbyteArray buf, jintArray req,
		jintArray w, jintArray ht, jintArray fmt)
{
	return jni_video(env, h, buf, req, w, ht, F_I420, fmt);
}

JNIEXPORT jint JFN(NativeAvePreview, NativePreviewGetAudioFrame)(JNIEnv *env, jclass c, jint h, jshortArray buf, jintArray req,
		jintArray ch, jintArray rate, jintArray fmt)
{
	return jni_audio(env, h, buf, req, 0, 0, F_PCMS16, ch, rate, fmt);
}

/* NativeAveNui: the same without a handle, answered by the job that last began serving frames. */
static int cb_job(void)
{
	pthread_mutex_lock(&g_mu);
	int id = g_cb_job;
	pthread_mutex_unlock(&g_mu);
	return id;
}

JNIEXPORT jint JFN(NativeAveNui, NativeNuiGetVideoFrame)(JNIEnv *env, jclass c, jbyteArray buf, jintArray req,
		jintArray w, jintArray ht, jintArray fmt)
{
	return jni_video(env, cb_job(), buf, req, w, ht, F_I420, fmt);
}

JNIEXPORT jint JFN(NativeAveNui, NativeNuiGetAudioFrame)(JNIEnv *env, jclass c, jshortArray buf, jintArray req,
		jintArray ch, jintArray rate, jintArray fmt)
{
	return jni_audio(env, cb_job(), buf, req, 0, 0, F_PCMS16, ch, rate, fmt);
}
