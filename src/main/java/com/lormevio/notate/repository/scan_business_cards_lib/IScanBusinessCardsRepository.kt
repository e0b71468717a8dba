package com.lormevio.notate.repository.scan_business_cards_lib

import com.lormevio.notate.model.business_cards.DataBusinessCardItem
import java.io.InputStream

interface IScanBusinessCardsRepository {
    /** The fields recognised on the card image, or InitBCRSDKException while the engine is not started. */
    suspend fun recognizeImage(inputStream: InputStream): List<DataBusinessCardItem>
}
