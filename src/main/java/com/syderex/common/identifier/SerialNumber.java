package com.syderex.common.identifier;

/**
 * The row that SerialNumberMapper returns for a common id: the id and its current number.
 */
public class SerialNumber {

	private String commonId;

	private long currentNumber;

	public String getCommonId() {
		return commonId;
	}

	public void setCommonId(String commonId) {
		this.commonId = commonId;
	}

	public long getCurrentNumber() {
		return currentNumber;
	}

	public void setCurrentNumber(long currentNumber) {
		this.currentNumber = currentNumber;
	}

}
