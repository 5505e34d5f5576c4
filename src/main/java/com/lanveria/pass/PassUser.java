/*
 * Keeps one process-wide user profile that PassActivity fills and other callers read through the
 * getters. parse overwrites that same shared instance from the page's JSON, and the
 * package-private setters let PassActivity restore it from saved preferences. isLogined tells
 * readers whether the fields belong to a current sign-in.
 */
package com.lanveria.pass;

import android.text.TextUtils;

import org.json.JSONObject;

public class PassUser {
	private long bid;
	private String phone;
	private String email;
	private int gender;
	private String country;
	private String province;
	private String city;
	private String type;
	private String avatar;
	private int code;
	private String sig;
	private boolean isLogined;

	/**
	 * Created lazily by getInstance and shared by every caller, parse included.
	 */
	private static PassUser mPassUser;

	private PassUser() {
	}

	public static PassUser getInstance() {
		if (mPassUser == null) {
			mPassUser = new PassUser();
		}
		return mPassUser;
	}

	public long getBid() {
		return bid;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	public String getCountry() {
		return country;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getType() {
		return type;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getGender() {
		return gender;
	}

	public int getCode() {
		return code;
	}

	public boolean isLogined() {
		return isLogined;
	}

	public String getSig() {
		return sig;
	}

	void setBid(long bid) {
		this.bid = bid;
	}

	void setPhone(String phone) {
		this.phone = phone;
	}

	void setEmail(String email) {
		this.email = email;
	}

	void setType(String type) {
		this.type = type;
	}

	public void setLogined(boolean isLogined) {
		this.isLogined = isLogined;
	}

	/**
	 * Returns the shared instance, not a new one. Empty data only clears isLogined and keeps the
	 * earlier fields. Absent keys become 0 or "" through the opt getters, so {"bid":5} gives bid
	 * 5, email "" and isLogined true. Malformed JSON fails in the constructor before any field is
	 * touched, so only isLogined is cleared.
	 */
	public static PassUser parse(String data) {
		PassUser passUser = PassUser.getInstance();
		if (TextUtils.isEmpty(data)) {
			passUser.isLogined = false;
		} else {
			try {
				JSONObject userJson = new JSONObject(data);
				passUser.bid = userJson.optLong("bid");
				passUser.phone = userJson.optString("phone");
				passUser.email = userJson.optString("email");
				passUser.gender = userJson.optInt("gender");
				passUser.country = userJson.optString("country");
				passUser.province = userJson.optString("province");
				passUser.city = userJson.optString("city");
				passUser.type = userJson.optString("type");
				passUser.avatar = userJson.optString("avatar");
				passUser.code = userJson.optInt("code");
				passUser.sig = userJson.optString("sig");
				passUser.isLogined = true;
				return passUser;
			} catch (Exception e) {
				e.printStackTrace();
				passUser.isLogined = false;
			}
		}
		return passUser;
	}
}
