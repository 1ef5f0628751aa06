/*
 * Encrypts and decrypts with Triple DES in CBC mode with PKCS5 padding, using a key and IV set
 * once in static fields when the class loads. The string methods use UTF-8 for text and the
 * package's Base64 class for ciphertext; the byte overload works on raw ciphertext. Each call
 * builds a fresh Cipher, so calls share no cipher state. On any failure a method prints the stack
 * trace and returns null.
 */
package com.prilevik.framework;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TripleDesHelper
{


	
	/**
	 * DESedeKeySpec needs at least 24 key bytes and CBC init needs an 8-byte IV; otherwise every
	 * call fails and returns null.
	 */
	private static byte[] s_key;
	private static byte[] s_iv;
	
	static{
		try {
			s_key = ("REPLACE_WITH_24BYTE_KEY!").getBytes();
			s_iv = ("12345678").getBytes();
		} catch (Exception e) {
		}
	}
	

	public static String encrypt(String data)
	{
		String _code = null;
		try
		{
			Cipher _cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			SecretKeyFactory _skf = SecretKeyFactory.getInstance("DESede");
			SecretKey _sk = _skf.generateSecret(new DESedeKeySpec(s_key));
			IvParameterSpec _ips = new IvParameterSpec(s_iv);
			_cipher.init(Cipher.ENCRYPT_MODE, _sk, _ips);
			byte[] _b = _cipher.doFinal(data.getBytes("UTF-8"));
			_code = Base64.encodeBytes(_b);
			_code = _code.replaceAll(" ", "");

			_code = _code.replaceAll(" ", "");

		} catch (Exception _e)
		{
			_e.printStackTrace();
		}
		return _code;
	}

	public static String decrypt(String base64String)
	{
		String _code = null;
		try
		{
			Cipher _cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			SecretKeyFactory _skf = SecretKeyFactory.getInstance("DESede");
			SecretKey _sk = _skf.generateSecret(new DESedeKeySpec(s_key));
			IvParameterSpec _ips = new IvParameterSpec(s_iv);
			_cipher.init(Cipher.DECRYPT_MODE, _sk, _ips);
			byte[] _data = Base64.decode(base64String);
			_code = new String(_cipher.doFinal(_data), "UTF-8");
		} catch (Exception _e)
		{
			_e.printStackTrace();
		}
		return _code;
	}

	/**
	 * Takes raw ciphertext bytes with no Base64 step and returns plaintext bytes with no charset
	 * decoding.
	 */
	public static byte[] decrypt(byte[] inData)
	{
		byte[] _result = null;

		try
		{
			Cipher _cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			SecretKeyFactory _skf = SecretKeyFactory.getInstance("DESede");
			SecretKey _sk = _skf.generateSecret(new DESedeKeySpec(s_key));
			IvParameterSpec _ips = new IvParameterSpec(s_iv);
			_cipher.init(Cipher.DECRYPT_MODE, _sk, _ips);
			_result = _cipher.doFinal(inData);
		} catch (Exception _e)
		{
			_e.printStackTrace();
		}
		return _result;
	}
}
