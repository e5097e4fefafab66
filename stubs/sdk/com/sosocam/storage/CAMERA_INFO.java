/*
 * Stand-in for the camera SDK's stored camera record.
 */
package com.sosocam.storage;

import android.graphics.Bitmap;

public class CAMERA_INFO {
	private String obj_id = "";
	private String alias = "";
	private String id = "";
	private String user = "";
	private String pwd = "";
	private boolean https;
	private int model;
	private Bitmap cover;

	public String getObj_id() { return obj_id; }
	public void setObj_id(String obj_id) { this.obj_id = obj_id; }
	public String getAlias() { return alias; }
	public void setAlias(String alias) { this.alias = alias; }
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getUser() { return user; }
	public void setUser(String user) { this.user = user; }
	public String getPwd() { return pwd; }
	public void setPwd(String pwd) { this.pwd = pwd; }
	public boolean getHttps() { return https; }
	public void setHttps(boolean https) { this.https = https; }
	public int getModel() { return model; }
	public void setModel(int model) { this.model = model; }
	public Bitmap getCover() { return cover; }
	void setCover(Bitmap cover) { this.cover = cover; }
}
