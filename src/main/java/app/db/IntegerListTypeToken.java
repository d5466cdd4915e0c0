/*
 * Captures the generic type ArrayList<Integer> at runtime so Gson can parse JSON integer lists.
 */
package app.db;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class IntegerListTypeToken extends TypeToken<ArrayList<Integer>> {
    public IntegerListTypeToken() {}
}
