package com.talvolia.datamodel;

/**
 * The user's identity field values (v1/me/identity-field), stored as the pref
 * keyIdentityExtraFields.
 */
public class PageIdentityExtraField extends PageResult<IdentityExtraField> {
}
