/*
 * Fetches disease simulation results for the selected field season, one disease and a date range,
 * and stores them on that Disease. get() records the request and two flags derived from it, then
 * starts the task; doInBackground builds the URL from those fields; onPostExecute parses the
 * response. When results are not grouped by day, it also sorts them and files each one under a
 * per-date action on the AppDelegate diseases with the same id, using hasDiseaseSimulation to find
 * an existing date bucket. Up to four risk and simulation fragments are then told whether
 * simulations loaded, were not found, or failed.
 */
package org.valtebex.saspro.get;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Date;

import org.valtebex.saspro.fragment_setup.AnthracnoseDiseaseRiskFragment;
import org.valtebex.saspro.fragment_setup.AnthracnoseDiseaseSimulationFragment;
import org.valtebex.saspro.fragment_setup.BotrytisDiseaseRiskFragment;
import org.valtebex.saspro.fragment_setup.BotrytisDiseaseSimulationFragment;
import org.valtebex.saspro.model.ActionDiseaseSimulation;
import org.valtebex.saspro.model.Disease;
import org.valtebex.saspro.model.DiseaseSimulation;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.HTTPDataHandler;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSimulations extends AsyncTask<String, Void, String> {

	Context mContext;
	Disease disease;
	Date from;
	Date to;
	String type;
	String select;
	String group;
	
	/**
	 * Derived in get(): groupByDay chooses the date source and whether results are grouped into
	 * actions; orderDesc sets the sort direction.
	 */
	Boolean groupByDay = false;
	Boolean orderDesc = false;
	
	AppDelegate appDelegate = AppDelegate.getInstance();
	DescriptionMethods descriptionMethods;
	ConversionMethods conversionMethods;
	DateMethods dateMethods;
	
	/**
	 * group and orderBy are compared with equals, so they must be non-null; select and group are
	 * appended to the URL path as given.
	 */
	public void get(Context mContext, Disease disease, Date from, Date to, String type, String select, 
			String group, String orderBy) {
		
		this.mContext = mContext;
		
		conversionMethods = new ConversionMethods(this.mContext);
		dateMethods = new DateMethods(this.mContext);
		descriptionMethods = new DescriptionMethods(this.mContext);
		
		this.disease = disease;
		this.type = type;
		this.from = from;
		this.to = to;
		this.select = select;
		this.group = group;
		
		if (group.equals(appDelegate.getSimulationGroupByDay())) {
			groupByDay = true;
		}
		
		if (orderBy.equals(appDelegate.getSimulationOrderDesc())) {
			orderDesc = true;
		}
		
		// The argument is ignored; every request parameter comes from the fields set above, and an
		// AsyncTask can execute only once.
		execute("");
		
	}
	
	@Override
	protected String doInBackground(String... params) {
		
		// type is joined directly before "season/" and group directly after select with no
		// separator, so callers supply any slashes; a field season must already be selected or
		// this throws.
		String url = appDelegate.getCropDataUrl()+"/season/seasonevent/diseasesimulation/"+this.type+"season/"
				+ appDelegate.getFieldSeasonSelected().getFieldSeasonId() + "/disease/" + disease.getDiseaseId()
				+ "/from/" + dateMethods.dateToString(from, appDelegate.getDateFormatApi()) + "/to/"
				+ dateMethods.dateToString(to, appDelegate.getDateFormatApi()) + "/" + select + group;

		return new HTTPDataHandler().GetHTTPData(url);
	}
	
	@Override
    protected void onPostExecute(String resultData) {
		
		if (resultData == null) {
			if (AnthracnoseDiseaseRiskFragment.getActivityInstance() != null) {
				AnthracnoseDiseaseRiskFragment.getActivityInstance().simulationsFailed();
			}
			if (BotrytisDiseaseRiskFragment.getActivityInstance() != null) {
				BotrytisDiseaseRiskFragment.getActivityInstance().simulationsFailed();
			}
			if (AnthracnoseDiseaseSimulationFragment.getActivityInstance() != null) {
				AnthracnoseDiseaseSimulationFragment.getActivityInstance().simulationsFailed();
			}
			if (BotrytisDiseaseSimulationFragment.getActivityInstance() != null) {
				BotrytisDiseaseSimulationFragment.getActivityInstance().simulationsFailed();
			}	
		} else {
			try {	
				
				JSONObject jsonRootObject = new JSONObject(resultData);
				
				if (jsonRootObject != null) {
					
					JSONObject jsonDataObject  = jsonRootObject.getJSONObject("data");
					
					// A missing or null "diseaseSimulation" is reported as not found rather than
					// as a failure, but "data" itself is required.
					if (!jsonDataObject.isNull("diseaseSimulation")) {
					
						JSONArray jsonDiseaseSimulations  = jsonDataObject.getJSONArray("diseaseSimulation");
																												
						// Both lists on the passed disease are emptied first; the grouping below
						// writes actions to AppDelegate diseases with a matching id, whose action
						// lists are not reset here.
						disease.setSimulations(new ArrayList<DiseaseSimulation>());
						disease.setSimulationActions(new ArrayList<ActionDiseaseSimulation>());
						
						for (int i = 0; i < jsonDiseaseSimulations.length(); i++) {

							JSONObject jds = jsonDiseaseSimulations.getJSONObject(i);
																				
							DiseaseSimulation ds = new DiseaseSimulation();

							ds.setDiseaseId(jds.getString("disease"));
							ds.setType(jds.getString("type"));
							ds.setRisk(jds.getString("risk"));
							// "disease", "type", "risk" and "iIndex" are read with throwing
							// getters, so one incomplete entry fails the whole load.
							ds.setiIndex(jds.getDouble("iIndex"));
							
							if (groupByDay) {
							
								JSONObject jsonInf = jds.getJSONObject("inf");
								
								if (jsonInf != null) {
									
									// Day-grouped results carry a date string in "inf.dtgr",
									// parsed with the API date format.
									ds.setDate(dateMethods.stringToDate(jsonInf.getString("dtgr"),
											appDelegate.getDateFormatApi()));
								}
							
							} else {
								
								JSONObject jsonData = jds.getJSONObject("data");
								
								if (jsonData != null) {
									
									// Ungrouped results carry "data.dtms" as a number, truncated
									// to a long before conversion.
									Double timestampDate = jsonData.getDouble("dtms");
									ds.setDate(dateMethods.timeStampToDate(timestampDate.longValue()));
								}
							}
								
							disease.getSimulations().add(ds);
						}
						
						// Sorting first makes new actions get created, and therefore appended, in
						// sorted date order.
						if (!groupByDay && disease.getSimulations().size() > 0) {							
							
							disease.setSimulations(dateMethods.orderDiseaseSimulations(disease.getSimulations(), orderDesc));
							
							DiseaseSimulation ds1;
							Disease disease1;							
	
							ds1 = new DiseaseSimulation();
							disease1 = new Disease();
	
							for (int i = 0; i < disease.getSimulations().size(); i++) {
								ds1 = disease.getSimulations().get(i);
								
								// Every AppDelegate disease whose id matches receives the
								// simulation, not just the first one.
								for (int j = 0; j < appDelegate.getDiseases().size(); j++) {
									disease1 = appDelegate.getDiseases().get(j);
										
									if (ds1.getDiseaseId().equals(disease1.getDiseaseId())) {
										// For example, if the matching disease's actions already
										// hold dates rendering as "A" and "B" and this
										// simulation's date renders as "B", day is 1 and the
										// simulation joins that action.
										Integer day = hasDiseaseSimulation(disease1.getSimulationActions(), ds1.getDate());
										
										if (day >= 0) {
											disease1.getSimulationActions().get(day).getDiseaseSimulations().add(ds1);
										} else {
											// With no bucket for the date, a new action for it is
											// appended and the simulation is added to that last
											// element.
											GetActionDiseaseSimulation getDiseaseSimulation1 = new GetActionDiseaseSimulation(mContext);
											
											disease1.getSimulationActions().add(getDiseaseSimulation1.getAction(ds1.getDate()));	
											disease1.getSimulationActions().get(disease1.getSimulationActions().size()-1)
											.getDiseaseSimulations().add(ds1);
										}
									}
								}						
							}
						}
						
						// Each fragment with a live instance is notified; all others are skipped.
						if (AnthracnoseDiseaseRiskFragment.getActivityInstance() != null) {
							AnthracnoseDiseaseRiskFragment.getActivityInstance().simulationsLoaded();
						}
						if (BotrytisDiseaseRiskFragment.getActivityInstance() != null) {
							BotrytisDiseaseRiskFragment.getActivityInstance().simulationsLoaded();
						}
						if (AnthracnoseDiseaseSimulationFragment.getActivityInstance() != null) {
							AnthracnoseDiseaseSimulationFragment.getActivityInstance().simulationsLoaded();
						}
						if (BotrytisDiseaseSimulationFragment.getActivityInstance() != null) {
							BotrytisDiseaseSimulationFragment.getActivityInstance().simulationsLoaded();
						}
					} else {
						if (AnthracnoseDiseaseRiskFragment.getActivityInstance() != null) {
							AnthracnoseDiseaseRiskFragment.getActivityInstance().simulationsNotFound();
						}
						if (BotrytisDiseaseRiskFragment.getActivityInstance() != null) {
							BotrytisDiseaseRiskFragment.getActivityInstance().simulationsNotFound();
						}
						if (AnthracnoseDiseaseSimulationFragment.getActivityInstance() != null) {
							AnthracnoseDiseaseSimulationFragment.getActivityInstance().simulationsNotFound();
						}
						if (BotrytisDiseaseSimulationFragment.getActivityInstance() != null) {
							BotrytisDiseaseSimulationFragment.getActivityInstance().simulationsNotFound();
						}
					}
				} else {
					if (AnthracnoseDiseaseRiskFragment.getActivityInstance() != null) {
						AnthracnoseDiseaseRiskFragment.getActivityInstance().simulationsFailed();
					}
					if (BotrytisDiseaseRiskFragment.getActivityInstance() != null) {
						BotrytisDiseaseRiskFragment.getActivityInstance().simulationsFailed();
					}
					if (AnthracnoseDiseaseSimulationFragment.getActivityInstance() != null) {
						AnthracnoseDiseaseSimulationFragment.getActivityInstance().simulationsFailed();
					}
					if (BotrytisDiseaseSimulationFragment.getActivityInstance() != null) {
						BotrytisDiseaseSimulationFragment.getActivityInstance().simulationsFailed();
					}
				}
				
			} catch(JSONException e) {
				
				if (AnthracnoseDiseaseRiskFragment.getActivityInstance() != null) {
					AnthracnoseDiseaseRiskFragment.getActivityInstance().simulationsFailed();
				}
				if (BotrytisDiseaseRiskFragment.getActivityInstance() != null) {
					BotrytisDiseaseRiskFragment.getActivityInstance().simulationsFailed();
				}
				if (AnthracnoseDiseaseSimulationFragment.getActivityInstance() != null) {
					AnthracnoseDiseaseSimulationFragment.getActivityInstance().simulationsFailed();
				}
				if (BotrytisDiseaseSimulationFragment.getActivityInstance() != null) {
					BotrytisDiseaseSimulationFragment.getActivityInstance().simulationsFailed();
				}
				
				e.printStackTrace();
				
			} catch (Exception e) {
				// Any other exception is only logged; no fragment receives a callback in this
				// case.
				e.printStackTrace();
			}
			
		}
		
	}
	 
	/**
	 * Dates are compared as strings formatted with getDateFormat, not the API format, so two dates
	 * match whenever that format renders them the same. The loop does not stop early, so the last
	 * matching index wins: ["A","B","B"] searched for "B" returns 2, and no match returns -1.
	 */
	public Integer hasDiseaseSimulation(ArrayList<ActionDiseaseSimulation> days, Date date) {
		
		String strDate = dateMethods.dateToString(date, appDelegate.getDateFormat());
		Integer step = -1;
		ActionDiseaseSimulation day;
		
		// This placeholder is overwritten on each pass and never returned.
		day = new ActionDiseaseSimulation();
		
		for (int i=0; i<days.size(); i++) {
			day = days.get(i);
			if (day.getDateString().equals(strDate)) {
				step = i;
			}
		}
		
		return step;
		
	}
	
}
