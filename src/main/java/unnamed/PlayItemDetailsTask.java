/*
 * Runnable that asks Google Play billing for the details of a comma-separated list of item IDs and
 * passes them to a script callback. It uses the billing service, context and event handler of its
 * PlayStoreHelper.
 */
package unnamed;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

final class PlayItemDetailsTask implements Runnable {
    private PlayStoreHelper store;
    private String itemIds, callback;

    PlayItemDetailsTask(PlayStoreHelper play, String ids, String callback) {
        store = play;
        itemIds = ids;
        this.callback = callback;
    }

    public final void run() {
        try {
            ArrayList<String> skuList = new ArrayList<String>();
            // IDs are split on commas and trimmed, so "a, b" gives [a, b]; an empty string yields
            // one empty ID.
            String[] tokens = itemIds.split(",");

            for (int i = 0; i < tokens.length; i++) {
                skuList.add(tokens[i].trim());
            }

            Bundle query = new Bundle();
            query.putStringArrayList("ITEM_ID_LIST", skuList);

            Log.d("Nxt", "Querying Google Play for " + itemIds);

            // Billing API version 3 for "inapp" items. A RESPONSE_CODE of 0 means success; any
            // other value reports nothing.
            Bundle skuDetails = store.billingService.getSkuDetails(3, store.context.getPackageName(), "inapp",
                    query);

            int response = skuDetails.getInt("RESPONSE_CODE");

            Log.d("Nxt", "Response = " + response);

            if (response == 0) {
                ArrayList detailsList = skuDetails.getStringArrayList("DETAILS_LIST");
                String detail = "";

                // The callback fires once per detail with the list built so far, so details A and
                // B give cb([A]) and then cb([A,B]).
                for (Object xx : detailsList) {
                    if (callback != null) {
                        if (detail.length() > 0) {
                            detail = detail + ",";
                        }

                        detail = detail + ExtensionHelper.escapeJavaString((String) xx, true, true);
                        store.eventHandler.OnEvent(callback + "([" + detail + "])");
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is only logged, and the callback hears nothing.
            Log.e("Nxt", "PlayStore query failed!", e);
        }
    }
}
