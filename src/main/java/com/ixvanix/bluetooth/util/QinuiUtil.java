package com.ixvanix.bluetooth.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;

/**
 * Signs the URL with the secret key through SignatureUtil's HMAC and returns the access key, a
 * colon, and that signature. Signing exceptions propagate to the caller.
 */
public class QinuiUtil {
	
	public static String getQiniuToken(String url, String accessKey, String secretKey) 
			throws SignatureException, NoSuchAlgorithmException, InvalidKeyException {
		String signData = SignatureUtil.calculateRFC2104HMAC(url, secretKey);
		return accessKey + ":" + signData;
	}
}
