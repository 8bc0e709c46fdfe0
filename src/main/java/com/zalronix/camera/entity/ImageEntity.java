/*
 * Plain record of one stored photo, with a getter and setter per field and no checks: its id,
 * name, size, creation time, coordinates and place name, the paths of its thumbnail and full
 * image, and the ids of the effect and template it was shot with. When a grid item is tapped,
 * ThumbnailAdapter passes the full image path, the effect and template ids, and id + 1 on to
 * EditActivity.
 */
package com.zalronix.camera.entity;

import java.util.Date;

public class ImageEntity {

	private int id;
	private String name;
	private int width;
	private int height;
	private Date created_time;
	/**
	 * Latitude and longitude are primitives, so an entity with no position reads 0.0, not null.
	 */
	private double latitude;
	private double longitude;
	private String location;
	private String thumnail_image_path;
	private String orginal_image_path;
	private int effect_id;
	private int template_id;
	/**
	 * Kept as free text; nothing here parses it.
	 */
	private String action;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public Date getCreated_time() {
		return created_time;
	}

	public void setCreated_time(Date created_time) {
		this.created_time = created_time;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getThumnail_image_path() {
		return thumnail_image_path;
	}

	public void setThumnail_image_path(String thumnail_image_path) {
		this.thumnail_image_path = thumnail_image_path;
	}

	public String getOrginal_image_path() {
		return orginal_image_path;
	}

	public void setOrginal_image_path(String orginal_image_path) {
		this.orginal_image_path = orginal_image_path;
	}

	public int getEffect_id() {
		return effect_id;
	}

	public void setEffect_id(int effect_id) {
		this.effect_id = effect_id;
	}

	public int getTemplate_id() {
		return template_id;
	}

	public void setTemplate_id(int template_id) {
		this.template_id = template_id;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

}
