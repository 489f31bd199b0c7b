/*
 * Mutable bean holding one seller's contract state: a verification flag, signing and acceptance
 * timestamps, who accepted, an organisation marker, a status text and comments. Every field starts
 * as null and is read and written only through its paired getter and setter, with no validation or
 * defaults.
 */
package com.et.ae.model;

import java.time.LocalDateTime;

public class SellerContractDetails {

	private String sellerId;
	/**
	 * Boxed Boolean, so null (never set) is distinct from an explicit false.
	 */
	private Boolean isContractVerified;
	/**
	 * LocalDateTime carries no zone or offset, so callers must agree on which clock these times
	 * use.
	 */
	private LocalDateTime signedOn;
	private String contractAcceptedBy;
	private LocalDateTime contractAcceptedDate;
	/**
	 * Held as free text rather than a boolean, so any string is accepted and no set of values is
	 * enforced here.
	 */
	private String isOrg;
	private String status;
	private String comments;

	public String getSellerId() {
		return sellerId;
	}

	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}

	public Boolean getIsContractVerified() {
		return isContractVerified;
	}

	public void setIsContractVerified(Boolean isContractVerified) {
		this.isContractVerified = isContractVerified;
	}

	public LocalDateTime getSignedOn() {
		return signedOn;
	}

	public void setSignedOn(LocalDateTime signedOn) {
		this.signedOn = signedOn;
	}

	public String getContractAcceptedBy() {
		return contractAcceptedBy;
	}

	public void setContractAcceptedBy(String contractAcceptedBy) {
		this.contractAcceptedBy = contractAcceptedBy;
	}

	public LocalDateTime getContractAcceptedDate() {
		return contractAcceptedDate;
	}

	public void setContractAcceptedDate(LocalDateTime contractAcceptedDate) {
		this.contractAcceptedDate = contractAcceptedDate;
	}

	public String getIsOrg() {
		return isOrg;
	}

	public void setIsOrg(String isOrg) {
		this.isOrg = isOrg;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

}
