/*
 * Handles the reply to a vehicle identity lookup. The first returned vehicle becomes an identity
 * tagged with this handler's `orgId` and replaces any stored entry with the same external id and
 * organization. The whole list is then saved to preferences. The callback receives the identity,
 * or `onReady` when the lookup failed or returned nothing.
 */
package app.service;

import app.settings.store.LongStore;
import app.settings.store.MivarenPrefs;

import com.talvolia.datamodel.BWVehicleIdentity;
import com.mivaren.context.IdentityVehicle;
import com.mivaren.context.QueryHandler;

import java.util.ArrayList;

public final class VehicleIdentityHandler implements QueryHandler {
   public final VehicleMakesLoader identityService;
   public final String externalId;
   public final int orgId;
   public final VehicleMakesLoader.VehicleLoadCallback callback;

   public VehicleIdentityHandler(VehicleMakesLoader identityService, String externalId, int orgId, VehicleMakesLoader.VehicleLoadCallback callback) {
      this.identityService = identityService;
      this.externalId = externalId;
      this.orgId = orgId;
      this.callback = callback;
   }

   @Override
   public final void OnFail(int code, String message) {
      VehicleMakesLoader.VehicleLoadCallback callback = this.callback;
      if(callback != null) {
         // A failure is treated like an empty result: the callback gets `onReady` with no vehicle.
         callback.onReady();
      }

   }

   @Override
   public final void Result(Object result) {
      ArrayList vehicles = (ArrayList)result;
      BWVehicleIdentity identity = null;
      if(vehicles != null && vehicles.size() > 0) {
         // The organization comes from the constructor, not from the reply, and only the first
         // vehicle is used.
         BWVehicleIdentity loaded = new BWVehicleIdentity((IdentityVehicle)vehicles.get(0), orgId);
         VehicleMakesLoader loader = identityService;

         // Replace any stored identity with the same external id and organization
         for(BWVehicleIdentity existing : loader.identityList) {
            if(existing.getExternalId().equals(loaded.getExternalId()) && existing.getOrgId() == loaded.getOrgId()) {
               identity = existing;
               break;
            }
         }

         if(identity != null) {
            // The removal happens after the loop, so the list is not changed while it is being
            // iterated.
            loader.identityList.remove(identity);
         }

         // The new entry is appended, so an updated identity moves to the end of the list.
         loader.identityList.add(loaded);
         // The entire list is written under `keyVehicleIdentities_v3` after every successful
         // result.
         LongStore store = loader.store;
         BWVehicleIdentity.List identities = loader.identityList;
         ((MivarenPrefs)store).putObject("keyVehicleIdentities_v3", identities);
         // Reassigned so the callback receives the new identity rather than the removed one.
         identity = loaded;
      }

      VehicleMakesLoader.VehicleLoadCallback callback = this.callback;
      if(callback != null) {
         // `identity` is non-null only when the reply contained at least one vehicle.
         if(identity != null) {
            callback.onVehicle(identity);
         } else {
            callback.onReady();
         }
      }

   }
}
