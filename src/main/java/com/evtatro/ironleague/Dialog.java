/*
 * Declares an empty public class named Dialog, with no fields or methods.
 */
package com.evtatro.ironleague;

public class Dialog {

}
