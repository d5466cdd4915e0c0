/*
 * Wraps a client configuration JSON document and turns two of its arrays into typed lists,
 * "clientConfigs" into ClientConfigEntry and "orgs" into ClientConfigOrgEntry. Each element is
 * written to text and parsed again by the entry's constructor, so entries hold their own copies
 * and changes to them do not reach this object's jsonObj.
 */
package com.mivaren.context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClientConfig extends CkBase {
    @Override
    public String toString() {
        return "ClientConfig{ " + ToJsonStr() + " }";
    }

    public ClientConfig(String json) {
        super(json);
    }
	/**
	 * Gives the same text as ToJsonStr.
	 */
	public String serialize() {
        return ToJsonStr();
    }

    /**
     * A missing or non-array "clientConfigs" gives an empty list because the exception is
     * swallowed; elements that are not objects are skipped.
     */
    public List<ClientConfigEntry> clientConfigEntries() {
        ArrayList<ClientConfigEntry> clientConfigEntries= new ArrayList<ClientConfigEntry>();
        try{
            JSONObject obj=jsonObj;
            JSONArray a= obj.getJSONArray("clientConfigs");
            for (int i=0;i<a.length();i++){
                JSONObject o = a.optJSONObject(i);
                if (o != null) {
                    clientConfigEntries.add(new ClientConfigEntry(o.toString()));
                }
            }
        }catch(Exception e){

        }
        return clientConfigEntries;
    }

    /**
     * Reads "orgs" with the same rules: missing array gives an empty list, and non-object elements
     * are dropped.
     */
    public List<ClientConfigOrgEntry> clientConfigOrgEntries() {
        ArrayList<ClientConfigOrgEntry> clientConfigOrgEntries= new ArrayList<ClientConfigOrgEntry>();
        try{
            JSONObject obj=jsonObj;
            JSONArray a= obj.getJSONArray("orgs");
            for (int i=0;i<a.length();i++){
                JSONObject o = a.optJSONObject(i);
                if (o != null) {
                    clientConfigOrgEntries.add(new ClientConfigOrgEntry(o.toString()));
                }
            }
        }catch(Exception e){

        }
        return clientConfigOrgEntries;
    }
}
