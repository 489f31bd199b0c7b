/*
 * Plain data holder for one error-log record, made of eight string fields, each with a getter and
 * a setter. It shares platform, module, component, device, message and activityType with
 * ActivityLogsModel, and adds errorCode and errorMessage.
 */
package com.et.ae.model;

public class ErrorLogsModel {

	private String platform;
	private String module;
	private String component;
	private String device;
	private String message;
	private String activityType;
	/**
	 * Kept as a String, so a caller holding a numeric status code must convert it to text before
	 * setting it.
	 */
	private String errorCode;
	private String errorMessage;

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

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

}
