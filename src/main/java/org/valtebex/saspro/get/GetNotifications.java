/*
 * Downloads the current user's notifications in the background and groups them into sections by
 * field and date in the shared AppDelegate. get stores the context, builds the date helper and
 * starts the task, and doInBackground fetches the JSON. onPostExecute parses each notification,
 * keeps only those attached to a field, and passes them to setSectionNotifications. The
 * notifications screen then gets notificationsLoaded when at least one section exists,
 * noNotifications when none does, and notificationsFailed on a null response or any exception.
 */
package org.valtebex.saspro.get;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.valtebex.saspro.model.Field;
import org.valtebex.saspro.model.NotificationSection;
import org.valtebex.saspro.model.Notifications;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.HTTPDataHandler;
import org.valtebex.saspro.view.NotificationsViewController;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetNotifications  extends AsyncTask<String, Integer, String> {
    AppDelegate appDelegate = AppDelegate.getInstance();
    Context mContext;
    DateMethods dateMethods;

    public GetNotifications() {
    }
    //--------------------------------------------------------------------------------------------
    public void get(Context context){
        mContext = context;
        dateMethods = new DateMethods(mContext);

        execute("");
    }
    //--------------------------------------------------------------------------------------------
    @Override
    protected String doInBackground(String... params) {
        // The user is read from the delegate on the worker thread. getUser_2 must return a user
        // before the task runs, or building the URL throws.
        String stringUrl = appDelegate.getCropDataUrl() + "/social/notifications/user/" + appDelegate.getUser_2().getUserId() + "/topic/saspro";

        HTTPDataHandler handler = new HTTPDataHandler();
        return handler.GetHTTPData(stringUrl);
    }
    //--------------------------------------------------------------------------------------------
    @Override
    protected void onPostExecute(String result) {
        if(result != null) {
            try {
                JSONObject jsonObj = new JSONObject(result);

                if(jsonObj != null) {
                    JSONArray jsonNotifications = jsonObj.getJSONArray("data");
                    // The section list is reset before parsing, so an exception part way through
                    // leaves only the sections built so far.
                    appDelegate.setSectionNotifications(new ArrayList<NotificationSection>());

                    if(jsonNotifications != null && jsonNotifications.length() > 0) {
                        Integer index = 0;
                        for(int i = 0; i < jsonNotifications.length(); i++) {
                            JSONObject objNotification = jsonNotifications.getJSONObject(i);
                            Notifications notification = new Notifications();
                            JSONObject objNotificationData = objNotification.getJSONObject("data");

                            if(objNotificationData != null) {
                                // The field comes only from data.season.field. A null field is
                                // skipped by the isNull check, but a missing data or season key
                                // throws and ends in notificationsFailed.
                                JSONObject objNotificationSeason = objNotificationData.getJSONObject("season");

                                if(objNotificationSeason != null && !objNotificationSeason.isNull("field")) {
                                    JSONObject objNotificationField = objNotificationSeason.getJSONObject("field");

                                    if(objNotificationField != null) {
                                        Field field = new Field();
                                        field.setFieldId(objNotificationField.getString("_id"));
                                        field.setName(objNotificationField.getString("name"));
                                        notification.setField(field);
                                    }
                                }
                            }
                            notification.setNotificationId(objNotification.getString("_id"));
                            notification.setMessage(objNotification.getString("message"));
                            // Parsed with the delegate's date-and-hour API format;
                            // setSectionNotifications groups notifications by equality of this
                            // value.
                            notification.setDate(dateMethods.stringToDate(objNotification.getString("dtme"), appDelegate.getDateFormatApiHour()));
                            notification.setIndex(index);

                            // Notifications without a field are dropped and cancel the increment
                            // below, so only kept ones advance the counter. Example: A with a
                            // field, B without and C with a field give A index 0 and C index 1; B
                            // was given 1 but is not stored.
                            if(notification.getField() != null) {
                                 setSectionNotifications(notification);
                            } else {
                                index--;
                            }
                            index++;
                        }
                    }
                    // A response with no notifications and one where every notification lacked a
                    // field both end here in noNotifications.
                    if(appDelegate.getSectionNotifications().size() > 0) {
                        if (NotificationsViewController.getActivityInstance() != null) {
                            NotificationsViewController.getActivityInstance().notificationsLoaded();
                        }
                    } else {
                        if (NotificationsViewController.getActivityInstance() != null) {
                            NotificationsViewController.getActivityInstance().noNotifications();
                        }
                    }
                } else {
                    if(NotificationsViewController.getActivityInstance() != null) {
                        NotificationsViewController.getActivityInstance().notificationsFailed();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                if(NotificationsViewController.getActivityInstance() != null) {
                    NotificationsViewController.getActivityInstance().notificationsFailed();
                }
            }
        } else {
            if(NotificationsViewController.getActivityInstance() != null) {
                NotificationsViewController.getActivityInstance().notificationsFailed();
            }
        }
    }
    //--------------------------------------------------------------------------------------------
    public void setSectionNotifications(Notifications notification) {
        if(appDelegate.getSectionNotifications().size() > 0) {
            Boolean found = false;
            Boolean hasDate = false;
            Integer index = 0;
            for(int i = 0; i < appDelegate.getSectionNotifications().size(); i++) {
                NotificationSection section = appDelegate.getSectionNotifications().get(i);
                // The loop does not stop at a match; it goes on so that hasDate sees every section
                // sharing this date.
                if (section.getField().getFieldId().equals(notification.getField().getFieldId()) && section.getDate().equals(notification.getDate())) {
                    found = true;
                    section.getNotifications().add(notification);
                    // Writes back the same section object at its own position, so the list size
                    // does not change.
                    appDelegate.getSectionNotifications().set(index,section);
                }

                if (section.getDate().equals(notification.getDate())) {
                    hasDate = true;
                }
                index++;
            }
            if (!found) {
                          /* new section */
                NotificationSection section = new NotificationSection();
                section.setDate(notification.getDate());
                section.setField(notification.getField());
                section.getNotifications().add(notification);

                // When another field already has a section for this date, the new section hides
                // its date, so the date is shown only by the first section created for it.
                if (hasDate) {
                    section.setShouldShowDate(false);
                }
                appDelegate.getSectionNotifications().add(section);
            }
        } else {
            // The very first section keeps the default show-date setting of a new
            // NotificationSection.
            NotificationSection section = new NotificationSection();
            section.setDate(notification.getDate());
            section.setField(notification.getField());
            section.getNotifications().add(notification);
            appDelegate.getSectionNotifications().add(section);
        }
    }
}
