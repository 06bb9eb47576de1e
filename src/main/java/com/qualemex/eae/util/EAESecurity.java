/*
 * Symmetric encryption helper whose methods all share one static key, one cipher and a pair of
 * Base64 coders. initialize builds them: it merges eaeUtil.properties from the classpath into the
 * system properties and picks the key algorithm, cipher transformation and provider, defaulting to
 * DESede. It then turns the key string into a secret key and creates the cipher. Methods taking a
 * key string call initialize first; the single-argument encrypt and decrypt reuse whatever the
 * last initialize left. Text goes to UTF-8 bytes, through the cipher and out as Base64, and comes
 * back the same way.
 */
package com.qualemex.eae.util;

import com.sun.crypto.provider.SunJCE;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.security.Key;
import java.security.Provider;
import java.security.Security;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

/********************************************************
 * 
 * EAESecurity - This is the EAE Utility that is used to encrypt and 
 * decrypt either individual messages / messages saved within a file.
 *
 * <p>Important points are the provider, key algorithm and cipher scheme
 * used.</p>
 *
 * <p>The property file "eaeUtil.properties", should be available in the CLASSPATH and should 
 * include the provider, key algorithm and the cipher scheme to use with the requirements that:
 * 
 * <ul>
 * <li>The provider should include:
 * 		<ol>com.sun.crypto.provider.SunJCE
 * 		<ol>
 * </li>
 * <ol> </ol>
 * <li>The key algorithm should include:
 * 		<ol> DESede
 * 		<ol> or
 * 		<ol> AES
 * 		<ol>
 * </li>
 * <ol> </ol>
 * <li>The cipher scheme should include
 * 		<ol> DESede/ECB/PKCS5Padding
 * 		<ol> or
 * 		<ol> AES/ECB/PKCS5Padding
 * 		<ol> 
 * </li>
 *</ul>
</p>
 * <p><b>NOTE:</b> The JavaDoc help that was created will assume that you are using
 * "keyAlgorithm = DESede" and "cipherScheme = "DESede/ECB/PKCS5Padding"</p> 
 */

public class EAESecurity {

	/**
	 * Secret key from the latest initialize; every keyed call replaces it, so that key also
	 * governs later single-argument calls.
	 */
	static Key mKey;
	/**
	 * Both start empty and are set on every initialize, either from properties or to the DESede
	 * defaults.
	 */
	static String mKeyAlgorithm = "";
	static String mCipherAlgorithm = "";
	/**
	 * One cipher instance is shared by every method; each use calls init first, so the mode and
	 * key come from the current call rather than earlier use.
	 */
	static Cipher mCipher;
	static BASE64Decoder b64decoder;
	static BASE64Encoder b64encoder;

