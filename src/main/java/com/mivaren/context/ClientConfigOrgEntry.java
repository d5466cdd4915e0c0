/*
 * Wraps one organization element of a client configuration, exposing its numeric "orgId" and its
 * own "clientConfigs" array. That array is read into ClientConfigEntry copies the same way
 * ClientConfig reads its top-level array.
 */
package com.mivaren.context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClientConfigOrgEntry extends CkBase {
    @Override
    public String toString() {
        return "ClientConfigOrgEntry{ " + ToJsonStr() + " }";
    }

    public ClientConfigOrgEntry(String json) {
        super(json);
    }

    public int getOrgId() {
        // A missing or non-numeric orgId reads as 0.
        return jsonObj.optInt("orgId", 0);
    }

    public List<ClientConfigEntry> clientConfigEntries() {
        // A missing array gives an empty list, and elements that are not objects are skipped.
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

}
