/*
 * Checked exception with a message; PayerEncryption throws it when a transfer exceeds the total.
 */
package cn.dralatia.sdk.HmEncryption.Exception;

public class HmTransferException extends Exception{

	public HmTransferException(String message) {
		super(message);
	}
	
	public void printStackTrace() {  
        super.printStackTrace();  	
    }
}