	/**
	 * Runs initialize with the given key, printing any failure and rethrowing it unchecked so the
	 * constructor need not declare Exception.
	 */
	EAESecurity(String keyStr) {
		try {
			initialize(keyStr);
		} catch (Exception e) {
			System.out.println(e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Must run before any encrypt or decrypt; every keyed method calls it, rebuilding all shared
	 * state from the current properties.
	 */
	static void initialize(String keyString) throws Exception {
		
		// Expect to find the property file at top level of the classpath
		try {
			
			String filepath = "eaeUtil.properties";
			URL propertiesURL = ClassLoader.getSystemResource(filepath);
			// When the file is absent nothing is loaded, and -D properties or the built-in
			// defaults apply.
			if (propertiesURL != null) {
				InputStream is = propertiesURL.openStream();
				// The current system properties become defaults beneath the loaded file, and the
				// result replaces the system properties, so file entries override -D values of the
				// same name while all others stay visible.
				Properties props = new Properties(System.getProperties());
				props.load(is);
				is.close();
				System.setProperties(props);
			}
			
		} catch (FileNotFoundException fnf) {
			System.err.println("eaeUtil.properties not found");
			fnf.printStackTrace();
			throw fnf;
		} catch (IOException ex) {
			ex.printStackTrace();
			System.err.println("eaeUtil.properties failed to be loaded");
			throw ex;
		}
		
		String algo = System.getProperty("keyAlgorithm");
		String cipherTrans = System.getProperty("cipherAlgorithm");
		
		if (algo == null) {
			mKeyAlgorithm = "DESede";
		} else {
			mKeyAlgorithm = algo;
		}
		if (cipherTrans == null) {
			mCipherAlgorithm = "DESede/ECB/PKCS5Padding";
		} else {
			mCipherAlgorithm = cipherTrans;
		}
		
		String securityProvider = System.getProperty("securityProvider");
		// Without a securityProvider property SunJCE is registered; otherwise the named class is
		// created through its no-argument constructor and registered. Adding a provider already
		// installed under the same name leaves the provider list unchanged.
		if (securityProvider == null) {
			// Add SUNJCE Cryptographic Provider
			Security.addProvider(new SunJCE());
		}else {
			Security.addProvider((Provider) Class.forName(
				securityProvider).newInstance());	
		}
		
		// Build the secret key from the key string
		byte[] raw = keyString.getBytes();

		// Only the exact name AES takes the raw bytes as they are, leaving the length check to
		// cipher init; any other name goes through DESedeKeySpec, which reads the first 24 bytes
		// and rejects fewer.
		if(mKeyAlgorithm.equals("AES")) {
			mKey = new SecretKeySpec(raw, mKeyAlgorithm);	
		} else  {
			DESedeKeySpec keyspec = new DESedeKeySpec(raw);
			SecretKeyFactory keyfactory = SecretKeyFactory.getInstance(mKeyAlgorithm);
			mKey = keyfactory.generateSecret(keyspec);
		}
		
		// Now we can create the cipher
		
		mCipher = Cipher.getInstance(mCipherAlgorithm);
		b64decoder = new BASE64Decoder();
		b64encoder = new BASE64Encoder();
	}

	/**
	* Encrypt a String using the current key.
	*
	* @param	clearText
	* 			  String message to be encrypted
	* @return	cipherText
	*    		  Encrypted message as a String
	* @exception	Nested exception where there is an error preventing the
	*			  encryption.
	* @see <I>EAESecurity.encrypt(clearText, keyAsString)</i> creates an encrypted message
	* 	   based on the provider, key algorithm, and cipher algorithm from the property
	* 	   file.
	*/

	public static String encrypt(String clearText) throws Exception {

		// Uses the key from the last initialize; before any initialize mCipher is null and this
		// call throws NullPointerException.
		mCipher.init(Cipher.ENCRYPT_MODE, mKey);
		byte[] cleartext = clearText.getBytes("UTF8");

		// Padding rounds up to whole blocks: "How are You" is 11 UTF-8 bytes, which become 16
		// bytes under DESede/PKCS5Padding with its 8-byte blocks, and those encode to 24 Base64
		// characters.
		byte[] ciphertext = mCipher.doFinal(cleartext);
		return b64encoder.encode(ciphertext);
	}

	/**
	* Decrypt a given String using the current key.
	*
	* @param	cipherText
	* 			  String message
	* @return	clearText
	*    		  Clear text of the message
	* @exception	Nested exception where there is an error preventing the
	*			  decryption.
	* @see <I>EAESecurity.decrypt(clearText, keyAsString)</i> creates a clear text message
	* 	   based on the provider, key algorithm, and cipher algorithm from the property
	* 	   file.
	*/

	public static String decrypt(String cipherText) throws Exception {
		
		mCipher.init(Cipher.DECRYPT_MODE, mKey);
		byte[] ciphertext = b64decoder.decodeBuffer(cipherText);

		// doFinal throws when the decoded length is not a whole number of blocks or the padding
		// does not check out, which a wrong key usually causes.
		byte[] cleartext = mCipher.doFinal(ciphertext);
		return new String(cleartext, "UTF8");
	}

	/**
	* Decrypt a given String using the specified key and the current parameters
	*
	* @param	cipherText
	* 			  String message
	* @param	keyString
	* 			  The key used to decrypt 
	* 
	* @return	clearText
	*    		  Clear text of the message
	* @exception	Nested exception where there is an error preventing the
	*			  decryption.
	* @see <I>EAESecurity.decrypt(clearText, keyAsString)</i> creates a clear text message
	* 	   based on the provider, key algorithm, and cipher algorithm from the property
	* 	   file.
	*/
	public static String decrypt(String cipherText,String keyString)
		throws Exception {

		// Rebuilds the shared key and cipher from keyString, then decrypts exactly as the
		// single-argument form does.
		initialize(keyString);
		mCipher.init(Cipher.DECRYPT_MODE, mKey);
		byte[] ciphertext = b64decoder.decodeBuffer(cipherText);

		byte[] cleartext = mCipher.doFinal(ciphertext);
		return new String(cleartext, "UTF8");
	}

	/**
	* Encrypt given String using the specified key and the current parameters
	*
	* @param	clearText
	* 			  String message
	* @param	keyString
	* 			  The key used to encrypt 
	* 
	* @return	cipherText
	*    		  Encrypted message as a String
	* @exception	Nested exception where there is an error preventing the
	*			  encryption.
	* @see <I>EAESecurity.encypt(clearText, keyAsString)</i> creates a encrypted text message
	* 	   based on the provider, key algorithm, and cipher algorithm from the property
	* 	   file.
	*/

	public static String encrypt(String clearText,String keyString)
		throws Exception {

		// Rebuilds the shared key and cipher from keyString, then encrypts exactly as the
		// single-argument form does.
		initialize(keyString);
		mCipher.init(Cipher.ENCRYPT_MODE, mKey);
		byte[] cleartext = clearText.getBytes("UTF8");

		byte[] ciphertext = mCipher.doFinal(cleartext);
		return b64encoder.encode(ciphertext);
	}

	/**
	* Encrypt a file using the specified key and the current parameters and put
	* it into the output file.
	*
	* @param	InFileName
	*     		  Filename with clear text messages (one per line)
	* @param	OutFileName
	*     		  Filename of the file that will contain the encrypted messages
	* @param	keyString
	* 			  The key used to encrypt 
	* 
	* @exception	Nested exception where there is an error preventing the
	*			  encryption.
	*/
	public static void encryptFile(
		String InFileName,
		String OutFileName,
		String keyString)
		throws Exception {

		initialize(keyString);

		BufferedReader fp = null;
		String clearTextBuf = null;
		String encryptedStr = null;
		StringBuffer strBuff = null;
		
		// FileReader decodes with the platform default charset; the text is later encrypted as
		// UTF-8.
		fp = new BufferedReader(new FileReader(InFileName));

		strBuff = new StringBuffer();
		
		// Read the clear text file
		String line;
		boolean firstLine = true;
		// Lines are rejoined with the platform separator and no trailing one: "a\r\nb\n" becomes
		// "a", separator, "b", so the last newline is dropped and line endings follow the
		// platform.
		while ((line = fp.readLine()) != null) {
			if ( !firstLine) {
				strBuff.append(System.getProperty("line.separator"));
			} else {
				firstLine = false;
			}
			strBuff.append(line);			
		}
		fp.close();
		
		// Encrypt the file
		clearTextBuf = strBuff.toString();
		
		// The whole file is encrypted as one message, so the output holds a single Base64 text
		// rather than one entry per input line.
		encryptedStr = EAESecurity.encrypt(clearTextBuf);
		
		// Output encrypted text
		PrintStream pbuf = new PrintStream(new FileOutputStream(OutFileName));
		// print adds no newline after the encoded text, and the FileOutputStream replaces any
		// existing file.
		pbuf.print(encryptedStr);
		
		pbuf.close();
	}
	
	/**
	* Return the decrypted file
	*
	* @param	inFile
	*     	Filename with encrypted messages
	* @param	keyString
	*     The key used to encrypt the file
	* @return output the clear text messages
	* @exception	Nested exception where there is an error preventing the
	*			  decryption.
	*/
	public static String decryptFile (String inFile, String keyString)  throws Exception {

		BufferedReader fp = null;
		String clearTextMsg = null;
		
		StringBuffer strB = null;
		
		// Reads and decrypts like the file-writing overload, but only returns the clear text.
		EAESecurity.initialize(keyString);
		fp = new BufferedReader(new FileReader(inFile));
		
// Read the encrypted file
		String line;
		boolean firstLine = true;
		strB = new StringBuffer();

		// Lines of encoded text are rejoined with the platform separator, so Base64 written over
		// several lines reaches the decoder as one string.
		while ((line = fp.readLine()) != null) {
			if ( !firstLine) {
				strB.append(System.getProperty("line.separator"));
			} else {
				firstLine = false;
			}
			strB.append(line);
		}
		fp.close();
		
		// Get the clear text message
		// We expect and have a new line at the end of file.
		strB.append(System.getProperty("line.separator"));
		
		clearTextMsg = EAESecurity.decrypt(strB.toString());
		return clearTextMsg;
		
	}

	/**
	* Decrypt a file to another file using the specified key and
	* the current parameters
	*
	* @param	inFile
	*     Filename with encrypted message
	* @param	outFile
	*     	output File with the clear text message
	* @param	keyString
	* 			  The key used to decrypt 
	* @return the clear text message written to the output file
	* @exception	Nested exception where there is an error preventing the
	*			  decryption.
	*/

	public static String decryptFile (String inFile, String outFile, String keyString)  throws Exception {
		BufferedReader fp = null;
		String clearTextStr = null;
		PrintStream pbuf =  null;
		StringBuffer strB = null;
		
		EAESecurity.initialize(keyString);
		fp = new BufferedReader(new FileReader(inFile));
		
// Read the encrypted file
		String line;
		boolean firstLine = true;
		strB = new StringBuffer();

		while ((line = fp.readLine()) != null) {
			if ( !firstLine) {
				strB.append(System.getProperty("line.separator"));
			} else {
				firstLine = false;
			}
			strB.append(line);
		}
		fp.close();
		
		// Get the clear text message and write out to file
		// We expect and have a new line at the end of file.
		strB.append(System.getProperty("line.separator"));
		clearTextStr = EAESecurity.decrypt(strB.toString());
		pbuf = new PrintStream(new FileOutputStream(outFile));
		// The file gets the clear text plus one platform separator, while the caller gets it
		// without: decrypting "a" writes "a" and a newline but returns "a".
		pbuf.print(clearTextStr+System.getProperty("line.separator"));
		pbuf.close();
		return clearTextStr;
		
	}
	
	/**
	* getClearTextFromEncryptedFile will decrypt the contents of a file using the specified key 
	* @param	inFile
	*     		  Filename with encrypted messages (one per line)
	* @param	keyString
	* 			  The key used to decrypt 
	* @return the clear text message
	* 
	* @exception	Nested exception where there is an error preventing the
	*			  decryption.
	*/
	public static String getClearTextFromEncryptedFile(String inFile, String keyString)
		throws Exception {

		BufferedReader fp = null;
		String clearTextStr= null;
		
		StringBuffer strB = null;
		
		// Reads, rejoins and decrypts exactly as decryptFile(inFile, keyString) does and returns
		// the same text.
		EAESecurity.initialize(keyString);
		fp = new BufferedReader(new FileReader(inFile));
		
// Read the encrypted file
		String line;
		boolean firstLine = true;
		strB = new StringBuffer();

		while ((line = fp.readLine()) != null) {
			if ( !firstLine) {
				strB.append(System.getProperty("line.separator"));
			} else {
				firstLine = false;
			}
			strB.append(line);
		}
		fp.close();
		
		// Get the clear text message
		// We expect and have a new line at the end of file.
		strB.append(System.getProperty("line.separator"));
		clearTextStr = EAESecurity.decrypt(strB.toString());
		
		return clearTextStr;
	}
	
	/**
	* encrypt a String
	*
	* @param	clearText
	*     Clear text message
	*	@param OutFileName
	*	  Filename to write encrypted message (one per line)
	* @param	keyString
	* 			  The key used to encrypt 
	* @exception	Nested exception where there is an error preventing the
	*			  encryption.
	*/

	public static void encrypt(String clearText, String OutFileName, String keyString)
		throws Exception {
		String ciphertext = null;
		// The keyed overload rebuilds all shared state from keyString; the Base64 result is then
		// written with no trailing newline, replacing any existing file.
		ciphertext = EAESecurity.encrypt(clearText, keyString);
		PrintStream pbuf =  new PrintStream(new FileOutputStream(OutFileName));
		// Output encrypted text
		pbuf.print(ciphertext);
		pbuf.close();
	}
}
