/*
 * Sits in a subpackage, so the scan of com.evdavan.utils.scan must leave it out.
 */
package com.evdavan.utils.scan.sub;

public class Deep {
}
