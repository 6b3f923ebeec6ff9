/*
 * Deletes one field season on the server in the background and reports the outcome to the open
 * screens. delete stores the context, the season and the fromFieldDeleted flag, then calls
 * execute, which each AsyncTask instance allows once. doInBackground sends an empty JSON body with
 * the delete method to the season's URL. onPostExecute parses the reply on the UI thread and calls
 * each controller whose static getActivityInstance is non-null, unless the flag holds them back.
 */
package org.valtebex.saspro.delete;

import android.content.Context;
import android.os.AsyncTask;

import org.valtebex.saspro.model.FieldSeason;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.HTTPDataHandler;
import org.valtebex.saspro.util.MapMethods;
import org.valtebex.saspro.view.EditFieldViewController;
import org.valtebex.saspro.view.EditLocationViewController;
import org.valtebex.saspro.view.EditSeasonViewController;
import org.valtebex.saspro.view.FieldsViewController;
import org.valtebex.saspro.view.RecommendationViewController;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteFieldSeason extends AsyncTask<String, Void, String> {
    AppDelegate appDelegate = AppDelegate.getInstance();
    Context mContext;
    ConversionMethods conversionMethods;
    MapMethods mapMethods;
    DescriptionMethods descriptionMethods;
    FieldSeason fieldSeason;
    /**
     * When true, onPostExecute calls no screen at all, on success or failure; at most a parse
     * error's stack trace is printed.
     */
    Boolean fromFieldDeleted = false;

    /**
     * The season must be non-null, because the background step reads its id to build the URL.
     */
    public void delete(Context context, FieldSeason selectedfieldSeason, Boolean fromfieldDeleted) {
        mContext = context;
        conversionMethods = new ConversionMethods(mContext);
        mapMethods = new MapMethods(mContext);
        descriptionMethods = new DescriptionMethods(mContext);
        fieldSeason = selectedfieldSeason;
        fromFieldDeleted = fromfieldDeleted;
        execute();
    }

    @Override
    protected String doInBackground(String... arg0) {
        // For season id 7, the URL is the crop data base URL followed by /season/season/7.
        String cropDataUrl = appDelegate.getCropDataUrl() + "/season/season/" + fieldSeason.getFieldSeasonId();

        HTTPDataHandler hh = new HTTPDataHandler();
        JSONObject jsonObject = new JSONObject();

        String response = hh.PostHTTPData(cropDataUrl, jsonObject, AppDelegate.getDeleteMethod());
        return response;
    }

    @Override
    protected void onPostExecute(String response) {
        if (response != null) {
            try {
                JSONObject result = new JSONObject(response);
                if (result != null) {
                    // A missing or non-object data entry makes getJSONObject throw, so that reply
                    // is reported through the catch block.
                    if (result.getJSONObject("data") != null) {
                        // Success reaches five screens: fields, recommendation, location edit,
                        // field edit and season edit.
                        if (fromFieldDeleted == false) {
                            if (FieldsViewController.getActivityInstance() != null) {
                                FieldsViewController.getActivityInstance().fieldSeasonDeleted();
                            }
                            if (RecommendationViewController.getActivityInstance() != null) {
                                RecommendationViewController.getActivityInstance().fieldSeasonDeleted();
                            }
                            if (EditLocationViewController.getActivityInstance() != null) {
                                EditLocationViewController.getActivityInstance().fieldSeasonDeleted();
                            }
                            if (EditFieldViewController.getActivityInstance() != null) {
                                EditFieldViewController.getActivityInstance().fieldSeasonDeleted();
                            }
                            if (EditSeasonViewController.getActivityInstance() != null) {
                                EditSeasonViewController.getActivityInstance().fieldSeasonDeleted();
                            }
                        }
                    } else {
                        // Failure reaches only the three edit screens. The season edit screen's
                        // method is fieldSeasonDeletedFailed, while the other two use
                        // fieldSeasonDeleteFailed.
                        if (fromFieldDeleted == false) {
                            if (EditLocationViewController.getActivityInstance() != null) {
                                EditLocationViewController.getActivityInstance().fieldSeasonDeleteFailed();
                            }
                            if (EditFieldViewController.getActivityInstance() != null) {
                                EditFieldViewController.getActivityInstance().fieldSeasonDeleteFailed();
                            }
                            if (EditSeasonViewController.getActivityInstance() != null) {
                                EditSeasonViewController.getActivityInstance().fieldSeasonDeletedFailed();
                            }
                        }
                    }
                } else {
                    if (fromFieldDeleted == false) {
                        if (EditLocationViewController.getActivityInstance() != null) {
                            EditLocationViewController.getActivityInstance().fieldSeasonDeleteFailed();
                        }
                        if (EditFieldViewController.getActivityInstance() != null) {
                            EditFieldViewController.getActivityInstance().fieldSeasonDeleteFailed();
                        }
                        if (EditSeasonViewController.getActivityInstance() != null) {
                            EditSeasonViewController.getActivityInstance().fieldSeasonDeletedFailed();
                        }
                    }
                }
            } catch (JSONException e) {
                // Parse errors notify the edit screens only when the flag is false, but the stack
                // trace is printed either way.
                if (fromFieldDeleted == false) {
                    if (EditLocationViewController.getActivityInstance() != null) {
                        EditLocationViewController.getActivityInstance().fieldSeasonDeleteFailed();
                    }
                    if (EditFieldViewController.getActivityInstance() != null) {
                        EditFieldViewController.getActivityInstance().fieldSeasonDeleteFailed();
                    }
                    if (EditSeasonViewController.getActivityInstance() != null) {
                        EditSeasonViewController.getActivityInstance().fieldSeasonDeletedFailed();
                    }
                }
                e.printStackTrace();
            }
        } else {
            // A null response from PostHTTPData is handled like any other failure and is still
            // held back by the flag.
            if (fromFieldDeleted == false) {
                if (EditLocationViewController.getActivityInstance() != null) {
                    EditLocationViewController.getActivityInstance().fieldSeasonDeleteFailed();
                }
                if (EditFieldViewController.getActivityInstance() != null) {
                    EditFieldViewController.getActivityInstance().fieldSeasonDeleteFailed();
                }
                if (EditSeasonViewController.getActivityInstance() != null) {
                    EditSeasonViewController.getActivityInstance().fieldSeasonDeletedFailed();
                }
            }
        }
    }
}
