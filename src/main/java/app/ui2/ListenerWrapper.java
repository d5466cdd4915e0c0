/*
 * Stores a ProfileRequestFragment as the owner of an OrganizationService.QueryListener, and only
 * keeps that reference.
 */
package app.ui2;

import app.service.OrganizationService;

public final class ListenerWrapper implements OrganizationService.QueryListener {

    public final ProfileRequestFragment owner;

    public ListenerWrapper(ProfileRequestFragment owner) {
        this.owner = owner;
    }
}
