package com.talvolia.datamodel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a backend list answer: {"results": [...]}. A new page holds an empty list, so an
 * empty stored page reads as "no results".
 */
public class PageResult<T> {

    @SerializedName("results") private List<T> results = new ArrayList<>();

    public List<T> getResults() {
        return results;
    }

    public void setResults(List<T> results) {
        this.results = results;
    }
}
