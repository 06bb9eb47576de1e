/*
 * Demonstration program that generates a random DESede key and prints its encoded bytes as signed
 * decimals, as hex and as Base64. It then sends a sample message through EAESecurity and back,
 * using a key string built from those bytes; both calls rebuild EAESecurity's shared static state
 * from that string.
 */
package com.qualemex.eae.util;

import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;

import sun.misc.BASE64Encoder;

/***********************************************************
 * 
 * EAEGenerateKey - Simple test program to learn how to 
 * generate key from the JDK API, outputs the various types
 * of keys.
 * 
 */
public class EAEGenerateKey {

	
	public EAEGenerateKey() {
		super();
	}

	
	public static void main(String[] args) {
		
		try {			
			byte bytes[];
						
			SecureRandom sr = new SecureRandom();
			KeyGenerator kg = KeyGenerator.getInstance("DESede");
			// 168 bits is the three-key DESede size; the encoded key holds 24 bytes because each
			// DES key byte carries a parity bit.
			kg.init(168, sr);
			
			Key k = kg.generateKey();
			
			/*********************************
			 *
			 * Raw bytes 
			 * 
			 */
			bytes = k.getEncoded();
   			System.out.println();
        
			// Bytes print as signed decimals with no separator, so this line cannot be split back
			// into bytes.
			for (int i=0; i < bytes.length; i++) {
				System.out.print( bytes[i] );
            
			}

			System.out.println();
			
			/*********************************
			 *
			 * Key Hex 
			 * 
			 */
		        System.out.println(" Key in Hex = "+asHex (bytes));

		/*********************************
		 *
		 * Key String 
		 * 
		 */
			String sckeyString = new String(bytes, "UTF8");
			// Decoding raw key bytes as UTF-8 can replace invalid sequences, so the printed length
			// may differ from 24.
			System.out.println("length = " + sckeyString.length());
			
			/*********************************
			 *
			 * Key in base64 string 
			 * 
			 */
			BASE64Encoder b64encoder = new BASE64Encoder();
			
       			 String base64Key = b64encoder.encode(bytes);
			System.out.println("lbase 64 = " + base64Key);

			/*********************************
			 *
			 * Test using key String
			 * 
			 */

			// We do a String MSG --> encrypt(MSG, KEY) --> encryptedMSG --> decrypt(encryptedMSG, KEY) --> output
			String sclearTextMsg = "How are You";        
			// The key string is repeated four times before EAESecurity turns it back into bytes,
			// lengthening it toward the 24 bytes DESedeKeySpec requires at minimum.
			String ciphertext = EAESecurity.encrypt(sclearTextMsg, (sckeyString+sckeyString+sckeyString+sckeyString));     
			String output = EAESecurity.decrypt(ciphertext, (sckeyString+sckeyString+sckeyString+sckeyString));
			System.out.println("output");
			System.out.println(output);			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dump a byte array to a hex string 
	 * @param buf the byte array to dump
	 * @return the string version in hex
	 */
	public static String asHex (byte buf[]) {
		StringBuffer strbuf = new StringBuffer(buf.length * 2);
		int i;
		for (i = 0; i < buf.length; i++) {
			// Values below 0x10 get a leading zero so every byte takes two digits: byte 10 gives
			// "0a", and byte -1 masks to 255 and gives "ff".
			if ((buf[i] & 0xff) < 0x10)
				strbuf.append("0");
			strbuf.append(Long.toString(buf[i] & 0xff, 16));
		}
		return strbuf.toString();
	}

}
