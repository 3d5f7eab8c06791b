/*
 * Holds two phone numbers as tel: URIs in public static fields that are not final.
 */
package seltafen.quaretor.configuration;

public class CompanyPhones {
    public static String phone_adding = "tel:+34900000001";
    public static String phone_ecovlc = "tel:+34900000002";
}
