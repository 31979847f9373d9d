/*
 * Finds which courier a tracking number belongs to. parse walks the formats that formats() loads
 * once from couriers.json, in file order, and takes the first whose regex matches the whole number
 * and whose checksum, when it has one, agrees with the check digit. checkDigitFits weights the
 * serial's digits and applies the named scheme. With no match, the result carries a null courier.
 */
package com.solsarix.parcel.tracker.tracking_number;

import com.google.code.regexp.Matcher;
import com.google.code.regexp.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A tracking number and the courier it belongs to, found from the formats and check-digit rules
 * in couriers.json (shipped beside this class; the rules are described there).
 */
public class TrackingNumber {

    /**
     * Shared by every format listed under the same couriers.json entry.
     */
    public static class Courier {
        public final String name;
        public final String courierCode;

        Courier(String name, String courierCode) {
            this.name = name;
            this.courierCode = courierCode;
        }
    }

    private static final class Format {
        final Courier courier;
        final Pattern regex;
        final JSONObject checksum;

        Format(Courier courier, Pattern regex, JSONObject checksum) {
            this.courier = courier;
            this.regex = regex;
            this.checksum = checksum;
        }
    }

    /**
     * Null until the first formats() call; after a successful load it is never replaced.
     */
    private static List<Format> formats;

    public final String number;
    /** Null when no courier's format and check digit fit the number. */
    public final Courier courier;

    private TrackingNumber(String number, Courier courier) {
        this.number = number;
        this.courier = courier;
    }

    public boolean isCourierRecognized() {
        return courier != null;
    }

    public String getCourierName() {
        return courier != null ? courier.name : "";
    }

    public static TrackingNumber parse(String number) {
        // When formats of several couriers match, the one earlier in couriers.json wins.
        for (Format format : formats()) {
            Matcher matcher = format.regex.matcher(number);
            // A format with a checksum needs regex groups named SerialNumber and CheckDigit; a
            // format without one only needs the full match.
            if (matcher.matches() && (format.checksum == null
                    || checkDigitFits(format.checksum, matcher.group("SerialNumber"), matcher.group("CheckDigit")))) {
                return new TrackingNumber(number, format.courier);
            }
        }
        return new TrackingNumber(number, null);
    }

    private static boolean checkDigitFits(JSONObject checksum, String serial, String checkDigit) {
        List<Integer> digits = new SerialNumberParsers.DefaultSerialNumberParser().apply(serial);
        JSONArray weightings = checksum.optJSONArray("weightings");
        int sum = 0;
        for (int i = 0; i < digits.size(); i++) {
            // Position i takes weightings[i], and optInt gives 0 past the array's end. Without
            // weightings, positions 0, 2, 4 take odds_multiplier and 1, 3, 5 take
            // evens_multiplier, or 0 if the key is missing.
            int weight = weightings != null ? weightings.optInt(i)
                    : checksum.optInt(i % 2 == 0 ? "odds_multiplier" : "evens_multiplier");
            sum += digits.get(i) * weight;
        }
        int expected;
        switch (checksum.optString("name")) {
            case "mod10":
                // Example: sum 47 gives 10 - 7 = 3, while sum 50 gives 10 % 10 = 0.
                expected = (10 - sum % 10) % 10;
                break;
            case "mod11":
                // Example: sum 32 gives 32 % 11 = 10, then 10 % 10 = 0.
                expected = sum % 11 % 10;
                break;
            case "s10":
                int rest = 11 - sum % 11;
                // Example: sum 95 leaves 95 % 11 = 7, so 4; sum 100 leaves 1, rest 10, so 0; sum
                // 99 leaves 0, rest 11, so 5.
                expected = rest == 10 ? 0 : rest == 11 ? 5 : rest;
                break;
            case "mod7":
                // Uses the serial's own value: serial 1234567 gives 5. A non-numeric serial throws
                // NumberFormatException.
                expected = (int) (Long.parseLong(serial) % 7);
                break;
            default:
                throw new IllegalStateException("Unknown checksum " + checksum);
        }
        // Only the first character counts. A letter maps to 10 or more, so it never equals an
        // expected value, which is always below 10.
        return expected == Character.getNumericValue(checkDigit.charAt(0));
    }

    /**
     * Synchronized so that threads calling parse for the first time together load the file once.
     */
    private static synchronized List<Format> formats() {
        if (formats == null) {
            try (InputStream in = TrackingNumber.class.getResourceAsStream("couriers.json")) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                JSONArray couriers = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8))
                        .getJSONArray("couriers");
                List<Format> list = new ArrayList<>();
                for (int i = 0; i < couriers.length(); i++) {
                    JSONObject entry = couriers.getJSONObject(i);
                    Courier courier = new Courier(entry.getString("name"), entry.getString("courier_code"));
                    JSONArray numbers = entry.getJSONArray("tracking_numbers");
                    for (int j = 0; j < numbers.length(); j++) {
                        JSONObject format = numbers.getJSONObject(j);
                        list.add(new Format(courier, Pattern.compile(format.getString("regex")),
                                format.optJSONObject("checksum")));
                    }
                }
                // Assigned only after the whole file has parsed, so a failure leaves formats null
                // and the next call tries again.
                formats = list;
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("couriers.json unreadable", e);
            }
        }
        return formats;
    }
}
