/*
 * Wraps one link record between two jobs, a subject and an object, each returned as a new Job
 * built from the nested JSON. The jobLinkTypeId string converts to a LinkType through LinkType(),
 * and LinkTypeId turns a LinkType back into that string.
 */
package com.mivaren.context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JobLink defines relationships between two jobs.
 *
 */
public class JobLink extends CkBase {
  private static final String TAG = "JobLink";

  public enum LinkType {
    unknown,
    parentOf,
    contains,
    blocks,
    relatesTo,
    duplicates
  }

  public JobLink(String jsonString) {
    super(jsonString);
  }

  public JobLink(JSONObject jsonObj) {
    super(jsonObj);
  }

  /**
   * Relationship between two jobs.
   *
   * @return LinkType
   */
  public LinkType LinkType() {
    // Matching is case-sensitive; absent or unrecognised ids give unknown.
    LinkType linkType = LinkType.unknown;
    switch (JobLinkTypeId()) {
      case "ParentOf":
        linkType = LinkType.parentOf;
        break;
      case "Contains":
        linkType = LinkType.contains;
        break;
      case "Blocks":
        linkType = LinkType.blocks;
        break;
      case "RelatesTo":
        linkType = LinkType.relatesTo;
        break;
      case "Duplicates":
        linkType = LinkType.duplicates;
    }
    return linkType;
  }

  /**
   * unknown maps to "", which LinkType() reads back as unknown, so every value round-trips.
   */
  public static String LinkTypeId(LinkType linkType) {
    String linkTypeId = "";
    switch (linkType) {
      case parentOf:
        linkTypeId = "ParentOf";
        break;
      case contains:
        linkTypeId = "Contains";
        break;
      case blocks:
        linkTypeId = "Blocks";
        break;
      case relatesTo:
        linkTypeId = "RelatesTo";
        break;
      case duplicates:
        linkTypeId = "Duplicates";
        break;
    }
    return linkTypeId;
  }


  public String JobLinkTypeId() {
    return CkBase.optString(jsonObj, "jobLinkTypeId", "");
  }


  /**
   * Null when objectJob is missing or not an object; SubjectJob behaves the same.
   */
  public Job ObjectJob() {
    try {
      return new Job(jsonObj.getJSONObject("objectJob"));
    } catch (JSONException e) {
      return null;
    }
  }


  /**
   * Returns a boxed Double that defaults to 0 rather than NaN when order is absent.
   */
  public Double Order() {
    return jsonObj.optDouble("order", 0);
  }


  public Job SubjectJob() {
    try {
      return new Job(jsonObj.getJSONObject("subjectJob"));
    } catch (JSONException e) {
      return null;
    }
  }
}
