/*
 * Checked exception used by the util classes, wrapping a cause or carrying a message.
 */
package com.cyrinex.ewsdk.util;

public class EwException extends Exception {

    EwException(Exception ex){
        super(ex);
    }

    public EwException(String msg){
        super(msg);
    }
}
