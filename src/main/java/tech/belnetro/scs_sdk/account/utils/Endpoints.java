/*
 * Builds each sign-in address by appending a fixed path to one host constant, so changing
 * AUTH_HOST moves all five together; AuthCodeTask posts to the token address.
 */
package tech.belnetro.scs_sdk.account.utils;

/**
 * Addresses of the sign-in service. The login URL is the one MyApplication gives.
 */
public class Endpoints {

	private static final String AUTH_HOST = "https://auth.service.example";

	public static String getLoginUrl() {
		return AUTH_HOST + "/guest/login";
	}

	public static String getRedirectUrl() {
		return AUTH_HOST + "/guest/redirect";
	}

	public static String getProfileUrl() {
		return AUTH_HOST + "/guest/profile";
	}

	public static String getDeleteDeviceUrl() {
		return AUTH_HOST + "/guest/profile/deletedevice";
	}

	public static String getTokenUrl() {
		return AUTH_HOST + "/guest/token";
	}
}
