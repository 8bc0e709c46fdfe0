package com.zalronix.camera.entity;

/**
 * A thumbnail entry like a template, with the blend mode of its effect.
 */
public class EffectEntity extends TemplateEntity {

	private int view_mode;

	public int getView_mode() {
		return view_mode;
	}

	public void setView_mode(int view_mode) {
		this.view_mode = view_mode;
	}

}
