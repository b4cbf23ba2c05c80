/*
 * A stand-in for the weather service that WeatherAPI calls (the real one can't be had): an HTTP
 * server on this machine. The service places a caller by its address; this one places every caller
 * at the city, latitude and longitude it is made with. It works the weather out of that place and
 * the time asked: the temperature from the latitude's yearly mean, its season and the day's swing
 * by local solar time; the relative humidity from a dew point under the day's mean; the sky from
 * that humidity (800/icon 1 clear, 803/icon 2 clouds, 500/icon 3 rain). A request without the cloud
 * token gets 401. Point the app at it with the system property weather.api.url = getUrl().
 */
package com.ralneza.bodysensor.weather;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeatherServer {
    private static final long HOUR = 3600;
    /** The forecast's slots: eight of three hours from the time asked. */
    private static final long SLOT = 3 * HOUR;
    private static final int SLOTS = 8;
    private static final double DAY_SWING = 5;

    private final HttpServer mServer;
    private final String mCity;
    private final double mLatitude;
    private final double mLongitude;
    private final Gson mGson = new Gson();

    public WeatherServer(String city, double latitude, double longitude) throws IOException {
        mCity = city;
        mLatitude = latitude;
        mLongitude = longitude;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/api/v1/", this::handle);
        mServer.start();
    }

    public String getUrl() {
        return "http://localhost:" + mServer.getAddress().getPort() + "/api";
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        Matcher unixTime = Pattern.compile("(^|&)unix_time=(\\d+)").matcher(query);
        Object answer = null;
        int status = 200;
        if (!WeatherCloudWrapper.NYFTII_CLOUD_TOKEN.equals(exchange.getRequestHeaders().getFirst("nyftii-cloud-token"))) {
            status = 401;
        } else if (path.equals("/api/v1/locations")) {
            WeatherLocation location = new WeatherLocation();
            location.location = mCity;
            answer = location;
        } else if (path.equals("/api/v1/current_weathers")) {
            answer = weather(System.currentTimeMillis() / 1000);
        } else if (path.equals("/api/v1/weathers") && unixTime.find()) {
            List<WeatherData> forecast = new ArrayList<>();
            for (int i = 0; i < SLOTS; i++) {
                forecast.add(weather(Long.parseLong(unixTime.group(2)) + i * SLOT));
            }
            answer = forecast;
        } else {
            status = 404;
        }
        byte[] body = answer == null ? new byte[0] : mGson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The weather of the three hours from time (seconds). */
    private WeatherData weather(long time) {
        WeatherData data = new WeatherData();
        data.dt = time;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        data.dt_txt = format.format(new Date(time * 1000));
        data.city = mCity;
        data.city_id = Math.abs((long) (mLatitude * 1e4) * 100000000L + (long) (mLongitude * 1e4));
        data.temp_c = temperature(time);
        data.temp_min_c = data.temp_c;
        data.temp_max_c = data.temp_c;
        for (long t = time + HOUR; t <= time + SLOT; t += HOUR) {
            data.temp_min_c = Math.min(data.temp_min_c, temperature(t));
            data.temp_max_c = Math.max(data.temp_max_c, temperature(t));
        }
        data.daily_temp_min_c = mean(time) - DAY_SWING;
        data.daily_temp_max_c = mean(time) + DAY_SWING;
        data.temp_f = fahrenheit(data.temp_c);
        data.temp_min_f = fahrenheit(data.temp_min_c);
        data.temp_max_f = fahrenheit(data.temp_max_c);
        data.daily_temp_min_f = fahrenheit(data.daily_temp_min_c);
        data.daily_temp_max_f = fahrenheit(data.daily_temp_max_c);
        // Magnus formula: the share of the air's capacity the dew point's vapour fills
        double dewPoint = mean(time) - 6;
        double humidity = 100 * Math.exp(17.625 * dewPoint / (243.04 + dewPoint)) / Math.exp(17.625 * data.temp_c / (243.04 + data.temp_c));
        data.humidity = (int) Math.round(Math.min(100, humidity));
        data.weather_id = data.humidity >= 95 ? 500 : data.humidity >= 80 ? 803 : 800;
        data.weather_icon_id = data.humidity >= 95 ? 3 : data.humidity >= 80 ? 2 : 1;
        data.sys_pod = solarHour(time) >= 6 && solarHour(time) < 18 ? "d" : "n";
        return data;
    }

    /** °C: the day's mean and its swing, warmest at 15:00 local solar time. */
    private double temperature(long time) {
        return mean(time) + DAY_SWING * Math.cos(2 * Math.PI * (solarHour(time) - 15) / 24);
    }

    /** The day's mean °C: 28 at the equator, colder poleward, warmest in late July north of it. */
    private double mean(long time) {
        double dayOfYear = time / 86400.0 % 365.25;
        double latitude = Math.abs(mLatitude);
        return 28 - 0.45 * latitude + Math.signum(mLatitude) * 0.3 * latitude * Math.cos(2 * Math.PI * (dayOfYear - 200) / 365.25);
    }

    private double solarHour(long time) {
        return ((time % 86400) / (double) HOUR + mLongitude / 15 + 24) % 24;
    }

    private static double fahrenheit(double celsius) {
        return celsius * 9 / 5 + 32;
    }
}
