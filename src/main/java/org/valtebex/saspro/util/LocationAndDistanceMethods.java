/*
 * Ranks weather stations by distance from a point and groups stations by state, reading and
 * writing the lists held by the shared AppDelegate singleton. nearestStations measures each
 * distance with distFrom, converts it to miles through ConversionMethods and sorts with
 * CustomComparator. setStationSelected then picks a station from that sorted list, and
 * stationsByState stores a per-state grouping back into AppDelegate.
 */
package org.valtebex.saspro.util;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.valtebex.saspro.model.State;
import org.valtebex.saspro.model.StationList;
import org.valtebex.saspro.model.Weather;

public class LocationAndDistanceMethods {

    Context mContext;
    ConversionMethods conversionMethods;
    /**
     * Fetched once at construction, so every call works on the same shared instance's lists.
     */
    AppDelegate appDelegate = AppDelegate.getInstance();

    public LocationAndDistanceMethods(Context context) {
        this.mContext = context;
        conversionMethods = new ConversionMethods(mContext);
    }

    /**
     * Returns one entry per station in AppDelegate's weather list, nearest first; an empty weather
     * list gives an empty result.
     */
    public ArrayList<StationList> nearestStations(Double lat, Double lng) {
        ArrayList<StationList> listOfStations = new ArrayList<>();
        Weather weather = new Weather();
        LatLng fieldLocation = new LatLng(lat, lng);
        StationList listTemp;
        for (int i = 0; i < appDelegate.getWeathers().size(); i++) {
            weather = appDelegate.getWeathers().get(i);
            LatLng station = new LatLng(weather.getLatitude(), weather.getLongitude());
            Double distanceM = distFrom(fieldLocation.latitude, fieldLocation.longitude,
                    station.latitude, station.longitude);
            Double distanceKm = conversionMethods.metersToKilometers(distanceM);
            Double distanceMi = conversionMethods.kilometersToMiles(distanceKm);
            listTemp = new StationList();
            listTemp.setStationId(weather.getStationId());
            listTemp.setDescription(weather.getName());
            listTemp.setDistance(distanceMi);
            // Position in AppDelegate's weather list before sorting, so an entry can be traced
            // back after reordering.
            listTemp.setIndex(i);
            listTemp.setStation(weather);
            listOfStations.add(listTemp);
        }
        // Sorts ascending by miles; Collections.sort is stable, so stations at equal distance keep
        // their original order.
        Collections.sort(listOfStations, new CustomComparator());
        return listOfStations;
    }

    public double distFrom(double lat1, double lng1, double lat2, double lng2) {
        Location loc1 = new Location("point A");
        loc1.setLatitude(lat1);
        loc1.setLongitude(lng1);
        Location loc2 = new Location("point B");
        loc2.setLatitude(lat2);
        loc2.setLongitude(lng2);
        float distance;
        // distanceTo gives meters as a float, which is widened to double on return; the provider
        // strings are only labels.
        distance = loc1.distanceTo(loc2);
        return distance;
    }

    public class CustomComparator implements Comparator<StationList> {
        @Override
        public int compare(StationList o1, StationList o2) {
            return Double.compare(o1.getDistance(), o2.getDistance());
        }
    }

    /**
     * Keeps the given weather only if its station ID matches one of the first four sorted entries,
     * storing that position as its index. Otherwise, or when weather is null, the nearest entry's
     * Weather is returned with index 0. A match at position 5, for example, is ignored and entry 0
     * wins. The fallback calls get(0), so the list must not be empty.
     */
    public Weather setStationSelected(ArrayList<StationList> stationsList, Weather weather) {
        Boolean hasStation = false;

        if(weather != null) {
            for (int f = 0; f < Math.min(4, stationsList.size()); f++) {
                StationList stationList = stationsList.get(f);
                if (weather.getStationId() != null) {
                    if (weather.getStationId().equals(stationList.getStationId())) {
                        weather.setIndex(f);
                        hasStation = true;
                    }
                }
            }
        }

        if (!hasStation) {
            StationList stationList = stationsList.get(0);
            weather = stationList.getStation();
            weather.setIndex(0);
        }

        return weather;
    }

    /**
     * Groups stations into State objects by abbreviation, with states in order of first appearance
     * and stations in input order. A state's first station supplies the State object itself, and
     * that object's stations list is replaced by a fresh one, so it is modified in place.
     */
    public void stationsByState(ArrayList<Weather> stations) {
        ArrayList<State> nearestStations = new ArrayList<>();

        for (int j = 0; j < stations.size(); j++) {
            Weather st = stations.get(j);
            State state;
            Boolean hasState = false;
            state = st.getState();
            if (nearestStations.size() > 0) {
                for (int i = 0; i < nearestStations.size(); i++) {
                    State tempState = nearestStations.get(i);
                    if (tempState.getStateAbbrv().equals(st.getState().getStateAbbrv())) {
                        hasState = true;
                        state = tempState;
                    }
                }

            }
            if(!hasState) {
                state.setStations(new ArrayList<>());
                state.getStations().add(st);
                nearestStations.add(state);
            } else {
                state.getStations().add(st);
            }


        }

        // Replaces AppDelegate's state list with the new grouping.
        appDelegate.setStations(nearestStations);
    }


}
