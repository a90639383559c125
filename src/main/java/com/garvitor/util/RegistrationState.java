/*
 * The stages a registration passes through, as LastRegistrationState reports them; Cleared follows
 * an unregister.
 */
package com.garvitor.util;

public enum RegistrationState {
    None,
    Progress,
    Sucess,
    Cleared,
    Failed
}
