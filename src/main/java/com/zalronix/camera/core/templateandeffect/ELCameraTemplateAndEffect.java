/*
 * Binds Java to native image routines in a shared library that is loaded once, when the class is
 * first used. Each method takes a frame as a byte array with its width and height and writes the
 * result into an int array named rgb. The variants with a template array also combine that array
 * with the frame. All the methods are static, and they can only run after the library has loaded.
 */
package com.zalronix.camera.core.templateandeffect;

public class ELCameraTemplateAndEffect {
	static {
        // If the library is missing, class initialization fails with UnsatisfiedLinkError, so no
        // method here can be called.
        System.loadLibrary("yuv420sp2rgb");
    }
	
	//yuv
	public static native void yuv420sp2rgb(byte[] yuv, int width, int height, int[] rgb);
	/**
	 * Same inputs as yuv420sp2rgb, plus a template int array that the native code combines into
	 * rgb.
	 */
	public static native void addTemplate(byte[] yuv, int width, int height, int[] template, int[] rgb);
	/**
	 * Shares the yuv420sp2rgb signature and writes its output into the array named rgb.
	 */
	public static native void yuv420sp2grey(byte[] yuv, int width, int height, int[] rgb);
	
	//blend 
	public static native void addition(byte[] yuv, int width, int height, int[] template, int[] rgb);
	/**
	 * Each blend method below has the same five parameters as addTemplate and differs only in the
	 * native routine it binds to.
	 */
	public static native void subtract (byte[] yuv, int width, int height, int[] template, int[] rgb);
	public static native void darken(byte[] yuv, int width, int height, int[] template, int[] rgb);
	public static native void lighten(byte[] yuv, int width, int height, int[] template, int[] rgb);
	public static native void multiply(byte[] yuv, int width, int height, int[] template, int[] rgb);
	public static native void pinlight(byte[] yuv, int width, int height, int[] template, int[] rgb);
	public static native void difference(byte[] yuv, int width, int height, int[] template, int[] rgb);
	public static native void divide(byte[] yuv, int width, int height, int[] template, int[] rgb);
	public static native void hardlight(byte[] yuv, int width, int height, int[] template, int[] rgb);
	public static native void screen(byte[] yuv, int width, int height, int[] template, int[] rgb);
	public static native void colordodge(byte[] yuv, int width, int height, int[] template, int[] rgb);
	public static native void burn(byte[] yuv, int width, int height, int[] template, int[] rgb);
	public static native void softlight (byte[] yuv, int width, int height, int[] template, int[] rgb);
	public static native void overlay(byte[] yuv, int width, int height, int[] template, int[] rgb);
}
