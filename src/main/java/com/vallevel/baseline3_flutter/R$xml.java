/*
 * Holds constant integer identifiers for three XML resource files, numbered consecutively from
 * 2131755008.
 */
package com.vallevel.baseline3_flutter;

public final class R$xml
{

    public static final int flutter_image_picker_file_paths = 2131755008;
    public static final int flutter_share_file_paths = 2131755009;
    public static final int network_security_config = 2131755010;

    public R$xml()
    {
    }
}
