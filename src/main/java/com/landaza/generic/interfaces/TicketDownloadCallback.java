package com.landaza.generic.interfaces;

/**
 * Called when a ticket file is on disk.
 */
public interface TicketDownloadCallback {
    void done();
}
