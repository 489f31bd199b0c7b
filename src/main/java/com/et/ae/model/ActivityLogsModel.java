/*
 * Plain data holder for one activity-log record, made of nine string fields. Eight of them have a
 * getter and a setter. activityRefId has only a setter, so it can be written but not read back
 * through this class.
 */
package com.et.ae.model;

public class ActivityLogsModel {

	private String platform;
	private String module;
	private String component;
	private String device;
	private String message;
	private String activityType;
	private String status;
	private String activityBy;
	private String activityRefId;

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getComponent() {
		return component;
	}

	public void setComponent(String component) {
		this.component = component;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getActivityType() {
		return activityType;
	}

	public void setActivityType(String activityType) {
		this.activityType = activityType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getActivityBy() {
		return activityBy;
	}

	public void setActivityBy(String activityBy) {
		this.activityBy = activityBy;
	}

	/**
	 * Code that reads the model only through its getters never sees this value, because it has no
	 * matching getter.
	 */
	public void setActivityRefId(String activityRefId) {
		this.activityRefId = activityRefId;
	}

}
