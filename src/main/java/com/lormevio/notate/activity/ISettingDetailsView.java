package com.lormevio.notate.activity;

import com.lormevio.notate.business_card_scanner.scanned_details.ISettingsDetailsListener;
import com.lormevio.notate.model.business_cards.DataBusinessCardItem;

import java.util.ArrayList;

/** A settings host that shows the business-card pages: the scanner, a card's details, their editor. */
public interface ISettingDetailsView {
    void openBusinessCardCaptureFragment(boolean shouldOpenCamera);

    void openBusinessCardDetailsFragment(String recognizedImagePath, ArrayList<DataBusinessCardItem> items);

    void openBusinessCardEditFieldsFragment(ISettingsDetailsListener listener, ArrayList<DataBusinessCardItem> items);
}
