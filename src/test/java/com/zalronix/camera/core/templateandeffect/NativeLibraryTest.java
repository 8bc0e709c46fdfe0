/*
 * Runs tiny hand-built NV21 frames and ARGB arrays through the static native calls of
 * ELCameraTemplateAndEffect and ELPhotoTemplateAndEffectJni, and compares each output pixel with
 * values worked out by hand. Every call writes width*height ints into an output array that the
 * caller supplies.
 */
package com.zalronix.camera.core.templateandeffect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The native library yuv420sp2rgb through the two classes that declare it. */
public class NativeLibraryTest {
	/** A 2x2 NV21 frame: four Y bytes, then one V/U pair. */
	private static byte[] frame(int y0, int y1, int y2, int y3, int v, int u) {
		// One Y byte per pixel comes first, then interleaved V and U; one pair serves each 2x2
		// block, so here it serves all four pixels.
		return new byte[] { (byte) y0, (byte) y1, (byte) y2, (byte) y3, (byte) v, (byte) u };
	}

	@Test
	public void nv21FramesBecomeOpaqueRgb() {
		int[] rgb = new int[4];
		// Video-range black and white with neutral chroma, then pure red chroma.
		ELCameraTemplateAndEffect.yuv420sp2rgb(frame(16, 235, 16, 235, 128, 128), 2, 2, rgb);
		assertArrayEquals(new int[] { 0xff000000, 0xffffffff, 0xff000000, 0xffffffff }, rgb);
		ELCameraTemplateAndEffect.yuv420sp2rgb(frame(81, 81, 81, 81, 240, 90), 2, 2, rgb);
		int red = (rgb[0] >> 16) & 0xff, green = (rgb[0] >> 8) & 0xff, blue = rgb[0] & 0xff;
		assertEquals(0xff, rgb[0] >>> 24);
		assertEquals(255, red, 2);
		assertEquals(0, green, 2);
		assertEquals(0, blue, 2);
	}

	@Test
	public void greyComesFromLuminance() {
		int[] rgb = new int[4];
		ELCameraTemplateAndEffect.yuv420sp2grey(frame(10, 100, 200, 255, 0, 255), 2, 2, rgb);
		// Grey repeats the Y byte in every channel (10 gives 0x0a, 200 gives 0xc8), ignoring even
		// the extreme chroma values 0 and 255.
		assertArrayEquals(new int[] { 0xff0a0a0a, 0xff646464, 0xffc8c8c8, 0xffffffff }, rgb);
		int[] grey = new int[2];
		ELPhotoTemplateAndEffectJni.grey(new int[] { 0xffff0000, 0xff0000ff }, 2, 1, grey);
		// Red gives 0x4c (76, about 0.299 x 255) and blue gives 0x1c (28, about 0.114 x 255).
		assertArrayEquals(new int[] { 0xff4c4c4c, 0xff1c1c1c }, grey);
	}

	@Test
	public void blendModesWorkPerChannel() {
		int[] base = { 0xff804020, 0x00ffffff };
		int[] template = { 0xff408000, 0xff102030 };
		int[] out = new int[2];
		ELPhotoTemplateAndEffectJni.multiply(base, 2, 1, template, out);
		// Multiply is a*b/255 per channel: 128*64/255 is about 32, so 0x20; the transparent white
		// base yields the template's colour at alpha 0xff.
		assertArrayEquals(new int[] { 0xff202000, 0xff102030 }, out);
		ELPhotoTemplateAndEffectJni.screen(base, 2, 1, template, out);
		// Screen is 255-(255-a)(255-b)/255: 255-127*191/255 is about 160, so 0xa0.
		assertArrayEquals(new int[] { 0xffa0a020, 0xffffffff }, out);
		ELPhotoTemplateAndEffectJni.difference(base, 2, 1, template, out);
		assertArrayEquals(new int[] { 0xff404020, 0xffefdfcf }, out);
		ELPhotoTemplateAndEffectJni.subtract(base, 2, 1, template, out);
		// Subtract clamps base minus template at 0: green 0x40-0x80 gives 0, where difference gave
		// 0x40.
		assertArrayEquals(new int[] { 0xff400020, 0xffefdfcf }, out);
		// Overlay with mid grey keeps the base, to rounding.
		ELPhotoTemplateAndEffectJni.overlay(new int[] { 0xff40c000 }, 1, 1, new int[] { 0xff808080 }, out);
		assertEquals(0xff40c100, out[0]);
		// The camera path converts the frame first, then blends: white times the template.
		int[] rgb = new int[4];
		ELCameraTemplateAndEffect.multiply(frame(235, 235, 235, 235, 128, 128), 2, 2,
				new int[] { 0xff123456, 0xff000000, 0xffffffff, 0xff808080 }, rgb);
		assertArrayEquals(new int[] { 0xff123456, 0xff000000, 0xffffffff, 0xff808080 }, rgb);
	}

	@Test
	public void addTemplateDrawsByTheTemplatesAlpha() {
		int[] out = new int[3];
		ELPhotoTemplateAndEffectJni.addTemplate(new int[] { 0xff000000, 0xff000000, 0xff204060 }, 3, 1,
				new int[] { 0xffffffff, 0x80ffffff, 0x00ff0000 }, out);
		// A template alpha of 0x80 mixes white over black to 0x80; alpha 0 keeps the base pixel.
		assertArrayEquals(new int[] { 0xffffffff, 0xff808080, 0xff204060 }, out);
		int[] rgb = new int[4];
		ELCameraTemplateAndEffect.addTemplate(frame(16, 16, 235, 235, 128, 128), 2, 2,
				new int[] { 0xffff0000, 0x00ff0000, 0xff00ff00, 0x00ff0000 }, rgb);
		assertArrayEquals(new int[] { 0xffff0000, 0xff000000, 0xff00ff00, 0xffffffff }, rgb);
	}
}
