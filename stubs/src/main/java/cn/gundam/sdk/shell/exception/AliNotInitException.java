// Stand-in for the UC game SDK exception thrown before initSdk.
package cn.gundam.sdk.shell.exception;

public class AliNotInitException extends Exception {
    public AliNotInitException(String message) { super(message); }
}
