/*
 * Builds a drop-down menu actor: a black header label at the top and, beneath it, a white panel of
 * stacked entry labels that fades in and out. Clicking the header reports index -1 to the
 * MenuElementListener and toggles the panel. Clicking an entry moves the check mark, if enabled,
 * and reports the entry's index and text. For the OPTIONS menu, moving the check also stores the
 * chosen index as the game mode in preferences.
 */
package com.galmemex.ballerburg.util;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.galmemex.ballerburg.ui.BBActor;
import com.galmemex.ballerburg.ui.BBLabel;
import com.galmemex.ballerburg.ui.MenuElementListener;

import java.util.LinkedList;

public class MenuElement extends BBActor {

    /**
     * Menu keys passed to the listener; only OPTIONS changes state here, through updateCheck.
     */
    public static  int DESK = 0;
    public static  int GAME = 1;
    public static  int OPTIONS = 2;

    private int key;
    private boolean isMenu;
    private BBActor subMenu;
    private LinkedList<BBLabel> subMenus = new LinkedList<BBLabel>();
    private Image titleBg;
    private BBLabel title;
    private Image check;

    private MenuElementListener menuElementListener;

    public MenuElement(final int key, final MenuElementListener menuElementListener, String name, String... subMenuNames){

        this.key = key;
        this.menuElementListener = menuElementListener;

        final float cellHeight = 120;
        float padding = 10;
        // Room for the header plus one cell per entry plus padding: three entries give
        // (3+1)*120+10 = 490, and the panel beneath the header gets 490-120-10 = 360, exactly
        // three cells.
        float menuHeight = (subMenuNames.length + 1) * cellHeight + padding ;
        float width = 380;
        float subWidth = 950;
        float marginLeft = 126.666667f;

        // .................................
        // Sub menu background
        // .................................
        setSize(width, menuHeight);
        // The panel is wider than the element and starts marginLeft in from its left edge,
        // anchored at the bottom.
        subMenu = setActorPosition(setSize(addActor(), subWidth, menuHeight - cellHeight - padding), marginLeft, 0, Align.bottomLeft);
        subMenu.copySize(subMenu, subMenu.addColorImage(Color.WHITE));

        // .................................
        // Entries and labels for sub menu
        // .................................
        for(int i = 0 ; i < subMenuNames.length; i++) {
            // Entries are created from last name to first, so subMenus holds the labels in reverse
            // of subMenuNames, while index keeps the original position reported to the listener.
            final int index = subMenuNames.length - i - 1;

            final BBLabel label = subMenu.setSize(subMenu.addLabel
                    (BBAssetManager.FONT_L, subMenuNames[index], Align.left), subMenu.getWidth(), cellHeight);
            subMenus.add(label);
            label.addListener(new ClickListener() {
                public void clicked(InputEvent event, float x, float y) {
                    updateCheck(index);
                    menuElementListener.clicked(MenuElement.this, key, index, label.getText());
                }
            });
            label.addClickSound();

            // first entry keeps its position, the others stack on the previous one
            if(i != 0) {
                subMenu.alignOnLastActor(label, 0, Align.top, Align.bottom);
            }
        }

        // .................................
        // Menu header
        // .................................
        float centerWidth = 380;
        float centerHeight = 120;

        // Anchored by its top-left corner at the element's full height, so the header fills the
        // top cell above the panel.
        titleBg = setActorPosition(setSize(addColorImage(Color.BLACK), centerWidth, centerHeight), 0, getHeight(), Align.topLeft);

        title = (BBLabel) copyPositionAndSize(titleBg, colorLabel
                (alignLabel(addLabel(BBAssetManager.FONT_L, name, Align.left), Align.left), Color.WHITE));
        title.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // pass -1 to listener to indicate the menu header is clicked and not one of the sub entries
                menuElementListener.clicked(MenuElement.this, key, -1, title.getText());
                if(!isMenu){
                    enableMenu();
                }else{
                    disableMenu();
                }
            }
        });
        title.addClickSound();
        // Menus start closed.
        disableMenu();
    }

    /**
     * Does nothing until enableCheck has run, which also skips the game mode write. Because
     * subMenus is reversed, child is mapped back: with three entries, child 0 picks
     * subMenus.get(2), the label made for subMenuNames[0].
     */
    private void updateCheck(int child){
        if(check != null) {
            alignToActor(check, subMenus.get(subMenus.size() - child - 1), -60, Align.left, Align.right);
            if(key == OPTIONS){
                GameManager.getI().getPref().setGameMode(child);
            }
        }
    }

    public void enableCheck(){
        if(check == null) {
            // Created only once. It stays unpositioned until a click on a sub entry places it.
            check = subMenu.addImage("png/ui/check");
        }
    }

    public void enableMenu(){
        titleBg.setColor(Color.WHITE);
        title.setColor(Color.BLACK);
        subMenu.fadeIn();
        isMenu = true;
        // Raises the whole element above its siblings so the open panel draws over them.
        toFront();
    }

    public boolean isCheckEnabled(){
        return check != null;
    }

    public void disableMenu(){
        titleBg.setColor(Color.BLACK);
        title.setColor(Color.WHITE);
        subMenu.fadeOut();
        isMenu = false;
    }

}
