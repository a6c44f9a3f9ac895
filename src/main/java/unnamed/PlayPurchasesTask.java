/*
 * Asks Google Play for the user's owned in-app items and records each item ID in PlayStoreHelper's
 * shared static ownedSkus string. It also passes the purchase data to a script callback. The
 * returned item, data and signature lists are read by the same index, so entry i of each list
 * describes the same purchase.
 */
package unnamed;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

final class PlayPurchasesTask implements Runnable {
    private PlayStoreHelper store;
    private String callback;

    PlayPurchasesTask(PlayStoreHelper play, String entry) {
        store = play;
        callback = entry;
    }

    public final void run() {
        try {
            Log.d("Nxt", "Querying Google Play for user purchases");

            // A null continuation token asks for the first page of results, using the same version
            // 3 and "inapp" type as the item details query.
            Bundle ownedItems = store.billingService.getPurchases(3, store.context.getPackageName(), "inapp", (String) null);
            int response = ownedItems.getInt("RESPONSE_CODE");

            Log.d("Nxt", "Response = " + response);

            if (response == 0) {
                ArrayList ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE");
                ownedItems.getString("INAPP_CONTINUATION_TOKEN");
                String purchases = "";

                // The loop length comes from the purchase data list, so the item list must have at
                // least as many entries.
                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    String purchaseData = (String) purchaseDataList.get(i);
                    Log.d("Nxt", "purchaseData = " + purchaseData);

                    String sku = (String) ownedSkus.get(i);
                    Log.d("Nxt", "ownedSkus = " + ownedSkus);

                    // An ID is appended, with no separator, only when it is not already found in
                    // the string. Starting from "", "pro" gives "pro", and a second "pro" is
                    // skipped.
                    if (PlayStoreHelper.ownedSkus.indexOf(sku) == -1) {
                        PlayStoreHelper.ownedSkus = PlayStoreHelper.ownedSkus + sku;
                    }

                    // The signature is only logged; a null signature list skips this step.
                    if (signatureList != null) {
                        String signature = (String) signatureList.get(i);
                        Log.d("Nxt", "signature = " + signature);
                    }

                    // As with item details, each purchase fires the callback with all purchases so
                    // far: cb([P1]) and then cb([P1,P2]).
                    if (callback != null) {
                        if (purchases.length() > 0) {
                            purchases = purchases + ",";
                        }

                        purchases = purchases + ExtensionHelper.escapeJavaString(purchaseData, true,
                                true);
                        store.eventHandler.OnEvent(callback + "([" + purchases + "])");
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is only logged, and the callback hears nothing.
            Log.e("Nxt", "PlayStore query failed!", e);
        }
    }
}
