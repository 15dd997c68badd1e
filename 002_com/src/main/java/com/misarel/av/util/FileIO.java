/*
 * Declares a class with no fields, methods or behaviour.
 */
package com.misarel.av.util;

public class FileIO {
}
