/*
 * Declares a second set of native bindings to the same library as ELCameraTemplateAndEffect, with
 * an int array as the input image in place of a byte array. Because JNI symbol names include the
 * class name, these methods bind to their own native functions, separate from the ones of the same
 * name in the other class. The static block loads the library before any call.
 */
package com.zalronix.camera.core.templateandeffect;

public class ELPhotoTemplateAndEffectJni {
	static {
        // Loading a library that another class has already loaded in the same class loader does
        // nothing more, so both classes can share it.
        System.loadLibrary("yuv420sp2rgb");
    }
	
	//yuv
	public native static void addTemplate(int[] yuv, int width, int height, int[]pixel, int[] rgb);
	/**
	 * Unlike the other methods here, the first parameter is a single int rather than an array.
	 */
	public native static void yuv420sp2rgb(int yuv, int width, int height, int[] rgb);
	/**
	 * Takes the int-array image with its width and height and writes into the array named rgb.
	 */
	public native static void grey(int[] yuv, int width, int height, int[] rgb);
	
	//blend 
	public native static void addition(int[] yuv, int width, int height, int[] template, int[] rgb);
	public native static void subtract (int[] yuv, int width, int height, int[] template, int[] rgb);
	public native static void darken(int[] yuv, int width, int height, int[] template, int[] rgb);
	public native static void lighten(int[] yuv, int width, int height, int[] template, int[] rgb);
	public native static void multiply(int[] yuv, int width, int height, int[] template, int[] rgb);
	public native static void pinlight(int[] yuv, int width, int height, int[] template, int[] rgb);
	public native static void difference(int[] yuv, int width, int height, int[] template, int[] rgb);
	public native static void divide(int[] yuv, int width, int height, int[] template, int[] rgb);
	public native static void hardlight(int[] yuv, int width, int height, int[] template, int[] rgb);
	public native static void screen(int[] yuv, int width, int height, int[] template, int[] rgb);
	public native static void colordodge(int[] yuv, int width, int height, int[] template, int[] rgb);
	public native static void burn(int[] yuv, int width, int height, int[] template, int[] rgb);
	public native static void softlight (int[] yuv, int width, int height, int[] template, int[] rgb);
	public native static void overlay(int[] yuv, int width, int height, int[] template, int[] rgb);
}
