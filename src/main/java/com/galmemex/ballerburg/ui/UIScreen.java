/*
 * Creates every shared dialog box of a screen once and exposes each through a getter so other
 * code, such as the shop, can show it. The constructor places the boxes, wires the connecting
 * box's cancel to unsubscribe from the online server, and registers a server listener that maps
 * each incoming message code to the box that should fade in or out. Some boxes share a type but
 * are separate instances, so for example an error and a plain message can be faded independently.
 */
package com.galmemex.ballerburg.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.galmemex.ballerburg.util.BBAssetManager;
import com.galmemex.ballerburg.util.GameManager;
import com.galmemex.ballerburg.util.OnlineServer;
import com.galmemex.ballerburg.util.ServerListener;

import org.json.JSONObject;

public class UIScreen extends ScreenActor {

    //all ui element
    protected CastleSelectBox castleSelectBox;
    protected ShopBox shopBox;
    protected GenericBox messageBox;
    protected GenericBox creditChangeBox;
    protected GenericBox yesNoBox;
    protected GenericBox gameRequestBox;
    protected GenericBox yesNoBoxObligation;
    protected VoucherBox voucherBox;
    protected GenericBox loadingBox;
    protected ChooseStakeBox chooseStakeBox;
    protected GenericBox gameInviteLoadingBox;
    protected GenericBox reconnectBox;
    protected GenericBox connectingBox;
    protected GenericBox errorBox;

    private GenericBox updateBox;

