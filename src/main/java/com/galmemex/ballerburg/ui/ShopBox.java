/*
 * Builds the shop dialog and connects it to the in-app purchase system. The left column holds the
 * four store offers (IAP data indices 0 to 3), and the right column holds the free-ad, invite and
 * voucher entries (indices 4, 5 and 6). Each entry is a full-size button under non-touchable
 * labels, and the title or price labels are kept in a list in creation order so the purchase
 * observer can write local prices at the same index. Clicking a store entry shows a dimming
 * overlay and starts a purchase; the observer's purchase, error and cancel callbacks hide the
 * overlay again, and a successful purchase shows the credit gain.
 */
package com.galmemex.ballerburg.ui;

import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.PurchaseSystem;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.galmemex.ballerburg.actions.RunAction;
import com.galmemex.ballerburg.util.BBAssetManager;
import com.galmemex.ballerburg.util.BBLogger;
import com.galmemex.ballerburg.util.GameManager;
import com.galmemex.ballerburg.util.IAPData;
import com.galmemex.ballerburg.util.NativeListener;

import java.util.LinkedList;

public class ShopBox extends Box {
    /**
     * Width of the title and of each entry; elementHeight is each entry's height.
     */
    private float w = 650;
    private float elementHeight = 100;

    /**
     * Keys of the non-store entries; they also index GameManager's IAP data list (for credit
     * values) and the labels list.
     */
    private int FREE = 4;
    private int INVITE = 5;
    private int VOUCHER = 6;
    /**
     * Dimming overlay that covers the shop while a purchase is running.
     */
    private Image black;
    /**
     * One label per addBuyElement call; index i lines up with IAP data index i only because the
     * constructor adds keys 0 through 6 in order.
     */
    private LinkedList<BBLabel> labels;

