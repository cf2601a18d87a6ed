/*
 * Signs text with an RSA private key. It decodes the Base64 PKCS#8 key, builds a PrivateKey, signs
 * the UTF-8 bytes of content with SHA1withRSA, and returns the signature as single-line Base64.
 * Any exception gives null.
 */
package com.belvetia.butler.bloodpressure.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝订单签名：SHA1withRSA，私钥为 PKCS8 格式的 Base64 字符串，签名结果 Base64 编码
 */
public class SignUtils {
	private static final String ALGORITHM = "RSA";
	private static final String SIGN_ALGORITHMS = "SHA1WithRSA";
	private static final String DEFAULT_CHARSET = "UTF-8";

	/**
	 * 私钥无效时返回 null
	 */
	public static String sign(String content, String privateKey) {
		try {
			// Base64.DEFAULT tolerates line breaks inside the key string.
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			PrivateKey priKey = KeyFactory.getInstance(ALGORITHM).generatePrivate(priPKCS8);
			Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
			signature.initSign(priKey);
			signature.update(content.getBytes(DEFAULT_CHARSET));
			// NO_WRAP leaves out line breaks, so the signature stays on one line inside a request
			// string.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
