/*
 * Checked exception with no members, created only without a message.
 */
package com.drabetro.mobile.exception;

public class DataException extends Exception {

}
