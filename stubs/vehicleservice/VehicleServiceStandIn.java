// Stand-in for the car maker's vehicle service (a server that commands cars, not rebuilt here): a
// small HTTP server on loopback that answers every endpoint RemoteControlClient calls, from the
// simulated cars of each account kept in memory. Run it on its own with
//   java -cp target/classes vehicleservice.VehicleServiceStandIn PORT USER PASSWORD VIN NICKNAME REGION
package vehicleservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class VehicleServiceStandIn {

    /** One simulated car of an account; requests change it. */
    public static class Car {
        public final String vin;
        public final String nickname;
        public int batteryCapacity = 12;
        public int batteryRemaining = 9;
        public boolean pluggedIn = true;
        public boolean charging = false;
        /** Cruising ranges in metres. */
        public int rangeAcOn = 100000;
        public int rangeAcOff = 110000;
        public boolean acOn = false;
        public Date acChanged = null;
        public Date acSchedule = null;
        public Date chargeSchedule = null;
        public Date updated = new Date();

        Car(String vin, String nickname) {
            this.vin = vin;
            this.nickname = nickname;
        }
    }

    private static class Account {
        final String password;
        final String region;
        final List<Car> cars = new CopyOnWriteArrayList<Car>();

        Account(String password, String region) {
            this.password = password;
            this.region = region;
        }
    }

    private final HttpServer server;
    private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    private final Map<String, String> baseprms = new ConcurrentHashMap<String, String>();
    private final Map<String, Account> sessions = new ConcurrentHashMap<String, Account>();
    private final SecureRandom random = new SecureRandom();

    public VehicleServiceStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        VehicleServiceStandIn service = new VehicleServiceStandIn(Integer.parseInt(args[0]));
        service.addAccount(args[1], args[2], args[3], args[4], args[5]);
        service.start();
        System.out.println("Vehicle service stand-in on " + service.getBaseUrl());
    }

    public Car addAccount(String user, String password, String vin, String nickname, String region) {
        accounts.put(user, new Account(password, region));
        return addCar(user, vin, nickname);
    }

    /** Adds a further car to an existing account. */
    public Car addCar(String user, String vin, String nickname) {
        Car car = new Car(vin, nickname);
        accounts.get(user).cars.add(car);
        return car;
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Scheme, host and port, as the app's "serviceHost" preference takes them. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Forgets every session, as the real service does when one expires. */
    public void expireSessions() {
        sessions.clear();
    }

    private String newToken() {
        return Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
    }

    private static String format(String pattern, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static Date parse(String pattern, String text) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.parse(text);
        } catch (Exception e) {
            return null;
        }
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static String decrypt(String encrypted, String key) {
        try {
            Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "Blowfish"));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(encrypted)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            bytes.write(buffer, 0, n);
        Map<String, String> form = parseForm(bytes.toString("UTF-8"));
        String path = exchange.getRequestURI().getPath();
        String endpoint = path.substring(path.lastIndexOf('/') + 1).replace(".php", "");

        String reply;
        synchronized (this) {
            reply = answer(exchange, endpoint, form);
        }
        byte[] body = reply.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private String answer(HttpExchange exchange, String endpoint, Map<String, String> form) {
        if (endpoint.equals("InitialApp")) {
            String prm = newToken() + newToken();
            String id = newToken();
            baseprms.put(id, prm);
            exchange.getResponseHeaders().add("Set-Cookie", "prm=" + id + "; Path=/");
            return "{\"status\":200,\"baseprm\":\"" + prm + "\"}";
        }
        if (endpoint.equals("UserLoginRequest"))
            return login(exchange, form);

        Account account = sessions.get(String.valueOf(form.get("custom_sessionid")));
        Car car = null;
        if (account != null) {
            for (Car owned : account.cars) {
                if (owned.vin.equals(form.get("VIN")))
                    car = owned;
            }
        }
        if (car == null)
            return "{\"status\":404}";
        Date now = new Date();

        switch (endpoint) {
        case "BatteryStatusCheckRequest":
            car.updated = now;
            return "{\"status\":200,\"resultKey\":\"" + newToken() + "\"}";
        case "ACRemoteRequest":
        case "ACRemoteOffRequest":
            car.acOn = endpoint.equals("ACRemoteRequest");
            car.acChanged = now;
            return "{\"status\":200,\"resultKey\":\"" + newToken() + "\"}";
        case "BatteryStatusCheckResultRequest":
            // Reports the check as finished at once, while the real service answers with
            // responseFlag 0 until the car has replied.
            return "{\"status\":200,\"responseFlag\":1}";
        case "BatteryStatusRecordsRequest":
            return "{\"status\":200,\"BatteryStatusRecords\":{\"PluginState\":\"" + (car.pluggedIn ? "CONNECTED" : "NOT_CONNECTED")
                    + "\",\"NotificationDateAndTime\":\"" + format("yyyy/MM/dd HH:mm", car.updated)
                    + "\",\"CruisingRangeAcOn\":\"" + car.rangeAcOn + ".0\",\"CruisingRangeAcOff\":\"" + car.rangeAcOff
                    + ".0\",\"BatteryStatus\":{\"BatteryCapacity\":\"" + car.batteryCapacity + "\",\"BatteryRemainingAmount\":\""
                    + car.batteryRemaining + "\",\"BatteryChargingStatus\":\"" + (car.charging ? "NORMAL_CHARGING" : "NOT_CHARGING") + "\"}}}";
        case "RemoteACRecordsRequest":
            return "{\"status\":200,\"RemoteACRecords\":{\"OperationResult\":\"" + (car.acChanged == null ? "" : "START")
                    + "\",\"RemoteACOperation\":\"" + (car.acOn ? "START" : "STOP") + "\",\"ACStartStopDateAndTime\":\""
                    + (car.acChanged == null ? "" : format("MMM d, yyyy h:mm a", car.acChanged)) + "\",\"ACDurationPluggedSec\":7200}}";
        case "ACRemoteResult":
        case "ACRemoteOffResult":
            return "{\"status\":200,\"responseFlag\":1,\"operationResult\":\"" + (car.acOn ? "START" : "STOP") + "\",\"hvacStatus\":\""
                    + (car.acOn ? "ON" : "OFF") + "\",\"timeStamp\":\"" + format("yyyy-MM-dd HH:mm:ss", car.acChanged) + "\",\"acContinueTime\":15}";
        case "ACRemoteNewRequest":
        case "ACRemoteUpdateRequest":
            Date executeTime = parse("yyyy-MM-dd HH:mm:ss", String.valueOf(form.get("ExecuteTime")));
            if (executeTime == null)
                return "{\"status\":400,\"message\":\"Invalid ExecuteTime\"}";
            car.acSchedule = executeTime;
            return "{\"status\":200}";
        case "ACRemoteCancelRequest":
            car.acSchedule = null;
            return "{\"status\":200}";
        case "GetScheduledACRemoteRequest":
            if (car.acSchedule == null)
                return "{\"status\":200}";
            return "{\"status\":200,\"ExecuteTime\":\"" + format("yyyy-MM-dd HH:mm:ss", car.acSchedule) + "\",\"TargetDate\":\""
                    + format("yyyy/MM/dd HH:mm", car.acSchedule) + "\"}";
        case "BatteryRemoteChargingRequest":
            if (!car.pluggedIn)
                return "{\"status\":400,\"message\":\"The car is not plugged in\"}";
            // With ExecuteTime the car is to start charging at that time instead of now.
            if (form.containsKey("ExecuteTime"))
                car.chargeSchedule = parse("yyyy-MM-dd HH:mm:ss", form.get("ExecuteTime"));
            else
                car.charging = true;
            return "{\"status\":200}";
        default:
            return "{\"status\":400,\"message\":\"Unknown endpoint " + endpoint + "\"}";
        }
    }

    private String login(HttpExchange exchange, Map<String, String> form) {
        String cookie = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
        String prm = null;
        for (String part : cookie.split("[;,]\\s*")) {
            if (part.startsWith("prm="))
                prm = baseprms.remove(part.substring(4));
        }
        Account account = accounts.get(String.valueOf(form.get("UserId")));
        if (prm == null || account == null || !account.password.equals(decrypt(String.valueOf(form.get("Password")), prm)))
            return "{\"status\":-2010}";
        String session = newToken();
        sessions.put(session, account);
        StringBuilder vehicles = new StringBuilder();
        for (Car car : account.cars) {
            vehicles.append(vehicles.length() == 0 ? "" : ",").append("{\"vin\":\"").append(car.vin).append("\",\"nickname\":\"")
                    .append(car.nickname).append("\",\"custom_sessionid\":\"").append(session).append("\"}");
        }
        return "{\"status\":200,\"VehicleInfoList\":{\"vehicleInfo\":[" + vehicles + "]},\"CustomerInfo\":{\"RegionCode\":\""
                + account.region + "\"}}";
    }
}
