/*
 * Scan options type accepted by the installed-app scan entry point.
 */
package com.ali.money.sheild.rwj.api;

public class ScanRequest2 extends ScanOptions {
}
