/*
 * Host callback for package names; Quarenden joins the list with commas and sends "" for null.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

import java.util.List;

/**
 * Package names the host app hands in for the device request.
 */
public interface ITuringPkgProvider {
    List<String> getPkgs();
}
