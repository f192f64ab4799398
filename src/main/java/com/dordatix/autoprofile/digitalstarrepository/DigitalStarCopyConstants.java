/*
 * Call-type values that processEOCN compares against and sends as call_type.
 */
package com.dordatix.autoprofile.digitalstarrepository;

public class DigitalStarCopyConstants {

    public static final String CALL_TYPE_INCOMING = "incoming";
    public static final String CALL_TYPE_OUTGOING = "outgoing";
}
