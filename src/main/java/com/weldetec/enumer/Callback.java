/*
 * The job a result belongs to; the tests match it by name, as in "PAY".
 */
package com.weldetec.enumer;

public enum Callback {
    INIT, LOGIN, LOGOUT, SWITCH_ACCOUNT, PAY
}
