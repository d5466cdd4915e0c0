package com.talvolia.datamodel;

/**
 * The organization's identity field configs (v1/me/identity-field-config), stored as the pref
 * keyIdentityConfig.
 */
public class PageIdentityConfig extends PageResult<IdentityConfig> {
}
