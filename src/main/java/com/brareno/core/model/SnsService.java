/*
 * Lists the social network services as lowercase enum constants.
 */
package com.brareno.core.model;

public enum SnsService {
    pmang, twitter, facebook, google, nopenid
}