    public ShopBox() {
        super(SHOP_BOX);
        initBoxImage(BBAssetManager.BOX_0, 1500, 800);
        addBackgroundFadeOutAndDimmer();
        labels = new LinkedList<BBLabel>();

        BBLabel title = addLabel(BBAssetManager.FONT_L, BBAssetManager.BOX_3, GameManager.getI().getTranslator().getText("shopTitle"));
        title = setSize(title, w, 120);
        setActorPosition(title, getWidthH(), getHeight() - BBAssetManager.BOX_TOP_PAD, Align.top);


        // Entries are built in key order 0 to 6; reordering these calls would shift the labels
        // list against the IAP indices used in handleInstall.
        BBActor temp = addBuyElement(0);
        // The store column starts 50 from the left edge and 200 below the top; the other column
        // mirrors it from the right edge.
        setActorPosition(temp, 50, getHeight() - 200, Align.topLeft);
        temp = addBuyElement(1);
        alignOnLastActor(temp, 10, Align.bottom, Align.top);
        temp = addBuyElement(2);
        alignOnLastActor(temp, 10, Align.bottom, Align.top);
        temp = addBuyElement(3);
        alignOnLastActor(temp, 10, Align.bottom, Align.top);


        temp = addBuyElement(FREE);
        setActorPosition(temp, getWidth() - 50, getHeight() - 200, Align.topRight);
        temp = addBuyElement(INVITE);
        alignOnLastActor(temp, 10, Align.bottom, Align.top);
        temp = addBuyElement(VOUCHER);
        alignOnLastActor(temp, 10, Align.bottom, Align.top);


        // Footer text embeds the ad-free credit preference, wraps to the box width minus 100 and
        // sits 50 above the bottom.
        BBLabel label = layoutLabelWidth(addLabel(BBAssetManager.FONT_M, BBAssetManager.BOX_2, GameManager.getI().getTranslator().getText("noAdText", "" + GameManager.getI().getPref().getAdFreeCredit())), getWidth() - 100);
        setActorPosition(label, getWidthH(), 50, Align.bottom);

        // Sized worldWidth by worldWidth and hidden until fadeInBlack shows it and brings it to
        // the front.
        black = setToCenter(setSize(addColorImage(GameManager.getI().getBlackTransparent(), true), GameManager.getI().getWorldWidth(), GameManager.getI().getWorldWidth()));
        black.setVisible(false);

        // Offers and the observer are set up only when a platform purchase manager exists.
        if (PurchaseSystem.hasManager()) {
            PurchaseManagerConfig config = new PurchaseManagerConfig();

            // Only IAP entries 0 to 3 are registered as consumable offers.
            config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier(GameManager.getI().getIapData().get(0).getId()));
            config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier(GameManager.getI().getIapData().get(1).getId()));
            config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier(GameManager.getI().getIapData().get(2).getId()));
            config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier(GameManager.getI().getIapData().get(3).getId()));

            // Any OS other than Android is configured for Apple's store with a fixed "iOS"
            // parameter.
            if (GameManager.getI().getOs() == GameManager.OS_ANDROID) {
                config.addStoreParam(PurchaseManagerConfig.STORE_NAME_ANDROID_GOOGLE, GameManager.getI().getAndroidStoreParameter());
            } else {
                config.addStoreParam(PurchaseManagerConfig.STORE_NAME_IOS_APPLE, "iOS");
            }
            PurchaseSystem.install(new PurchaseObserver() {
                @Override
                public void handleInstall() {
                    BBLogger.i("handleInstall");
                    // For store entries, replaces the label at the same index with the localized
                    // price; a null price keeps the label's current text, which is "-" for keys 0
                    // to 3.
                    for (int i = 0; i < GameManager.getI().getIapData().size(); i++) {
                        IAPData data = GameManager.getI().getIapData().get(i);
                        if (data.isStore()) {
                            Information information = PurchaseSystem.getInformation(data.getId());
                            String price = information.getLocalPricing();
                            BBLogger.i("price = " + price);
                            if (price != null) {
                                labels.get(i).setText(price);
                            }
                        }
                    }
                }

                @Override
                public void handleInstallError(Throwable e) {
                    BBLogger.i("handleInstallError");
                }

                @Override
                public void handlePurchase(Transaction transaction) {
                    BBLogger.i("handlePurchase " + transaction.getIdentifier());
                    // Shows the credits mapped to the bought product identifier, then removes the
                    // overlay.
                    GameManager.getI().getUIScreen().getCreditChangeBox().fadeInCreditChange(GameManager.getI().getCredits(transaction.getIdentifier()));
                    fadeOutBlack();
                }

                @Override
                public void handleRestore(Transaction[] transactions) {
                    BBLogger.i("handleRestore");
                }

                @Override
                public void handleRestoreError(Throwable e) {
                    BBLogger.i("handleRestoreError");
                }

                @Override
                public void handlePurchaseError(Throwable e) {
                    // Errors and cancels only hide the overlay; nothing is credited.
                    fadeOutBlack();
                    BBLogger.i("handlePurchaseError");
                }

                @Override
                public void handlePurchaseCanceled() {
                    fadeOutBlack();
                    BBLogger.i("handlePurchaseCanceled");
                }
            }, config);
        }

    }


    public BBActor addBuyElement(final int key) {
        ClickListener buttonListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Keys 4 to 6 never go through the purchase system.
                if(key == FREE || key == INVITE || key == VOUCHER){
                    if(key == FREE) {         //Play Ad
                        // On desktop the reward is granted at once; elsewhere the native layer is
                        // asked asynchronously whether a reward ad is loaded, and it is either
                        // played or replaced by an error message.
                        if(GameManager.getI().getOs() == GameManager.OS_DESKTOP) {
                            GameManager.getI().rewardUser();
                        }else{
                            GameManager.getI().getGameListener().isRewardAdLoaded(new NativeListener(){
                                @Override
                                public void isRewardAdLoaded(boolean isLoaded) {
                                    if(isLoaded){
                                        GameManager.getI().getGameListener().playRewardAd();
                                    }else{
                                        GameManager.getI().getUIScreen().getMessageBox().fadeInError(GameManager.getI().getTranslator().getText("noRewardAd"));
                                    }
                                }
                            });
                        }
                    }else if(key == VOUCHER) {  //Voucher
                        GameManager.getI().getUIScreen().getVoucherBox().fadeIn();
                    }else if(key == INVITE){    //Invite
                        BBLogger.event("INVITE_CLICKED_0");
                        // The yes/no box is shared, so its listener is set before the box is
                        // shown; the invite body embeds the credit value of IAP entry INVITE.
                        GameManager.getI().getUIScreen().getYesNoBox().setBbActorListener(new BBActorListener(){
                            @Override
                            public void onYes() {
                                BBLogger.event("INVITE_CLICKED_1");
                                GameManager.getI().getGameListener().sendInvite();
                        }});
                        GameManager.getI().getUIScreen().getYesNoBox().fadeInMessage(GameManager.getI().getTranslator().getText("inviteTitle"), GameManager.getI().getTranslator().getText("inviteBody", ""+GameManager.getI().getIapData().get(INVITE).getValue()));
                    }
                }else {
                    try {
                        BBLogger.i("try buy");
                        // The overlay is shown before the purchase call, so any exception lands in
                        // the catch, which hides it again, logs the exception and reports code
                        // 101.
                        fadeInBlack();
                        BBLogger.i("clicked on IAP ID " + GameManager.getI().getIapData().get(key).getId().toString());
                        PurchaseSystem.purchase(GameManager.getI().getIapData().get(key).getId());
                    } catch (Exception e) {
                        fadeOutBlack();
                        BBLogger.e(e);
                        onError("Code 101");
                    }
                }
            }
        };
        BBActor element = setSize(addActor(), w, elementHeight);
        // The button is copied to the element's size so the whole row is clickable; the labels
        // below are made non-touchable so touches reach the button.
        copySize(element, element.addButton(BBAssetManager.BUTTON_0)).addListener(buttonListener);
        int labelAlign = Align.right;
        String labelText = "-";

        if(key == FREE){
            labelText = GameManager.getI().getTranslator().getText("freeShop");
        }else if(key == INVITE){
            labelText = GameManager.getI().getTranslator().getText("inviteShop");
        }else if(key == VOUCHER) {
            labelText = GameManager.getI().getTranslator().getText("voucher");
            labelAlign = Align.center;
        }

        // The voucher row has no credit label and a centred title; the other rows show credits
        // from IAP data on the left and a right-aligned title or price.
        if(key != VOUCHER) {
            String credits = GameManager.getI().getTranslator().getText("shopCredit", "" + GameManager.getI().getIapData().get(key).getValue());
            BBLabel creditLabel = element.addLabel(BBAssetManager.FONT_M, credits, Align.left);
            creditLabel = copySize(element, creditLabel);
            creditLabel.setTouchable(Touchable.disabled);
        }
        BBLabel label = element.addLabel(BBAssetManager.FONT_M, labelText, labelAlign);
        label = copySize(element, label);
        label.setTouchable(Touchable.disabled);
        labels.add(label);

        return element;
    }

    private void fadeOutBlack() {
        black.setVisible(false);
    }

    private void fadeInBlack() {
        black.setVisible(true);
        black.toFront();
        // The RunAction built with 5 hides the overlay again when it runs, even if no purchase
        // callback arrives.
        black.addAction(new RunAction(5){
            @Override
            public void run() {
                black.setVisible(false);
            }
        });
    }

    public void onError(String error) {
    }
}
