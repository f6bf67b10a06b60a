/*
 * Holds one photo in one of three forms, chosen by constructor: no arguments for an uploaded photo
 * filled in through setters, a local path, or a drawable resource id. PhotoAdapter checks resource
 * id, then local path, then URL, so a non-zero resource id hides any path set on the same bean.
 */
package com.welnovo.cw.bean;

import java.io.Serializable;

/**
 * 原始凭证照片: a photo of a business record. Either a local file not yet uploaded (localPath), an
 * uploaded photo (photoPath on the server, photoUrl to show it), or the "add" cell of a photo grid
 * (resourceId of its image).
 */
public class UnderlyingDocumentPhotoBean implements Serializable {

	private String id;

	private String photoPath;

	private String photoUrl;

	private String localPath;

	/**
	 * 0 means no resource, which is what the other two constructors leave.
	 */
	private int resourceId;

	/** The photo as a business record's detail answers it: the URL that shows it. */
	private String path;

	public UnderlyingDocumentPhotoBean() {
	}

	/**
	 * A local file: resourceId stays 0, so PhotoAdapter loads the image from this path.
	 */
	public UnderlyingDocumentPhotoBean(String localPath) {
		this.localPath = localPath;
	}

	public UnderlyingDocumentPhotoBean(int resourceId) {
		this.resourceId = resourceId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getLocalPath() {
		return localPath;
	}

	public int getResourceId() {
		return resourceId;
	}

	public String getPath() {
		return path;
	}
}
