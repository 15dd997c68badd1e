/*
 * Wraps android.util.Log behind a process-wide debug switch. e always logs, with a tag naming the
 * calling class and method and a message prefixed by the caller's file and line. d and i log only
 * when debug is on, under the fixed tag EwLog, and v adds the caller tag to its message.
 */
package com.cyrinex.ewsdk.util;

import android.util.Log;

public class EwLog {

    private static final String TAG = "EwLog";

    /**
     * Off by default, so d, v and i print nothing until setDebug(true).
     */
    private static boolean m_debug = false;

    public static boolean isDebug() {
        return m_debug;
    }

    public static void setDebug(boolean m_debug) {
        EwLog.m_debug = m_debug;
    }

    public static void e(String log){
        try {
            Log.e(getCurrentTag(), getTargetStackTraceElement(log));
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public static void d(String log) {
        if (m_debug) {
            Log.d(TAG,log);
        }
    }

    public static void v(String msg) {
        if(m_debug) {
            Log.v(TAG, String.format("%s:%s", getCurrentTag(), msg));
        }
    }

    public static void i(String log){
        if(m_debug){
            Log.i(TAG, log);
        }
    }

    /**
     * Builds the tag from fixed stack depths: frame 4 is taken as the code that called the logger
     * and frame 5, when present, as its caller, giving for example Foo:bar()->Baz:qux(). The
     * depths are counted for a call made from e or v inside one argument expression, so calling
     * this from elsewhere names other frames.
     */
    private static String getCurrentTag(){

        String currentTag = null;
        StackTraceElement[] stackElements = Thread.currentThread().getStackTrace();

        if(stackElements.length >= 6){
            String[] parentClassParts = Thread.currentThread().getStackTrace()[5].getClassName().split("[.]");
            String parentClassName = parentClassParts[parentClassParts.length - 1];
            String parentMethodName = Thread.currentThread().getStackTrace()[5].getMethodName();
            currentTag = String.format("%s:%s()", parentClassName, parentMethodName);
        }

        String[] classParts = Thread.currentThread().getStackTrace()[4].getClassName().split("[.]");
        String className = classParts[classParts.length - 1];
        String methodName = Thread.currentThread().getStackTrace()[4].getMethodName();
        if(stackElements.length >= 6){
            return String.format("%s->%s:%s()", currentTag, className, methodName);
        } else {
            return String.format("%s:%s()", className, methodName);
        }
    }

    /**
     * Scans the stack from the top and picks the first frame that follows an EwLog frame without
     * being one, which is the code that called into the logger, and formats it as
     * (File.java:42):msg. If no such frame exists, the dereference below throws and e catches it
     * without logging.
     */
    private static String getTargetStackTraceElement(String msg) {
        // find the target invoked method
        StackTraceElement targetStackTraceElement = null;
        boolean shouldTrace = false;
        for (StackTraceElement stackTraceElement : Thread.currentThread().getStackTrace()) {
            boolean isLogMethod = stackTraceElement.getClassName().equals(EwLog.class.getName());
            if (shouldTrace && !isLogMethod) {
                targetStackTraceElement = stackTraceElement;
                break;
            }
            shouldTrace = isLogMethod;
        }
        return "("+targetStackTraceElement.getFileName()+":"+targetStackTraceElement.getLineNumber()+"):"+msg;
    }
}
