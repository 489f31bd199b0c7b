/*
 * Plain data holder for one object-image record, with a getter and a setter for each field.
 */
package com.et.ae.model;

public class ObjectImagesModelV5 {

	private String fileUrl;
	private String addedBy;
	/**
	 * An int flag that reads 0 until it is set; the object_images create call for a file marked
	 * is_thumbnail carries thumbnail_image=1.
	 */
	private int thumbnailImage;
	private String objectId;
	private String category;
	private String contentType;

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getAddedBy() {
		return addedBy;
	}

	public void setAddedBy(String addedBy) {
		this.addedBy = addedBy;
	}

	public int getThumbnailImage() {
		return thumbnailImage;
	}

	public void setThumbnailImage(int thumbnailImage) {
		this.thumbnailImage = thumbnailImage;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

}
