/*
 * Downloads the agrochemical product catalogue on a background thread and, on the UI thread,
 * rebuilds the shared product list held by AppDelegate. get() must run first: it keeps the
 * Context, builds the helper objects that need it and starts the task, and because an AsyncTask
 * can execute only once, each instance serves a single load. doInBackground only fetches the raw
 * response. onPostExecute turns the "data" array into Product objects with commodity dose and
 * restrictions, active ingredients, recommended diseases and groups, then calls productsLoaded or
 * productsLoadFailed on whichever of the two product fragments has a live instance.
 */
package org.valtebex.saspro.get;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.valtebex.saspro.fragment_setup.AllProductsFragment;
import org.valtebex.saspro.fragment_setup.RecommendedProductsFragment;
import org.valtebex.saspro.model.Commodity;
import org.valtebex.saspro.model.Disease;
import org.valtebex.saspro.model.Dose;
import org.valtebex.saspro.model.Group;
import org.valtebex.saspro.model.Product;
import org.valtebex.saspro.model.Recommended;
import org.valtebex.saspro.model.Restriction;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.HTTPDataHandler;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetProducts extends AsyncTask<String, Void, String> {

	/**
	 * Set by get() and used only to build the helper objects below, so it is null until get()
	 * runs.
	 */
	Context mContext;
	
	/**
	 * Shared singleton: the product list built here replaces the one every other reader of
	 * AppDelegate sees.
	 */
	AppDelegate appDelegate = AppDelegate.getInstance();
	DescriptionMethods descriptionMethods;
	ConversionMethods conversionMethods;
	DateMethods dateMethods;
	
	/**
	 * Calling get() a second time on the same instance makes execute throw IllegalStateException,
	 * so create a new GetProducts for each reload.
	 */
	public void get(Context mContext) {
		
		this.mContext = mContext;
		
		conversionMethods = new ConversionMethods(this.mContext);
		dateMethods = new DateMethods(this.mContext);
		descriptionMethods = new DescriptionMethods(this.mContext);
		
		// The argument is ignored; doInBackground builds its URL from AppDelegate alone.
		execute("");
		
	}
	
	@Override
	protected String doInBackground(String... params) {
		
		String url = appDelegate.getCropDataUrl()+"/agrochemicals/products";

		// Runs off the UI thread; a null result is treated below as a failed load.
		return new HTTPDataHandler().GetHTTPData(url);
	}

	@Override
    protected void onPostExecute(String resultData) {
		
		// A null response leaves the existing product list untouched and only reports failure to
		// the fragments.
		if (resultData == null) {
			if (AllProductsFragment.getActivityInstance()!=null) {
				AllProductsFragment.getActivityInstance().productsLoadFailed();
			} 
			if (RecommendedProductsFragment.getActivityInstance()!=null) {
				RecommendedProductsFragment.getActivityInstance().productsLoadFailed();
			}
		} else {
		
			try {	
				
				// A body that is not a JSON object throws JSONException, which the catch below
				// turns into a failure callback.
				JSONObject jsonRootObject = new JSONObject(resultData);

				if (jsonRootObject != null) {
					
					// getJSONArray throws if "data" is missing or not an array, which also ends in
					// the failure path.
					JSONArray jsonDataArray  = jsonRootObject.getJSONArray("data");
					
					// The list is replaced before parsing, so a JSONException part-way through
					// leaves the products parsed so far in AppDelegate while the fragments are
					// told the load failed.
					appDelegate.setProducts(new ArrayList<Product>());
					
					if (jsonDataArray != null){					
						
						for (int i = 0; i < jsonDataArray.length(); i++) {
						
							JSONObject jdata = jsonDataArray.getJSONObject(i);
																				
							Product p = new Product();
														
							// "_id" and "name" are required: getString throws when either is
							// absent, aborting the whole parse rather than skipping the product.
							p.setProductId(jdata.getString("_id"));
							
							p.setName(jdata.getString("name"));
							
							if (!jdata.isNull("code")) {
								p.setCode(jdata.getString("code"));
							}
							
							if (!jdata.isNull("type")) {
								p.setType(jdata.getString("type"));
							}
							
							// "commodities" is required in the same way; an empty array just
							// leaves an empty commodity list.
							JSONArray jsonCommodities = jdata.getJSONArray("commodities");
							
							if (jsonCommodities != null) {
							
								p.setCommodities(new ArrayList<Commodity>());
								
								for (int j = 0; j < jsonCommodities.length(); j++) {
								
									JSONObject jsonCommodity = jsonCommodities.getJSONObject(j);
									
									// Only entries whose nested id object carries the fixed "_id"
									// below are kept; all other commodities are skipped, so dose,
									// rate flag and restrictions come only from matching entries.
									if (!jsonCommodity.isNull("id")) {
			
										JSONObject jsonObjectId = jsonCommodity.getJSONObject("id");					
										// Throws if the nested object has no "_id", which fails
										// the whole load.
										String commodityId = jsonObjectId.getString("_id");
																	
										if (jsonObjectId != null && commodityId.equals("59a81aaf707cbe4640bfa8f5")) {
			
											Commodity c = new Commodity();
											
											if (!jsonObjectId.isNull("id")) {
												c.setCommodityId(jsonObjectId.getString("id"));
											}
											
											if (!jsonObjectId.isNull("name")) {
												c.setName(jsonObjectId.getString("name"));
											}
			
											p.getCommodities().add(c);
											
											// Reset for each matching commodity, so when several
											// match, the last one's dose decides the flag, dose
											// and restrictions.
											p.setRatePresent(false);
											
											if (!jsonCommodity.isNull("dose")) {
											
												JSONObject jsonCommodityDose = jsonCommodity.getJSONObject("dose");
												
												if (jsonCommodityDose != null) {
		
													Dose d = new Dose();	
													
													if (!jsonCommodityDose.isNull("min")) {
														d.setMin(jsonCommodityDose.getDouble("min"));
													}
									
													if (!jsonCommodityDose.isNull("max")) {
														d.setMax(jsonCommodityDose.getDouble("max"));
													}
									
													if (!jsonCommodityDose.isNull("value")) {
														d.setValue(jsonCommodityDose.getDouble("value"));
													}											
																								
													// The rate counts as present when the dose has a
													// value or a max; a dose with only a min leaves it
													// false.
													if (d.getValue() != null || d.getMax() != null) {
														p.setRatePresent(true);
													}										
														
													// The code stored in doseInfo depends on which
													// bounds exist, checked in this order so the first
													// match wins: min=1, max=2 gives 0; max and value
													// give 1; min=1, value=3 gives 2; max alone 3; min
													// alone 4; value alone 5; an empty dose object 6. A
													// dose with min, max and value also gives 0.
													if (d.getMax() != null && d.getMin() != null) { //max min
														
														p.setDoseInfo(0);
				
													} else if (d.getMax() != null && d.getValue() != null) { //max value
														
														p.setDoseInfo(1);
														
													} else if (d.getMin() != null && d.getValue() != null) { //min value
														
														p.setDoseInfo(2);
														
													} else if (d.getMax() != null) { //max only
														
														p.setDoseInfo(3);
													
													} else if (d.getMin() != null) { //min only
													
														p.setDoseInfo(4);
													
													} else if (d.getValue() != null) { //value only
														
														p.setDoseInfo(5);
														
													} else {
														
														p.setDoseInfo(6);
														
													}
													
													// The unit is read after classification because it
													// plays no part in the doseInfo code.
													if (!jsonCommodityDose.isNull("unit")) {
														d.setUnit(jsonCommodityDose.getString("unit"));
													}
													
													// Only reached when a matching commodity has a dose
													// object; otherwise this loop never calls setDose.
													p.setDose(d);
												}
											} 
											
											if (!jsonCommodity.isNull("restrictions")) {
											
												JSONArray jsonRestrictions = jsonCommodity.getJSONArray("restrictions");
												
												if (jsonRestrictions != null) {
												
													// A fresh list for each matching commodity, so
													// restrictions from an earlier match are discarded.
													p.setRestrictions(new ArrayList<Restriction>());
												
													for (int k = 0; k < jsonRestrictions.length(); k++) {
												
														JSONObject jsonRestriction = jsonRestrictions.getJSONObject(k);
													
														Restriction r = new Restriction();
													
														if (!jsonRestriction.isNull("type")) {
															r.setType(jsonRestriction.getString("type"));
														}
														
														if (!jsonRestriction.isNull("value")) {
															r.setValue(jsonRestriction.getDouble("value"));
														}
														
														if (!jsonRestriction.isNull("threshold")) {
															r.setThreshold(jsonRestriction.getString("threshold"));
														}
														
														if (!jsonRestriction.isNull("unit")) {
															r.setUnit(jsonRestriction.getString("unit"));
														}
														
														if (!jsonRestriction.isNull("condition")) {
															r.setCondition(jsonRestriction.getString("condition"));
														}
														
														if (!jsonRestriction.isNull("remarks")) {
															r.setRemarks(jsonRestriction.getString("remarks"));
														}
														
														p.getRestrictions().add(r);
													}
												}									
											}
										}
									}
								}
							}

							// "activeIngredients" is required; its strings are copied in response
							// order.
							JSONArray jsonActiveIngredients = jdata.getJSONArray("activeIngredients");
							
							if (jsonActiveIngredients != null) {
							
								p.setActiveIngredients(new ArrayList<String>());
                                
                                for (int j = 0; j < jsonActiveIngredients.length(); j++) {
                                
	                                String activeIngredient = jsonActiveIngredients.getString(j);
	                                p.getActiveIngredients().add(activeIngredient);
                                }
                            }
                            
                            JSONArray jsonRecommended = jdata.getJSONArray("recommended");
                            
                            if (jsonRecommended != null) {
                            
	                            p.setRecommended(new ArrayList<Recommended>());
                                
                                for (int j = 0; j < jsonRecommended.length(); j++) {
                                	
                                	JSONObject jsonRecomm = jsonRecommended.getJSONObject(j);
                                	Recommended r = new Recommended();
                                	
                                	// "mobility", "disease" and the disease's "_id", "name" and
                                	// "pathogens" are all read with throwing getters, so any
                                	// missing one fails the load.
                                	r.setMobility((jsonRecomm.getString("mobility")));
                                	
                                	JSONObject jsonDisease = jsonRecomm.getJSONObject("disease");
                                	
                                	if (jsonDisease != null) {
	                                	
                                		Disease d = new Disease();
                                		
	                                	d.setDiseaseId(jsonDisease.getString("_id"));
	                                	d.setName(jsonDisease.getString("name"));
	                                	
	                                	JSONArray jsonPathogens = jsonDisease.getJSONArray("pathogens");
	                                	
	                                	if (jsonPathogens != null) {
                                            
                                            d.setPathogens(new ArrayList<String>());
                                            
		                                	for (int k = 0; k < jsonPathogens.length(); k++) {
                                            
			                                	String pathogen = jsonPathogens.getString(k);
			                                	d.getPathogens().add(pathogen);
		                                	}
	                                	}
	                                	
	                                	r.setDisease(d);
	                                }

                                	p.getRecommended().add(r);
                                }
                            }

                            JSONArray jsonGroup = jdata.getJSONArray("group");
                            
                            if (jsonGroup != null) {
                            
	                            p.setGroup(new ArrayList<Group>());
                                
                                for (int j = 0; j < jsonGroup.length(); j++) {
                                
	                                JSONObject jsonGrp = jsonGroup.getJSONObject(j);
                                	Group g = new Group();
                                	
                                	// Both "code" and "source" are required for every group entry.
                                	g.setCode((jsonGrp.getString("code")));
                                	g.setSource(jsonGrp.getString("source"));
                                	
                                	p.getGroup().add(g);
                                }
                            }
							
							// Runs for every product, including those where no matching commodity
							// supplied a dose, so setProductDose receives whatever dose the
							// Product already holds.
							p.setDose(descriptionMethods.setProductDose(p.getDose()));
							// Every parsed product is appended exactly once and in order, so the
							// index equals the product's position in AppDelegate's list.
							p.setIndex(i);
							
                            appDelegate.getProducts().add(p);
						}
												
						// Fragments are notified only after the whole array is parsed, so they
						// never see a half-built list on success.
						if (AllProductsFragment.getActivityInstance()!=null) {
							AllProductsFragment.getActivityInstance().productsLoaded();
						} 
						if (RecommendedProductsFragment.getActivityInstance()!=null) {
							RecommendedProductsFragment.getActivityInstance().productsLoaded();
						}
					}
				} else {
					if (AllProductsFragment.getActivityInstance()!=null) {
						AllProductsFragment.getActivityInstance().productsLoadFailed();
					} 
					if (RecommendedProductsFragment.getActivityInstance()!=null) {
						RecommendedProductsFragment.getActivityInstance().productsLoadFailed();
					}
				}
				
			} catch(JSONException e) {
				
				// A malformed response reports failure to both fragments, the same as a null
				// response.
				if (AllProductsFragment.getActivityInstance()!=null) {
					AllProductsFragment.getActivityInstance().productsLoadFailed();
				} 
				if (RecommendedProductsFragment.getActivityInstance()!=null) {
					RecommendedProductsFragment.getActivityInstance().productsLoadFailed();
				}
				e.printStackTrace();
				
			} 
			catch (Exception e) {
				// Any other exception is only logged; neither fragment receives a callback in this
				// case.
				e.printStackTrace();
			}
			
		}
		
	}
	

}
