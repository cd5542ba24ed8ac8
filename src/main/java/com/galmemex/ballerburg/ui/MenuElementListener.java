/*
 * Callback for clicks on a menu element, with event, control index and text.
 */
package com.galmemex.ballerburg.ui;

import com.galmemex.ballerburg.util.MenuElement;

public interface MenuElementListener {

    void clicked(MenuElement menuElement, int event, int controlIndex, String s);
}
