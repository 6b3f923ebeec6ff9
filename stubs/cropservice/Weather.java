/*
 * Stand-in for the weather stations behind the crop data service and the forecast service (part of
 * CropService): made-up readings from a station's few parameters in data.json, not real weather.
 * Temperature and humidity follow a daily cycle (coolest and wettest at 03:00, warmest and driest at
 * 15:00) shifted by a per-day deviation drawn from a hash of the station id and the day, interpolated
 * between middays. A reading depends only on the station and the time, so observations, forecasts
 * and the disease index all agree, whatever range is asked.
 */
package cropservice;

import java.time.Instant;

import org.json.JSONObject;

final class Weather {

    static final long MINUTE = 60000L, HOUR = 3600000L;

    final JSONObject station;
    private final double baseT, ampT, baseH, ampH, wind;
    private final long seed;

    Weather(JSONObject station) {
        this.station = station;
        baseT = station.optDouble("baseT", 20);
        ampT = station.optDouble("ampT", 5);
        baseH = station.optDouble("baseH", 78);
        ampH = station.optDouble("ampH", 18);
        wind = station.optDouble("wind", 2.5);
        seed = station.optString("_id").hashCode();
    }

    /** {temperature °C, relative humidity %, wind m/s, wind direction °, rain mm in 15 minutes} at ms. */
    double[] at(long ms) {
        double hours = (ms + CropService.ZONE.getRules().getOffset(Instant.ofEpochMilli(ms)).getTotalSeconds() * 1000L) / (double) HOUR;
        double h = ((hours % 24) + 24) % 24;
        double cycle = Math.cos(2 * Math.PI * (h - 15) / 24);
        double t = baseT + ampT * cycle + 3 * drift(hours, 1);
        double rh = Math.max(20, Math.min(100, baseH - ampH * cycle + 12 * drift(hours, 2)));
        double ws = Math.max(0.2, wind * (1 + 0.4 * Math.cos(2 * Math.PI * (h - 14) / 24)) * (1 + 0.3 * drift(hours, 3)));
        double wd = (360 + 180 * drift(hours, 4)) % 360;
        double rain = rh >= 99 ? 0.5 : 0;
        return new double[]{round(t, 1), round(rh, 0), round(ws, 1), round(wd, 0), rain};
    }

    /**
     * Infection index of the 24 hours before end: wet hours (humidity >= wetRH) against the disease's
     * wetHours, times how close their mean temperature is to its tOpt (0 at tOpt ± tWidth).
     */
    double infectionIndex(long end, JSONObject disease, double wetRH) {
        int wet = 0;
        double sum = 0;
        for (int i = 24; i >= 1; i--) {
            double[] r = at(end - i * HOUR + 30 * MINUTE);
            if (r[1] >= wetRH) {
                wet++;
                sum += r[0];
            }
        }
        if (wet == 0) {
            return 0;
        }
        double x = (sum / wet - disease.optDouble("tOpt", 20)) / disease.optDouble("tWidth", 12);
        return round(Math.min(1, wet / disease.optDouble("wetHours", 12)) * Math.max(0, 1 - x * x), 2);
    }

    static double dewPoint(double t, double rh) {
        double g = 17.27 * t / (237.7 + t) + Math.log(rh / 100);
        return round(237.7 * g / (17.27 - g), 1);
    }

    /** Chance of rain in percent, from humidity. */
    static double rainChance(double rh) {
        return round(Math.max(0, Math.min(100, (rh - 70) * 100 / 30)), 0);
    }

    static String summary(double[] r) {
        return r[4] > 0 ? "Rain" : r[1] >= 95 ? "Fog" : r[1] >= 80 ? "Mostly Cloudy" : r[1] >= 65 ? "Partly Cloudy" : "Clear";
    }

    static double round(double v, int places) {
        double f = Math.pow(10, places);
        return Math.round(v * f) / f;
    }

    /** A deviation in [-1, 1] per day, interpolated between the middays of neighbouring days. */
    private double drift(double hours, int salt) {
        double x = hours / 24 - 0.5;
        long day = (long) Math.floor(x);
        double f = x - day;
        return noise(day, salt) * (1 - f) + noise(day + 1, salt) * f;
    }

    private double noise(long day, int salt) {
        long z = seed * 0x9E3779B97F4A7C15L + day * 0xBF58476D1CE4E5B9L + salt * 0x94D049BB133111EBL;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        z ^= z >>> 31;
        return (z >>> 11) / (double) (1L << 53) * 2 - 1;
    }
}