    public UIScreen(int key) {
        super(key);

        // The castle select box starts faded out; the other boxes are left as their constructors
        // set them.
        castleSelectBox = setToCenter(addBBActor(new CastleSelectBox()));
        castleSelectBox.fadeOut();
        shopBox = setToCenter(addBBActor(new ShopBox()));

        messageBox = setToCenter(addBBActor(new GenericBox(Box.MESSAGE_BOX)));
        creditChangeBox = setToCenter(addBBActor(new GenericBox(Box.CREDIT_CHANGE)));
        yesNoBox = setToCenter(addBBActor(new GenericBox(Box.YES_NO_BOX)));

        gameRequestBox = setToCenter(addBBActor(new GenericBox(Box.GAME_REQUEST)));
        yesNoBoxObligation =  setToCenter(addBBActor(new GenericBox(Box.YES_NO_BOX_OBLIGATION)));

        // The voucher box is anchored at the top centre, below BOX_TOP_PAD, instead of the screen
        // centre.
        voucherBox = setActorPosition(addBBActor(new VoucherBox()), getWidthH(), getHeight() - BBAssetManager.BOX_TOP_PAD, Align.top);
        loadingBox = setToCenter(addBBActor(new GenericBox(Box.LOADING_BOX)));

        chooseStakeBox = setToCenter(addBBActor(new ChooseStakeBox()));
        gameInviteLoadingBox = setToCenter(addBBActor(new GenericBox(Box.GAME_INVITE_LOADING)));

        // Separate LOADING_BOX and MESSAGE_BOX instances from loadingBox and messageBox, so
        // reconnect and error notices do not interfere with loading or ordinary messages.
        reconnectBox = setToCenter(addBBActor(new GenericBox(Box.LOADING_BOX)));
        connectingBox = setToCenter(addBBActor(new GenericBox(Box.CONNECTING_BOX)));
        errorBox = setToCenter(addBBActor(new GenericBox(Box.MESSAGE_BOX)));

        updateBox = setToCenter(addBBActor(new GenericBox(Box.UPDATE_BOX)));

        // Cancelling while connecting unsubscribes from the online server.
        connectingBox.addCancelListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameManager.getI().getOnlineServer().unsubscribe();
            }
        });



        // Registered once for each UIScreen that is built; codes that match none of the branches
        // are ignored.
        GameManager.getI().getOnlineServer().addServerListener(new ServerListener() {
            @Override
            public void onDataReceive(String code, JSONObject data) {
                if(code.equals(OnlineServer.VOUCHER_ERROR)){
                    loadingBox.fadeOut();
                    errorBox.fadeInMessageWithKey("voucherErrorTitle", "voucherErrorBody");
                }else if(code.equals(OnlineServer.VOUCHER_RECEIVED)) {
                    loadingBox.fadeOut();
                    // A voucher worth 0 credits closes the loading box without showing a credit
                    // change.
                    if(GameManager.getI().getOnlineServer().getVoucherCredit() != 0) {
                        creditChangeBox.fadeInCreditChange(GameManager.getI().getOnlineServer().getVoucherCredit());
                    }
                } else if(code.equals(OnlineServer.INVITE_SEND_SUCCESS)){
                    messageBox.fadeInMessageWithKey("inviteBoxTitleSend", "inviteBoxBodySend");
                    // The credit gain is deferred until the message box fades out, through a
                    // listener set on the shared message box.
                    messageBox.setBbActorListener(new BBActorListener() {
                        @Override
                        public void onFadeOut() {
                            // A sender's reward comes from GameManager, and a receiver's reward
                            // comes from the online server.
                            creditChangeBox.fadeInCreditChange(GameManager.getI().getInviteCredit());
                        }
                    });
                } else if(code.equals(OnlineServer.INVITE_RECEIVE_SUCCESS)){
                    messageBox.fadeInMessage(GameManager.getI().getTranslator().getText("inviteBoxTitleReceive"),GameManager.getI().getOnlineServer().getInviteNames());
                    messageBox.setBbActorListener(new BBActorListener() {
                        @Override
                        public void onFadeOut() {
                            creditChangeBox.fadeInCreditChange(GameManager.getI().getOnlineServer().getInviteCredit());
                        }
                    });
                } else if(code.equals(OnlineServer.GAME_INVITE_DECLINE)){
                    // A missing name falls back to an empty string in the decline text.
                    messageBox.fadeInMessage(GameManager.getI().getTranslator().getText("gameInviteDeclineTitle"), GameManager.getI().getTranslator().getText("gameInviteDeclineBody", data.optString("name", "")));
                    gameInviteLoadingBox.fadeOut();
                } else if(code.equals(OnlineServer.GAME_INVITE_CANCEL)){
                    gameRequestBox.fadeOut();
                } else if(code.equals(OnlineServer.RECOVER_CONNECTION)){
                    // The reconnect notice is shown only on the game screen while the game is not
                    // over; RECOVER_DONE fades the box out in every case.
                    if(GameManager.getI().getScreenKey() == BBScreen.GAME_SCREEN && !GameManager.getI().getGameScreenActor().isGameOver()){
                        reconnectBox.fadeInMessageWithKey("connectionErrorRecoverTile", "connectionErrorRecoverBody");
                    }
                } else if(code.equals(OnlineServer.RECOVER_DONE)){
                    reconnectBox.fadeOut();
                }
            }
        });
    }

    public CastleSelectBox getCastleSelectBox() {
        return castleSelectBox;
    }

    public ShopBox getShopBox() {
        return shopBox;
    }

    public GenericBox getMessageBox() {
        return messageBox;
    }

    public GenericBox getCreditChangeBox() {
        return creditChangeBox;
    }

    public GenericBox getYesNoBox() {
        return yesNoBox;
    }

    public GenericBox getGameRequestBox() {
        return gameRequestBox;
    }

    public GenericBox getConnectingBox() {
        return connectingBox;
    }

    public GenericBox getErrorBox() {
        return errorBox;
    }

    public GenericBox getYesNoBoxObligation() {
        return yesNoBoxObligation;
    }

    public VoucherBox getVoucherBox() {
        return voucherBox;
    }

    public void setVoucherBox(VoucherBox voucherBox) {
        this.voucherBox = voucherBox;
    }

    public GenericBox getLoadingBox() {
        return loadingBox;
    }

    public void setLoadingBox(GenericBox loadingBox) {
        this.loadingBox = loadingBox;
    }

    public ChooseStakeBox getChooseStakeBox() {
        return chooseStakeBox;
    }

    public GenericBox getGameInviteLoadingBox() {
        return gameInviteLoadingBox;
    }

    public GenericBox getUpdateBox() {
        return updateBox;
    }
}
