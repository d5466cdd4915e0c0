/*
 * STAND-IN (Places SDK replacement): the PlacesClient that Places.createClient gives. Its places
 * are read once from places.txt on the class path (or, outside a build, from the project's
 * stubs/ folder). A place matches when every word of the query starts a word of its name or
 * address; matches come nearest to the origin first when one is given, places inside the location
 * bias before the others, at most five, as the service answers. Answers come as completed tasks,
 * whose listeners run on the main thread.
 */
package com.google.android.libraries.places.api;

import android.text.SpannableString;
import android.text.Spanned;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

final class AddressBook implements PlacesClient {
    private static final String RESOURCE = "/com/google/android/libraries/places/places.txt";
    private static final String FILE = "stubs/com/google/android/libraries/places/places.txt";
    private static final int MAX_PREDICTIONS = 5;

    private static List<Place> places;

    @Override
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        // Only the query, origin and location bias of the request are read; its location
        // restriction, country and type filters and session token play no part here, though the
        // service applies them.
        String[] words = words(request.getQuery());
        List<Match> matches = new ArrayList<>();
        if (words.length > 0) {
            for (Place place : places()) {
                String text = place.getName() + ", " + place.getAddress();
                if (matchAll(text, words)) {
                    matches.add(new Match(place, text, request));
                }
            }
        }
        // Places outside a rectangular bias still appear, only after those inside it, and with
        // neither bias nor origin the stable sort keeps the file's order; the service ranks
        // matches by its own rules instead.
        Collections.sort(matches, (a, b) -> {
            if (a.inBias != b.inBias) {
                return a.inBias ? -1 : 1;
            }
            if (a.distance != null && b.distance != null) {
                return Integer.compare(a.distance, b.distance);
            }
            return 0;
        });
        List<AutocompletePrediction> predictions = new ArrayList<>();
        for (Match match : matches.subList(0, Math.min(MAX_PREDICTIONS, matches.size()))) {
            Place place = match.place;
            String name = place.getName();
            predictions.add(new AutocompletePrediction(place.getId(),
                    matched(match.text, words), matched(name, words), matched(place.getAddress(), words),
                    match.distance));
        }
        return Tasks.forResult(new FindAutocompletePredictionsResponse(predictions));
    }

    /** Fails with NOT_FOUND for an id that is not in the list. */
    @Override
    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        // The stored place comes back whole whatever fields the request names, whereas the service
        // fills in only the requested fields.
        for (Place place : places()) {
            if (place.getId().equals(request.getPlaceId())) {
                return Tasks.forResult(new FetchPlaceResponse(place));
            }
        }
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR, "NOT_FOUND: " + request.getPlaceId())));
    }

    static synchronized List<Place> places() {
        if (places == null) {
            List<Place> read = new ArrayList<>();
            try (InputStream in = open();
                 BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    String[] f = line.split("\\|");
                    read.add(new Place(f[0], f[1], f[2],
                            new LatLng(Double.parseDouble(f[3]), Double.parseDouble(f[4]))));
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read the places list", e);
            }
            places = read;
        }
        return places;
    }

    private static InputStream open() throws IOException {
        InputStream in = AddressBook.class.getResourceAsStream(RESOURCE);
        return in != null ? in : new FileInputStream(FILE);
    }

    private static String[] words(String text) {
        String trimmed = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        return trimmed.isEmpty() ? new String[0] : trimmed.split("[\\s,]+");
    }

    private static boolean matchAll(String text, String[] words) {
        for (String word : words) {
            if (wordStart(text, word, 0) < 0) {
                return false;
            }
        }
        return true;
    }

    /** Where a word of the text starts with `word`, from `from` on, or -1. */
    private static int wordStart(String text, String word, int from) {
        String lower = text.toLowerCase(Locale.ROOT);
        for (int i = lower.indexOf(word, from); i >= 0; i = lower.indexOf(word, i + 1)) {
            if (i == 0 || !Character.isLetterOrDigit(lower.charAt(i - 1))) {
                return i;
            }
        }
        return -1;
    }

    /** The text with each matched part marked, for the prediction's styled getters. */
    private static SpannableString matched(String text, String[] words) {
        SpannableString spannable = new SpannableString(text);
        for (String word : words) {
            for (int i = wordStart(text, word, 0); i >= 0; i = wordStart(text, word, i + 1)) {
                spannable.setSpan(new AutocompletePrediction.Match(), i, i + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /** Great-circle distance in meters. */
    static int distanceMeters(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (int) Math.round(2 * 6371000.0 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h)));
    }

    private static final class Match {
        final Place place;
        final String text;
        final Integer distance;
        final boolean inBias;

        Match(Place place, String text, FindAutocompletePredictionsRequest request) {
            this.place = place;
            this.text = text;
            this.distance = request.getOrigin() == null ? null : distanceMeters(request.getOrigin(), place.getLatLng());
            // Any kind of location bias other than RectangularBounds counts as no bias here,
            // whereas the service also uses the other kinds.
            this.inBias = request.getLocationBias() instanceof RectangularBounds
                    && new LatLngBounds(((RectangularBounds) request.getLocationBias()).getSouthwest(),
                    ((RectangularBounds) request.getLocationBias()).getNortheast()).contains(place.getLatLng());
        }
    }
}
