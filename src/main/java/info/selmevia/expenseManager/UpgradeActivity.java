/*
 * Runs the in-app store screen: it checks for Play services, connects a BillingClient, lists four
 * one-time products in a ListView and turns completed purchases into unlock flags in
 * AppPreferences. The products list is shared by the adapter, the mark helpers and the billing
 * callbacks, so a change to it reaches the screen only after refreshUi. New purchases come in
 * through purchasesListener and go to handlePurchase, which checks the signature, acknowledges or
 * consumes, saves the unlock and marks the row owned. restorePurchases is static and reads the
 * account's owned purchases to set and clear the same flags without needing this screen.
 */
package info.selmevia.expenseManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class UpgradeActivity extends AppCompatActivity {
	TextView emptyView = null;
	ProductAdapter productAdapter = null;
	private ListView productList;
	
	private Context context = null;
	/**
	 * Rows shown by the store; the adapter is built on this same list object, so clearing or
	 * filling it here changes what the adapter sees.
	 */
	List<ProductInfo> products = new ArrayList<>();
	BillingClient billingClient = null;
	/**
	 * Rebuilt by restorePurchases as each verified purchased id followed by "; ", and shared by
	 * every instance because it is static.
	 */
	public static String purchasedSkus = "";
	
	/**
	 * Called by the billing library for new purchases; only an OK result with rows is handled,
	 * each row separately, and failures are printed rather than shown.
	 */
	private PurchasesUpdatedListener purchasesListener = new PurchasesUpdatedListener() {
		@Override
		public void onPurchasesUpdated(BillingResult br, List<Purchase> rows) {
			try {
				if (br != null) {
					if (br.getResponseCode() == BillingClient.BillingResponseCode.OK) {
						if (rows != null) {
							for (Purchase purchase : rows) {
								handlePurchase(UpgradeActivity.this, purchase);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Passed to acknowledgePurchase from handlePurchase; its result is ignored, so a failed
	 * acknowledgement leaves no trace here.
	 */
	private AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
		@Override
		public void onAcknowledgePurchaseResponse(BillingResult result) {
		}
	};

	/**
	 * Throws NullPointerException for a null activity, so the static helpers fail at their first
	 * line instead of deeper inside.
	 */
	static void ensureActivity(UpgradeActivity activity) {
		if (activity == null) {
			throw new NullPointerException();
		}
	}

	/**
	 * Acts on one purchase by its state: pending only marks the row, while purchased needs the
	 * context set in onCreate and a signature that verifies against getPublicKey before anything
	 * is granted. Any other state is ignored.
	 */
	static void handlePurchase(UpgradeActivity outerClass, Purchase purchase) {
		ensureActivity(outerClass);
		if (purchase != null) {
			int state = purchase.getPurchaseState();
			if (state == Purchase.PurchaseState.PENDING) {
				// A pending row shows the pending label instead of its price in getView.
				markPending(outerClass.products, getPurchasedSku(purchase));

			} else if (state == Purchase.PurchaseState.PURCHASED) {
				if (outerClass.context != null) {
					String purchaseData = purchase.getOriginalJson();
					if (purchaseData != null) {
						if (AppUtils.verifySignature(getPublicKey(), purchaseData, purchase.getSignature())) {
							// Acknowledged or consumed before the unlock is saved; an id that
							// matches none of the branches below is still acknowledged.
							acknowledgeOrConsume(purchase, outerClass.billingClient, outerClass.acknowledgeListener);

							String purchaseId = getPurchasedSku(purchase);
							if (purchaseId.equals("remove_ad")) {
								AppPreferences.getInstance(outerClass).setBuyRemoveAd(true);
								String sMsg = outerClass.getString(R.string.ad_removed);
								// Posted with runOnUiThread so the toast is shown from the UI
								// thread whichever thread delivered the purchase.
								outerClass.runOnUiThread(new UpgradeToastRunnable(outerClass, outerClass, sMsg, Toast.LENGTH_LONG));

							} else if (purchaseId.equals("pattern_lock")) {
								AppPreferences.getInstance(outerClass).setBuyPatternLock(true);
								String sMsg = outerClass.getString(R.string.pattern_lock_unlock);
								outerClass.runOnUiThread(new UpgradeToastRunnable(outerClass, outerClass, sMsg, Toast.LENGTH_LONG));

							} else if (purchaseId.equals("autobackup")) {
								AppPreferences.getInstance(outerClass).setBuyAutobackup(true);
								// Buying autobackup also switches autobackup on, then opens the
								// Drive backup screen and closes this one.
								AppPreferences.getInstance(outerClass).setAutoBackup(true);

								Intent intent = new Intent();
								intent.setClass(outerClass, DriveRESTBackupActivity.class);
								safeStartActivity(outerClass, intent);
								// finish only schedules the close, so the row below is still
								// marked and the list refreshed.
								outerClass.finish();

							} else if (purchaseId.equals("donation_repeat")) {
								// donation_repeat grants nothing; acknowledgeOrConsume consumes it
								// so it can be bought again.
								String sMsg = outerClass.getString(R.string.thankyou);
								outerClass.runOnUiThread(new UpgradeToastRunnable(outerClass, outerClass, sMsg, Toast.LENGTH_LONG));
							}

							// An empty id from getPurchasedSku matches no row, so nothing is
							// marked.
							markOwned(outerClass.products, purchaseId);
							outerClass.refreshUi();

						} else {
							// On a failed signature nothing is granted and the purchase is neither
							// acknowledged nor consumed.
							String sMsg = outerClass.getString(R.string.data_signature_verification_failed);
							outerClass.runOnUiThread(new UpgradeToastRunnable(outerClass, outerClass, sMsg, Toast.LENGTH_LONG));
						}
					}
				}
			}
		}
	}
	
	/**
	 * ArrayAdapter over the outer products list; getCount reads that list directly, so its size is
	 * taken at draw time and a null list counts as zero rows.
	 */
	class ProductAdapter extends ArrayAdapter<ProductInfo> {
		
		int layoutResId;
		
		public ProductAdapter(Context context, int layoutResId) {
			super(context, layoutResId, products);
			this.layoutResId = layoutResId;
		}
		
		@Override
		public int getCount() {
			if (products == null) {
				return 0;
			}
			return products.size();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ProductViewHolder holder;
			// Rows are reused: a new row is inflated once with its ProductViewHolder kept in the
			// tag, so later calls skip findViewById.
			if (convertView == null) {
				convertView = View.inflate(getContext(), layoutResId, null);
				holder = new ProductViewHolder(convertView);
				convertView.setTag(holder);
				
			} else {
				holder = (ProductViewHolder) convertView.getTag();
			}
			
			ProductInfo product = products.get(position);
			
			holder.nameView.setText(product.title);
			holder.descriptionView.setText(product.description);
			holder.buyButton.setText(product.price);
			// The product is stored on the button so the click handler reads the product the row
			// was last bound to.
			holder.buyButton.setTag(product);
			
			// A recycled row may have been disabled for another product, so it is enabled again
			// explicitly when this one is not owned.
			if (product.owned) {
				holder.buyButton.setEnabled(false);
			} else {
				holder.buyButton.setEnabled(true);
			}

			// Set after the price, so the pending label replaces the price on the button.
			if (product.pending) {
				holder.buyButton.setText(getString(R.string.pending_transaction_state));
			}
			
			holder.buyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ProductInfo product = (ProductInfo) v.getTag();
					if (product != null) {
						UpgradeActivity.ProductAdapter.this.buy(product.productDetails);
					}
				}
			});
			
			return convertView;
		}
		
		/**
		 * Opens the Play purchase sheet for one product; the response code is read but dropped,
		 * and the outcome arrives through purchasesListener.
		 */
		public void buy(ProductDetails productDetails) {
			try {
				BillingFlowParams flowParams = BillingFlowParams.newBuilder()
								.setProductDetailsParamsList(
										buildProductParams(getOuterActivity(), productDetails))
								.build();

				if (UpgradeActivity.this.billingClient != null) {
					UpgradeActivity.this.billingClient.launchBillingFlow(getOuterActivity(), flowParams).getResponseCode();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		final UpgradeActivity getOuterActivity() {
			return UpgradeActivity.this;
		}
	}

	/**
	 * Wraps one ProductDetails in the single-element list that BillingFlowParams expects; the list
	 * is raw-typed.
	 */
	static ArrayList buildProductParams(UpgradeActivity outerClass, ProductDetails productDetails) {
		ensureActivity(outerClass);
		ArrayList paramsList = new ArrayList<>();
		BillingFlowParams.ProductDetailsParams detailsParams =
			BillingFlowParams.ProductDetailsParams.newBuilder()
								.setProductDetails(productDetails)
								.build();
		paramsList.add(detailsParams);
		return paramsList;
	}

	/**
	 * The billing result is not inspected; any result just redraws the list.
	 */
	static void onBillingResult(UpgradeActivity outerClass, BillingResult br) {
		ensureActivity(outerClass);
		outerClass.refreshUi();
	}

	/**
	 * Posts to the UI thread; with an empty list the empty view changes from its loading text to
	 * the no-product message.
	 */
	final void refreshUi() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (products.size() == 0) {
					if (emptyView != null) {
						emptyView.setText(R.string.no_iab_product);
					}
				}
				
				if (productAdapter != null) {
					productAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Clears the shared list before querying, so a repeated query starts from an empty list rather
	 * than adding the same products twice.
	 */
	static void queryProducts(UpgradeActivity activity) {
		activity.products.clear();
		activity.queryPlayStoreDetails();
	}

	/**
	 * Asks for the four product ids; if billingClient is null the NullPointerException is caught
	 * and printed, and the list stays empty.
	 */
	private void queryPlayStoreDetails() {
		ArrayList<String> skuList = new ArrayList<>();
		skuList.add("pattern_lock");
		skuList.add("remove_ad");
		skuList.add("donation_repeat");
		skuList.add("autobackup");

		try {
			billingClient.queryProductDetailsAsync(buildQueryParams(skuList), new UpgradeProductDetailsListener(this));
			// The loading runnable is posted only after the asynchronous query has been sent
			// without error.
			runOnUiThread(new UpgradeLoadingRunnable(this));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@NonNull
	private QueryProductDetailsParams buildQueryParams(ArrayList<String> prodList) {
		QueryProductDetailsParams.Builder paramBuilder = QueryProductDetailsParams.newBuilder();

		ArrayList<QueryProductDetailsParams.Product> products = new ArrayList<>();
		for (String prod : prodList) {
			products.add(QueryProductDetailsParams.Product.newBuilder()
										.setProductId(prod)
										.setProductType(BillingClient.ProductType.INAPP)
										.build());
		}

		return paramBuilder.setProductList(products).build();
	}

	/**
	 * Caches the three views of a product row, found once per inflated row.
	 */
	static class ProductViewHolder {
		
		public TextView nameView;
		public TextView descriptionView;
		public Button buyButton;
		
		public ProductViewHolder(View view) {
			nameView = (TextView) view.findViewById(R.id.tvName);
			descriptionView = (TextView) view.findViewById(R.id.tvDescription);
			buyButton = (Button) view.findViewById(R.id.btnBuy);
		}
	}
	
	/**
	 * Sets owned and clears pending on every row with the given id; a null list or no match
	 * changes nothing.
	 */
	private static void markOwned(List<ProductInfo> prods, String sku) {
		if (prods != null) {
			for (int i = 0; i != prods.size(); i++) {
				ProductInfo product = prods.get(i);
				if (product.productId.equals(sku)) {
					product.owned = true;
					product.pending = false;
				}
			}
		}
	}

	/**
	 * Opposite of markOwned: every matching row becomes pending and not owned, so the two flags
	 * are never both set by these helpers.
	 */
	private static void markPending(List<ProductInfo> prods, String sku) {
		if (prods != null) {
			for (int i = 0; i != prods.size(); i++) {
				ProductInfo product = prods.get(i);
				if (product.productId.equals(sku)) {
					product.pending = true;
					product.owned = false;
				}
			}
		}
	}

	/**
	 * Returns the first product id of the purchase; an empty id list throws inside the try and the
	 * method returns "" instead.
	 */
	private static String getPurchasedSku(Purchase purchase) {
		String sku = "";
		if (purchase != null) {
			try {
				sku = purchase.getSkus().get(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sku;
	}

	/**
	 * Returns a new table of the four product ids on each call, so restorePurchases can remove ids
	 * from it without affecting later calls.
	 */
	public static Hashtable<String, Boolean> getProductFlags() {
		Hashtable<String, Boolean> allPurchaseableMembers = new Hashtable<>();
		allPurchaseableMembers.put("donation_repeat", true);
		allPurchaseableMembers.put("pattern_lock", true);
		allPurchaseableMembers.put("remove_ad", true);
		allPurchaseableMembers.put("autobackup", true);
		return allPurchaseableMembers;
	}

	// Products not found among the verified owned purchases get their unlock flags cleared.
	public static void restorePurchases(Context context, BillingClient billingClient, List<ProductInfo> products) {
		// Needs both a billing client and a context; with either null no query is made and no flag
		// changes.
		if (billingClient != null && context != null) {
			billingClient.queryPurchasesAsync(
							QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
							new PurchasesResponseListener() {
								@Override
								public void onQueryPurchasesResponse(@NonNull BillingResult result, @NonNull List<Purchase> list) {
									// A result other than OK leaves every flag and purchasedSkus
									// as they were.
									if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) return;

									Hashtable<String, Boolean> allMemberships = getProductFlags();

									// purchasedSkus is reset only when a list arrives, then
									// rebuilt from the verified purchased items.
									if (list != null) {
										purchasedSkus = "";

										for (Purchase purchase : list) {
											String purchaseData = purchase.getOriginalJson();
											int purchaseState = purchase.getPurchaseState();
											String itemSignature = purchase.getSignature();

											String purchaseId = getPurchasedSku(purchase);

											// A purchase without a signature is skipped entirely,
											// so its id stays in allMemberships and its flag is
											// cleared below.
											if (itemSignature != null && !itemSignature.equals("")) {
												// A key that cannot be used throws rather than answering false; that counts as
												// not verified, so the flags below are still cleared.
												boolean verified = false;
												try {
													verified = AppUtils.verifySignature(getPublicKey(), purchaseData, itemSignature);
												} catch (Exception e) {
													e.printStackTrace();
												}
												if (verified) {
													// Example: a verified purchased remove_ad removes
													// that id from the table, sets its flag and appends
													// "remove_ad; " to purchasedSkus.
													if (purchaseState == Purchase.PurchaseState.PURCHASED) {
														if (allMemberships.containsKey(purchaseId)) {
															allMemberships.remove(purchaseId);
														}

														if (products != null) {
															markOwned(products, purchaseId);
														}

														if (purchaseId.equals("remove_ad")) {
															AppPreferences.getInstance(context).setBuyRemoveAd(true);
														} else if (purchaseId.equals("pattern_lock")) {
															AppPreferences.getInstance(context).setBuyPatternLock(true);
														} else if (purchaseId.equals("autobackup")) {
															AppPreferences.getInstance(context).setBuyAutobackup(true);
														}

														purchasedSkus += purchaseId + "; ";

														acknowledgeOrConsume(purchase, billingClient, new AcknowledgePurchaseResponseListener() {
															@Override
															public void onAcknowledgePurchaseResponse(BillingResult result) {
															}
														});

													} else if (purchaseState == Purchase.PurchaseState.PENDING) {
														// A pending purchase keeps its id in the table, so
														// its unlock flag is cleared until it completes.
														markPending(products, purchaseId);
													}
												}
											}
										}
									}

									// Every id still left is treated as not owned; donation_repeat
									// has no flag, so it falls through all branches.
									Enumeration<String> objects = allMemberships.keys();
									while (objects.hasMoreElements()) {
										String purchaseId = objects.nextElement().toString();
										if (purchaseId.equals("remove_ad")) {
											AppPreferences.getInstance(context).setBuyRemoveAd(false);

										} else if (purchaseId.equals("pattern_lock")) {
											AppPreferences.getInstance(context).setBuyPatternLock(false);

										} else if (purchaseId.equals("autobackup")) {
											AppPreferences.getInstance(context).setBuyAutobackup(false);
										}
									}
								}
							}
			);
		}
	}

	/**
	 * Consumes donation_repeat so it can be bought again and acknowledges every other product
	 * once; results of both calls are ignored, and a null listener skips the acknowledgement.
	 */
	public static void acknowledgeOrConsume(Purchase purchase, BillingClient billingClient,
																				 AcknowledgePurchaseResponseListener acknowledgeListener) {
		if (billingClient != null) {
			try {
				String purchaseId = getPurchasedSku(purchase);
				if (purchaseId.equals("donation_repeat")) {
					ConsumeParams consumeParams = ConsumeParams.newBuilder()
													.setPurchaseToken(purchase.getPurchaseToken())
													.build();
					billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
						@Override
						public void onConsumeResponse(BillingResult result, String purchaseToken) {
						}
					});

				} else {
					// Already acknowledged purchases are skipped, as restorePurchases calls this
					// for each verified owned item on every run.
					if (!purchase.isAcknowledged()) {
						AcknowledgePurchaseParams ackPurchaseParams =
										AcknowledgePurchaseParams.newBuilder()
														.setPurchaseToken(purchase.getPurchaseToken())
														.build();
						if (acknowledgeListener != null) {
							billingClient.acknowledgePurchase(ackPurchaseParams, acknowledgeListener);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only passes the change to the superclass.
        super.onConfigurationChanged(newConfig); 
    }

	// Builds the billing public key from its encoded parts.
	public static String getPublicKey() {
		return AppUtils.decodeXorBase64("", "")
						+ AppUtils.decodeXorBase64("", "");
	}

	/**
	 * Builds the list before billing so that callbacks find the adapter and empty view; the
	 * billing client is created only when Play services reports SUCCESS.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// handlePurchase checks this field before granting a purchase, so it must be set before
		// billing starts.
		this.context = this;
		
		AppUtils.applyThemeToActivity(this, this);
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setDisplayShowHomeEnabled(true);
			ab.setDisplayHomeAsUpEnabled(true);
			setTitle(getString(R.string.store));
		}
		
		setContentView(R.layout.activity_upgrade);
		
		this.emptyView = (TextView) this.findViewById(R.id.emptyView);
		this.productList = (ListView) findViewById(R.id.lvProduct);
		
		this.emptyView.setText(context.getString(R.string.loading));
		// The empty view shows the loading text until refreshUi or one of the error branches below
		// replaces it.
		this.productList.setEmptyView(this.emptyView);
		this.productAdapter = new ProductAdapter(context, R.layout.product_list_row);
		this.productList.setAdapter(this.productAdapter);

		// -1 marks that the availability check threw or returned no GoogleApiAvailability, kept
		// apart from the library's status codes.
		int available = -1;
		try {
			GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
			if (googleApiAvailability != null) {
				available = googleApiAvailability.isGooglePlayServicesAvailable(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
			available = -1;
		}
		
		if (available == ConnectionResult.SUCCESS) {
			// enablePendingPurchases lets purchases in the PENDING state reach handlePurchase.
			billingClient = BillingClient.newBuilder(this).setListener(purchasesListener).enablePendingPurchases().build();
			billingClient.startConnection(new BillingSetupListener(this));

		} else {
			// Without billing, the empty view shows a message picked by status code; codes not
			// listed get the generic text.
			if (this.emptyView != null) {
				if (available == -1) {
					this.emptyView.setText("Google Play Service is unavailable. Please try again later.");
					
				} else if (available == ConnectionResult.SERVICE_MISSING) {
					this.emptyView.setText("Google Play services is missing on this device.");
					
				} else if (available == ConnectionResult.SERVICE_UPDATING) {
					this.emptyView.setText("Google Play service is currently being updated. Please try again later.");
					
				} else if (available == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
					this.emptyView.setText("The installed version of Google Play services is out of date. Please upgrade Google Play Service.");
					
				} else if (available == ConnectionResult.SERVICE_DISABLED) {
					this.emptyView.setText("The installed version of Google Play services has been disabled.");
					
				} else if (available == ConnectionResult.SERVICE_INVALID) {
					this.emptyView.setText("Google Play Service is unavailable (invalid).");
				
				} else {
					this.emptyView.setText("Google Play Service is unavailable.");
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (billingClient != null) {
				billingClient.endConnection();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes the screen, and the item is still passed to the superclass.
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// Keeps MainActivity's static foreground flag in step with this screen.
		MainActivity.isForeground = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		MainActivity.isForeground = true;
		super.onResume();
		// Posts a refresh each time the screen comes back to the front.
		runOnUiThread(new UpgradeRefreshRunnable(this));
	}

	/**
	 * Starts the intent unless it is null; the log line is written before the null check.
	 */
	public static void safeStartActivity(Activity activity, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) return;
		activity.startActivity(intent);
	}
}
