package com.evnonor.bsyq.qr;

/**
 * Left from the scanner screen (activity/ScanActivity), which names it only as a field type.
 */
public class InactivityTimer {
}
