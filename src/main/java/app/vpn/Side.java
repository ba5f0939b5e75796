/*
 * Four constants, NONE, START, END and BOTH, with no behavior of their own.
 */
package app.vpn;

public enum Side {
    NONE,
    START,
    END,
    BOTH,
}
