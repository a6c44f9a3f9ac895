package unnamed;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stand-in for the Play store's in-app billing service, which can't be had here. It answers as
 * for a user who has paid nothing: buying is unavailable, item details too, and the purchase list
 * is empty. Only a test's own call to recordPurchase can put a purchase in it.
 */
public final class InAppBillingService {

	private static final int BILLING_UNAVAILABLE = 3;
	private static final ArrayList<String> skus = new ArrayList<String>();
	private static final ArrayList<String> purchases = new ArrayList<String>();

	/** For tests only: the user owns sku, as the JSON purchase data describes. */
	public static synchronized void recordPurchase(String sku, String purchaseData) {
		skus.add(sku);
		purchases.add(purchaseData);
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		return response(BILLING_UNAVAILABLE);
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
		return response(BILLING_UNAVAILABLE);
	}

	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
		// Unlike Play billing, this gives no INAPP_DATA_SIGNATURE_LIST and no continuation token,
		// and it ignores type and token.
		Bundle owned = response(0);
		owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(skus));
		owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(purchases));
		return owned;
	}

	private static Bundle response(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}
}
