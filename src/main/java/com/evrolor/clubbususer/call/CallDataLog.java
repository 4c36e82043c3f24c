package com.evrolor.clubbususer.call;

import java.text.SimpleDateFormat;

/**
 * One record of a call: rider, memo, rider fee, price and company number, all kept as strings.
 */
public class CallDataLog {

	String riderid;
	String memo;
	String riderfee;
	String price;
	String orgno;
	String time = "";

	public CallDataLog(String riderid, String memo, String riderfee, String price, String orgno) {
		this.riderid = riderid;
		this.memo = memo;
		this.riderfee = riderfee;
		this.price = price;
		this.orgno = orgno;
		// Stamped with the local clock when the object is built, as a 14-digit string running from
		// the 4-digit year down to seconds; setTime can replace it.
		this.time = new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis());
	}

	/**
	 * @return the orgNo
	 */
	public String getOrgno() {
		return orgno;
	}

	/**
	 * @param orgNo
	 *            the orgNo to set
	 */
	public void setOrgno(String orgNo) {
		this.orgno = orgNo;
	}

	/**
	 * @return the riderid
	 */
	public String getRiderid() {
		return riderid;
	}

	/**
	 * @param riderid
	 *            the riderid to set
	 */
	public void setRiderid(String riderid) {
		this.riderid = riderid;
	}

	/**
	 * @return the memo
	 */
	public String getMemo() {
		return memo;
	}

	/**
	 * @param memo
	 *            the memo to set
	 */
	public void setMemo(String memo) {
		this.memo = memo;
	}

	/**
	 * @return the riderfee
	 */
	public String getRiderfee() {
		return riderfee;
	}

	/**
	 * @param riderfee
	 *            the riderfee to set
	 */
	public void setRiderfee(String riderfee) {
		this.riderfee = riderfee;
	}

	/**
	 * @return the price
	 */
	public String getPrice() {
		return price;
	}

	/**
	 * @param price
	 *            the price to set
	 */
	public void setPrice(String price) {
		this.price = price;
	}

	/**
	 * @return the time
	 */
	public String getTime() {
		return time;
	}

	/**
	 * @param time
	 *            the time to set
	 */
	public void setTime(String time) {
		this.time = time;
	}
}
