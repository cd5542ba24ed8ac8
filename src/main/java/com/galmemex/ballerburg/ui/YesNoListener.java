/*
 * Callback with empty yes and no hooks, so a subclass overrides only the answers it needs.
 */
package com.galmemex.ballerburg.ui;

public class YesNoListener {
	public void yes(){}
	public void no(){}
}
