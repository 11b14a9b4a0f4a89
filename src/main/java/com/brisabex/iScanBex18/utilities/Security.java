package com.brisabex.iScanBex18.utilities;

/**
 * Provide simple text obfuscation
 * <h2>Includes:</h2>
 * <ul>
 * <li>Call encrypt method to change data to scrambled text</li>
 * <li>Call decrypt method to change scrambled text to plain text</li>
 * </ul>
 */
public class Security {

	/**
	 * Encrypt plain text to scrambled text
	 * @param originalString Original string
	 * @param key Key for scrambled text
	 * @return Scrambled text
	 */
	public static String encrypt( String originalString, int key){
		// Each character is shifted up by key, and results past '~' (126) wrap round to start
		// again at ' ' (32). With key 3, '}' (125) gives 128, which wraps to '!' (33).
		StringBuilder encrypted = new StringBuilder();
		
		for(int i=0; i<originalString.length(); i++){
			int originCharValue = (int)originalString.charAt(i);
			int resultCharValue = originCharValue + key;
			if(resultCharValue > 126){
				encrypted.append((char) (' ' + (resultCharValue - 127)));
			} else{
				encrypted.append((char) (resultCharValue));
			}
		}
		
		return encrypted.toString();
	}


	/**
	 * Decrypt scrambled text to plain text
	 * @param encryptedString Scrambled text
	 * @param key Key for plain text
	 * @return Plain text
	 */
	public static String decrypt( String encryptedString, int key){
		// Reverses encrypt by shifting down by key, and results below ' ' wrap back to the top.
		// With key 3, '!' (33) gives 30, which wraps to 127 + (30 - 32) = 125, '}'.
		StringBuilder originalString = new StringBuilder();
		
		for(int i=0; i<encryptedString.length(); i++){
			int originCharValue = (int)encryptedString.charAt(i);
			int resultCharValue = originCharValue - key;
			if(resultCharValue < ' '){
				originalString.append((char) (127 + (resultCharValue - ' ')));
			} else{
				originalString.append((char) (resultCharValue));
			}
		}
		
		return originalString.toString();
	}
}
